/*
 * Holds int identifier constants that other code reads by name; the class has no logic or mutable
 * state, only fixed values.
 */
package app.resources;

public final class IdResources {
    /**
     * Across the whole class the values rise in the same order as the field names sort as text,
     * from this field to visible_removing_fragment_view_tag.
     */
    public static final int accessibility_action_clickable_span = 2131361819;
    public static final int accessibility_custom_action_0 = 2131361820;
    /**
     * The custom_action fields _0 through _31 take 32 consecutive values from 2131361820 to
     * 2131361851, but in text order of their names, so _10 follows _1 and _2 is 2131361832 rather
     * than 2131361820 plus 2.
     */
    public static final int accessibility_custom_action_1 = 2131361821;
    public static final int accessibility_custom_action_10 = 2131361822;
    public static final int accessibility_custom_action_11 = 2131361823;
    public static final int accessibility_custom_action_12 = 2131361824;
    public static final int accessibility_custom_action_13 = 2131361825;
    public static final int accessibility_custom_action_14 = 2131361826;
    public static final int accessibility_custom_action_15 = 2131361827;
    public static final int accessibility_custom_action_16 = 2131361828;
    public static final int accessibility_custom_action_17 = 2131361829;
    public static final int accessibility_custom_action_18 = 2131361830;
    public static final int accessibility_custom_action_19 = 2131361831;
    public static final int accessibility_custom_action_2 = 2131361832;
    public static final int accessibility_custom_action_20 = 2131361833;
    public static final int accessibility_custom_action_21 = 2131361834;
    public static final int accessibility_custom_action_22 = 2131361835;
    public static final int accessibility_custom_action_23 = 2131361836;
    public static final int accessibility_custom_action_24 = 2131361837;
    public static final int accessibility_custom_action_25 = 2131361838;
    public static final int accessibility_custom_action_26 = 2131361839;
    public static final int accessibility_custom_action_27 = 2131361840;
    public static final int accessibility_custom_action_28 = 2131361841;
    public static final int accessibility_custom_action_29 = 2131361842;
    public static final int accessibility_custom_action_3 = 2131361843;
    public static final int accessibility_custom_action_30 = 2131361844;
    public static final int accessibility_custom_action_31 = 2131361845;
    public static final int accessibility_custom_action_4 = 2131361846;
    public static final int accessibility_custom_action_5 = 2131361847;
    public static final int accessibility_custom_action_6 = 2131361848;
    public static final int accessibility_custom_action_7 = 2131361849;
    public static final int accessibility_custom_action_8 = 2131361850;
    public static final int accessibility_custom_action_9 = 2131361851;
    /**
     * Values are not one dense range: after 2131361851 the next is 2131361865, so no identifier
     * can be computed from a neighbour.
     */
    public static final int action_container = 2131361865;
    public static final int action_divider = 2131361867;
    public static final int action_image = 2131361869;
    public static final int action_text = 2131361876;
    public static final int actions = 2131361880;
    public static final int async = 2131362019;
    public static final int blocking = 2131362088;
    public static final int chronometer = 2131362240;
    public static final int dialog_button = 2131362388;
    public static final int forever = 2131362605;
    /**
     * Left blank here and assigned in the static block below, which makes it not a compile-time
     * constant: it cannot be a switch case label and is read at run time rather than copied into
     * the code that uses it.
     */
    public static final int fragment_container_view_tag;
    public static final int icon = 2131362705;
    public static final int icon_group = 2131362707;
    public static final int info = 2131362730;
    public static final int italic = 2131362742;
    public static final int line1 = 2131362781;
    public static final int line3 = 2131362783;
    public static final int normal = 2131362998;
    public static final int notification_background = 2131363006;
    public static final int notification_main_column = 2131363007;
    public static final int notification_main_column_container = 2131363008;
    public static final int right_icon = 2131363217;
    public static final int right_side = 2131363218;
    /**
     * Blank like fragment_container_view_tag and assigned in the same static block.
     */
    public static final int special_effects_controller_view_tag;
    public static final int tag_accessibility_actions = 2131363553;
    public static final int tag_accessibility_clickable_spans = 2131363554;
    public static final int tag_accessibility_heading = 2131363555;
    public static final int tag_accessibility_pane_title = 2131363556;
    public static final int tag_screen_reader_focusable = 2131363560;
    public static final int tag_transition_group = 2131363562;
    public static final int tag_unhandled_key_event_manager = 2131363563;
    public static final int tag_unhandled_key_listeners = 2131363564;
    public static final int text = 2131363567;
    public static final int text2 = 2131363568;
    public static final int time = 2131363693;
    public static final int title = 2131363699;
    public static final int view_tree_lifecycle_owner = 2131363823;
    public static final int view_tree_saved_state_registry_owner = 2131363825;
    public static final int view_tree_view_model_store_owner = 2131363826;
    /**
     * Also blank and assigned in the static block, with the highest value in the class.
     */
    public static final int visible_removing_fragment_view_tag;

    static {
        // Each blank final must be assigned exactly once in this block; dropping or repeating an
        // assignment fails compilation.
        fragment_container_view_tag = 2131362606;
        special_effects_controller_view_tag = 2131363446;
        visible_removing_fragment_view_tag = 2131363828;
    }
}
