/*
 * Holds only public static final int constants, with no methods or state. Each is set from a
 * literal, so it is a compile-time constant that Java copies into every class reading it; a
 * changed value reaches those classes only after they are recompiled. Values rise strictly with
 * the alphabetical order of the names, so no two constants share a value and the constants can
 * serve as switch case labels.
 */
package app.resources2;

/**
 * Final, so it cannot be subclassed; with no declared constructor Java still supplies a public
 * no-argument one, but an instance holds nothing, since every member is static.
 */
public final class ColorResources {

    /**
     * Throughout the class a name ending in _dark sits directly before the same name ending in
     * _light and has a value exactly one lower, as 2131099650 here and 2131099651 on the next
     * constant.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099650;

    public static final int abc_background_cache_hint_selector_material_light = 2131099651;

    public static final int abc_btn_colored_borderless_text_material = 2131099652;

    public static final int abc_btn_colored_text_material = 2131099653;

    public static final int abc_color_highlight_material = 2131099654;

    /**
     * The values 2131099655 and 2131099656 appear nowhere in this class, so code must not derive
     * one constant from another by adding an offset.
     */
    public static final int abc_hint_foreground_material_dark = 2131099657;

    public static final int abc_hint_foreground_material_light = 2131099658;

    public static final int abc_primary_text_disable_only_material_dark = 2131099659;

    public static final int abc_primary_text_disable_only_material_light = 2131099660;

    public static final int abc_primary_text_material_dark = 2131099661;

    public static final int abc_primary_text_material_light = 2131099662;

    /**
     * A bare name sorts before its suffixed forms, so abc_search_url_text takes 2131099663 and its
     * three suffixed variants follow at 2131099664 through 2131099666.
     */
    public static final int abc_search_url_text = 2131099663;

    public static final int abc_search_url_text_normal = 2131099664;

    public static final int abc_search_url_text_pressed = 2131099665;

    public static final int abc_search_url_text_selected = 2131099666;

    public static final int abc_secondary_text_material_dark = 2131099667;

    public static final int abc_secondary_text_material_light = 2131099668;

    /**
     * The six abc_tint_ constants hold consecutive values from 2131099669 to 2131099674.
     */
    public static final int abc_tint_btn_checkable = 2131099669;

    public static final int abc_tint_default = 2131099670;

    public static final int abc_tint_edittext = 2131099671;

    public static final int abc_tint_seek_thumb = 2131099672;

    public static final int abc_tint_spinner = 2131099673;

    public static final int abc_tint_switch_track = 2131099674;

    public static final int accent_material_dark = 2131099675;

    public static final int accent_material_light = 2131099676;

    /**
     * Values jump from 2131099676 to 2131099719, skipping 42 numbers.
     */
    public static final int background_floating_material_dark = 2131099719;

    public static final int background_floating_material_light = 2131099720;

    public static final int background_material_dark = 2131099721;

    public static final int background_material_light = 2131099722;

    public static final int bright_foreground_disabled_material_dark = 2131099732;

    public static final int bright_foreground_disabled_material_light = 2131099733;

    public static final int bright_foreground_inverse_material_dark = 2131099734;

    public static final int bright_foreground_inverse_material_light = 2131099735;

    public static final int bright_foreground_material_dark = 2131099736;

    public static final int bright_foreground_material_light = 2131099737;

    /**
     * The 48 bsp_ constants hold consecutive values: 2131099789 minus 2131099742 plus one is 48,
     * so no number is skipped inside this block.
     */
    public static final int bsp_ampm_text_color = 2131099742;

    public static final int bsp_blue = 2131099743;

    public static final int bsp_blue_focused = 2131099744;

    public static final int bsp_calendar_header = 2131099745;

    public static final int bsp_calendar_selected_date_text = 2131099746;

    public static final int bsp_circle_background = 2131099747;

    public static final int bsp_dark_gray = 2131099748;

    public static final int bsp_darker_blue = 2131099749;

    public static final int bsp_date_picker_selector = 2131099750;

    public static final int bsp_date_picker_selector_light = 2131099751;

    public static final int bsp_date_picker_text_disabled = 2131099752;

    public static final int bsp_date_picker_text_normal = 2131099753;

    public static final int bsp_date_picker_view_animator = 2131099754;

    public static final int bsp_date_picker_year_selector = 2131099755;

    public static final int bsp_done_disabled_dark = 2131099756;

    /**
     * Alphabetical order puts the bare bsp_done_text_color first, then _dark, _dark_disabled,
     * _dark_normal, _disabled and _normal, at 2131099757 through 2131099762.
     */
    public static final int bsp_done_text_color = 2131099757;

    public static final int bsp_done_text_color_dark = 2131099758;

    public static final int bsp_done_text_color_dark_disabled = 2131099759;

    public static final int bsp_done_text_color_dark_normal = 2131099760;

    public static final int bsp_done_text_color_disabled = 2131099761;

    public static final int bsp_done_text_color_normal = 2131099762;

    public static final int bsp_fab_disabled_dark = 2131099763;

    public static final int bsp_fab_disabled_light = 2131099764;

    public static final int bsp_fab_icon_color = 2131099765;

    public static final int bsp_icon_color = 2131099766;

    public static final int bsp_icon_color_active_dark = 2131099767;

    public static final int bsp_icon_color_active_light = 2131099768;

    public static final int bsp_icon_color_dark = 2131099769;

    public static final int bsp_icon_color_inactive_dark = 2131099770;

    public static final int bsp_icon_color_inactive_light = 2131099771;

