/*
 * Initializes the platform SDK when the application process is created, before any activity runs,
 * using the adjust_token and facebook_app_id string resources.
 */
package com.belvaren.sdk;

import android.app.Application;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.belvaren.pnc.R;

public class INDOApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("INDOApplication", "onCreate");
        INDOPlatformService.initINDOApplication(this, getString(R.string.adjust_token),getString(R.string.facebook_app_id),false);
    }

}
