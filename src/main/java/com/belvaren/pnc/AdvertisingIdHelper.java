/*
 * Fetches the device advertising ID off the main thread and hands it to a callback. doInBackground
 * makes the blocking Play services call, and onPostExecute passes the result to the listener on
 * the UI thread. The listener receives null when Play services is unavailable or needs repair, or
 * when an IO error occurs.
 */
package com.belvaren.pnc;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    public interface AdvertisingIdListener {
        void onAdvertisingIdObtained(String advertisingId);
    }

    public static void getAdvertisingId(Context context, final AdvertisingIdListener listener) {
        // 使用 new AsyncTask<Context, Void, String>() 创建一个异步任务
        new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {
                // The context arrives as the single argument given to execute below.
                Context context = params[0];
                String advertisingId = null;

                try {
                    // 获取 Advertising ID 的实例
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = info.getId();
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    e.printStackTrace();
                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // A null listener means the result is simply dropped.
                if (listener != null) {
                    listener.onAdvertisingIdObtained(advertisingId);
                }
            }
        }.execute(context);
    }
}
