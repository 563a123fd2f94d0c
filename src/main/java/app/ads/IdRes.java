/*
 * Maps view identifier names to fixed int values in static final fields, with no methods and no
 * mutable state. All but two fields take their numbers from constant initializers and are copied
 * into the code that uses them at compile time; inter_container and mraid_close_indicator are
 * instead assigned in the static initializer and read from this class at run time. Numbers rise in
 * the character order of the names, so uppercase letters sort before underscores and digits before
 * letters.
 */
package app.ads;

/**
 * The final modifier blocks subclassing; Java still gives the class a public no-argument
 * constructor because none is declared, though an instance would hold nothing since every member
 * is static.
 */
public final class IdRes {

    /**
     * As a compile-time constant, this number is inlined into each class that refers to it, so
     * editing it here has no effect on those classes until they are rebuilt.
     */
    public static final int accessibility_action_clickable_span = 2131361819;

    /**
     * The numbered custom action fields are ordered by their names as text, not as numbers: _0 is
     * 2131361820, _1 is 2131361821 and _10 is 2131361822. Adding an index to the number of _0
     * therefore gives the wrong field, since 2131361820 plus 2 lands on _10 rather than _2.
     */
    public static final int accessibility_custom_action_0 = 2131361820;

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

    /**
     * _2 comes after _1 and _10 through _19, which take 2131361821 to 2131361831, so its number is
     * 2131361832.
     */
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

    /**
     * This closes the 32 fields from _0 to _31, whose numbers run without a gap from 2131361820 to
     * 2131361851, with _31 at 2131361845 and _9 last.
     */
    public static final int accessibility_custom_action_9 = 2131361851;

    /**
     * Fields named action_ run from 2131361858 to 2131361876 with some steps larger than one, for
     * example action_divider at 2131361867 then action_image at 2131361869.
     */
    public static final int action_bar = 2131361858;

    public static final int action_bar_activity_content = 2131361859;

    public static final int action_bar_container = 2131361860;

    public static final int action_bar_root = 2131361861;

    public static final int action_bar_spinner = 2131361862;

    public static final int action_bar_subtitle = 2131361863;

    public static final int action_bar_title = 2131361864;

    public static final int action_container = 2131361865;

    public static final int action_context_bar = 2131361866;

    public static final int action_divider = 2131361867;

    public static final int action_image = 2131361869;

    public static final int action_menu_divider = 2131361870;

    public static final int action_menu_presenter = 2131361871;

    public static final int action_mode_bar = 2131361872;

    public static final int action_mode_bar_stub = 2131361873;

    public static final int action_mode_close_button = 2131361874;

    public static final int action_text = 2131361876;

    public static final int actions = 2131361880;

    public static final int activity_chooser_view_content = 2131361882;

    public static final int add = 2131361901;

    public static final int alertTitle = 2131361966;

    public static final int async = 2131362022;

    public static final int blocking = 2131362092;

    public static final int buttonPanel = 2131362213;

    public static final int checkbox = 2131362241;

    public static final int checked = 2131362242;

    public static final int chronometer = 2131362244;

    public static final int content = 2131362316;

    public static final int contentPanel = 2131362317;

    public static final int custom = 2131362345;

    public static final int customPanel = 2131362346;

    public static final int decor_content_parent = 2131362364;

    public static final int default_activity_button = 2131362367;

    public static final int dialog_button = 2131362394;

    public static final int edit_query = 2131362456;

    public static final int expand_activities_button = 2131362538;

    public static final int expanded_menu = 2131362539;

    public static final int forever = 2131362613;

    public static final int group_divider = 2131362661;

    public static final int home = 2131362694;

    public static final int icon = 2131362713;

    public static final int icon_group = 2131362715;

    public static final int image = 2131362722;

    public static final int info = 2131362738;

    /**
     * A blank final like mraid_close_indicator, filled in by the static block; since its value is
     * not a constant expression, readers in other classes fetch it from here at run time and
     * cannot use it as a switch case label.
     */
    public static final int inter_container;

