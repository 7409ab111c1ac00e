/*
 * Exercises the warning list in Message. The first page shows 30 rows, and scrolling to the end
 * then stopping loads page 2 for 35 rows in all. Refresh drops back to the first page, and a long
 * press deletes a warning after a confirmation. A device login asks for its own warnings with
 * TypeID "1".
 */
package com.fw.gps.rfhz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fw.gps.rfhz.PlatformTest;
import com.fw.gps.rfhz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends PlatformTest {

    @Test
    public void listsPagesRefreshesAndDeletes() throws Exception {
        Message message = tab(login("demo", "123456", false), "tab_message");
        ListView list = message.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 30);

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports rows 20 to 29 visible out of 30, so the last row is on screen, then reports the
        // list as idle. Together these trigger the next-page request.
        scroll.onScroll(list, 20, 10, 30);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 35);
        assertEquals("2", platform.last("GetWarnList").params.get("PageNo"));

        message.findViewById(R.id.refresh).performClick();
        // Refresh reloads from page 1, so the count returns to 30 instead of growing.
        waitUntil(() -> list.getAdapter().getCount() == 30);

        // Long-pressing row 0 deletes ExceptionID "35". The fake table shrinks from 35 to 34 rows
        // and the list shows 29.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message.getString(R.string.delete_message), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 29);
        assertEquals("35", platform.last("ClearExceptionMessageByID").params.get("ExceptionID"));
        assertEquals(34, platform.table("warnings").length());
    }

    @Test
    public void aDeviceLoginListsItsOwnWarnings() throws Exception {
        // Adds one warning for device 103 so that the device login has exactly one row to show.
        platform.table("warnings").put(new JSONObject().put("id", 36).put("deviceId", 103).put("warn", "Low battery").put("createDate", "2026-12-10 09:00:00"));
        login("860000000000103", "123456", true);
        Message message = Robolectric.setupActivity(Message.class);
        ListView list = message.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("1", platform.last("GetWarnList").params.get("TypeID"));
    }
}
