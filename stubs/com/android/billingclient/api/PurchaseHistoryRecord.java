// Stand-in for Google Play Billing's PurchaseHistoryRecord: only named by a listener type; purchase history is never queried.
package com.android.billingclient.api;

/**
 * Empty here; Play Billing's PurchaseHistoryRecord carries the token, products and JSON of a past
 * purchase.
 */
public class PurchaseHistoryRecord {
}
