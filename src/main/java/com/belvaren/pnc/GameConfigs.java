/*
 * Holds the Android log tag that AlarmService and AlarmTimerUtil import statically.
 */
package com.belvaren.pnc;

public class GameConfigs {
    public static final String LOG_TAG = "UNITY_CONQUER";
}
