package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.example.indofunsdk.base.INDOPlatformService;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import platform.PlatformServer;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherStartsMainActivityWhichSetsUpTheAppAndTheSdk() {
        MainActivity main = launch();

        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("ROI"));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        assertNotNull(VK.appContext);
        assertFalse(UACommunication.GetPushToken().isEmpty());
        assertFalse(main.GetGoogleAdId().isEmpty());
        // SDK init: consents asked, the device registered with a sign, the "activate" event tracked.
        assertEquals(1, requests("GET", "consents").size());
        PlatformServer.Request device = requests("POST", "devices").get(0);
        assertNotNull(device.params.get("sign"));
        AdjustEvent activate = Adjust.trackedEvents.get(0);
        assertEquals(INDOPlatformService.initResult.getData().getDevice_id(), activate.callbackParameters.get("plt_device_id"));
        assertEquals(main.getString(R.string.facebook_app_id), Adjust.config.fbAppId);

        // A second launch finds MainActivity and closes itself.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(again.isFinishing());
    }
}
