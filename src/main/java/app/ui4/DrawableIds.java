/*
 * Holds a fixed table of named int values, one public static final field per name, with no methods
 * and no instance state. Every field is declared without a value and set once in the static block,
 * which the JVM runs when the class is first initialized, for example on the first read of any
 * field. After that the values never change and can be shared freely across threads. No two fields
 * hold the same number, and apart from ic_action_remove they rise in declaration order.
 */
package app.ui4;

/**
 * Only static fields are declared and there is no instance state, so every caller reads the same
 * values. Declaring the class final stops subclasses from adding fields under these names.
 */
public final class DrawableIds {
    /**
     * Because these fields get their values in the static block rather than in the declaration,
     * they are not compile-time constant variables. Other classes therefore read them at run time
     * instead of copying the numbers in, and none of them can be used as a case label in a switch.
     * Each one must be assigned exactly once in the static block, or the class fails to compile.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_to_on_mtrl_000;
    public static final int abc_btn_check_to_on_mtrl_015;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_to_on_mtrl_000;
    public static final int abc_btn_radio_to_on_mtrl_015;
    public static final int abc_btn_switch_to_on_mtrl_00001;
    public static final int abc_btn_switch_to_on_mtrl_00012;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp;
    public static final int abc_ic_clear_material;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material;
    public static final int abc_ic_voice_search_api_material;
    public static final int abc_item_background_holo_dark;
    public static final int abc_item_background_holo_light;
    public static final int abc_list_divider_material;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo;
    public static final int abc_list_longpressed_holo;
    public static final int abc_list_pressed_holo_dark;
    public static final int abc_list_pressed_holo_light;
    public static final int abc_list_selector_background_transition_holo_dark;
    public static final int abc_list_selector_background_transition_holo_light;
    public static final int abc_list_selector_disabled_holo_dark;
    public static final int abc_list_selector_disabled_holo_light;
    public static final int abc_list_selector_holo_dark;
    public static final int abc_list_selector_holo_light;
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha;
    public static final int abc_scrubber_control_to_pressed_mtrl_000;
    public static final int abc_scrubber_control_to_pressed_mtrl_005;
    public static final int abc_scrubber_primary_mtrl_alpha;
    public static final int abc_scrubber_track_mtrl_alpha;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha;
    public static final int abc_text_cursor_material;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    public static final int abc_vector_test;
    /**
     * This field sits among the rest in declaration order, but its value, 2131231381, lies far
     * above the run of values around it. It is also the first assignment in the static block.
     */
    public static final int ic_action_remove;
    /**
     * The notification_ fields take values from 2131231526 to 2131231539. The two numbers
     * 2131231534 and 2131231535 are skipped, so not every number in that span matches a field
     * here.
     */
    public static final int notification_action_background;
    public static final int notification_bg;
    public static final int notification_bg_low;
    public static final int notification_bg_low_normal;
    public static final int notification_bg_low_pressed;
    public static final int notification_bg_normal;
    public static final int notification_bg_normal_pressed;
    public static final int notification_icon_background;
    public static final int notification_template_icon_bg;
    public static final int notification_template_icon_low_bg;
    public static final int notification_tile_bg;
    public static final int notify_panel_notification_icon_bg;
    /**
     * Each _dark/_light pair from here on gets consecutive values, with the dark one lower:
     * 2131231596 and 2131231597 here, and 2131231660 and 2131231661 for the tooltip pair.
     */
    public static final int selectable_button_dark;
    public static final int selectable_button_light;
    public static final int tooltip_frame_dark;
    public static final int tooltip_frame_light;

