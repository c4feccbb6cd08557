package zendesk.belvedere;

public final class R {

    public static final class string {

        public static final int abc_action_bar_home_description = 2131886136;
        public static final int abc_action_bar_up_description = 2131886137;
        public static final int abc_action_menu_overflow_description = 2131886138;
        public static final int abc_action_mode_done = 2131886139;
        public static final int abc_activity_chooser_view_see_all = 2131886140;
        public static final int abc_activitychooserview_choose_application = 2131886141;
        public static final int abc_capital_off = 2131886142;
        public static final int abc_capital_on = 2131886143;
        public static final int abc_search_hint = 2131886154;
        public static final int abc_searchview_description_clear = 2131886155;
        public static final int abc_searchview_description_query = 2131886156;
        public static final int abc_searchview_description_search = 2131886157;
        public static final int abc_searchview_description_submit = 2131886158;
        public static final int abc_searchview_description_voice = 2131886159;
        public static final int abc_shareactionprovider_share_with = 2131886160;
        public static final int abc_shareactionprovider_share_with_application = 2131886161;
        public static final int abc_toolbar_collapse_description = 2131886162;
        public static final int appbar_scrolling_view_behavior = 2131886439;
        public static final int belvedere_dialog_camera = 2131886469;
        public static final int belvedere_dialog_gallery = 2131886470;
        public static final int belvedere_fam_desc_collapse_fam = 2131886471;
        public static final int belvedere_fam_desc_expand_fam = 2131886472;
        public static final int belvedere_fam_desc_open_gallery = 2131886473;
        public static final int belvedere_fam_desc_open_google_photos = 2131886474;
        public static final int belvedere_image_stream_file_too_large = 2131886475;

        public static final int belvedere_image_stream_title = 2131886476;
        public static final int belvedere_image_stream_unknown_app = 2131886477;
        public static final int belvedere_permissions_denied = 2131886478;

        public static final int belvedere_sdk_fpa_suffix_v2 = 2131886479;
        public static final int belvedere_stream_item_camera_tile_desc = 2131886480;
        public static final int belvedere_stream_item_select_file_desc = 2131886481;
        public static final int belvedere_stream_item_select_image_desc = 2131886482;
        public static final int belvedere_stream_item_unselect_file_desc = 2131886483;
        public static final int belvedere_stream_item_unselect_image_desc = 2131886484;
        public static final int belvedere_toolbar_desc_collapse = 2131886485;
        public static final int bottom_sheet_behavior = 2131886496;
        public static final int character_counter_pattern = 2131886522;
        public static final int password_toggle_content_description = 2131886905;
        public static final int path_password_eye = 2131886906;
        public static final int path_password_eye_mask_strike_through = 2131886907;
        public static final int path_password_eye_mask_visible = 2131886908;
        public static final int path_password_strike_through = 2131886909;
        public static final int search_menu_title = 2131887036;
        public static final int status_bar_notification_info_overflow = 2131887085;
    }
}
