package com.vk.api.sdk;

public final class R {

    private R() {

    }

    public static final class id {
        public static int webView = 2131231559;
        public static int progress = 2131231382;

        private id() {
        }
    }

    public static final class layout {
        public static int vk_webview_auth_dialog = 2131427561;

        private layout() {
        }
    }

    public static final class style {
        public static int VK_Transparent = 2131886837;

        private style() {
        }
    }

    public static final class string {
        public static int vk_captcha_hint = 2131820930;
        public static int vk_confirm = 2131820931;
        public static int vk_retry = 2131820932;

        private string() {
        }
    }

}
