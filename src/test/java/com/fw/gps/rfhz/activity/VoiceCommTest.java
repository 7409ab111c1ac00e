/*
 * Tests the VoiceComm chat when it is opened for device 101 while the prefs hold device 102.
 * openChat runs before each test: it builds the activity from an intent with the device extras and
 * waits for the three seeded entries. Each test adds one entry, a recorded voice or a cropped
 * picture, and waits for a fourth row. It then checks what the platform received.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import common.AppPrefs;
import o.PhotoPickDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommTest extends PlatformTest {

    private VoiceComm chat;
    private ListView list;

    @Before
    public void openChat() {
        // Opened from a voice notification of device 101 while another device is the current one.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDeviceId(102);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDeviceModel(163);
        // The extras name device 101, and the later DeviceID assertion shows they win over the
        // device stored in the prefs.
        Intent notified = new Intent(RuntimeEnvironment.getApplication(), VoiceComm.class).putExtra("deviceId", 101).putExtra("deviceName", "Grandpa's watch");
        chat = Robolectric.buildActivity(VoiceComm.class, notified).setup().get();
        list = chat.findViewById(R.id.voiceList);
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void sendsARecordedVoice() throws Exception {
        View record = chat.findViewById(R.id.voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Files.write does not create folders, so the recording file is written only after the
        // press, by which point the TestRecord folder has to exist.
        Files.write(Paths.get(chat.getFilesDir().getPath(), "TestRecord", "SendVoice.amr"), new byte[]{0x23, 0x21, 0x0a});
        // The real sleep and the 1100 ms event time keep the press longer than one second; the
        // request is expected to carry Length 1.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Once polls ask for what came after the sent voice, it has not come back a second time.
        waitUntil(() -> platform.last("GetVoiceImgNew") != null && "4".equals(platform.last("GetVoiceImgNew").params.get("VoiceId")));
        // The count is checked again after polls have moved past the sent voice, to show the voice
        // was not added a second time.
        assertEquals(4, list.getAdapter().getCount());
        // The bytes written to the recording file are expected back hex-encoded in the Voice
        // parameter.
        assertEquals("23210a", platform.last("SendVoice").params.get("Voice"));
        assertEquals("1", platform.last("SendVoice").params.get("Length"));
    }

    @Test
    public void sendsAPictureThatOpensInImageShow() throws Exception {
        chat.findViewById(R.id.addImage).performClick();
        ((PhotoPickDialog) ShadowDialog.getLatestDialog()).albumButton.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(chat).getNextStartedActivity().getAction());
        // Request code 1 returns the picked picture, and the activity answers by starting a crop
        // whose output Uri is read on the next line.
        chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picture/1")));
        Uri cropped = shadowOf(chat).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path is relative to the working directory the tests run in. The sample picture is
        // copied to where the crop was told to write.
        Files.copy(Paths.get("stubs/server/files/photo.png"), new File(cropped.getPath()).toPath());
        // Request code 2 reports that the crop finished, which leads to the upload.
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent());
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("101", platform.last("SendImg").params.get("DeviceID"));

        // The new picture is the fourth row, at index 3.
        View row = list.getAdapter().getView(3, null, list);
        row.findViewById(R.id.voice_image).performClick();
        Intent show = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageShow.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("url").contains("/uploads/"));
    }
}
