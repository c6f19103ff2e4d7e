/*
 * Assigns fixed integer identifiers to layout names, each a public static final int sharing the
 * upper 16 bits 0x7f0c and listed alphabetically with ascending values. Like the drawable ids in
 * this package, the values are compile-time constants copied into callers when they compile, so
 * any edit here needs those callers rebuilt.
 */
package app.resource;

public final class LayoutRes {

    /**
     * The abc_ entries take low halves 0x00 through 0x1b with no gaps, which is 28 values. For
     * example, abc_tooltip is 0x7f0c001b, whose low half 0x1b is 27.
     */
    public static final int abc_action_bar_title_item = 0x7f0c0000;
    public static final int abc_action_bar_up_container = 0x7f0c0001;
    public static final int abc_action_menu_item_layout = 0x7f0c0002;
    public static final int abc_action_menu_layout = 0x7f0c0003;
    public static final int abc_action_mode_bar = 0x7f0c0004;
    public static final int abc_action_mode_close_item_material = 0x7f0c0005;
    public static final int abc_activity_chooser_view = 0x7f0c0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;
    public static final int abc_alert_dialog_material = 0x7f0c0009;
    public static final int abc_alert_dialog_title_material = 0x7f0c000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0c000b;
    public static final int abc_dialog_title_material = 0x7f0c000c;
    public static final int abc_expanded_menu_layout = 0x7f0c000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0c000e;
    public static final int abc_list_menu_item_icon = 0x7f0c000f;
    public static final int abc_list_menu_item_layout = 0x7f0c0010;
    public static final int abc_list_menu_item_radio = 0x7f0c0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0012;
    public static final int abc_popup_menu_item_layout = 0x7f0c0013;
    public static final int abc_screen_content_include = 0x7f0c0014;
    public static final int abc_screen_simple = 0x7f0c0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0016;
    public static final int abc_screen_toolbar = 0x7f0c0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0018;
    public static final int abc_search_view = 0x7f0c0019;
    public static final int abc_select_dialog_material = 0x7f0c001a;
    public static final int abc_tooltip = 0x7f0c001b;
    /**
     * From here the low halves skip ahead: 0x34, then 0x73 to 0x78, 0x7b to 0x7d and finally 0x83.
     * Because of these gaps, an id cannot be computed from a constant's position in this list.
     */
    public static final int custom_dialog = 0x7f0c0034;
    public static final int notification_action = 0x7f0c0073;
    public static final int notification_action_tombstone = 0x7f0c0074;
    public static final int notification_template_custom_big = 0x7f0c0075;
    public static final int notification_template_icon_group = 0x7f0c0076;
    public static final int notification_template_part_chronometer = 0x7f0c0077;
    public static final int notification_template_part_time = 0x7f0c0078;
    public static final int select_dialog_item_material = 0x7f0c007b;
    public static final int select_dialog_multichoice_material = 0x7f0c007c;
    public static final int select_dialog_singlechoice_material = 0x7f0c007d;
    /**
     * The largest value here, 0x7f0c0083, still fits in a positive int, so there is no overflow or
     * sign issue when these ids are compared or used as keys.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0c0083;
}
