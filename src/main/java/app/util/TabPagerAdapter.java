package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l_2;
import androidx.fragment.app.q_2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends q_2 {

    /**
     * Fragments keep their insertion order, and a position indexes directly into this list.
     */
    private final List fragments = new ArrayList();

    public TabPagerAdapter(l_2 fragmentManager){
        super(fragmentManager);
    }

    @Override
    public int d() {
        return this.fragments.size();
    }

    @Override
    public Fragment s(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return (Fragment)this.fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }
}
