/*
 * Stores user id 1, starts UserInfo and waits until the address field has text, then checks each
 * field against the seeded user and that the GetUserInfo request carried UserID 1.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends PlatformTest {

    @Test
    public void showsTheUsersDetails() {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId(1);
        UserInfo screen = Robolectric.setupActivity(UserInfo.class);
        TextView address = screen.findViewById(R.id.tvaddress);
        // The address is the only field waited on, so the other fields are assumed to be filled in
        // the same pass.
        waitUntil(() -> address.length() > 0);
        assertEquals("Demo Care Co.", ((TextView) screen.findViewById(R.id.tvcompanyname)).getText().toString());
        assertEquals("demo", ((TextView) screen.findViewById(R.id.tvloginname)).getText().toString());
        assertEquals("Alex Chen", ((TextView) screen.findViewById(R.id.tvlinkman)).getText().toString());
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.tvmobile)).getText().toString());
        assertEquals("demo@example.com", ((TextView) screen.findViewById(R.id.tvemail)).getText().toString());
        assertEquals("1 Harbour Road", address.getText().toString());
        assertEquals("1", platform.last("GetUserInfo").params.get("UserID"));
    }
}
