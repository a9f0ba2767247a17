/*
 * Drives TaoJinModule through a VendorHost against TJSDK and DeviceInfo doubles. init trims and
 * stores appId, appKey and userId, and show and showDetail start the task wall and the task detail
 * screen. setUserContext initialises again with the stored credentials. Before each test
 * DeviceInfo's statics are cleared so every test begins unconfigured. only() asserts a single
 * start since the last read and returns its description.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fc.tjcpl.sdk.TJSDK;
import com.fc.tjcpl.sdk.util.DeviceInfo;
import com.obteto.vendorsdks.example.VendorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaoJinModuleTest {
    private static final String M = "TaoJinModule";

    @Before
    public void forgetCredentials() {
        // DeviceInfo's statics outlive a test in Robolectric's shared sandbox
        DeviceInfo.appId = null;
        DeviceInfo.appSecret = null;
        DeviceInfo.listener = null;
    }

    private static String only(VendorHost host) {
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        return VendorHost.describe(started.get(0));
    }

    @Test
    public void initThenShowsTheWallAndATaskWithTrimmedCredentials() throws Exception {
        VendorHost host = new VendorHost();
        assertEquals("resolved", host.call(M, "init", new JSONObject("{appId:' a1 ',appKey:' k1 ',userId:' u1 '}")).state);
        assertEquals("a1", DeviceInfo.appId);
        // appKey is stored as DeviceInfo.appSecret.
        assertEquals("k1", DeviceInfo.appSecret);

        assertEquals("resolved", host.call(M, "show", " o1 ").state);
        assertEquals("com.fc.tjcpl.sdk.TJTaskListActivity {userId=u1, oaid=o1, appId=a1}", only(host));
        // A null oaid becomes an empty oaid extra.
        assertEquals("resolved", host.call(M, "showDetail", " t7 ", null).state);
        assertEquals("com.fc.tjcpl.sdk.TJTaskDetailActivity {idTask=t7, userId=u1, oaid=, appId=a1}", only(host));
    }

    @Test
    public void initNeedsThreeStringFields() throws Exception {
        VendorHost host = new VendorHost();
        assertEquals("TAOJIN_INIT_INVALID", host.call(M, "init", new JSONObject("{appId:'a1',appKey:'k1',userId:'  '}")).code);
        // A number where a string is required is as invalid as a blank value, and the SDK stays
        // unconfigured.
        assertEquals("TAOJIN_INIT_INVALID", host.call(M, "init", new JSONObject("{appId:5,appKey:'k1',userId:'u1'}")).code);
        assertFalse(DeviceInfo.isConfigured());
        assertEquals("TAOJIN_SHOW_FAILED", host.call(M, "show", "o1").code);
        assertTrue(host.startedActivities().isEmpty());
    }

    @Test
    public void setUserContextSwapsInitsWithStoredCredentialsOrRejects() throws Exception {
        VendorHost host = new VendorHost();
        // A blank user is refused before the module checks whether init has run.
        assertEquals("TAOJIN_USER_INVALID", host.call(M, "setUserContext", " ").code);
        assertEquals("TAOJIN_NOT_INITIALIZED", host.call(M, "setUserContext", "u1").code);

        // init keeps appId/appKey though it rejects the missing user; the user then completes it
        host.call(M, "init", new JSONObject("{appId:'a1',appKey:'k1'}"));
        assertEquals("resolved", host.call(M, "setUserContext", " u2 ").state);
        assertTrue(TJSDK.hasInit());
        host.call(M, "show", "o1");
        // The wall uses u2, the user from setUserContext, together with the appId kept from the
        // earlier init.
        assertEquals("com.fc.tjcpl.sdk.TJTaskListActivity {userId=u2, oaid=o1, appId=a1}", only(host));

        assertEquals("resolved", host.call(M, "setUserContext", "u3").state);
        host.call(M, "show", "o1");
        // A second setUserContext replaces the user again.
        assertTrue(only(host).contains("userId=u3"));
    }

    @Test
    public void screensNeedAnActivityATaskAndAnInitialisedSdk() throws Exception {
        VendorHost host = new VendorHost();
        // Initialised outside the module: the module follows the SDK
        TJSDK.init("a9", "k9", "u9");
        assertEquals("resolved", host.call(M, "showDetail", "t1", "o1").state);
        // The detail screen gets the SDK's own user u9.
        assertTrue(only(host).contains("idTask=t1, userId=u9"));

        // A blank task id is refused even while an activity is current.
        assertEquals("TAOJIN_TASK_INVALID", host.call(M, "showDetail", "  ", "o1").code);
        host.context.onHostDestroy();
        assertEquals("NO_ACTIVITY", host.call(M, "show", "o1").code);
        assertEquals("NO_ACTIVITY", host.call(M, "showDetail", "t1", "o1").code);
        assertTrue(host.startedActivities().isEmpty());
    }
}
