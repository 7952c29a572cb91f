/*
 * Shows the "more options" list by placing a MoreFragment into this activity's container, with a
 * fade. Back goes to the user account screen rather than finishing.
 */
package in.pelbeza.pgcloud.app;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.app.fragments.MoreFragment;

import app.util.Navigator;

public class MoreOptionsActivity extends BaseActivity {
    private void showOptionsFragment() {
        MoreFragment optionsFragment = new MoreFragment();
        // Posts the fragment transaction to the main looper, so it is committed after onCreate
        // returns rather than during it.
        new Handler().post(() -> addOptionsFragment(optionsFragment));
    }

    private void addOptionsFragment(MoreFragment optionsFragment) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        tx.replace(R.id.more_options_container_frame, optionsFragment);
        tx.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        setupToolbar();
        showOptionsFragment();
    }

    private void openUserAccount() {
        Navigator.navigateTo(this, UserAccountActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back navigates to UserAccountActivity instead of popping this activity.
        openUserAccount();
    }
}
