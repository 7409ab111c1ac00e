/*
 * Walks through the app's first screens without asserting anything, printing what it reaches. It
 * starts Loading, lets delayed work run and logs in with the seeded account. It then declines each
 * prompt Main shows and opens four tabs in turn. For any tab whose map container holds a
 * MapFragment, it also prints every marker's snippet on a single line.
 */
package com.fw.gps.rfhz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fw.gps.rfhz.activity.Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import map.MapFragment;
import map.MapMarker;

/**
 * Starts the app in its host, Robolectric, against the platform stand-in: Loading, Login with the
 * seeded account, Main and its tabs. Prints each screen it reaches with its visible text.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends PlatformTest {

    /**
     * Prints a header line, then the visible text of the whole window, one line per text view.
     */
    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(visibleText(screen.getWindow().getDecorView()));
    }

    @Test
    public void start() {
        Loading loading = Robolectric.setupActivity(Loading.class);
        print(loading);
        // Moves the clock 100 ms forward, so delayed work posted by Loading runs before its next
        // screen is read.
        idleFor(100);
        Activity login = next(loading);
        print(login);
        ((EditText) login.findViewById(R.id.name_input)).setText("demo");
        ((EditText) login.findViewById(R.id.password_input)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = next(login);
        print(main);
        // Declines the prompts one at a time until the latest dialog is no longer showing, since
        // closing one may bring up another.
        for (AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog(); prompt != null && prompt.isShowing();
             prompt = ShadowAlertDialog.getLatestAlertDialog()) {
            System.out.println("-- " + shadowOf(prompt).getMessage());
            // The negative button, so no prompt's action is taken.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the work the click posted before the next prompt is checked.
            idleFor(0);
        }
        for (String tag : new String[]{"tab_home", "tab_list", "tab_monitoring", "tab_message"}) {
            Activity tab = tab(main, tag);
            // Waits until the latest dialog has closed before the tab's text is printed.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            print(tab);
            // Null when no fragment sits in map_container, and the instanceof check skips that
            // case.
            Fragment map = tab.getFragmentManager().findFragmentById(R.id.map_container);
            if (map instanceof MapFragment) {
                for (MapMarker marker : ((MapFragment) map).getMarkers()) {
                    // Snippets can span lines, so newlines become spaces and each marker prints on
                    // one line.
                    System.out.println("[marker] " + marker.getSnippet().replace('\n', ' '));
                }
            }
        }
    }
}
