/*
 * Drives the Home tab against the fake platform. A user login shows the first device's name and an
 * ad that opens Web with the ad page, and its last entry opens UserInfo. A device login must list
 * no account entry.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PlatformTest {

    @Test
    public void showsTheDeviceItsEntriesAndTheAd() {
        // A user login lands on Main, and the Home activity under its tab_home tab is the screen
        // under test.
        Home home = tab(login("demo", "123456", false), "tab_home");
        assertEquals("Grandpa's watch", ((TextView) home.findViewById(R.id.home_device_name)).getText().toString());
        TextView ad = home.findViewById(R.id.home_ad);
        assertEquals("Spring offer", ad.getText().toString());
        ad.performClick();
        Web web = next(home);
        assertEquals("Spring offer", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // The ad page is loaded from the configured api_url plus files/ad.html, the same server
        // base the app calls.
        assertEquals(home.getString(R.string.api_url) + "files/ad.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        ViewGroup entries = home.findViewById(R.id.home_entries);
        // The account entry is expected to be the last child of the entries group.
        entries.getChildAt(entries.getChildCount() - 1).performClick();
        assertTrue(next(home) instanceof UserInfo);
    }

    @Test
    public void deviceLoginHasNoAccountEntry() {
        Activity home = login("860000000000103", "123456", true);
        ViewGroup entries = home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Every child is read as a TextView and compared by text with the user_info string.
            assertTrue(!((TextView) entries.getChildAt(i)).getText().toString().equals(home.getString(R.string.user_info)));
        }
    }
}
