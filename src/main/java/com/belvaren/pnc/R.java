package com.belvaren.pnc;

public final class R {

    public static final class drawable {
        public static int notification_icon = 2131165597;
        public static int notification_icon_new = 2131165599;

        private drawable() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131296261;

        private integer() {
        }
    }

    public static final class layout {
        public static int web = 2131427562;

        private layout() {
        }
    }

    public static final class string {
        public static int adjust_token = 2131820574;
        public static int app_key = 2131820635;
        public static int app_name = 2131820636;
        public static int base_url = 2131820638;
        public static int default_android_client_id = 2131820711;
        public static int default_notification_channel_id = 2131820713;
        public static int default_web_client_id = 2131820715;
        public static int facebook_app_id = 2131820735;
        public static int facebook_client_token = 2131820736;
        public static int fb_login_protocol_scheme = 2131820737;
        public static int gcm_defaultSenderId = 2131820741;
        public static int google_api_key = 2131820742;
        public static int google_app_id = 2131820743;
        public static int google_crash_reporting_api_key = 2131820744;
        public static int google_storage_bucket = 2131820745;
        public static int msg_token_fmt = 2131820824;
        public static int project_id = 2131820907;
        public static int secret_key = 2131820920;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017155;

        private xml() {
        }
    }

    private R() {
    }


    public static final class id {
        public static int webView = 2131231559;

        private id() {
        }
    }
}
