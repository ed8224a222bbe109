/*
 * Gson bean for order creation: status and message, and under data the order id, a feedback URL
 * and a feedback_type. feedback_type is an int that reads 0 when its key is absent.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the transactions endpoint for a new order.
 */
public class SdkOrDerData {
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
        private String feedback_url;
        private int feedback_type;
        private String game_order_id;

        public String getFeedback_url() {
            return feedback_url;
        }

        public int getFeedback_type() {
            return feedback_type;
        }

        public String getGame_order_id() {
            return game_order_id;
        }
    }
}
