/*
 * Opens ImageShow with a url extra that points at a photo on the fake server, waits for the image
 * to load, checks its width, then checks that the back button finishes the screen.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageShowTest extends PlatformTest {

    /**
     * Built from api_url so that the extra points at the server base the app uses.
     */
    private final String FILES = RuntimeEnvironment.getApplication().getString(R.string.api_url) + "files/";

    @Test
    public void imageShowShowsTheImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShow.class).putExtra("url", FILES + "photo.png");
        ImageShow screen = Robolectric.buildActivity(ImageShow.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.image_view);
        // The image arrives asynchronously, so the drawable stays null until the load ends.
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