    public static final int bsp_light_gray = 2131099772;

    public static final int bsp_line_background = 2131099773;

    public static final int bsp_line_dark = 2131099774;

    public static final int bsp_neutral_pressed = 2131099775;

    public static final int bsp_numbers_text_color = 2131099776;

    public static final int bsp_numeric_keypad_button_text = 2131099777;

    public static final int bsp_numeric_keypad_button_text_dark = 2131099778;

    public static final int bsp_red = 2131099779;

    public static final int bsp_red_focused = 2131099780;

    public static final int bsp_selectable_item_background_dark = 2131099781;

    public static final int bsp_text_color_disabled_dark = 2131099782;

    public static final int bsp_text_color_disabled_light = 2131099783;

    public static final int bsp_text_color_primary_dark = 2131099784;

    public static final int bsp_text_color_primary_light = 2131099785;

    public static final int bsp_text_color_secondary_dark = 2131099786;

    public static final int bsp_text_color_secondary_light = 2131099787;

    public static final int bsp_transparent_black = 2131099788;

    public static final int bsp_unselected_color = 2131099789;

    public static final int button_material_dark = 2131099793;

    public static final int button_material_light = 2131099794;

    /**
     * design_bottom_navigation_shadow_color at 2131099841 is followed directly by design_error at
     * 2131099869.
     */
    public static final int design_bottom_navigation_shadow_color = 2131099841;

    public static final int design_error = 2131099869;

    public static final int design_fab_shadow_end_color = 2131099870;

    public static final int design_fab_shadow_mid_color = 2131099871;

    public static final int design_fab_shadow_start_color = 2131099872;

    public static final int design_fab_stroke_end_inner_color = 2131099873;

    public static final int design_fab_stroke_end_outer_color = 2131099874;

    public static final int design_fab_stroke_top_inner_color = 2131099875;

    public static final int design_fab_stroke_top_outer_color = 2131099876;

    /**
     * 2131099877 is skipped between design_fab_stroke_top_outer_color and this constant.
     */
    public static final int design_snackbar_background_color = 2131099878;

    public static final int dim_foreground_disabled_material_dark = 2131099879;

    public static final int dim_foreground_disabled_material_light = 2131099880;

    public static final int dim_foreground_material_dark = 2131099881;

    public static final int dim_foreground_material_light = 2131099882;

    public static final int foreground_material_dark = 2131099914;

    public static final int foreground_material_light = 2131099915;

    public static final int highlighted_text_material_dark = 2131099927;

    public static final int highlighted_text_material_light = 2131099928;

    /**
     * The largest gap in the class comes here: from highlighted_text_material_light at 2131099928
     * to 2131100361.
     */
    public static final int material_blue_grey_800 = 2131100361;

    public static final int material_blue_grey_900 = 2131100362;

    public static final int material_blue_grey_950 = 2131100363;

    public static final int material_deep_teal_200 = 2131100365;

    public static final int material_deep_teal_500 = 2131100366;

    /**
     * Names sort as text, not by their numeric suffix, so material_grey_50 at 2131100435 falls
     * between material_grey_300 at 2131100434 and material_grey_600 at 2131100436.
     */
    public static final int material_grey_100 = 2131100433;

    public static final int material_grey_300 = 2131100434;

    public static final int material_grey_50 = 2131100435;

    public static final int material_grey_600 = 2131100436;

    public static final int material_grey_800 = 2131100437;

    public static final int material_grey_850 = 2131100438;

    public static final int material_grey_900 = 2131100439;

    /**
     * The three notification_ constants hold consecutive values, 2131100841 to 2131100843.
     */
    public static final int notification_action_color_filter = 2131100841;

    public static final int notification_icon_bg_color = 2131100842;

    public static final int notification_material_background_media_default_color = 2131100843;

    /**
     * The eight primary_ constants, from primary_dark_material_dark to
     * primary_text_disabled_material_light, run consecutively from 2131100865 to 2131100872.
     */
    public static final int primary_dark_material_dark = 2131100865;

    public static final int primary_dark_material_light = 2131100866;

    public static final int primary_material_dark = 2131100867;

    public static final int primary_material_light = 2131100868;

    public static final int primary_text_default_material_dark = 2131100869;

    public static final int primary_text_default_material_light = 2131100870;

    public static final int primary_text_disabled_material_dark = 2131100871;

    public static final int primary_text_disabled_material_light = 2131100872;

    /**
     * 2131100873 and 2131100874 are skipped before the ripple pair.
     */
    public static final int ripple_material_dark = 2131100875;

    public static final int ripple_material_light = 2131100876;

    /**
     * The four secondary_text_ constants run consecutively from 2131100887 to 2131100890.
     */
    public static final int secondary_text_default_material_dark = 2131100887;

    public static final int secondary_text_default_material_light = 2131100888;

    public static final int secondary_text_disabled_material_dark = 2131100889;

    public static final int secondary_text_disabled_material_light = 2131100890;

    /**
     * The six switch_thumb_ constants run consecutively from 2131100903 to 2131100908.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100903;

    public static final int switch_thumb_disabled_material_light = 2131100904;

    public static final int switch_thumb_material_dark = 2131100905;

    public static final int switch_thumb_material_light = 2131100906;

    public static final int switch_thumb_normal_material_dark = 2131100907;

    /**
     * The last and largest value, 2131100908, is still below Integer.MAX_VALUE of 2147483647, so
     * every constant fits in an int.
     */
    public static final int switch_thumb_normal_material_light = 2131100908;
}
