/*
 * Defines one holder class of public static final int fields, each binding a lowercase,
 * underscore-separated name to a distinct ten-digit integer, with no methods and no instance
 * state. Other code reads the fields directly by name. Every field is a compile-time constant, so
 * the Java compiler copies its value into each caller's bytecode, and a caller keeps the old
 * number until it is itself recompiled. Across the class the values rise strictly from top to
 * bottom, so no two names share a number, but the sequence has gaps.
 */
package uk.co.talnonia.android_fab.f;

/**
 * Declared final so it cannot be subclassed; with no constructor declared, Java supplies a public
 * no-argument one, but an instance carries nothing because every member is static. Access goes
 * through the class name, as in dimen.fab_size, which yields 2131166008.
 */
public final class dimen {
    /**
     * The abc_ names run from 2131165844 here to 2131165924 at
     * abc_text_size_title_material_toolbar, with values increasing as the names go down. The step
     * is usually one but jumps from 2131165891 to 2131165895 after abc_floating_window_z and from
     * 2131165902 to 2131165906 before abc_switch_padding, so no value may be worked out by adding
     * an offset to a neighbour's.
     */
    public static final int abc_action_bar_content_inset_material = 2131165844;
    public static final int abc_action_bar_content_inset_with_nav = 2131165845;
    public static final int abc_action_bar_default_height_material = 2131165846;
    public static final int abc_action_bar_default_padding_end_material = 2131165847;
    public static final int abc_action_bar_default_padding_start_material = 2131165848;
    public static final int abc_action_bar_elevation_material = 2131165849;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165850;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165851;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165852;
    public static final int abc_action_bar_stacked_max_height = 2131165853;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165854;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165855;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165856;
    public static final int abc_action_button_min_height_material = 2131165857;
    public static final int abc_action_button_min_width_material = 2131165858;
    public static final int abc_action_button_min_width_overflow_material = 2131165859;
    public static final int abc_alert_dialog_button_bar_height = 2131165860;
    public static final int abc_alert_dialog_button_dimen = 2131165861;
    public static final int abc_button_inset_horizontal_material = 2131165862;
    public static final int abc_button_inset_vertical_material = 2131165863;
    public static final int abc_button_padding_horizontal_material = 2131165864;
    public static final int abc_button_padding_vertical_material = 2131165865;
    public static final int abc_cascading_menus_min_smallest_width = 2131165866;
    public static final int abc_config_prefDialogWidth = 2131165867;
    public static final int abc_control_corner_material = 2131165868;
    public static final int abc_control_inset_material = 2131165869;
    public static final int abc_control_padding_material = 2131165870;
    public static final int abc_dialog_corner_radius_material = 2131165871;
    public static final int abc_dialog_fixed_height_major = 2131165872;
    public static final int abc_dialog_fixed_height_minor = 2131165873;
    public static final int abc_dialog_fixed_width_major = 2131165874;
    public static final int abc_dialog_fixed_width_minor = 2131165875;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165876;
    public static final int abc_dialog_list_padding_top_no_title = 2131165877;
    public static final int abc_dialog_min_width_major = 2131165878;
    public static final int abc_dialog_min_width_minor = 2131165879;
    public static final int abc_dialog_padding_material = 2131165880;
    public static final int abc_dialog_padding_top_material = 2131165881;
    public static final int abc_dialog_title_divider_material = 2131165882;
    /**
     * The _dark and _light fields sit next to each other, 2131165883 and 2131165884 here; code
     * choosing between them should name each field rather than add one to the dark value, because
     * nothing in the class fixes that spacing.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165883;
    public static final int abc_disabled_alpha_material_light = 2131165884;
    public static final int abc_dropdownitem_icon_width = 2131165885;
    public static final int abc_dropdownitem_text_padding_left = 2131165886;
    public static final int abc_dropdownitem_text_padding_right = 2131165887;
    public static final int abc_edit_text_inset_bottom_material = 2131165888;
    public static final int abc_edit_text_inset_horizontal_material = 2131165889;
    public static final int abc_edit_text_inset_top_material = 2131165890;
    public static final int abc_floating_window_z = 2131165891;

    public static final int abc_list_item_padding_horizontal_material = 2131165895;
    public static final int abc_panel_menu_list_width = 2131165896;
    public static final int abc_progress_bar_height_material = 2131165897;
    public static final int abc_search_view_preferred_height = 2131165898;
    public static final int abc_search_view_preferred_width = 2131165899;
    public static final int abc_seekbar_track_background_height_material = 2131165900;
    public static final int abc_seekbar_track_progress_height_material = 2131165901;
    public static final int abc_select_dialog_padding_start_material = 2131165902;

    public static final int abc_switch_padding = 2131165906;
    /**
     * Eighteen text-size names take the eighteen consecutive values 2131165907 through 2131165924,
     * the longest unbroken stretch in the abc_ run.
     */
    public static final int abc_text_size_body_1_material = 2131165907;
    public static final int abc_text_size_body_2_material = 2131165908;
    public static final int abc_text_size_button_material = 2131165909;
    public static final int abc_text_size_caption_material = 2131165910;
    public static final int abc_text_size_display_1_material = 2131165911;
    public static final int abc_text_size_display_2_material = 2131165912;
    public static final int abc_text_size_display_3_material = 2131165913;
    public static final int abc_text_size_display_4_material = 2131165914;
    public static final int abc_text_size_headline_material = 2131165915;
    public static final int abc_text_size_large_material = 2131165916;
    public static final int abc_text_size_medium_material = 2131165917;
    public static final int abc_text_size_menu_header_material = 2131165918;
    public static final int abc_text_size_menu_material = 2131165919;
    public static final int abc_text_size_small_material = 2131165920;
    public static final int abc_text_size_subhead_material = 2131165921;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165922;
    public static final int abc_text_size_title_material = 2131165923;
    public static final int abc_text_size_title_material_toolbar = 2131165924;
    /**
     * The cardview_ fields take 2131165934 to 2131165936, ten above the last abc_ value, so this
     * run does not follow on from the one before it.
     */
    public static final int cardview_compat_inset_shadow = 2131165934;
    public static final int cardview_default_elevation = 2131165935;
    public static final int cardview_default_radius = 2131165936;
    /**
     * The compat_ fields take seven consecutive values, 2131165939 to 2131165945; their button and
     * corner names mirror abc_ fields such as abc_button_inset_horizontal_material (2131165862),
     * but the two sets are separate constants with different numbers.
     */
    public static final int compat_button_inset_horizontal_material = 2131165939;
    public static final int compat_button_inset_vertical_material = 2131165940;
    public static final int compat_button_padding_horizontal_material = 2131165941;
    public static final int compat_button_padding_vertical_material = 2131165942;
    public static final int compat_control_corner_material = 2131165943;
    public static final int compat_notification_large_icon_max_height = 2131165944;
    public static final int compat_notification_large_icon_max_width = 2131165945;
    /**
     * The design_ names span 2131165952 to 2131165998; inside the bottom-navigation stretch the
     * values skip from 2131165960 to 2131165962 and from 2131165964 to 2131165966.
     */
    public static final int design_appbar_elevation = 2131165952;
    public static final int design_bottom_navigation_active_item_max_width = 2131165953;
    public static final int design_bottom_navigation_active_item_min_width = 2131165954;
    public static final int design_bottom_navigation_active_text_size = 2131165955;
    public static final int design_bottom_navigation_elevation = 2131165956;
    public static final int design_bottom_navigation_height = 2131165957;
    public static final int design_bottom_navigation_icon_size = 2131165958;
    public static final int design_bottom_navigation_item_max_width = 2131165959;
    public static final int design_bottom_navigation_item_min_width = 2131165960;

