package com.example.indofunsdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int activityBlueButton = 2131034139;
        public static int activityText = 2131034140;
        public static int activityTextMainClor = 2131034141;
        public static int activityTitle = 2131034142;
        public static int colorBlueFacebook = 2131034178;
        public static int colorGoogle = 2131034179;
        public static int colorPrimary = 2131034180;
        public static int colorPrimaryDark = 2131034181;
        public static int colorTextSubtitle = 2131034182;
        public static int indo_colorBg = 2131034259;
        public static int indo_colorBlade = 2131034260;
        public static int indo_colorBlue = 2131034261;
        public static int indo_colorHistoryAccount = 2131034262;
        public static int indo_colorLine = 2131034263;
        public static int indo_colorOrange = 2131034264;
        public static int indo_colorRegAgree = 2131034265;
        public static int indo_colorWhite = 2131034266;
        public static int indo_colorloginpure = 2131034267;
        public static int smsedittextcolor = 2131034962;

        private color() {
        }
    }

    public static final class drawable {
        public static int account_info = 2131165304;
        public static int activity = 2131165305;
        public static int activity_head_background = 2131165306;
        public static int baseline_account_box_24 = 2131165386;
        public static int baseline_arrow_back_ios_new_24 = 2131165387;
        public static int baseline_check_box_24 = 2131165388;
        public static int baseline_check_box_outline_blank_24 = 2131165389;
        public static int baseline_chevron_right_24 = 2131165390;
        public static int baseline_clear_24 = 2131165391;
        public static int baseline_content_copy_24 = 2131165392;
        public static int baseline_credit_card_24 = 2131165393;
        public static int baseline_delete_forever_24 = 2131165394;
        public static int baseline_email_24 = 2131165395;
        public static int baseline_keyboard_arrow_down_24 = 2131165396;
        public static int baseline_keyboard_arrow_up_24 = 2131165397;
        public static int baseline_lock_24 = 2131165398;
        public static int baseline_lock_person_24 = 2131165399;
        public static int baseline_person_24 = 2131165400;
        public static int baseline_remove_red_eye_24 = 2131165401;
        public static int baseline_support_agent_24 = 2131165402;
        public static int baseline_visibility_off_24 = 2131165403;
        public static int button_refund = 2131165412;
        public static int button_rounded_corners = 2131165413;
        public static int changepwd = 2131165414;
        public static int customer_ser = 2131165457;
        public static int del_account = 2131165458;
        public static int delect_account_dialog = 2131165459;
        public static int dialog_loading = 2131165465;
        public static int dialog_loading_img = 2131165466;
        public static int fbloginx = 2131165467;
        public static int googleloginx = 2131165470;
        public static int gpay = 2131165471;
        public static int img_facebook_logo = 2131165487;
        public static int img_google_logo = 2131165488;
        public static int indofun_logo = 2131165489;
        public static int link_facebook = 2131165490;
        public static int link_google = 2131165491;
        public static int link_office = 2131165492;
        public static int list_divider = 2131165493;
        public static int listview_border = 2131165494;
        public static int logout = 2131165495;
        public static int office_pay = 2131165604;
        public static int officialpay = 2131165605;
        public static int shape_back = 2131165606;
        public static int shape_bg = 2131165607;
        public static int shape_login = 2131165608;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_image = 2131230768;
        public static int account_textview = 2131230769;
        public static int activity_button = 2131230792;
        public static int agree_checkbox = 2131230797;
        public static int back_image = 2131230986;
        public static int bind_facebook_btn = 2131230992;
        public static int bind_facebook_tip = 2131230993;
        public static int bind_google_btn = 2131230994;
        public static int bind_google_tip = 2131230995;
        public static int bind_official_btn = 2131230996;
        public static int bind_privacyPolicy = 2131230997;
        public static int btnConsent = 2131231011;
        public static int btnDeny = 2131231012;
        public static int buttons_container = 2131231015;
        public static int center_title = 2131231025;
        public static int change_bind_button = 2131231030;
        public static int change_input_password = 2131231031;
        public static int change_input_password1 = 2131231032;
        public static int change_input_password2 = 2131231033;
        public static int change_look_psw1_image = 2131231034;
        public static int change_look_psw2_image = 2131231035;
        public static int change_look_psw_image = 2131231036;
        public static int change_submit_button = 2131231037;
        public static int close_image = 2131231046;
        public static int delete_account_image = 2131231084;
        public static int delete_account_rl = 2131231085;
        public static int deleteaccount_cancel = 2131231086;
        public static int deleteaccount_confirm = 2131231087;
        public static int deleteaccount_text = 2131231088;
        public static int dialog_loading_view = 2131231097;
        public static int forget_password = 2131231146;
        public static int forget_password_container = 2131231147;
        public static int guest_login = 2131231159;
        public static int input_email = 2131231179;
        public static int input_password = 2131231180;
        public static int input_username = 2131231181;
        public static int link_back_image = 2131231200;
        public static int link_button = 2131231201;
        public static int link_input_email = 2131231202;
        public static int link_input_password = 2131231203;
        public static int link_look_psw_image = 2131231204;
        public static int login_account_textview = 2131231207;
        public static int login_button = 2131231208;
        public static int login_facebook = 2131231209;
        public static int login_google = 2131231210;
        public static int logout_button = 2131231211;
        public static int look_psw_image = 2131231212;
        public static int or_login = 2131231349;
        public static int or_login_parent = 2131231350;
        public static int paay_google_btn = 2131231354;
        public static int paay_office_btn = 2131231355;
        public static int profile_button = 2131231373;
        public static int profile_changepwd_button = 2131231374;
        public static int profile_copy_image = 2131231375;
        public static int profile_delete_account = 2131231376;
        public static int profile_input_account = 2131231377;
        public static int profile_input_email = 2131231378;
        public static int profile_input_name = 2131231379;
        public static int profile_input_username = 2131231380;
        public static int profile_update_button = 2131231381;
        public static int register_back_image = 2131231389;
        public static int register_button = 2131231390;
        public static int register_input_account = 2131231391;
        public static int register_input_email = 2131231392;
        public static int register_input_password = 2131231393;
        public static int register_input_password2 = 2131231394;
        public static int register_look_psw2_image = 2131231395;
        public static int register_look_psw_image = 2131231396;
        public static int root_layout = 2131231402;
        public static int select_account_rl = 2131231439;
        public static int select_listview = 2131231441;
        public static int service_button = 2131231444;
        public static int social_icon = 2131231460;
        public static int social_list = 2131231461;
        public static int social_login_container = 2131231462;
        public static int social_name = 2131231463;
        public static int social_status = 2131231464;
        public static int submit_button = 2131231489;
        public static int termsAndEULA = 2131231505;
        public static int tipTextView = 2131231523;
        public static int tvContent = 2131231539;
        public static int tvIcon = 2131231540;
        public static int tvTitle = 2131231541;
        public static int url_webview = 2131231548;
        public static int web_back_image = 2131231560;
        public static int website_view = 2131231561;
        public static int webview_title = 2131231562;

        private id() {
        }
    }

    public static final class layout {
        public static int bind = 2131427435;
        public static int bind_official = 2131427436;
        public static int center = 2131427439;
        public static int center_view = 2131427440;
        public static int center_view_item = 2131427441;
        public static int change_password = 2131427442;
        public static int delete_account_dialog = 2131427449;
        public static int dialog_consent = 2131427465;
        public static int dialog_loading = 2131427466;
        public static int forget = 2131427467;
        public static int login = 2131427468;
        public static int profile = 2131427551;
        public static int register = 2131427552;
        public static int sdk_profile = 2131427553;
        public static int select_account_item = 2131427554;
        public static int select_accountdialog = 2131427555;
        public static int select_paay = 2131427559;
        public static int web_activity = 2131427563;

        private layout() {
        }
    }

    public static final class string {
        public static int PybinSuccess = 2131820544;
        public static int accountTips = 2131820572;
        public static int account_register = 2131820573;
        public static int agreeTips = 2131820575;
        public static int bindAccountTips = 2131820639;
        public static int bind_email = 2131820640;
        public static int bind_facebook = 2131820641;
        public static int bind_google = 2131820642;
        public static int bind_official = 2131820643;
        public static int cancle_title = 2131820650;
        public static int center_activity = 2131820651;
        public static int center_bind_account = 2131820652;
        public static int center_change_pwd = 2131820653;
        public static int center_delete_account = 2131820654;
        public static int center_logout = 2131820655;
        public static int center_profile = 2131820656;
        public static int center_service = 2131820657;
        public static int center_title = 2131820658;
        public static int copy_successful = 2131820709;
        public static int currentPassword = 2131820710;
        public static int delete_account_tips = 2131820716;
        public static int delete_successful = 2131820717;
        public static int forgetPassword = 2131820739;
        public static int guest_login = 2131820746;
        public static int input_email_or_name_tip = 2131820751;
        public static int input_email_tip = 2131820752;
        public static int input_password2_tip = 2131820753;
        public static int input_password_tip = 2131820754;
        public static int input_username_tip = 2131820755;
        public static int logging_in_title = 2131820757;
        public static int login_success = 2131820758;
        public static int login_title = 2131820759;
        public static int network_error = 2131820888;
        public static int newPassword = 2131820889;
        public static int newPassword2 = 2131820890;
        public static int official_store = 2131820893;
        public static int or_login_with = 2131820895;
        public static int profile_del_account = 2131820901;
        public static int profile_enter_account = 2131820902;
        public static int profile_enter_email = 2131820903;
        public static int profile_enter_name = 2131820904;
        public static int profile_enter_username = 2131820905;
        public static int profile_submit = 2131820906;
        public static int pybinment = 2131820908;
        public static int pybinmenting = 2131820909;
        public static int refund_tips = 2131820912;
        public static int register_passwordVerify = 2131820913;
        public static int register_readEULATip = 2131820914;
        public static int register_title = 2131820915;
        public static int submitPassword = 2131820925;
        public static int sure_title = 2131820926;
        public static int termsAndEULA = 2131820929;
        public static int wait_title = 2131820933;

        private string() {
        }
    }

    public static final class style {
        public static int FullscreenTheme = 2131886368;
        public static int MyDialogStyle = 2131886403;

        private style() {
        }
    }
}
