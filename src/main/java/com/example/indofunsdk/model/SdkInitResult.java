/*
 * Gson bean for the init answer, nested as a status and then a data object. The data object holds
 * the device id, the in-app event name-to-token pairs, the game settings and the allowed OAuth
 * providers. Field names match the JSON keys exactly. Lists and nested objects stay null when
 * their key is absent, so callers must check them before iterating.
 */
package com.example.indofunsdk.model;

import java.util.List;

/**
 * Answer of the devices (init) endpoint.
 */
public class SdkInitResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String device_id;
        private List<InAppEventsBean> in_app_events;
        private GameBean game;
        private List<String> oauth_providers;

        public String getDevice_id() {
            return device_id;
        }

        public List<InAppEventsBean> getIn_app_events() {
            return in_app_events;
        }

        public GameBean getGame() {
            return game;
        }

        public List<String> getOauth_providers() {
            return oauth_providers;
        }

        /**
         * An in-app event name and its Adjust token.
         */
        public static class InAppEventsBean {
            private String name;
            private String token;

            public String getName() {
                return name;
            }

            public String getToken() {
                return token;
            }
        }

        public static class GameBean {
            /**
             * An int flag taken straight from the JSON; it reads 0 when the game sets nothing.
             */
            private int default_login_playnow;
            private String eula_url;

            public int getDefault_login_playnow() {
                return default_login_playnow;
            }

            public String getEula_url() {
                return eula_url;
            }
        }
    }
}
