/*
 * Declares a flat table of named int constants and nothing else. The names are listed in
 * alphabetical order and the values increase strictly down the list, so no two constants share a
 * value.
 */
package resources;

/**
 * Being abstract, the class cannot be created with new directly; the public constructor runs only
 * through a subclass, and since there is no instance state such an instance would carry nothing,
 * while every constant is reachable statically.
 */
public abstract class Strings {
    public Strings() {
    }

    /**
     * Each field is a compile-time constant, so the Java compiler copies its value into every
     * class that reads it; changing a value here does not reach already-compiled callers until
     * they are rebuilt. The 27 names with the abc_ prefix take the consecutive values 2131951618
     * through 2131951644 with no gaps.
     */
    public static final int abc_action_bar_home_description = 2131951618;
    public static final int abc_action_bar_up_description = 2131951619;
    public static final int abc_action_menu_overflow_description = 2131951620;
    public static final int abc_action_mode_done = 2131951621;
    public static final int abc_activity_chooser_view_see_all = 2131951622;
    public static final int abc_activitychooserview_choose_application = 2131951623;
    public static final int abc_capital_off = 2131951624;
    public static final int abc_capital_on = 2131951625;
    public static final int abc_menu_alt_shortcut_label = 2131951626;
    public static final int abc_menu_ctrl_shortcut_label = 2131951627;
    public static final int abc_menu_delete_shortcut_label = 2131951628;
    public static final int abc_menu_enter_shortcut_label = 2131951629;
    public static final int abc_menu_function_shortcut_label = 2131951630;
    public static final int abc_menu_meta_shortcut_label = 2131951631;
    public static final int abc_menu_shift_shortcut_label = 2131951632;
    public static final int abc_menu_space_shortcut_label = 2131951633;
    public static final int abc_menu_sym_shortcut_label = 2131951634;
    public static final int abc_prepend_shortcut_label = 2131951635;
    public static final int abc_search_hint = 2131951636;
    public static final int abc_searchview_description_clear = 2131951637;
    public static final int abc_searchview_description_query = 2131951638;
    public static final int abc_searchview_description_search = 2131951639;
    public static final int abc_searchview_description_submit = 2131951640;
    public static final int abc_searchview_description_voice = 2131951641;
    public static final int abc_shareactionprovider_share_with = 2131951642;
    public static final int abc_shareactionprovider_share_with_application = 2131951643;
    public static final int abc_toolbar_collapse_description = 2131951644;
    /**
     * After the abc_ run ends at 2131951644 the values jump to 2131951660, and from here on they
     * are no longer consecutive; for example assist takes 2131951663 and assist_logo 2131951664,
     * while easypay_hide_password at 2131951874 is followed by easypay_password at 2131951876.
     */
    public static final int app_name = 2131951660;
    public static final int assist = 2131951663;
    public static final int assist_logo = 2131951664;
    public static final int do_not_send_otp = 2131951865;
    public static final int dummy = 2131951870;
    public static final int easypay_hide_password = 2131951874;
    public static final int easypay_password = 2131951876;
    public static final int easypay_show_password = 2131951877;
    public static final int easypay_submit = 2131951878;
    public static final int enter_one_time_password = 2131951903;
    public static final int enter_otp = 2131951904;
    public static final int fast_and_secure = 2131951936;
    public static final int hello_blank_fragment = 2131951963;
    public static final int hide = 2131951964;
    /**
     * The values leap here from 2131951964 to 2131952124, yet still rise in name order.
     */
    public static final int message_detected = 2131952124;
    public static final int message_not_detected = 2131952125;
    public static final int native_please_do_not = 2131952203;
    public static final int number_correct = 2131952221;
    public static final int number_incorrect = 2131952222;
    public static final int otp_could_not_detcted = 2131952229;
    public static final int otp_detected = 2131952230;
    public static final int password_text = 2131952238;
    public static final int preferred_options = 2131952300;
    public static final int processing = 2131952303;
    public static final int redirect_text = 2131952344;
    public static final int rember = 2131952351;
    public static final int reset_password_text = 2131952359;
    public static final int search_menu_title = 2131952371;
    public static final int seconds = 2131952375;
    public static final int select_option_pay = 2131952377;
    public static final int send_otp = 2131952378;
    public static final int show = 2131952380;
    public static final int status_bar_notification_info_overflow = 2131952397;
    public static final int submit = 2131952400;
    public static final int submit_button = 2131952401;
    public static final int submit_password = 2131952403;
    public static final int submit_time = 2131952404;
    public static final int submitting_otp_auto = 2131952405;
    public static final int tap_to_pause = 2131952407;
    public static final int tap_to_submit = 2131952408;
    public static final int use_pin = 2131952452;
    public static final int username = 2131952454;
    public static final int verify_mobile_number = 2131952466;
    public static final int wait_otp = 2131952468;
    public static final int waiting_for_otp_label = 2131952469;
}