    public static final int design_bottom_navigation_margin = 2131165962;
    public static final int design_bottom_navigation_shadow_height = 2131165963;
    public static final int design_bottom_navigation_text_size = 2131165964;

    public static final int design_bottom_sheet_modal_elevation = 2131165966;
    public static final int design_bottom_sheet_peek_height_min = 2131165967;
    /**
     * The seven design_fab_ fields hold 2131165968 to 2131165974 and are distinct from the
     * mtrl_fab_ fields further down, which share similar name endings but take 2131166215 to
     * 2131166218.
     */
    public static final int design_fab_border_width = 2131165968;
    public static final int design_fab_elevation = 2131165969;
    public static final int design_fab_image_size = 2131165970;
    public static final int design_fab_size_mini = 2131165971;
    public static final int design_fab_size_normal = 2131165972;
    public static final int design_fab_translation_z_hovered_focused = 2131165973;
    public static final int design_fab_translation_z_pressed = 2131165974;
    public static final int design_navigation_elevation = 2131165975;
    public static final int design_navigation_icon_padding = 2131165976;
    public static final int design_navigation_icon_size = 2131165977;
    public static final int design_navigation_item_horizontal_padding = 2131165978;
    public static final int design_navigation_item_icon_padding = 2131165979;
    public static final int design_navigation_max_width = 2131165980;
    public static final int design_navigation_padding_bottom = 2131165981;
    public static final int design_navigation_separator_vertical_padding = 2131165982;
    /**
     * The snackbar fields include names that mention an alpha, a corner radius, a width and a text
     * size, yet each field is only a ten-digit int like every other here; nothing in this class
     * stores, converts or checks the quantity the name refers to.
     */
    public static final int design_snackbar_action_inline_max_width = 2131165983;
    public static final int design_snackbar_action_text_color_alpha = 2131165984;
    public static final int design_snackbar_background_corner_radius = 2131165985;
    public static final int design_snackbar_elevation = 2131165986;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165987;
    public static final int design_snackbar_max_width = 2131165988;
    public static final int design_snackbar_min_width = 2131165989;
    public static final int design_snackbar_padding_horizontal = 2131165990;
    public static final int design_snackbar_padding_vertical = 2131165991;
    public static final int design_snackbar_padding_vertical_2lines = 2131165992;
    public static final int design_snackbar_text_size = 2131165993;
    public static final int design_tab_max_width = 2131165994;
    public static final int design_tab_scrollable_min_width = 2131165995;
    public static final int design_tab_text_size = 2131165996;
    public static final int design_tab_text_size_2line = 2131165997;
    public static final int design_textinput_caption_translate_y = 2131165998;

