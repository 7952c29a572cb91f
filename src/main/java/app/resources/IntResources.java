/*
 * Integer constants grouped under names. Being static final primitives set from literals, they are
 * inlined into code that reads them, so a changed value only takes effect once callers are
 * recompiled.
 */
package app.resources;

/**
 * Abstract only to block direct instantiation; the class has no instance state.
 */
public abstract class IntResources {
    public static final int abc_config_activityDefaultDur = 2131427329;
    public static final int abc_config_activityShortDur = 2131427330;
    public static final int cancel_button_image_alpha = 2131427333;
    public static final int config_tooltipAnimTime = 2131427334;
    public static final int cpv_default_anim_duration = 2131427335;
    public static final int cpv_default_anim_steps = 2131427336;
    public static final int cpv_default_anim_swoop_duration = 2131427337;
    public static final int cpv_default_anim_sync_duration = 2131427338;
    public static final int cpv_default_max_progress = 2131427339;
    public static final int cpv_default_progress = 2131427340;
    public static final int cpv_default_start_angle = 2131427341;
    public static final int status_bar_notification_info_maxnum = 2131427410;
}
