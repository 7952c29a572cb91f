package popups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import app.keys.AppPreferenceKey;
import app.util.CheckInStatus;

import in.pelbeza.pgcloud.R;

/**
 * Bottom popup with the app settings: the rent feed notification switch, kept in the app
 * configuration preferences (on until the user turns it off).
 */
public class SettingsPopup {
    private final Activity activity;

    public SettingsPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(ViewGroup root) {
        // Inflated with root only for layout parameters; attachToRoot is false because the view is
        // handed to BottomPopupWindow rather than added to root.
        View popupView = activity.getLayoutInflater().inflate(R.layout.settings_popup, root, false);

        BottomPopupWindow.showAtBottom(root, popupView, activity.getString(R.string.settings_title));
        SwitchCompat rentFeedSwitch = popupView.findViewById(R.id.rentFeedNotificationSwitch);

        // setChecked runs before the listener is attached, so showing the stored state never
        // writes it back.
        rentFeedSwitch.setChecked(CheckInStatus.getAppConfigBooleanOrDefault(activity,
                AppPreferenceKey.RENT_FEED_NOTIFICATION_STATUS.get(), true));
        // Each change is stored at once; there is no save button.
        rentFeedSwitch.setOnCheckedChangeListener((button, isChecked) ->
                CheckInStatus.setAppConfig(activity, AppPreferenceKey.RENT_FEED_NOTIFICATION_STATUS.get(), isChecked));
    }
}
