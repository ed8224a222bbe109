/*
 * Gson bean for login-style answers: status and message at the top, and under data the user's ids,
 * access token, session id, names and email. Only name and email have setters, so those two can be
 * changed after parsing, while the other fields keep what the server sent.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the login, register and token-refresh endpoints.
 */
public class SdkLoginResult {
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_id;
        private String access_token;
        private String session_id;
        private String name;
        private String username;
        private String email;

        public String getUser_id() {
            return user_id;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getSession_id() {
            return session_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
