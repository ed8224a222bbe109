/*
 * Single-method payment callback; only true means the payment went through.
 */
package com.example.indofunsdk.callback;

/**
 * Receives the outcome of a payment. Cancellations and errors both arrive as false.
 */
public interface PaycallBack {

    public void onSuccess(boolean success);
}
