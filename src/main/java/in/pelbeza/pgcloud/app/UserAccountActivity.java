package in.pelbeza.pgcloud.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.app.fragments.FoodRegisterFragment;
import in.pelbeza.pgcloud.app.fragments.InmateLandingFragment;
import in.pelbeza.pgcloud.app.fragments.IssuesFragment;
import in.pelbeza.pgcloud.app.fragments.PayRentFragment;
import in.pelbeza.pgcloud.app.fragments.RentReceiptsFragment;

import app.util.Navigator;
import app.util.TabPagerAdapter;

/**
 * The logged-in home. Shows the landing, pay rent, receipts, issues and food register fragments in
 * tabs, and leads to the "More" screen.
 */
public class UserAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        setupToolbar();
        setupTabs();
        findViewById(R.id.more_options_button).setOnClickListener(this::onMoreOptionsClick);
    }

    /**
     * The fragments are added in the order of the tab titles in R.array.account_tabs.
     */
    private void setupTabs() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new InmateLandingFragment());
        pagerAdapter.addFragment(new PayRentFragment());
        pagerAdapter.addFragment(new RentReceiptsFragment());
        pagerAdapter.addFragment(new IssuesFragment());
        pagerAdapter.addFragment(new FoodRegisterFragment());

        ViewPager viewPager = findViewById(R.id.account_view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The pager adapter has no page titles, so the tabs are labelled here.
        String[] titles = getResources().getStringArray(R.array.account_tabs);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    private void onMoreOptionsClick(View view) {
        Navigator.navigateTo(this, MoreOptionsActivity.class);
    }

    /**
     * The payment gateway is started on this activity, so its result arrives here and is handed
     * to the pay rent fragment. The fragment is looked up in the fragment manager, which also
     * finds the instance restored after a recreation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayRentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
