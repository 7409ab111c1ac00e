/*
 * Covers start-up and login against the fake platform. The Loading splash forwards to Login. A
 * user login fetches the device list, stores preferences and starts the Alert service, while a
 * device-number login goes to Home. A scan fills the name field, bad or empty input is refused,
 * and a newer server version leads to an APK download and an install intent. Preferences persist
 * within a test, so a second Login screen sees what the first login saved.
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;
import com.fw.gps.rfhz.service.Alert;
import com.fw.zxinglib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PlatformTest {

    /**
     * The application whose AppPrefs and started services the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadingShowsVersionThenOpensLogin() {
        Loading loading = Robolectric.setupActivity(Loading.class);
        assertEquals("V1.0", ((TextView) loading.findViewById(R.id.txt_version)).getText().toString());
        // Loading does not open Login at once; the forward runs only after idleFor(100) advances
        // the test clock.
        idleFor(100);
        assertTrue(next(loading) instanceof Login);
    }

    @Test
    public void userLoginLoadsDevicesOpensMainAndStartsAlerts() {
        // Remember-password is switched on before logging in so that the name is saved and shown
        // on the next Login screen.
        AppPrefs.getInstance(app).setRememberPassword(true);
        Activity main = login("demo", "123456", false);
        assertTrue(main instanceof Main);
        // GetDeviceList is called with the user's ID, which is "1" for demo.
        assertEquals("1", platform.last("GetDeviceList").params.get("ID"));
        assertEquals(2, com.fw.gps.util.Application.getDeviceList().length());
        // The first listed device, 101, becomes the current device.
        assertEquals(101, AppPrefs.getInstance(app).getDeviceId());
        assertEquals("demo", AppPrefs.getInstance(app).getSavedName());
        assertTrue(AppPrefs.getInstance(app).isLoggedIn());
        assertEquals(Alert.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh Login is prefilled with the remembered name. Unchecking the box and logging in
        // again must then clear the saved name to "".
        Login again = Robolectric.setupActivity(Login.class);
        assertEquals("demo", ((EditText) again.findViewById(R.id.name_input)).getText().toString());
        ((CheckBox) again.findViewById(R.id.login_cb_remember_password)).setChecked(false);
        again.findViewById(R.id.login_button).performClick();
        // The wait ends once the next activity is queued, so the saved-name check runs after the
        // login reply is handled.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("", AppPrefs.getInstance(app).getSavedName());
    }

    @Test
    public void deviceLoginOpensHomeWithThatDevice() {
        // The final true selects a device login, with the device number used as the login name.
        Activity home = login("860000000000103", "123456", true);
        assertTrue(home instanceof Home);
        assertEquals("Own watch", ((TextView) home.findViewById(R.id.home_device_name)).getText().toString());
        // A device login sends LoginType "1" and also stores login type 1 locally.
        assertEquals("1", platform.last("Login").params.get("LoginType"));
        assertEquals(1, AppPrefs.getInstance(app).getLoginType());
    }

    @Test
    public void scanFillsTheDeviceNumber() {
        Login login = Robolectric.setupActivity(Login.class);
        // The scan button sits on tab 0, so that tab is selected before the click.
        login.getTabHost().setCurrentTab(0);
        login.findViewById(R.id.scan_btn).performClick();
        // The scanner is started for a result. The same intent is run in a real CaptureActivity so
        // that its result can be handed back by hand.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The second child of the scanned field's parent is the button that confirms the scan and
        // sets the activity result.
        scanner.scanned.setText("860000000000103");
        ((android.view.ViewGroup) scanner.scanned.getParent()).getChildAt(1).performClick();
        // Passes the scanner's result code and intent to Login, which copies the number into the
        // name field.
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("860000000000103", ((EditText) login.findViewById(R.id.name_input)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.name_input)).setText("demo");
        ((EditText) login.findViewById(R.id.password_input)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // The refusal arrives later as a toast, and no next activity may have been started.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.toast_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrPasswordSendsNothing() {
        Login login = Robolectric.setupActivity(Login.class);
        // The empty name is caught first, even though the password is empty too. Once a name is
        // set, the missing password is caught. No Login request is ever made.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.toast_no_username), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.name_input)).setText("demo");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.toast_no_password), ShadowToast.getTextOfLatestToast());
        assertEquals(null, platform.last("Login"));
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Raising demo's version on the fake server to "2" makes the login see a newer release
        // than the V1.0 shown on the splash.
        platform.table("users").getJSONObject(0).put("version", "2");
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.name_input)).setText("demo");
        ((EditText) login.findViewById(R.id.password_input)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A view intent with the package-archive MIME type is the install request.
        Intent installer = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded files/update/update.apk must match the server's app.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app.apk")),
                Files.readAllBytes(new File(login.getFilesDir(), "update/update.apk").toPath()));
    }
}
