/*
 * Maps string resource names to integer IDs, with one public static int field per string. Code in
 * this package can pass a field such as app_name to an Android API that takes a string resource
 * ID, for example Context.getString. That API then looks up the text for the current locale. The
 * class holds no logic, state transitions or call-order rules; reading a field is the only
 * operation it supports.
 */
package com.dorrerix.network;

/**
 * Being final with only a private constructor, the class cannot be subclassed or instantiated from
 * outside, so it acts purely as a namespace for its static fields.
 */
public final class R$string {

    /**
     * These fields are static but not final, so the compiler does not inline them into callers as
     * constants, and callers read the field's current value at runtime. For the same reason, they
     * cannot be used as case labels in a switch statement; compare them with if/else instead. The
     * values rise with the alphabetical order of the names, so no two fields in this class share
     * an ID.
     */
    public static int abc_action_bar_home_description = 0x7f100000;
    public static int abc_action_bar_up_description = 0x7f100001;
    public static int abc_action_menu_overflow_description = 0x7f100002;
    public static int abc_action_mode_done = 0x7f100003;
    public static int abc_activity_chooser_view_see_all = 0x7f100004;
    public static int abc_activitychooserview_choose_application = 0x7f100005;
    public static int abc_capital_off = 0x7f100006;
    public static int abc_capital_on = 0x7f100007;
    public static int abc_menu_alt_shortcut_label = 0x7f100008;
    public static int abc_menu_ctrl_shortcut_label = 0x7f100009;
    public static int abc_menu_delete_shortcut_label = 0x7f10000a;
    public static int abc_menu_enter_shortcut_label = 0x7f10000b;
    public static int abc_menu_function_shortcut_label = 0x7f10000c;
    public static int abc_menu_meta_shortcut_label = 0x7f10000d;
    public static int abc_menu_shift_shortcut_label = 0x7f10000e;
    public static int abc_menu_space_shortcut_label = 0x7f10000f;
    public static int abc_menu_sym_shortcut_label = 0x7f100010;
    public static int abc_prepend_shortcut_label = 0x7f100011;
    public static int abc_search_hint = 0x7f100012;
    public static int abc_searchview_description_clear = 0x7f100013;
    public static int abc_searchview_description_query = 0x7f100014;
    public static int abc_searchview_description_search = 0x7f100015;
    public static int abc_searchview_description_submit = 0x7f100016;
    public static int abc_searchview_description_voice = 0x7f100017;
    public static int abc_shareactionprovider_share_with = 0x7f100018;
    public static int abc_shareactionprovider_share_with_application = 0x7f100019;
    public static int abc_toolbar_collapse_description = 0x7f10001a;
    /**
     * The IDs are not contiguous: abc_toolbar_collapse_description is 0x7f10001a while app_name is
     * 0x7f100022, a gap of 8. Never derive one ID by adding an offset to another; always use the
     * named field.
     */
    public static int app_name = 0x7f100022;
    public static int appbar_scrolling_view_behavior = 0x7f100023;
    public static int bottom_sheet_behavior = 0x7f100025;
    public static int bottomsheet_action_expand_halfway = 0x7f100026;
    /**
     * Every field here holds a nonzero value. That matters because Android treats resource ID 0 as
     * no resource, and looking it up fails instead of returning text.
     */
    public static int character_counter_content_description = 0x7f10002e;
    public static int character_counter_overflowed_content_description = 0x7f10002f;
    public static int character_counter_pattern = 0x7f100030;
    public static int chip_text = 0x7f100031;
    public static int clear_text_end_icon_content_description = 0x7f100032;
    public static int error_icon_content_description = 0x7f100046;
    public static int exposed_dropdown_menu_content_description = 0x7f100055;
    public static int fab_transformation_scrim_behavior = 0x7f100056;
    public static int fab_transformation_sheet_behavior = 0x7f100057;
    public static int hide_bottom_view_on_scroll_behavior = 0x7f100058;
    public static int icon_content_description = 0x7f100059;
    public static int item_view_role_description = 0x7f10005a;
    /**
     * Entries with the same name prefix form one block in ascending order, so this block runs from
     * 0x7f10005b up to 0x7f100069. Here the block is contiguous, but gaps appear elsewhere, so the
     * ordering still says nothing about a missing neighbour.
     */
    public static int material_clock_display_divider = 0x7f10005b;
    public static int material_clock_toggle_content_description = 0x7f10005c;
    public static int material_hour_selection = 0x7f10005d;
    public static int material_hour_suffix = 0x7f10005e;
    public static int material_minute_selection = 0x7f10005f;
    public static int material_minute_suffix = 0x7f100060;
    public static int material_slider_range_end = 0x7f100061;
    public static int material_slider_range_start = 0x7f100062;
    public static int material_timepicker_am = 0x7f100063;
    public static int material_timepicker_clock_mode_description = 0x7f100064;
    public static int material_timepicker_hour = 0x7f100065;
    public static int material_timepicker_minute = 0x7f100066;
    public static int material_timepicker_pm = 0x7f100067;
    public static int material_timepicker_select_time = 0x7f100068;
    public static int material_timepicker_text_input_mode_description = 0x7f100069;
    public static int mtrl_badge_numberless_content_description = 0x7f10006a;
    public static int mtrl_chip_close_icon_content_description = 0x7f10006b;
    public static int mtrl_exceed_max_badge_number_content_description = 0x7f10006c;
    public static int mtrl_exceed_max_badge_number_suffix = 0x7f10006d;
    public static int mtrl_picker_a11y_next_month = 0x7f10006e;
    public static int mtrl_picker_a11y_prev_month = 0x7f10006f;
    public static int mtrl_picker_announce_current_selection = 0x7f100070;
    public static int mtrl_picker_cancel = 0x7f100071;
    public static int mtrl_picker_confirm = 0x7f100072;
    public static int mtrl_picker_date_header_selected = 0x7f100073;
    public static int mtrl_picker_date_header_title = 0x7f100074;
    public static int mtrl_picker_date_header_unselected = 0x7f100075;
    public static int mtrl_picker_day_of_week_column_header = 0x7f100076;
    public static int mtrl_picker_invalid_format = 0x7f100077;
    public static int mtrl_picker_invalid_format_example = 0x7f100078;
    public static int mtrl_picker_invalid_format_use = 0x7f100079;
    public static int mtrl_picker_invalid_range = 0x7f10007a;
    public static int mtrl_picker_navigate_to_year_description = 0x7f10007b;
    public static int mtrl_picker_out_of_range = 0x7f10007c;
    public static int mtrl_picker_range_header_only_end_selected = 0x7f10007d;
    public static int mtrl_picker_range_header_only_start_selected = 0x7f10007e;
    public static int mtrl_picker_range_header_selected = 0x7f10007f;
    public static int mtrl_picker_range_header_title = 0x7f100080;
    public static int mtrl_picker_range_header_unselected = 0x7f100081;
    public static int mtrl_picker_save = 0x7f100082;
    public static int mtrl_picker_text_input_date_hint = 0x7f100083;
    public static int mtrl_picker_text_input_date_range_end_hint = 0x7f100084;
    public static int mtrl_picker_text_input_date_range_start_hint = 0x7f100085;
    public static int mtrl_picker_text_input_day_abbr = 0x7f100086;
    public static int mtrl_picker_text_input_month_abbr = 0x7f100087;
    public static int mtrl_picker_text_input_year_abbr = 0x7f100088;
    public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f100089;
    public static int mtrl_picker_toggle_to_day_selection = 0x7f10008a;
    public static int mtrl_picker_toggle_to_text_input_mode = 0x7f10008b;
    public static int mtrl_picker_toggle_to_year_selection = 0x7f10008c;
    public static int password_toggle_content_description = 0x7f10008d;
    public static int path_password_eye = 0x7f10008e;
    public static int path_password_eye_mask_strike_through = 0x7f10008f;
    public static int path_password_eye_mask_visible = 0x7f100090;
    public static int path_password_strike_through = 0x7f100091;
    /**
     * The four permissionx_ entries are consecutive, from 0x7f100094 to 0x7f100097. Yet the next
     * field, search_menu_title, jumps to 0x7f1000e6, which again shows that each ID belongs to its
     * name, not to its position in this class.
     */
    public static int permissionx_access_background_location = 0x7f100094;
    public static int permissionx_manage_external_storage = 0x7f100095;
    public static int permissionx_system_alert_window = 0x7f100096;
    public static int permissionx_write_settings = 0x7f100097;
    public static int search_menu_title = 0x7f1000e6;
    /**
     * Values wider than the type would not fit, but every ID here, up to 0x7f1000e9, is below
     * Integer.MAX_VALUE, so each literal fits a signed int without overflow or sign change.
     */
    public static int status_bar_notification_info_overflow = 0x7f1000e9;

    /**
     * Private and empty, so this is the class's only constructor and nothing outside it can call
     * it; all use goes through the static fields.
     */
    private R$string() {
    }
}
