/*
 * Entry activity that calls Main.StartWithoutPermission and then forwards its launch intent to
 * MainActivity, or finishes itself when a MainActivity already exists.
 */
package com.belvaren.pnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import uk.lgl.Main;

public class LaunchActivity extends Activity {
    public static LaunchActivity launchActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.StartWithoutPermission(this);
        super.onCreate(savedInstanceState);
        launchActivity=this;
        if (MainActivity.activityContext == null) {
            Intent intent = getIntent();
            // Reusing the incoming intent carries its action and extras over to MainActivity.
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        else{
            finish();
        }
    }
}