    static {
        // The assignments run once, in the order written, during class initialization. No
        // assignment reads another field, so their order has no effect on the results, and
        // ic_action_remove can come first even though it is declared later. Reading any field
        // before this block has finished would give 0, but only code called from within the static
        // initializer could do that.
        ic_action_remove = 2131231381;
        // From here the values mostly go up by one per field in declaration order, with some
        // holes. For example, abc_btn_check_material is 2131230784 and the next field is
        // 2131230786, so 2131230785 matches no field. Any comparison against these fields
        // therefore treats that number as unknown.
        abc_ab_share_pack_mtrl_alpha = 2131230781;
        abc_action_bar_item_background_material = 2131230782;
        abc_btn_borderless_material = 2131230783;
        abc_btn_check_material = 2131230784;
        abc_btn_check_to_on_mtrl_000 = 2131230786;
        abc_btn_check_to_on_mtrl_015 = 2131230787;
        abc_btn_colored_material = 2131230788;
        abc_btn_default_mtrl_shape = 2131230789;
        abc_btn_radio_material = 2131230790;
        // The same kind of hole appears here: abc_btn_radio_material is 2131230790 and this field
        // is 2131230792, so 2131230791 has no field.
        abc_btn_radio_to_on_mtrl_000 = 2131230792;
        abc_btn_radio_to_on_mtrl_015 = 2131230793;
        abc_btn_switch_to_on_mtrl_00001 = 2131230794;
        abc_btn_switch_to_on_mtrl_00012 = 2131230795;
        abc_cab_background_internal_bg = 2131230796;
        abc_cab_background_top_material = 2131230797;
        abc_cab_background_top_mtrl_alpha = 2131230798;
        abc_control_background_material = 2131230799;
        abc_dialog_material_background = 2131230800;
        abc_edit_text_material = 2131230801;
        abc_ic_ab_back_material = 2131230802;
        abc_ic_arrow_drop_right_black_24dp = 2131230803;
        abc_ic_clear_material = 2131230804;
        abc_ic_commit_search_api_mtrl_alpha = 2131230805;
        abc_ic_go_search_api_material = 2131230806;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230807;
        abc_ic_menu_cut_mtrl_alpha = 2131230808;
        abc_ic_menu_overflow_material = 2131230809;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230810;
        abc_ic_menu_selectall_mtrl_alpha = 2131230811;
        abc_ic_menu_share_mtrl_alpha = 2131230812;
        abc_ic_search_api_material = 2131230813;
        abc_ic_voice_search_api_material = 2131230814;
        abc_item_background_holo_dark = 2131230815;
        abc_item_background_holo_light = 2131230816;
        abc_list_divider_material = 2131230817;
        abc_list_divider_mtrl_alpha = 2131230818;
        abc_list_focused_holo = 2131230819;
        abc_list_longpressed_holo = 2131230820;
        abc_list_pressed_holo_dark = 2131230821;
        abc_list_pressed_holo_light = 2131230822;
        abc_list_selector_background_transition_holo_dark = 2131230823;
        abc_list_selector_background_transition_holo_light = 2131230824;
        abc_list_selector_disabled_holo_dark = 2131230825;
        abc_list_selector_disabled_holo_light = 2131230826;
        abc_list_selector_holo_dark = 2131230827;
        abc_list_selector_holo_light = 2131230828;
        abc_menu_hardkey_panel_mtrl_mult = 2131230829;
        abc_popup_background_mtrl_mult = 2131230830;
        abc_ratingbar_indicator_material = 2131230831;
        abc_ratingbar_material = 2131230832;
        abc_ratingbar_small_material = 2131230833;
        abc_scrubber_control_off_mtrl_alpha = 2131230834;
        abc_scrubber_control_to_pressed_mtrl_000 = 2131230835;
        abc_scrubber_control_to_pressed_mtrl_005 = 2131230836;
        abc_scrubber_primary_mtrl_alpha = 2131230837;
        abc_scrubber_track_mtrl_alpha = 2131230838;
        abc_seekbar_thumb_material = 2131230839;
        abc_seekbar_tick_mark_material = 2131230840;
        abc_seekbar_track_material = 2131230841;
        abc_spinner_mtrl_am_alpha = 2131230842;
        abc_spinner_textfield_background_material = 2131230843;
        // The sequence jumps from 2131230843 to 2131230846, skipping two values.
        abc_switch_thumb_material = 2131230846;
        abc_switch_track_mtrl_alpha = 2131230847;
        abc_tab_indicator_material = 2131230848;
        abc_tab_indicator_mtrl_alpha = 2131230849;
        abc_text_cursor_material = 2131230850;
        // The sequence jumps from 2131230850 to 2131230854, leaving three numbers without a field.
        abc_textfield_activated_mtrl_alpha = 2131230854;
        abc_textfield_default_mtrl_alpha = 2131230855;
        abc_textfield_search_activated_mtrl_alpha = 2131230856;
        abc_textfield_search_default_mtrl_alpha = 2131230857;
        abc_textfield_search_material = 2131230858;
        abc_vector_test = 2131230859;
        // Values jump here from 2131230859 straight to 2131231526, which opens the notification_
        // group.
        notification_action_background = 2131231526;
        notification_bg = 2131231527;
        notification_bg_low = 2131231528;
        notification_bg_low_normal = 2131231529;
        notification_bg_low_pressed = 2131231530;
        notification_bg_normal = 2131231531;
        notification_bg_normal_pressed = 2131231532;
        notification_icon_background = 2131231533;
        notification_template_icon_bg = 2131231536;
        notification_template_icon_low_bg = 2131231537;
        notification_tile_bg = 2131231538;
        notify_panel_notification_icon_bg = 2131231539;
        // The jump from 2131231539 to 2131231596 separates these fields from the notification_
        // group above.
        selectable_button_dark = 2131231596;
        selectable_button_light = 2131231597;
        tooltip_frame_dark = 2131231660;
        // This is the highest value in the table. Since every assignment uses a different number,
        // mapping a value back to its field name is never ambiguous.
        tooltip_frame_light = 2131231661;
    }
}
