/*
 * A small set of named static final int constants, inlined at compile time wherever they are used.
 */
package app.resources;

public abstract class MiscIntResources {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int cpv_default_anim_autostart = 2131034114;
    public static final int cpv_default_is_indeterminate = 2131034115;
}
