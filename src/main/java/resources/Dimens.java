/*
 * Public int constants referenced by name from other code; the class has no logic, and nothing
 * here reads them. Every field except default_gap is set in its declaration, which makes those
 * constant expressions that can be used in switch labels.
 */
package resources;

public final class Dimens {
    public static final int compat_button_inset_horizontal_material = 2131165425;
    public static final int compat_button_inset_vertical_material = 2131165426;
    public static final int compat_button_padding_horizontal_material = 2131165427;
    public static final int compat_button_padding_vertical_material = 2131165428;
    public static final int compat_control_corner_material = 2131165429;
    public static final int compat_notification_large_icon_max_height = 2131165430;
    public static final int compat_notification_large_icon_max_width = 2131165431;
    /**
     * Declared blank and assigned in the static block, so unlike its neighbours it is not a
     * constant expression: it cannot be a switch case label or annotation value, and it is read
     * only once Dimens is initialized.
     */
    public static final int default_gap;
    public static final int notification_action_icon_size = 2131166157;
    public static final int notification_action_text_size = 2131166158;
    public static final int notification_big_circle_margin = 2131166159;
    public static final int notification_content_margin_start = 2131166160;
    public static final int notification_large_icon_height = 2131166161;
    public static final int notification_large_icon_width = 2131166162;
    public static final int notification_main_column_padding_top = 2131166163;
    public static final int notification_media_narrow_margin = 2131166164;
    public static final int notification_right_icon_size = 2131166165;
    public static final int notification_right_side_padding_top = 2131166166;
    public static final int notification_small_icon_background_padding = 2131166167;
    public static final int notification_small_icon_size_as_large = 2131166168;
    public static final int notification_subtext_size = 2131166169;
    public static final int notification_top_pad = 2131166170;
    public static final int notification_top_pad_large_text = 2131166171;

    static {
        // Runs once, when the class initializes, before default_gap can be read.
        default_gap = 2131165442;
    }
}
