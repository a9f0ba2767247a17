/*
 * Robolectric tests of XiaoZhuanBangModule on top of the XZBSdk singleton. init builds the SDK
 * config, setUserContext later changes only some of its fields, and openHomePage and
 * openDetailPage start XZBHomeActivity or XZBDetailActivity. A page opens only when
 * READ_PHONE_STATE is granted and a current activity exists; without the permission, the module
 * asks the host activity for it. forgetSdk clears the singleton before each test, so a config set
 * in one test cannot reach the next.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.obteto.vendorsdks.example.VendorHost;
import com.qlkj.xiaozhuanbang.XZBSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiaoZhuanBangModuleTest {
    private static final String M = "XiaoZhuanBangModule";

    @Before
    public void forgetSdk() throws Exception {
        // the SDK singleton outlives a test in Robolectric's shared sandbox
        Field instance = XZBSdk.class.getDeclaredField("instance");
        // The field is private, so it must be made accessible; the null receiver in set works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns the single intent started since the last read and fails on zero or several.
     */
    private static Intent only(VendorHost host) {
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        return started.get(0);
    }

    @Test
    public void initThenOpensHomeAndDetailWithThePermission() throws Exception {
        VendorHost host = new VendorHost();
        VendorHost.grant(Manifest.permission.READ_PHONE_STATE);
        // mediaUserId is trimmed to u1 and fontScale text '1.2' reaches the intent as 1.2.
        // nickName and headImageUrl are not given, so they show up as empty extras.
        assertEquals("resolved", host.call(M, "init", new JSONObject(
            "{mediaId:'m1',appKey:'k1',mediaUserId:' u1 ',oaid:'o1',fontScale:'1.2',debug:true}")).state);
        assertEquals("resolved", host.call(M, "openHomePage").state);
        assertEquals("com.qlkj.xiaozhuanbang.XZBHomeActivity {fontScale=1.2, mediaUserId=u1, oaid=o1, nickName=, headImageUrl=, mediaId=m1}",
            VendorHost.describe(only(host)));
        // The numeric task id becomes the int extra mediaTaskId.
        assertEquals("resolved", host.call(M, "openDetailPage", 7).state);
        assertEquals(7, only(host).getIntExtra("mediaTaskId", 0));
    }

    @Test
    public void userContextNeedsInitAndRefreshesOnlyGivenFields() throws Exception {
        VendorHost host = new VendorHost();
        VendorHost.grant(Manifest.permission.READ_PHONE_STATE);
        // setUserContext is refused until an init has succeeded.
        assertEquals("XIAOZHUANBANG_NOT_READY", host.call(M, "setUserContext", new JSONObject("{mediaUserId:'u2'}")).code);
        // A numeric mediaId with no appKey or mediaUserId is rejected, and the check below shows
        // that the singleton was left with no config.
        assertEquals("XIAOZHUANBANG_INIT_FAILED", host.call(M, "init", new JSONObject("{mediaId:1}")).code);
        assertNull(XZBSdk.getInstance().getConfig());

        // no fontScale: the builder keeps its own
        host.call(M, "init", new JSONObject("{mediaId:'m1',appKey:'k1',mediaUserId:'u1',oaid:'o1',nickName:'Ann'}"));
        // Only non-blank fields given here change: mediaUserId becomes u2 and headImageUrl becomes
        // h2, the blank oaid keeps o1, and the untouched nickName stays Ann.
        assertEquals("resolved", host.call(M, "setUserContext", new JSONObject("{mediaUserId:'u2',oaid:' ',headImageUrl:'h2'}")).state);
        host.call(M, "openDetailPage", 8);
        assertEquals("com.qlkj.xiaozhuanbang.XZBDetailActivity {fontScale=1.0, mediaTaskId=8, mediaUserId=u2, oaid=o1, nickName=Ann, headImageUrl=h2, mediaId=m1}",
            VendorHost.describe(only(host)));
    }

    @Test
    public void pagesAskForThePermissionAndNeedAnActivity() throws Exception {
        VendorHost host = new VendorHost();
        // Without init the home page fails with OPEN_HOME_FAILED, so the init check comes before
        // the permission check.
        assertEquals("XIAOZHUANBANG_OPEN_HOME_FAILED", host.call(M, "openHomePage").code);
        host.call(M, "init", new JSONObject("{mediaId:'m1',appKey:'k1',mediaUserId:'u1'}"));
        // Without the permission, both pages are refused and READ_PHONE_STATE is requested from
        // the host activity, as the next assertion checks.
        assertEquals("XIAOZHUANBANG_PERMISSION_REQUIRED", host.call(M, "openHomePage").code);
        assertEquals("XIAOZHUANBANG_PERMISSION_REQUIRED", host.call(M, "openDetailPage", 7).code);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        // Reads and drops anything recorded so far, so that only() below counts just the detail
        // page.
        host.startedActivities();

        VendorHost.grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals("resolved", host.call(M, "openDetailPage", 7).state);
        assertEquals("com.qlkj.xiaozhuanbang.XZBDetailActivity", only(host).getComponent().getClassName());
        // Once no activity is current, both pages reject with NO_ACTIVITY and start nothing.
        host.context.onHostDestroy();
        assertEquals("NO_ACTIVITY", host.call(M, "openHomePage").code);
        assertEquals("NO_ACTIVITY", host.call(M, "openDetailPage", 7).code);
        assertTrue(host.startedActivities().isEmpty());
    }
}
