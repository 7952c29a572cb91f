/*
 * Holds integer resource IDs for notification background and icon drawables, plus default bank and
 * card drawables.
 */
package drawable;

public abstract class DrawableResources {
  public static final int notification_action_background = 2131231126;

  public static final int notification_bg = 2131231128;

  public static final int notification_bg_low = 2131231129;

  public static final int notification_bg_low_normal = 2131231130;

  public static final int notification_bg_low_pressed = 2131231131;

  public static final int notification_bg_normal = 2131231132;

  public static final int notification_bg_normal_pressed = 2131231133;

  public static final int notification_icon_background = 2131231134;

  public static final int notification_template_icon_bg = 2131231135;

  public static final int notification_template_icon_low_bg = 2131231136;

  public static final int notification_tile_bg = 2131231137;

  public static final int notify_panel_notification_icon_bg = 2131231138;

  /**
   * These two are assigned in the static initializer rather than inline, so they are not
   * compile-time constants and code reading them is not compiled with their values inlined.
   */
  public static final int default_bank;
  public static final int default_card;

  static {
    default_bank = 2131230905;
    default_card = 2131230906;
  }

}
