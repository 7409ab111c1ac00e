/*
 * Runs the Alert service after a login and reads notification id 1 to see which activity it opens.
 * A warning produces a Message notification first, and the next voice poll leaves it unchanged.
 * After the session is marked expired and a voice for device 102 is added, the notification
 * switches to VoiceComm. The service is expected to log in again with the same name and keep
 * polling warnings from 35.
 */
package com.fw.gps.rfhz.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.activity.Message;
import com.fw.gps.rfhz.activity.VoiceComm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends PlatformTest {

    private static String opens(NotificationManager manager) {
        Notification notification = shadowOf(manager).getNotification(1);
        // Gives null while notification id 1 has not been posted, so the waits below simply keep
        // polling.
        return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void notifiesWarningsAndVoicesAndLogsInAgain() throws Exception {
        // Remember-password is switched on before login; the end of the test expects a second
        // Login with the same name.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setRememberPassword(true);
        login("demo", "123456", false);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<Alert> alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);

        waitUntil(() -> Message.class.getName().equals(opens(manager)));
        assertEquals("0", platform.last("GetNewWarn").params.get("LastID"));
        waitForReply("GetVoiceImgNewAlter", 2);
        // The second voice poll leaves the notification pointing at Message.
        assertEquals(Message.class.getName(), opens(manager));

        platform.sessionExpired = true;
        // A new voice row with ID 4 is added for device 102.
        platform.table("voices").put(new JSONObject().put("ID", 4).put("DeviceId", 102).put("Type", "1").put("Source", "1")
                .put("Length", "2").put("Path", "files/voice1.amr").put("CreateTime", "2026-12-16 09:00:00"));
        waitUntil(() -> VoiceComm.class.getName().equals(opens(manager)));
        waitUntil(() -> calls("Login") == 2);
        assertEquals("demo", platform.last("Login").params.get("Name"));
        // After the new login, the warning poll continues from LastID 35 instead of starting again
        // from 0.
        assertEquals("35", platform.last("GetNewWarn").params.get("LastID"));
        // The service is destroyed so it stops polling after the test.
        alert.destroy();
    }
}
