/*
 * Maps drawable resource names to the int IDs that Android resource lookups take, as public static
 * fields in a final holder that cannot be instantiated. Callers read a field such as bg_toast and
 * pass its value on, instead of writing a raw number. Nothing in the class reads or writes these
 * fields itself. Every value starts with the same 0x7f07 upper half, and the values rise in the
 * same order as the field names, which run alphabetically.
 */
package com.dorrerix.umeng;

/**
 * The class has only static members. Being final with a private constructor, it is used only
 * through qualified names such as R$drawable.bg_toast, never through instances or subclasses.
 */
public final class R$drawable {

    /**
     * These fields are not final, so none is a compile-time constant. The compiler does not inline
     * them into callers, and they cannot be used as case labels in a switch; callers instead read
     * the field at run time. This one yields 0x7f070006, which is 0x7f070000 + 6 = 2131165184 + 6
     * = 2131165190 in decimal.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static int abc_action_bar_item_background_material = 0x7f070007;
    public static int abc_btn_borderless_material = 0x7f070008;
    public static int abc_btn_check_material = 0x7f070009;
    public static int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * Neighbouring fields here differ by exactly 1 (0x7f07000b, then 0x7f07000c), but that spacing
     * does not hold throughout the class. Adding an offset to one field's value does not reliably
     * give another's.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static int abc_btn_colored_material = 0x7f07000d;
    public static int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static int abc_btn_radio_material = 0x7f07000f;
    public static int abc_btn_radio_material_anim = 0x7f070010;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static int abc_cab_background_internal_bg = 0x7f070015;
    public static int abc_cab_background_top_material = 0x7f070016;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static int abc_control_background_material = 0x7f070018;
    public static int abc_dialog_material_background = 0x7f070019;
    public static int abc_edit_text_material = 0x7f07001a;
    public static int abc_ic_ab_back_material = 0x7f07001b;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static int abc_ic_clear_material = 0x7f07001d;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static int abc_ic_go_search_api_material = 0x7f07001f;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static int abc_ic_menu_overflow_material = 0x7f070022;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static int abc_ic_search_api_material = 0x7f070026;
    public static int abc_ic_voice_search_api_material = 0x7f070027;
    public static int abc_item_background_holo_dark = 0x7f070028;
    public static int abc_item_background_holo_light = 0x7f070029;
    public static int abc_list_divider_material = 0x7f07002a;
    public static int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static int abc_list_focused_holo = 0x7f07002c;
    public static int abc_list_longpressed_holo = 0x7f07002d;
    public static int abc_list_pressed_holo_dark = 0x7f07002e;
    public static int abc_list_pressed_holo_light = 0x7f07002f;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static int abc_list_selector_holo_dark = 0x7f070034;
    public static int abc_list_selector_holo_light = 0x7f070035;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static int abc_popup_background_mtrl_mult = 0x7f070037;
    public static int abc_ratingbar_indicator_material = 0x7f070038;
    public static int abc_ratingbar_material = 0x7f070039;
    public static int abc_ratingbar_small_material = 0x7f07003a;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static int abc_seekbar_thumb_material = 0x7f070040;
    public static int abc_seekbar_tick_mark_material = 0x7f070041;
    public static int abc_seekbar_track_material = 0x7f070042;
    public static int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static int abc_spinner_textfield_background_material = 0x7f070044;
    /**
     * The previous field is 0x7f070044 and this one is 0x7f070047, a step of 3 rather than 1. This
     * shows why each ID must be read by its field name and not derived from a neighbour.
     */
    public static int abc_switch_thumb_material = 0x7f070047;
    public static int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static int abc_tab_indicator_material = 0x7f070049;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static int abc_text_cursor_material = 0x7f07004b;
    /**
     * This jumps from abc_text_cursor_material at 0x7f07004b to 0x7f07004f, a step of 4, so a
     * plain count of fields does not give an ID either.
     */
    public static int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static int abc_textfield_search_material = 0x7f070053;
    public static int abc_vector_test = 0x7f070054;
    /**
     * From abc_vector_test at 0x7f070054 to this field at 0x7f070061 is a step of 0x0d, or 13. The
     * values still rise strictly, so sorting these fields by value gives the same order as sorting
     * them by name.
     */
    public static int avd_hide_password = 0x7f070061;
    public static int avd_show_password = 0x7f070062;
    public static int bg_common_dialog = 0x7f070066;
    public static int bg_loading_dialog = 0x7f070067;
    public static int bg_permission_dialog = 0x7f070069;
    public static int bg_toast = 0x7f07006c;
    public static int btn_checkbox_checked_mtrl = 0x7f070071;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070072;
    public static int btn_checkbox_unchecked_mtrl = 0x7f070073;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070074;
    public static int btn_radio_off_mtrl = 0x7f070075;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f070076;
    public static int btn_radio_on_mtrl = 0x7f070077;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f070078;
    /**
     * From btn_radio_on_to_off_mtrl_animation at 0x7f070078 to 0x7f070095 is a gap of 29. Any
     * table that code builds from these IDs should key on the value itself, not on its position in
     * the list.
     */
    public static int design_bottom_navigation_item_background = 0x7f070095;
    public static int design_fab_background = 0x7f070096;
    public static int design_ic_visibility = 0x7f070097;
    public static int design_ic_visibility_off = 0x7f070098;
    public static int design_password_eye = 0x7f070099;
    public static int design_snackbar_background = 0x7f07009a;
    public static int dialog_full_btn_bg = 0x7f07009c;
    public static int dialog_left_btn_bg = 0x7f07009d;
    public static int dialog_right_btn_bg = 0x7f07009e;
    /**
     * Two fields in the class never share a value, so each ID maps back to exactly one name here.
     * A reverse lookup from ID to field name therefore returns at most one match.
     */
    public static int ic_clock_black_24dp = 0x7f0700a9;
    public static int ic_keyboard_black_24dp = 0x7f0700ab;
    public static int ic_mtrl_checked_circle = 0x7f0700ad;
    public static int ic_mtrl_chip_checked_black = 0x7f0700ae;
    public static int ic_mtrl_chip_checked_circle = 0x7f0700af;
    public static int ic_mtrl_chip_close_circle = 0x7f0700b0;
    public static int material_cursor_drawable = 0x7f0700bb;
    public static int material_ic_calendar_black_24dp = 0x7f0700bc;
    public static int material_ic_clear_black_24dp = 0x7f0700bd;
    public static int material_ic_edit_black_24dp = 0x7f0700be;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700bf;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700c0;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700c1;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700c2;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f0700c3;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f0700c4;
    public static int mtrl_dialog_background = 0x7f0700ca;
    public static int mtrl_dropdown_arrow = 0x7f0700cb;
    public static int mtrl_ic_arrow_drop_down = 0x7f0700cc;
    public static int mtrl_ic_arrow_drop_up = 0x7f0700cd;
    public static int mtrl_ic_cancel = 0x7f0700ce;
    public static int mtrl_ic_error = 0x7f0700cf;
    public static int mtrl_popupmenu_background = 0x7f0700d0;
    public static int mtrl_popupmenu_background_dark = 0x7f0700d1;
    public static int mtrl_tabs_default_indicator = 0x7f0700d2;
    public static int navigation_empty_icon = 0x7f0700d3;
    public static int notification_action_background = 0x7f0700d4;
    public static int notification_bg = 0x7f0700d5;
    public static int notification_bg_low = 0x7f0700d6;
    public static int notification_bg_low_normal = 0x7f0700d7;
    public static int notification_bg_low_pressed = 0x7f0700d8;
    public static int notification_bg_normal = 0x7f0700d9;
    public static int notification_bg_normal_pressed = 0x7f0700da;
    public static int notification_icon_background = 0x7f0700db;
    public static int notification_template_icon_bg = 0x7f0700dd;
    public static int notification_template_icon_low_bg = 0x7f0700de;
    public static int notification_tile_bg = 0x7f0700df;
    public static int notify_panel_notification_icon_bg = 0x7f0700e0;
    /**
     * These five permissionx fields are consecutive, 0x7f0700ea through 0x7f0700ee, but nothing
     * outside the values themselves guarantees that grouping. Code should still refer to each of
     * them by name.
     */
    public static int permissionx_default_dialog_bg = 0x7f0700ea;
    public static int permissionx_ic_alert = 0x7f0700eb;
    public static int permissionx_ic_location = 0x7f0700ec;
    public static int permissionx_ic_setting = 0x7f0700ed;
    public static int permissionx_ic_storage = 0x7f0700ee;
    /**
     * After 0x7f0700ee the next value is 0x7f070132, a step of 0x44, or 68, the largest gap in the
     * class.
     */
    public static int test_custom_background = 0x7f070132;
    public static int tooltip_frame_dark = 0x7f070134;
    /**
     * At 0x7f070135 this is the highest value declared here, and the lowest is
     * abc_ab_share_pack_mtrl_alpha at 0x7f070006. Every field therefore falls within that range,
     * with gaps inside it.
     */
    public static int tooltip_frame_light = 0x7f070135;

    /**
     * The private constructor stops code outside the class from creating instances. Together with
     * final, it keeps the class a pure namespace for its static fields.
     */
    private R$drawable() {
    }
}
