/*
 * Checks ResetPassword. A device number with its matching phone gets the success text and an
 * InitDevicePass request. A user name with another phone gets the failure text after an
 * InitUserPass request. An empty field shows a hint toast and sends nothing.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends PlatformTest {

    /**
     * Fills both fields, presses submit and returns the result view. Its text is set only when the
     * reply arrives, so callers wait for it to become non-empty.
     */
    private TextView submit(ResetPassword screen, String account, String phone) {
        ((EditText) screen.findViewById(R.id.account_input)).setText(account);
        ((EditText) screen.findViewById(R.id.phone_input)).setText(phone);
        screen.findViewById(R.id.button1).performClick();
        return screen.findViewById(R.id.textResult);
    }

    @Test
    public void deviceNumberWithItsPhoneIsReset() {
        ResetPassword screen = Robolectric.setupActivity(ResetPassword.class);
        TextView result = submit(screen, "860000000000101", "13900000101");
        waitUntil(() -> result.length() > 0);
        assertEquals(screen.getString(R.string.change_success), result.getText().toString());
        assertEquals("860000000000101", platform.last("InitDevicePass").params.get("IMEI"));
    }

    @Test
    public void userNameWithAnotherPhoneIsRefused() {
        ResetPassword screen = Robolectric.setupActivity(ResetPassword.class);
        ((Spinner) screen.findViewById(R.id.accountTypeSpinner)).setSelection(1);
        // Spinner position 1 selects user-name accounts, which send InitUserPass with LoginName
        // rather than InitDevicePass with IMEI. The phone given is device 101's, not demo's, so
        // the reset is refused.
        TextView result = submit(screen, "demo", "13900000101");
        waitUntil(() -> result.length() > 0);
        assertEquals(screen.getString(R.string.change_fail), result.getText().toString());
        assertEquals("demo", platform.last("InitUserPass").params.get("LoginName"));
    }

    @Test
    public void emptyFieldSendsNothing() {
        ResetPassword screen = Robolectric.setupActivity(ResetPassword.class);
        submit(screen, "demo", "");
        // The empty phone is caught before any request, so neither reset call is recorded.
        waitUntil(() -> screen.getString(R.string.reset_input_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(platform.last("InitDevicePass"));
        assertNull(platform.last("InitUserPass"));
    }
}
