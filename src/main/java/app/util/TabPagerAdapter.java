/*
 * Serves fragments to a ViewPager from a list kept in insertion order, with position n giving the
 * n-th fragment added.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List fragments = new ArrayList();

    public TabPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment)this.fragments.get(position);
    }

    /**
     * Adding after the pager has read the count needs notifyDataSetChanged from the caller.
     */
    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }
}