    /**
     * These two unprefixed alpha fields cross a thousand boundary, 2131165999 then 2131166000, and
     * the ordering still holds numerically.
     */
    public static final int disabled_alpha_material_dark = 2131165999;
    public static final int disabled_alpha_material_light = 2131166000;

    /**
     * The fab_ fields hold 2131166002 to 2131166008 and use the same six endings, in the same
     * order, as the speed_dial_disc_ fields at 2131166312 to 2131166317; for example fab_size is
     * 2131166008 while speed_dial_disc_size is 2131166317, so code using one set is unaffected by
     * the other.
     */
    public static final int fab_icon_margin = 2131166002;
    public static final int fab_icon_size = 2131166003;

    public static final int fab_offset = 2131166005;
    public static final int fab_padding = 2131166006;
    public static final int fab_radius = 2131166007;
    public static final int fab_size = 2131166008;
    /**
     * The fastscroll_ fields take three consecutive values, 2131166009 to 2131166011.
     */
    public static final int fastscroll_default_thickness = 2131166009;
    public static final int fastscroll_margin = 2131166010;
    public static final int fastscroll_minimum_range = 2131166011;

    /**
     * The highlight and hint alpha fields hold 2131166013 to 2131166019, again as adjacent _dark
     * and _light pairs, with the colored variant first.
     */
    public static final int highlight_alpha_material_colored = 2131166013;
    public static final int highlight_alpha_material_dark = 2131166014;
    public static final int highlight_alpha_material_light = 2131166015;
    public static final int hint_alpha_material_dark = 2131166016;
    public static final int hint_alpha_material_light = 2131166017;
    public static final int hint_pressed_alpha_material_dark = 2131166018;
    public static final int hint_pressed_alpha_material_light = 2131166019;

