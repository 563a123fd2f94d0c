/*
 * Holds integer identifiers as public static final fields, listed alphabetically by name, with
 * values rising by one within each name group; callers only read them.
 */
package app.resources;

public final class NotificationDimens {
    public static final int compat_button_inset_horizontal_material = 2131165428;
    public static final int compat_button_inset_vertical_material = 2131165429;
    public static final int compat_button_padding_horizontal_material = 2131165430;
    public static final int compat_button_padding_vertical_material = 2131165431;
    public static final int compat_control_corner_material = 2131165432;
    public static final int compat_notification_large_icon_max_height = 2131165433;
    public static final int compat_notification_large_icon_max_width = 2131165434;
    /**
     * Left blank and assigned in the static block, so unlike its neighbours it is not a constant
     * expression: other classes read it at run time instead of inlining the number, and it cannot
     * serve as a switch case label.
     */
    public static final int default_gap;
    public static final int notification_action_icon_size = 2131166229;
    public static final int notification_action_text_size = 2131166230;
    public static final int notification_big_circle_margin = 2131166231;
    public static final int notification_content_margin_start = 2131166232;
    public static final int notification_large_icon_height = 2131166233;
    public static final int notification_large_icon_width = 2131166234;
    public static final int notification_main_column_padding_top = 2131166235;
    public static final int notification_media_narrow_margin = 2131166236;
    public static final int notification_right_icon_size = 2131166237;
    public static final int notification_right_side_padding_top = 2131166238;
    public static final int notification_small_icon_background_padding = 2131166239;
    public static final int notification_small_icon_size_as_large = 2131166240;
    public static final int notification_subtext_size = 2131166241;
    public static final int notification_top_pad = 2131166242;
    public static final int notification_top_pad_large_text = 2131166243;

    static {
        // Runs once at class initialization; a blank final must be assigned exactly once here or
        // the class does not compile.
        default_gap = 2131165445;
    }
}