    public static final int italic = 2131362750;

    public static final int line1 = 2131362790;

    public static final int line3 = 2131362792;

    /**
     * Capital M sorts before an underscore, which is why listMode at 2131362806 precedes list_item
     * at 2131362809.
     */
    public static final int listMode = 2131362806;

    public static final int list_item = 2131362809;

    public static final int message = 2131362904;

    /**
     * Also a blank final; the static block must assign it once before class initialization ends,
     * or compilation fails.
     */
    public static final int mraid_close_indicator;

    public static final int multiply = 2131362967;

    public static final int none = 2131363008;

    public static final int normal = 2131363009;

    public static final int notification_background = 2131363017;

    public static final int notification_main_column = 2131363018;

    public static final int notification_main_column_container = 2131363019;

    public static final int off = 2131363030;

    public static final int on = 2131363031;

    public static final int parentPanel = 2131363053;

    public static final int progress_circular = 2131363124;

    public static final int progress_horizontal = 2131363125;

    public static final int radio = 2131363136;

    public static final int right_icon = 2131363234;

    public static final int right_side = 2131363235;

    public static final int screen = 2131363267;

    public static final int scrollIndicatorDown = 2131363270;

    public static final int scrollIndicatorUp = 2131363271;

    public static final int scrollView = 2131363272;

    public static final int search_badge = 2131363280;

    public static final int search_bar = 2131363281;

    public static final int search_button = 2131363284;

    public static final int search_close_btn = 2131363285;

    public static final int search_edit_frame = 2131363286;

    public static final int search_go_btn = 2131363288;

    public static final int search_mag_icon = 2131363291;

    public static final int search_plate = 2131363292;

    public static final int search_src_text = 2131363293;

    public static final int search_voice_btn = 2131363309;

    public static final int select_dialog_listview = 2131363320;

    public static final int shortcut = 2131363424;

    public static final int spacer = 2131363463;

    public static final int split_action_bar = 2131363469;

    public static final int src_atop = 2131363480;

    public static final int src_in = 2131363481;

    public static final int src_over = 2131363482;

    public static final int submenuarrow = 2131363510;

    public static final int submit_area = 2131363519;

    public static final int tabMode = 2131363564;

    public static final int tag_accessibility_actions = 2131363571;

    public static final int tag_accessibility_clickable_spans = 2131363572;

    public static final int tag_accessibility_heading = 2131363573;

    public static final int tag_accessibility_pane_title = 2131363574;

    public static final int tag_screen_reader_focusable = 2131363578;

    public static final int tag_transition_group = 2131363580;

    public static final int tag_unhandled_key_event_manager = 2131363581;

    public static final int tag_unhandled_key_listeners = 2131363582;

    /**
     * A trailing digit sorts before any letter, so text2 at 2131363586 comes before
     * textSpacerNoButtons at 2131363592.
     */
    public static final int text = 2131363585;

    public static final int text2 = 2131363586;

    public static final int textSpacerNoButtons = 2131363592;

    public static final int textSpacerNoTitle = 2131363593;

    public static final int time = 2131363711;

    public static final int title = 2131363717;

    public static final int titleDividerNoCustom = 2131363719;

    public static final int title_template = 2131363732;

    public static final int topPanel = 2131363741;

    public static final int unchecked = 2131363798;

    public static final int uniform = 2131363802;

    public static final int up = 2131363805;

    /**
     * The highest number in this class, 2131363860, still fits in an int, staying under
     * Integer.MAX_VALUE of 2147483647.
     */
    public static final int wrap_content = 2131363860;

    static {
        // Runs once when the class is initialized; a read of inter_container or
        // mraid_close_indicator from another class starts that initialization, so the read sees
        // the assigned number, while reads of the constant fields are inlined and do not start it.
        inter_container = 2131362742;

        mraid_close_indicator = 2131362930;
    }
}
