/*
 * A base class for app tests that run on Robolectric against a platform server, which is started
 * before each test and stopped after it. Its helpers drive the app from outside: they log in, open
 * the screen an activity started, start a tab's content, hand results back and read the text on
 * screen. Replies reach the app through the main looper, so every wait idles that looper and
 * sleeps in turns until a condition holds. The server records each call the app makes, and calls
 * and waitForReply count those records.
 */
package com.fw.gps.rfhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Runs each test against the platform stand-in, on the port of api_url. */
public abstract class PlatformTest {

    /**
     * Public so that subclasses can read its tables, calls and commands and change its settings.
     */
    public PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        platform = PlatformServer.start();
        // FileProvider keeps the folders of the first test's files; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection opens it before the map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive through it. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 2000 rounds with a 10 ms sleep each, so roughly 20 s plus looper work before the
        // test fails.
        for (int i = 0; i < 2000; i++) {
            // Idling comes before the check, so a condition met by work already queued passes in
            // the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of a checked exception.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** How many times the app has made that call; the server's thread adds calls meanwhile. */
    public long calls(String method) {
        // Locks the list the server's thread appends to, so the stream never reads it while it is
        // changing.
        synchronized (platform.calls) {
            // Counts every call so far with that method name, not only new ones, so callers
            // compare against a count taken earlier.
            return platform.calls.stream().filter(call -> call.method.equals(method)).count();
        }
    }

    /** Waits until the app has made that call the given number of times and has had the reply. */
    public void waitForReply(String method, int times) {
        waitUntil(() -> calls(method) >= times);
        // Reaching the count does not mean the reply has been handled. The pause gives the reply
        // time to arrive, and the idle lets its handler run.
        pause(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a command that the device leaves unanswered: the app asks three times, 5 s apart on the screen's clock, and gives up. */
    public void sendToSilentDevice(Runnable send) {
        // Has the server leave commands unanswered, so the app keeps asking GetResponse.
        platform.devicesSilent = true;
        // Counting starts from here, so GetResponse calls made earlier are not counted.
        long before = calls("GetResponse");
        send.run();
        for (int poll = 1; poll <= 3; poll++) {
            // Example: with 4 earlier calls, the loop waits for the count to reach 5, then 6, then
            // 7.
            waitForReply("GetResponse", (int) before + poll);
            pause(300);
            // After the pause no extra call may have arrived, which proves the next poll waits on
            // the screen's timer.
            assertEquals("asked again without waiting", before + poll, calls("GetResponse"));
            // Moves the looper clock 5 s forward, which releases the app's next delayed poll.
            idleFor(5000);
        }
        pause(300);
        // Exactly three polls in all; a fourth would mean the app kept asking after giving up.
        assertEquals("asked again after giving up", before + 3, calls("GetResponse"));
        // Only reached when every check above passes.
        platform.devicesSilent = false;
    }

    /** Waits until a command of that type reached the device and returns it. */
    public JSONObject command(String type) {
        // lastCommand throws a checked JSONException, so each use is wrapped and turned into a
        // test failure.
        waitUntil(() -> {
            try {
                return platform.lastCommand(type) != null;
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        try {
            // Read again after the wait, so a newer command of the same type that arrives in
            // between is the one returned.
            return platform.lastCommand(type);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the phone at a place that the location service reports, with the permission granted. */
    public static void placePhone(double lat, double lng) {
        // The permission comes first, so the app's permission check passes before it reads the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(lat);
        phone.setLongitude(lng);
        // With GPS enabled and this point set as its last known fix, a getLastKnownLocation call
        // returns the point without waiting for updates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
    }

    /** Lets the main looper's clock run on, for delayed and periodic work. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen the given one started last, created and resumed as the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Takes and removes the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // The class comes from the intent's component, and the cast to T is unchecked, so a
            // wrong T fails at the caller's assignment.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the create, start, resume and visible steps, as a real launch does.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the Login screen, with a user account or a device's number, and returns what it opens. */
    public static Activity login(String name, String password, boolean device) {
        // Tab 0 takes a device's number and tab 1 a user account; setCurrentTab below picks
        // between them.
        Activity login = Robolectric.buildActivity(com.fw.gps.rfhz.activity.Login.class).setup().get();
        ((TabActivity) login).getTabHost().setCurrentTab(device ? 0 : 1);
        ((EditText) login.findViewById(R.id.name_input)).setText(name);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // peek leaves the intent in place, so next() below can take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Starts the content of one of a TabActivity's tabs, which Robolectric leaves to the test. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(Activity tabs, String tag) {
        TabHost tabHost = ((TabActivity) tabs).getTabHost();
        // Reads the intent from the tab spec itself, so the tab's activity is built apart from its
        // TabActivity.
        Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a screen's result back to the one that started it. */
    public static void returnTo(Activity caller, Activity screen) {
        // Passes the returning screen's intent, result code and result data to the caller, which
        // matches them to its earlier request.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The text that shows on the screen, a line a view. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty text views add no blank line.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Children are walked depth first in their order, each adding its own lines.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
