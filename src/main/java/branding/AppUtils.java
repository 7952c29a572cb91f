package branding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.keys.ExtraKey;
import app.util.CheckInStatus;

/**
 * Switches the app's launcher components between brands. A brand's component is the activity (or
 * activity-alias) "<package>.<brand id>"; the default one is the intro WelcomeActivity.
 */
public class AppUtils {

    private static final String WELCOME_ACTIVITY = "app.intro.WelcomeActivity";

    private static AppUtils instance;

    private AppUtils() {
    }

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * True when this package declares the activity and it is enabled; className is fully
     * qualified.
     */
    public static boolean isActivityAvailable(Context context, String className) {
        try {
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context.getPackageName(), className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Enables the stored brand's component. A brand whose component this package does not declare
     * is left as it is.
     */
    public void applyBranding(Activity activity) {
        String brandId = CheckInStatus.getUserStringOrDefault(activity, ExtraKey.BRAND_ID.get(),
                WELCOME_ACTIVITY);
        ComponentName brandComponent = new ComponentName(activity.getPackageName(),
                activity.getPackageName() + "." + brandId);
        try {
            activity.getPackageManager().getActivityInfo(brandComponent,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        setEnabled(activity, brandComponent, true);
    }

    /**
     * Enables the default welcome component.
     */
    public void show(Activity activity) {
        setEnabled(activity, welcomeComponent(activity), true);
    }

    /**
     * Disables the default welcome component.
     */
    public void dismiss(Activity activity) {
        setEnabled(activity, welcomeComponent(activity), false);
    }

    private ComponentName welcomeComponent(Context context) {
        return new ComponentName(context.getPackageName(),
                context.getPackageName() + "." + WELCOME_ACTIVITY);
    }

    private void setEnabled(Context context, ComponentName component, boolean enabled) {
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        context.getPackageManager().setComponentEnabledSetting(component, state,
                PackageManager.DONT_KILL_APP);
    }
}
