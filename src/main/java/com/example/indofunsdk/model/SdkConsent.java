/*
 * Gson bean for the consents answer; the field names mirror the JSON keys, so is_eea and id must
 * keep their underscores, and status reads 0 when its key is absent.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the consents query. id is null while the device has not answered the consent dialog.
 */
public class SdkConsent {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean is_eea;
        private String id;

        public boolean isIs_eea() {
            return is_eea;
        }

        public String getId() {
            return id;
        }
    }
}