    /**
     * The item_touch_helper_ fields hold 2131166022 to 2131166024; after them the values jump by
     * 77 to the first mtrl_ field, 2131166101.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166022;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166023;
    public static final int item_touch_helper_swipe_escape_velocity = 2131166024;

    /**
     * The mtrl_ names span 2131166101 to 2131166289, the largest prefixed run in the class, with
     * several gaps between sub-groups.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131166101;
    public static final int mtrl_alert_dialog_background_inset_end = 2131166102;
    public static final int mtrl_alert_dialog_background_inset_start = 2131166103;
    public static final int mtrl_alert_dialog_background_inset_top = 2131166104;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131166105;

    /**
     * This name mixes camel case into an otherwise lowercase naming scheme; Java identifiers are
     * case sensitive, so callers must spell it exactly as declared.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131166114;

    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131166116;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166117;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166118;
    public static final int mtrl_bottomappbar_height = 2131166119;
    /**
     * The mtrl_btn_ fields run from 2131166120 to 2131166143, skipping 2131166131 and 2131166137,
     * so their count cannot be inferred from the first and last values.
     */
    public static final int mtrl_btn_corner_radius = 2131166120;
    public static final int mtrl_btn_dialog_btn_min_width = 2131166121;
    public static final int mtrl_btn_disabled_elevation = 2131166122;
    public static final int mtrl_btn_disabled_z = 2131166123;
    public static final int mtrl_btn_elevation = 2131166124;
    public static final int mtrl_btn_focused_z = 2131166125;
    public static final int mtrl_btn_hovered_z = 2131166126;
    public static final int mtrl_btn_icon_btn_padding_left = 2131166127;
    public static final int mtrl_btn_icon_padding = 2131166128;
    public static final int mtrl_btn_inset = 2131166129;
    public static final int mtrl_btn_letter_spacing = 2131166130;

    public static final int mtrl_btn_padding_bottom = 2131166132;
    public static final int mtrl_btn_padding_left = 2131166133;
    public static final int mtrl_btn_padding_right = 2131166134;
    public static final int mtrl_btn_padding_top = 2131166135;
    public static final int mtrl_btn_pressed_z = 2131166136;

    public static final int mtrl_btn_stroke_size = 2131166138;
    public static final int mtrl_btn_text_btn_icon_padding = 2131166139;
    public static final int mtrl_btn_text_btn_padding_left = 2131166140;
    public static final int mtrl_btn_text_btn_padding_right = 2131166141;
    public static final int mtrl_btn_text_size = 2131166142;
    public static final int mtrl_btn_z = 2131166143;
    /**
     * The mtrl_card_ fields start at 2131166186, 43 above the last mtrl_btn_ value, and skip
     * 2131166189 before mtrl_card_elevation.
     */
    public static final int mtrl_card_checked_icon_margin = 2131166186;
    public static final int mtrl_card_checked_icon_size = 2131166187;
    public static final int mtrl_card_corner_radius = 2131166188;

    public static final int mtrl_card_elevation = 2131166190;
    public static final int mtrl_card_spacing = 2131166191;
    public static final int mtrl_chip_pressed_translation_z = 2131166192;
    public static final int mtrl_chip_text_size = 2131166193;
    /**
     * mtrl_fab_elevation is 2131166215 while design_fab_elevation is 2131165969; the similar names
     * refer to separate constants, so swapping one for the other silently changes the number a
     * caller gets.
     */
    public static final int mtrl_fab_elevation = 2131166215;
    public static final int mtrl_fab_min_touch_target = 2131166216;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131166217;
    public static final int mtrl_fab_translation_z_pressed = 2131166218;

    /**
     * A single-field stretch at 2131166228, followed by the three mtrl_navigation_ fields at
     * 2131166231 to 2131166233.
     */
    public static final int mtrl_min_touch_target_size = 2131166228;

