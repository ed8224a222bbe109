// Stand-in for Firebase Analytics: records the logged events and the last consent given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    /** Every logged event, oldest first, as (name, copy of its parameters or null). */
    public static final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    /** The consent from the last setConsent call, null before any. */
    public static Map<ConsentType, ConsentStatus> lastConsent;

    private static FirebaseAnalytics instance;

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String QUANTITY = "quantity";
        public static final String VALUE = "value";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // This stub keeps every event name as given, while the real SDK drops events with invalid
        // or reserved names, such as names over 40 characters.
        loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        lastConsent = new EnumMap<>(consentSettings);
    }
}
