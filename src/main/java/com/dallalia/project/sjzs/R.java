package com.dallalia.project.sjzs;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int appupdater_black = 0x7f070000;
        public static final int appupdater_blue = 0x7f070001;
        public static final int appupdater_gray = 0x7f070002;
        public static final int appupdater_gray_dark = 0x7f070003;
        public static final int appupdater_gray_little = 0x7f070004;
        public static final int appupdater_green = 0x7f070005;
        public static final int appupdater_green_btn_normal = 0x7f070006;
        public static final int appupdater_green_btn_pressed = 0x7f070007;
        public static final int appupdater_red = 0x7f070008;
        public static final int appupdater_white = 0x7f070009;
        public static final int appupdater_white_btn_normal = 0x7f07000a;
        public static final int appupdater_white_btn_pressed = 0x7f07000b;
    }
    public static final class drawable {
        public static final int app_icon = 0x7f020000;
        public static final int appupdater_drawable_dialog_bg = 0x7f020001;
        public static final int appupdater_drawable_progress = 0x7f020002;
        public static final int appupdater_green_btn = 0x7f020003;
        public static final int appupdater_green_btn_normal_bg = 0x7f020004;
        public static final int appupdater_green_btn_pressed_bg = 0x7f020005;
        public static final int appupdater_white_btn = 0x7f020006;
        public static final int appupdater_white_btn_normal_bg = 0x7f020007;
        public static final int appupdater_white_btn_pressed_bg = 0x7f020008;
        public static final int ic_launcher = 0x7f020009;
        public static final int iyh_account_button = 0x7f02000a;
        public static final int iyh_activity_buy_layout = 0x7f02000b;
        public static final int iyh_background = 0x7f02000c;
        public static final int iyh_background_2 = 0x7f02000d;
        public static final int iyh_button_blue = 0x7f02000e;
        public static final int iyh_button_blue_default = 0x7f02000f;
        public static final int iyh_button_blue_press = 0x7f020010;
        public static final int iyh_button_gray = 0x7f020011;
        public static final int iyh_button_gray_default = 0x7f020012;
        public static final int iyh_button_gray_press = 0x7f020013;
        public static final int iyh_buy_layout = 0x7f020014;
        public static final int iyh_dialog_buy_quit = 0x7f020015;
        public static final int iyh_dialog_buy_quit_btn = 0x7f020016;
        public static final int iyh_dialog_buy_quit_btn_default = 0x7f020017;
        public static final int iyh_dialog_buy_quit_btn_press = 0x7f020018;
        public static final int iyh_label_edit_row_bg = 0x7f020019;
        public static final int notifi_icon = 0x7f02001a;
        public static final int unity_static_splash = 0x7f02001b;
    }
    public static final class id {
        public static final int activity_main = 0x7f080000;
        public static final int btn_cancel = 0x7f080004;
        public static final int btn_check_update = 0x7f080001;
        public static final int btn_ok = 0x7f080005;
        public static final int edit_input = 0x7f080010;
        public static final int iyh_ali_view = 0x7f08001a;
        public static final int iyh_btn_close = 0x7f080015;
        public static final int iyh_btn_ok = 0x7f080011;
        public static final int iyh_buy_head_view = 0x7f080012;
        public static final int iyh_buy_info_view = 0x7f080016;
        public static final int iyh_dialog_buy_quit_btn_close = 0x7f080023;
        public static final int iyh_dialog_buy_quit_btn_continue = 0x7f080024;
        public static final int iyh_iv_ali_buyment_select = 0x7f08001e;
        public static final int iyh_iv_ali_icon = 0x7f08001b;
        public static final int iyh_iv_wx_buyment_select = 0x7f080022;
        public static final int iyh_iv_wx_icon = 0x7f080020;
        public static final int iyh_real_btn_close = 0x7f08002e;
        public static final int iyh_real_btn_ok = 0x7f08002d;
        public static final int iyh_real_etx_idc = 0x7f08002b;
        public static final int iyh_real_etx_name = 0x7f080029;
        public static final int iyh_real_layout_01 = 0x7f080025;
        public static final int iyh_real_t_idc = 0x7f08002a;
        public static final int iyh_real_t_name = 0x7f080028;
        public static final int iyh_real_t_title = 0x7f080026;
        public static final int iyh_real_v_1 = 0x7f080027;
        public static final int iyh_tv_ali_text = 0x7f08001c;
        public static final int iyh_tv_amount_unit = 0x7f080018;
        public static final int iyh_tv_buy_head_title = 0x7f080013;
        public static final int iyh_tv_product_amount = 0x7f080019;
        public static final int iyh_tv_product_name = 0x7f080017;
        public static final int iyh_tv_real_name_prompt = 0x7f08002c;
        public static final int iyh_tv_wx_text = 0x7f080021;
        public static final int iyh_view_01 = 0x7f080014;
        public static final int iyh_view_02 = 0x7f08001d;
        public static final int iyh_wx_view = 0x7f08001f;
        public static final int layout_content = 0x7f08000f;
        public static final int layout_root = 0x7f08000e;
        public static final int notify_icon = 0x7f080009;
        public static final int notify_progress = 0x7f08000b;
        public static final int notify_progress_percent = 0x7f08000d;
        public static final int notify_progress_size = 0x7f08000c;
        public static final int notify_title = 0x7f08000a;
        public static final int progress_download = 0x7f080006;
        public static final int tv_msg = 0x7f080003;
        public static final int tv_progress_msg = 0x7f080007;
        public static final int tv_progress_percent = 0x7f080008;
        public static final int tv_title = 0x7f080002;
    }
    public static final class layout {
        public static final int appupdater_activity_main = 0x7f030000;
        public static final int appupdater_fragment_dialog_checkedmsg = 0x7f030001;
        public static final int appupdater_fragment_dialog_progress = 0x7f030002;
        public static final int appupdater_layout_notification_download = 0x7f030003;
        public static final int game_dialog_check_error = 0x7f030004;
        public static final int game_dialog_input = 0x7f030005;
        public static final int iyh_activity_buy = 0x7f030006;
        public static final int iyh_dialog_buy_quit = 0x7f030007;
        public static final int iyh_fx_real_name = 0x7f030008;
    }
    public static final class string {
        public static final int app_name = 0x7f050009;
        public static final int game_check_version_error = 0x7f050000;
        public static final int game_download_apk_error = 0x7f050001;
        public static final int game_exit_str = 0x7f050002;
        public static final int game_hint_str = 0x7f050003;
        public static final int game_name = 0x7f050004;
        public static final int game_name_yinghun = 0x7f050008;
        public static final int game_not_found_sdcard = 0x7f050005;
        public static final int game_recheck_version = 0x7f050006;
        public static final int message_push_action = 0x7f050007;
    }
    public static final class style {
        public static final int CustomAppBaseTheme = 0x7f060000;
        public static final int CustomAppTheme = 0x7f060001;
        public static final int UnityThemeSelector = 0x7f060007;
        public static final int UnityThemeSelector_Translucent = 0x7f060008;
        public static final int iyh_activity_container = 0x7f060002;
        public static final int iyh_dialog_buy_quit = 0x7f060003;
        public static final int iyh_dialog_buy_quit_btn = 0x7f060004;
        public static final int iyh_dialog_buy_quit_btn_close = 0x7f060005;
        public static final int iyh_dialog_buy_quit_btn_continue = 0x7f060006;
    }
    public static final class xml {
        public static final int game_provider_paths = 0x7f040000;
        public static final int network_security_config = 0x7f040001;
        public static final int yh_file_paths = 0x7f040002;
    }
}