    public static final int mtrl_navigation_elevation = 2131166231;
    public static final int mtrl_navigation_item_horizontal_padding = 2131166232;
    public static final int mtrl_navigation_item_icon_padding = 2131166233;

    /**
     * The three shape corner sizes take consecutive values in large, medium, small order,
     * 2131166260 to 2131166262, following the alphabetical order of the names rather than size.
     */
    public static final int mtrl_shape_corner_size_large_component = 2131166260;
    public static final int mtrl_shape_corner_size_medium_component = 2131166261;
    public static final int mtrl_shape_corner_size_small_component = 2131166262;

    /**
     * The mtrl_snackbar_ fields hold 2131166273 to 2131166276 and are distinct from the
     * design_snackbar_ fields with matching endings, such as
     * design_snackbar_action_text_color_alpha at 2131165984.
     */
    public static final int mtrl_snackbar_action_text_color_alpha = 2131166273;
    public static final int mtrl_snackbar_background_corner_radius = 2131166274;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166275;
    public static final int mtrl_snackbar_margin = 2131166276;

    /**
     * The mtrl_textinput_ fields hold 2131166280 to 2131166284, then
     * mtrl_textinput_outline_box_expanded_padding alone at 2131166287.
     */
    public static final int mtrl_textinput_box_corner_radius_medium = 2131166280;
    public static final int mtrl_textinput_box_corner_radius_small = 2131166281;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131166282;
    public static final int mtrl_textinput_box_stroke_width_default = 2131166283;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131166284;

    public static final int mtrl_textinput_outline_box_expanded_padding = 2131166287;

    /**
     * mtrl_toolbar_default_height, 2131166289, is the highest mtrl_ value.
     */
    public static final int mtrl_toolbar_default_height = 2131166289;

    /**
     * The notification_ fields take fifteen consecutive values, 2131166296 to 2131166310.
     */
    public static final int notification_action_icon_size = 2131166296;
    public static final int notification_action_text_size = 2131166297;
    public static final int notification_big_circle_margin = 2131166298;
    public static final int notification_content_margin_start = 2131166299;
    public static final int notification_large_icon_height = 2131166300;
    public static final int notification_large_icon_width = 2131166301;
    public static final int notification_main_column_padding_top = 2131166302;
    public static final int notification_media_narrow_margin = 2131166303;
    public static final int notification_right_icon_size = 2131166304;
    public static final int notification_right_side_padding_top = 2131166305;
    public static final int notification_small_icon_background_padding = 2131166306;
    public static final int notification_small_icon_size_as_large = 2131166307;
    public static final int notification_subtext_size = 2131166308;
    public static final int notification_top_pad = 2131166309;
    public static final int notification_top_pad_large_text = 2131166310;
    /**
     * The speed_dial_disc_ fields occupy six consecutive values, 2131166312 to 2131166317, in the
     * same ending order as the fab_ fields.
     */
    public static final int speed_dial_disc_icon_margin = 2131166312;
    public static final int speed_dial_disc_icon_size = 2131166313;
    public static final int speed_dial_disc_offset = 2131166314;

    public static final int speed_dial_disc_padding = 2131166315;
    public static final int speed_dial_disc_radius = 2131166316;
    public static final int speed_dial_disc_size = 2131166317;
    /**
     * The tooltip_ fields close the class with eight consecutive values, 2131166343 to 2131166350;
     * the last one is the largest value in the class, so any new field placed after it in
     * ascending order would need a larger number to keep the ordering.
     */
    public static final int tooltip_corner_radius = 2131166343;
    public static final int tooltip_horizontal_padding = 2131166344;

    public static final int tooltip_margin = 2131166345;
    public static final int tooltip_precise_anchor_extra_offset = 2131166346;
    public static final int tooltip_precise_anchor_threshold = 2131166347;
    public static final int tooltip_vertical_padding = 2131166348;
    public static final int tooltip_y_offset_non_touch = 2131166349;
    public static final int tooltip_y_offset_touch = 2131166350;
}
