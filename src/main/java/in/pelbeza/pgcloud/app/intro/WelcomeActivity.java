/*
 * Runs a four-slide intro pager with a dot indicator, a Skip button and a Next button. Page
 * changes redraw the dots and, on the last slide, turn Next into Start and hide Skip. Skip, or
 * Next past the last slide, clears the first-launch flag and opens login. The adapter, the dots
 * and the buttons all read slideLayouts, so it must be filled before updateDots or the adapter
 * runs, as onCreate does.
 */
package in.pelbeza.pgcloud.app.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CheckInStatus;
import app.util.Navigator;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.UserAccountActivity;
import in.pelbeza.pgcloud.app.core.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int[] slideLayouts;
    private Button skipButton;
    private Button nextButton;

    /**
     * Rebuilds every dot on each call instead of recoloring them. It draws all dots in the
     * inactive color for the current page, then redraws the current one in the active color. Both
     * color arrays are indexed by page, so each needs at least as many entries as there are
     * slides: with four slides, page 3 reads index 3 of both.
     */
    private void updateDots(int currentPage) {
        TextView[] dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // With zero slides there is no dot at currentPage to highlight, so this step is skipped.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItemIndexAfter(int increment) {
        return viewPager.getCurrentItem() + increment;
    }

    private void goToUserAccount() {
        // Both exits set first-launch to false before navigating.
        CheckInStatus.setFirstLaunch(this, false);
        Navigator.navigateTo(this, UserAccountActivity.class);
    }

    private void goToLogin() {
        CheckInStatus.setFirstLaunch(this, false);
        Navigator.navigateTo(this, LoginActivity.class);
    }

    private void onSkipClicked(View view) {
        goToLogin();
    }

    private void onNextClicked(View view) {
        // With four slides, Next on index 2 moves to 3. On index 3 it gives 4, which is not below
        // 4, so the user goes to login.
        int nextItemIndex = getItemIndexAfter(1);
        if (nextItemIndex < slideLayouts.length)
            viewPager.setCurrentItem(nextItemIndex);
        else
            goToLogin();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // The last index is the length minus one, which is 3 for four slides.
            if (position == (slideLayouts.length - 1)) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CheckInStatus.isLoggedIn(this)) {
            if (CheckInStatus.isLoggedIn(this))
                goToUserAccount();
            else
                goToLogin();
            finish();
        }

        applyTheme();

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4
        };

        // Draws the dots for the first slide, which is on screen before any page-change event
        // arrives.
        updateDots(0);

        setupWindow();
        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(slidePagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    /**
     * Supplies one inflated view per slide. The view itself serves as the page key, which is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates without attaching, then adds the view to the container itself, as
            // PagerAdapter expects instantiateItem to do.
            View view = layoutInflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
