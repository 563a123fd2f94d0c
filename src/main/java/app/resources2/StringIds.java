/*
 * Holds named int constants and nothing else. Each is a static final int set from a literal, so
 * the Java compiler copies its value into every class that reads it. A changed value therefore
 * takes effect only in classes compiled again afterwards. The class is final and declares no
 * constructor, so it gets the default public one.
 */
package app.resources2;

public final class StringIds {
    /**
     * Values rise in declaration order throughout. The abc_ entries are consecutive up to
     * abc_toolbar_collapse_description, and the values after it have gaps.
     */
    public static final int abc_action_bar_home_description=2131951623;
    public static final int abc_action_bar_up_description=2131951624;
    public static final int abc_action_menu_overflow_description=2131951625;
    public static final int abc_action_mode_done=2131951626;
    public static final int abc_activity_chooser_view_see_all=2131951627;
    public static final int abc_activitychooserview_choose_application=2131951628;
    public static final int abc_capital_off=2131951629;
    public static final int abc_capital_on=2131951630;
    public static final int abc_menu_alt_shortcut_label=2131951631;
    public static final int abc_menu_ctrl_shortcut_label=2131951632;
    public static final int abc_menu_delete_shortcut_label=2131951633;
    public static final int abc_menu_enter_shortcut_label=2131951634;
    public static final int abc_menu_function_shortcut_label=2131951635;
    public static final int abc_menu_meta_shortcut_label=2131951636;
    public static final int abc_menu_shift_shortcut_label=2131951637;
    public static final int abc_menu_space_shortcut_label=2131951638;
    public static final int abc_menu_sym_shortcut_label=2131951639;
    public static final int abc_prepend_shortcut_label=2131951640;
    public static final int abc_search_hint=2131951641;
    public static final int abc_searchview_description_clear=2131951642;
    public static final int abc_searchview_description_query=2131951643;
    public static final int abc_searchview_description_search=2131951644;
    public static final int abc_searchview_description_submit=2131951645;
    public static final int abc_searchview_description_voice=2131951646;
    public static final int abc_shareactionprovider_share_with=2131951647;
    public static final int abc_shareactionprovider_share_with_application=2131951648;
    public static final int abc_toolbar_collapse_description=2131951649;
    public static final int accessibility_expand=2131951651;
    public static final int copy_toast_msg=2131952016;
    public static final int fallback_menu_item_copy_link=2131952304;
    public static final int fallback_menu_item_open_in_browser=2131952305;
    public static final int fallback_menu_item_share_link=2131952306;
    public static final int license_load_error=2131952527;
    public static final int license_loading=2131952528;
    public static final int search_menu_title=2131953057;
    /**
     * Adding a constant here only declares another int. It creates no resource and is not checked
     * against one.
     */
    public static final int status_bar_notification_info_overflow=2131953396;
}
