/*
 * Declares named int constants, all distinct and rising in declaration order. Most get their value
 * inline; seven are blank finals assigned in the static block at the end. The difference matters
 * in Java: an inline literal makes a compile-time constant, which the compiler copies into every
 * class that reads it and which can serve as a switch case label. A field assigned in the static
 * block is not a constant expression, so other classes read it at run time and cannot use it as a
 * case label.
 */
package app.resources;

public final class ResourceIds
{
    /**
     * Changing an inline value needs every class that reads it to be recompiled, since those
     * classes hold a copy of the old value.
     */
    public static final int action_bar = 2131165229;
    public static final int action_bar_activity_content = 2131165230;
    public static final int action_bar_container = 2131165231;
    public static final int action_bar_root = 2131165232;
    public static final int action_bar_spinner = 2131165233;
    public static final int action_bar_subtitle = 2131165234;
    public static final int action_bar_title = 2131165235;
    public static final int action_container = 2131165236;
    public static final int action_context_bar = 2131165237;
    public static final int action_divider = 2131165238;
    public static final int action_image = 2131165239;
    public static final int action_menu_divider = 2131165240;
    public static final int action_menu_presenter = 2131165241;
    public static final int action_mode_bar = 2131165242;
    public static final int action_mode_bar_stub = 2131165243;
    public static final int action_mode_close_button = 2131165244;
    public static final int action_text = 2131165245;
    public static final int actions = 2131165246;
    public static final int activity_chooser_view_content = 2131165247;
    public static final int add = 2131165249;
    public static final int alertTitle = 2131165252;
    /**
     * Blank final, assigned once in the static block; the compiler rejects a second assignment and
     * a class that leaves it unassigned.
     */
    public static final int appIcon;
    public static final int async = 2131165270;
    public static final int blocking = 2131165285;
    public static final int bottom = 2131165287;
    public static final int buttonPanel = 2131165301;
    public static final int checkbox = 2131165327;
    public static final int chronometer = 2131165329;
    public static final int content = 2131165334;
    public static final int contentPanel = 2131165335;
    public static final int custom = 2131165337;
    public static final int customPanel = 2131165338;
    public static final int decor_content_parent = 2131165342;
    public static final int default_activity_button = 2131165343;
    /**
     * Assigned in the static block, so not a constant expression and not usable as a case label.
     */
    public static final int description;
    public static final int edit_query = 2131165361;
    public static final int end = 2131165362;
    public static final int expand_activities_button = 2131165364;
    public static final int expanded_menu = 2131165365;
    public static final int forever = 2131165371;
    public static final int group_divider = 2131165377;
    public static final int home = 2131165381;
    public static final int icon = 2131165420;
    public static final int icon_group = 2131165421;
    public static final int image = 2131165425;
    public static final int info = 2131165430;
    public static final int italic = 2131165434;
    public static final int left = 2131165441;
    public static final int line1 = 2131165443;
    public static final int line3 = 2131165444;
    public static final int listMode = 2131165446;
    public static final int list_item = 2131165447;
    public static final int message = 2131165450;
    public static final int multiply = 2131165457;
    public static final int none = 2131165459;
    public static final int normal = 2131165460;
    public static final int notificationLayout = 2131165461;
    public static final int notification_background = 2131165462;
    public static final int notification_main_column = 2131165463;
    public static final int notification_main_column_container = 2131165464;
    public static final int parentPanel = 2131165471;
    /**
     * Assigned in the static block, like progress_bar_frame and progress_text.
     */
    public static final int progress_bar;
    public static final int progress_bar_frame;
    public static final int progress_circular = 2131165492;
    public static final int progress_horizontal = 2131165493;
    public static final int progress_text;
    public static final int radio = 2131165497;
    public static final int right = 2131165506;
    public static final int right_icon = 2131165507;
    public static final int right_side = 2131165508;
    public static final int screen = 2131165522;
    public static final int scrollIndicatorDown = 2131165523;
    public static final int scrollIndicatorUp = 2131165524;
    public static final int scrollView = 2131165525;
    public static final int search_badge = 2131165527;
    public static final int search_bar = 2131165528;
    public static final int search_button = 2131165529;
    public static final int search_close_btn = 2131165530;
    public static final int search_edit_frame = 2131165531;
    public static final int search_go_btn = 2131165532;
    public static final int search_mag_icon = 2131165533;
    public static final int search_plate = 2131165534;
    public static final int search_src_text = 2131165535;
    public static final int search_voice_btn = 2131165536;
    public static final int select_dialog_listview = 2131165538;
    public static final int shortcut = 2131165541;
    public static final int spacer = 2131165548;
    public static final int split_action_bar = 2131165550;
    public static final int src_atop = 2131165554;
    public static final int src_in = 2131165555;
    public static final int src_over = 2131165556;
    public static final int start = 2131165558;
    public static final int submenuarrow = 2131165564;
    public static final int submit_area = 2131165565;
    public static final int tabMode = 2131165566;
    public static final int tag_transition_group = 2131165572;
    public static final int tag_unhandled_key_event_manager = 2131165573;
    public static final int tag_unhandled_key_listeners = 2131165574;
    public static final int text = 2131165575;
    public static final int text2 = 2131165576;
    public static final int textSpacerNoButtons = 2131165579;
    public static final int textSpacerNoTitle = 2131165580;
    public static final int time = 2131165582;
    /**
     * Assigned in the static block, like title below it.
     */
    public static final int time_remaining;
    public static final int title;
    public static final int titleDividerNoCustom = 2131165585;
    public static final int title_template = 2131165586;
    public static final int top = 2131165593;
    public static final int topPanel = 2131165594;
    public static final int uniform = 2131165601;
    public static final int up = 2131165603;
    public static final int wrap_content = 2131165612;

    /**
     * Runs once when the class is initialized, before any of these seven fields can be read from
     * outside. The values fit the ascending order of the list, e.g. appIcon falls between
     * alertTitle and async, and none matches any other constant here.
     */
    static
    {
        appIcon = 2131165267;
        description = 2131165345;
        progress_bar = 2131165490;
        progress_bar_frame = 2131165491;
        progress_text = 2131165494;
        time_remaining = 2131165583;
        title = 2131165584;
    }
}
