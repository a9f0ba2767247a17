/*
 * Drives ShanYouModule through a VendorHost. It covers init from channel, secret and user fields,
 * including alternative key names, and setUserContext. It also checks the four screens in SCREENS
 * and the task detail screen, with the extras each one gets. Finally it checks the rejection code
 * of each call before init, on bad input and with no current activity. started() turns the starts
 * since the last read into describe() strings.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obteto.vendorsdks.example.VendorHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShanYouModuleTest {
    private static final String M = "ShanYouModule";
    /**
     * The four screen methods take no arguments; the tests pair them by index with their activity
     * names and failure codes.
     */
    private static final String[] SCREENS = {"open", "showMine", "showFastArea", "showRankingList"};

    private static List<String> started(VendorHost host) {
        List<String> described = new ArrayList<>();
        for (Intent intent : host.startedActivities()) described.add(VendorHost.describe(intent));
        return described;
    }

    @Test
    public void initThenOpensEveryScreenForTheUser() throws Exception {
        VendorHost host = new VendorHost();
        assertEquals("resolved", host.call(M, "init", new JSONObject("{channelId:'c1',secretKey:'s1',userId:'u1'}")).state);
        String[] names = {"XSWTaskListActivity", "XSWMineActivity", "XSWFastAreaActivity", "XSWRankingListActivity"};
        for (int i = 0; i < SCREENS.length; i++) {
            assertEquals(SCREENS[i], "resolved", host.call(M, SCREENS[i]).state);
            // Each call starts exactly one screen, which gets the userId and channelId from init.
            assertEquals(Collections.singletonList("com.flashgame.xswsdk." + names[i] + " {userId=u1, channelId=c1}"), started(host));
        }
        assertEquals("resolved", host.call(M, "showTaskDetail", " 42 ").state);
        // The task id is trimmed: " 42 " becomes taskId=42.
        assertEquals(Collections.singletonList("com.flashgame.xswsdk.XSWTaskDetailActivity {taskId=42, userId=u1, channelId=c1}"), started(host));
    }

    @Test
    public void initReadsAliasesAndWholeNumbers() throws Exception {
        VendorHost host = new VendorHost();
        // Without a secret key, init is refused as invalid.
        assertEquals("SHANYOU_INIT_INVALID", host.call(M, "init", new JSONObject("{channelId:'c1',userId:'u1'}")).code);
        // a blank first alias falls through; a number is cut to a whole number
        assertEquals("resolved", host.call(M, "init", new JSONObject("{channelId:' ',app_id:2001.7,app_secret:'s1',user_id:'u1'}")).state);
        // The new user id is trimmed and replaces u1 in later extras.
        assertEquals("resolved", host.call(M, "setUserContext", " u2 ").state);
        host.call(M, "open");
        // The app_id alias supplied the channelId, so the blank channelId did not block init.
        assertEquals("com.flashgame.xswsdk.XSWTaskListActivity {userId=u2, channelId=2001}", started(host).get(0));
    }

    @Test
    public void screensAreRefusedWithTheirCodes() throws Exception {
        VendorHost host = new VendorHost();
        // An empty id is refused as invalid before the missing init comes into play.
        assertEquals("SHANYOU_USER_INVALID", host.call(M, "setUserContext", "").code);
        assertEquals("SHANYOU_SET_USER_FAILED", host.call(M, "setUserContext", "u1").code);
        String[] codes = {"SHANYOU_OPEN_FAILED", "SHANYOU_SHOW_MINE_FAILED", "SHANYOU_SHOW_FAST_AREA_FAILED", "SHANYOU_SHOW_RANKING_FAILED"};
        for (int i = 0; i < SCREENS.length; i++) assertEquals(codes[i], host.call(M, SCREENS[i]).code);
        assertEquals("SHANYOU_SHOW_DETAIL_FAILED", host.call(M, "showTaskDetail", "42").code);

        host.call(M, "init", new JSONObject("{channelId:'c1',secretKey:'s1',userId:'u1'}"));
        assertEquals("SHANYOU_TASK_INVALID", host.call(M, "showTaskDetail", " ").code);
        // Even "12.0" fails this check, so a decimal form is not accepted as a task id.
        assertEquals("taskId must be numeric", host.call(M, "showTaskDetail", "12.0").message);
        host.context.onHostDestroy();
        // Once the activity is gone, every screen rejects with NO_ACTIVITY even though init still
        // holds.
        for (String screen : SCREENS) assertEquals("NO_ACTIVITY", host.call(M, screen).code);
        assertEquals("NO_ACTIVITY", host.call(M, "showTaskDetail", "42").code);
        assertTrue(host.startedActivities().isEmpty());
    }
}
