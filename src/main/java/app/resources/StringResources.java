/*
 * Named static final int constants for string entries, listed in increasing value order. As
 * compile-time literals they are copied into every class that reads them, so changing one here
 * does not update callers until they are recompiled. The values have gaps, so no code should
 * iterate over them as a continuous range.
 */
package app.resources;

/**
 * Abstract so the class serves only as a holder of constants and is never instantiated directly.
 */
public abstract class StringResources {
    public static final int abc_action_bar_home_description = 2131951618;
    public static final int abc_action_bar_up_description = 2131951619;
    public static final int abc_action_menu_overflow_description = 2131951620;
    public static final int abc_action_mode_done = 2131951621;
    public static final int abc_activity_chooser_view_see_all = 2131951622;
    public static final int abc_activitychooserview_choose_application = 2131951623;
    public static final int abc_capital_off = 2131951624;
    public static final int abc_capital_on = 2131951625;
    /**
     * The value jumps here from the previous entry, so neighbouring names do not have consecutive
     * values.
     */
    public static final int abc_search_hint = 2131951636;
    public static final int abc_searchview_description_clear = 2131951637;
    public static final int abc_searchview_description_query = 2131951638;
    public static final int abc_searchview_description_search = 2131951639;
    public static final int abc_searchview_description_submit = 2131951640;
    public static final int abc_searchview_description_voice = 2131951641;
    public static final int abc_shareactionprovider_share_with = 2131951642;
    public static final int abc_shareactionprovider_share_with_application = 2131951643;
    public static final int abc_toolbar_collapse_description = 2131951644;
    public static final int app_name = 2131951660;
    /**
     * The cb_ prefixed entries below sit together as their own group, as do the payu_ prefixed
     * ones further down.
     */
    public static final int cb_invalid_vpa = 2131951736;
    public static final int cb_payu_icon = 2131951744;
    public static final int cb_payu_response = 2131951745;
    public static final int cb_please_wait = 2131951748;
    public static final int cb_process_request = 2131951752;
    public static final int cb_result = 2131951764;
    public static final int cb_verify = 2131951802;
    public static final int cb_verify_and_proceed = 2131951803;
    public static final int do_you_really_want_to_cancel_the_transaction = 2131951866;
    public static final int hint_vpa = 2131951972;
    /**
     * The payu_ prefixed names form a separate run of entries, and their values are also not
     * contiguous.
     */
    public static final int payu_debug_mode_enabled = 2131952270;
    public static final int payu_gpay_module_is_not_imported = 2131952271;
    public static final int payu_logging_enabled = 2131952273;
    public static final int payu_logs_level = 2131952274;
    public static final int payu_network_please_wait = 2131952275;
    public static final int payu_network_process_request = 2131952276;
    public static final int payu_network_result = 2131952277;
    public static final int payu_phonepe_module_is_not_imported = 2131952279;
    public static final int payu_samsung_module_is_not_imported = 2131952280;
    /**
     * The remaining entries continue in increasing order up to the last one.
     */
    public static final int please_enabled_gms_provider = 2131952291;
    public static final int please_provide_merchant_key_in_manifest = 2131952293;
    public static final int proceed_to_pay = 2131952302;
    public static final int search_menu_title = 2131952371;
    public static final int status_bar_notification_info_overflow = 2131952397;
    public static final int upi_chooser_title = 2131952449;
    public static final int vpa_title = 2131952467;
}
