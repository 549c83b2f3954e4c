/*
 * Gives string resources named integer ids as public static final int fields, so other code can
 * refer to a string by a stable name instead of a raw number. Most fields are set inline and are
 * compile-time constants, which javac copies into any class that reads them. The twelve
 * rating_dialog fields with no initializer are blank finals set in the static block, so readers
 * load them from this class at run time. The class holds no other state and needs no call order;
 * the static block runs once, when the class is first initialized.
 */
package app.strings;

/**
 * The class is final, so it cannot be subclassed, and every field is static final, so nothing
 * changes after class initialization.
 */
public final class StringResourceIds {
	/**
	 * Values ascend in declaration order through the whole file, for example 2131755022 here and
	 * 2131755023 on the next field. Keeping that order makes a duplicate or misplaced id easy to
	 * spot.
	 */
	public static final int abc_action_bar_home_description = 2131755022;
	public static final int abc_action_bar_up_description = 2131755023;
	public static final int abc_action_menu_overflow_description = 2131755024;
	public static final int abc_action_mode_done = 2131755025;
	public static final int abc_activity_chooser_view_see_all = 2131755026;
	public static final int abc_activitychooserview_choose_application = 2131755027;
	public static final int abc_capital_off = 2131755028;
	public static final int abc_capital_on = 2131755029;
	public static final int abc_menu_alt_shortcut_label = 2131755030;
	public static final int abc_menu_ctrl_shortcut_label = 2131755031;
	public static final int abc_menu_delete_shortcut_label = 2131755032;
	public static final int abc_menu_enter_shortcut_label = 2131755033;
	public static final int abc_menu_function_shortcut_label = 2131755034;
	public static final int abc_menu_meta_shortcut_label = 2131755035;
	public static final int abc_menu_shift_shortcut_label = 2131755036;
	public static final int abc_menu_space_shortcut_label = 2131755037;
	public static final int abc_menu_sym_shortcut_label = 2131755038;
	public static final int abc_prepend_shortcut_label = 2131755039;
	public static final int abc_search_hint = 2131755040;
	public static final int abc_searchview_description_clear = 2131755041;
	public static final int abc_searchview_description_query = 2131755042;
	public static final int abc_searchview_description_search = 2131755043;
	public static final int abc_searchview_description_submit = 2131755044;
	public static final int abc_searchview_description_voice = 2131755045;
	public static final int abc_shareactionprovider_share_with = 2131755046;
	public static final int abc_shareactionprovider_share_with_application = 2131755047;
	public static final int abc_toolbar_collapse_description = 2131755048;
	/**
	 * The numbering jumps here from 2131755048 to 2131755085, so an id is not always the previous
	 * one plus one and cannot be derived from its neighbour.
	 */
	public static final int appbar_scrolling_view_behavior = 2131755085;
	public static final int bottom_sheet_behavior = 2131755087;
	public static final int character_counter_content_description = 2131755097;
	public static final int character_counter_overflowed_content_description = 2131755098;
	public static final int character_counter_pattern = 2131755099;
	public static final int chip_text = 2131755100;
	public static final int clear_text_end_icon_content_description = 2131755101;
	/**
	 * Another jump, from 2131755101 to 2131755853. Each id is written out explicitly, so the gap
	 * does not affect any other field.
	 */
	public static final int error_icon_content_description = 2131755853;
	public static final int exposed_dropdown_menu_content_description = 2131755855;
	public static final int fab_transformation_scrim_behavior = 2131755856;
	public static final int fab_transformation_sheet_behavior = 2131755857;
	public static final int hide_bottom_view_on_scroll_behavior = 2131755960;
	public static final int icon_content_description = 2131755986;
	public static final int item_view_role_description = 2131755987;
	public static final int material_slider_range_end = 2131756057;
	public static final int material_slider_range_start = 2131756058;
	public static final int mtrl_badge_numberless_content_description = 2131756116;
	public static final int mtrl_chip_close_icon_content_description = 2131756117;
	public static final int mtrl_exceed_max_badge_number_content_description = 2131756118;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131756119;
	public static final int mtrl_picker_a11y_next_month = 2131756120;
	public static final int mtrl_picker_a11y_prev_month = 2131756121;
	public static final int mtrl_picker_announce_current_selection = 2131756122;
	public static final int mtrl_picker_cancel = 2131756123;
	public static final int mtrl_picker_confirm = 2131756124;
	public static final int mtrl_picker_date_header_selected = 2131756125;
	public static final int mtrl_picker_date_header_title = 2131756126;
	public static final int mtrl_picker_date_header_unselected = 2131756127;
	public static final int mtrl_picker_day_of_week_column_header = 2131756128;
	public static final int mtrl_picker_invalid_format = 2131756129;
	public static final int mtrl_picker_invalid_format_example = 2131756130;
	public static final int mtrl_picker_invalid_format_use = 2131756131;
	public static final int mtrl_picker_invalid_range = 2131756132;
	public static final int mtrl_picker_navigate_to_year_description = 2131756133;
	public static final int mtrl_picker_out_of_range = 2131756134;
	public static final int mtrl_picker_range_header_only_end_selected = 2131756135;
	public static final int mtrl_picker_range_header_only_start_selected = 2131756136;
	public static final int mtrl_picker_range_header_selected = 2131756137;
	public static final int mtrl_picker_range_header_title = 2131756138;
	public static final int mtrl_picker_range_header_unselected = 2131756139;
	public static final int mtrl_picker_save = 2131756140;
	public static final int mtrl_picker_text_input_date_hint = 2131756141;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131756142;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131756143;
	public static final int mtrl_picker_text_input_day_abbr = 2131756144;
	public static final int mtrl_picker_text_input_month_abbr = 2131756145;
	public static final int mtrl_picker_text_input_year_abbr = 2131756146;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131756147;
	public static final int mtrl_picker_toggle_to_day_selection = 2131756148;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131756149;
	public static final int mtrl_picker_toggle_to_year_selection = 2131756150;
	public static final int password_toggle_content_description = 2131756153;
	public static final int path_password_eye = 2131756154;
	public static final int path_password_eye_mask_strike_through = 2131756155;
	public static final int path_password_eye_mask_visible = 2131756156;
	public static final int path_password_strike_through = 2131756157;
	/**
	 * This is a blank final with no initializer, so the static block must assign it exactly once.
	 * javac rejects the class if such a field is left unassigned or assigned twice. Its value
	 * 2131756161 comes just before the inline 2131756162 on the next line.
	 */
	public static final int rating_dialog_button_rate_later;
	public static final int rating_dialog_button_rate_never = 2131756162;
	public static final int rating_dialog_feedback_button_cancel;
	public static final int rating_dialog_feedback_custom_button_submit;
	public static final int rating_dialog_feedback_custom_message;
	public static final int rating_dialog_feedback_mail_button_send;
	public static final int rating_dialog_feedback_mail_message;
	/**
	 * This field keeps an inline value, 2131756168, while its neighbours are blank finals. It is
	 * therefore inlined into callers at compile time, and changing it means recompiling every
	 * class that uses it.
	 */
	public static final int rating_dialog_feedback_mail_no_mail_error = 2131756168;
	public static final int rating_dialog_feedback_title;
	public static final int rating_dialog_overview_button_confirm;
	public static final int rating_dialog_overview_image_content_description = 2131756171;
	public static final int rating_dialog_overview_title;
	public static final int rating_dialog_store_button_rate_now;
	public static final int rating_dialog_store_message;
	public static final int rating_dialog_store_title;
	/**
	 * Because this is a compile-time constant it can serve as a switch case label. The
	 * rating_dialog blank finals cannot, since their values are only known at class
	 * initialization.
	 */
	public static final int search_menu_title = 2131756184;
	/**
	 * This is the last and largest id, 2131756189. A new field placed below it keeps the ascending
	 * order only if its id is larger.
	 */
	public static final int status_bar_notification_info_overflow = 2131756189;

	// Assigned at class initialization, so these ids are not compile-time constants.
	static {
		// The twelve assignments fill the gaps left by the three inline rating_dialog ids
		// (2131756162, 2131756168, 2131756171). Together they cover 2131756161 through 2131756175
		// with no repeats.
		rating_dialog_button_rate_later = 2131756161;
		rating_dialog_feedback_button_cancel = 2131756163;
		rating_dialog_feedback_custom_button_submit = 2131756164;
		rating_dialog_feedback_custom_message = 2131756165;
		rating_dialog_feedback_mail_button_send = 2131756166;
		rating_dialog_feedback_mail_message = 2131756167;
		rating_dialog_feedback_title = 2131756169;
		rating_dialog_overview_button_confirm = 2131756170;
		rating_dialog_overview_title = 2131756172;
		rating_dialog_store_button_rate_now = 2131756173;
		rating_dialog_store_message = 2131756174;
		// Once this block completes, every blank final holds its id. A class that reads one of
		// them first triggers this initialization, so it gets the assigned value rather than the
		// default zero.
		rating_dialog_store_title = 2131756175;
	}
}
