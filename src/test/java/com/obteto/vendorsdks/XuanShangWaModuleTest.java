/*
 * Robolectric tests of XuanShangWaModule, which keeps its id, key, user, share level and page
 * route in static fields of SdkConfig and opens XSActivity. clearSdk resets those statics before
 * each test, because they outlive a test. Results are compared as the text of VendorHost's
 * outcome, such as "resolved null" or "rejected CODE ...". openedPage goes on to build the started
 * XSActivity and read the URL its fragment's web view loaded. The assertions can therefore check
 * the query parameters the page really received, not just the intent extras.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.callator.xuanshang.XSActivity;
import com.callator.xuanshang.core.ui.XSFragment;
import com.obteto.vendorsdks.example.VendorHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lkxssdk.config.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class XuanShangWaModuleTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh host.
     */
    private final VendorHost host = new VendorHost();

    @Before
    public void clearSdk() {
        // Clears the id, key and user, and resets the share level and route that the module
        // writes.
        SdkConfig.setMtParams(null, null, null);
        SdkConfig.shareLevel = 0;
        SdkConfig.pageRouter = null;
    }

    /**
     * Calls the module and returns its outcome as text, e.g. "resolved null".
     */
    private String call(String method, Object... args) {
        return host.call("XuanShangWaModule", method, args).toString();
    }

    /** The page the one started intent opens, and the query of the home URL its web view loaded. */
    private Uri openedPage(String type, String route) {
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        Intent intent = started.get(0);
        assertEquals(XSActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(route, intent.getStringExtra("pageRouter"));
        // setup runs the activity through its start-up lifecycle, so the fragment exists and has
        // loaded its home URL before it is read.
        XSActivity page = Robolectric.buildActivity(XSActivity.class, intent).setup().get();
        // The page puts its XSFragment in android.R.id.content.
        XSFragment fragment = (XSFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return Uri.parse(shadowOf(fragment.webViewWrapper).getLastLoadedUrl());
    }

    @Test
    public void initThenShowOpensTheHomePage() {
        // shareLevel 2 is passed on as share_level=2 in the loaded URL.
        assertEquals("resolved null", call("init", Map.of("mtId", "m1", "mtKey", "k1", "userId", "u1", "shareLevel", 2)));
        assertEquals("resolved null", call("show", "task"));
        // show "task" gives the intent type "task" and an empty pageRouter, and the URL then has
        // no page_router parameter.
        Uri home = openedPage("task", "");
        assertEquals("m1", home.getQueryParameter("mt_id"));
        assertEquals("u1", home.getQueryParameter("mt_userid"));
        assertEquals("2", home.getQueryParameter("share_level"));
        assertEquals(null, home.getQueryParameter("page_router"));
    }

    @Test
    public void setUserContextSwapsTheUserOfTheNextPage() {
        call("init", Map.of("mtId", "m1", "mtKey", "k1", "userId", "u1"));
        // The user is trimmed from "  u2 " and replaces u1 for the next page.
        assertEquals("resolved null", call("setUserContext", "  u2 "));
        call("show", "task");
        assertEquals("u2", openedPage("task", "").getQueryParameter("mt_userid"));
    }

    @Test
    public void showDetailOpensTheEncodedDetailRoute() {
        call("init", Map.of("mtId", "m1", "mtKey", "k1", "userId", "u1"));
        // " 12 ab" is trimmed and placed into a task_union_detail route, with its space
        // percent-encoded as %20.
        assertEquals("resolved null", call("showDetail", " 12 ab", "task"));
        assertEquals("task_union_detail?task_id=12%20ab",
            openedPage("task", "task_union_detail?task_id=12%20ab").getQueryParameter("page_router"));
        // A task_union_ route is used as it is.
        assertEquals("resolved null", call("showDetail", "task_union_list?tab=2", null));
        assertEquals("task_union_list?tab=2", openedPage("", "task_union_list?tab=2").getQueryParameter("page_router"));
    }

    @Test
    public void initReadsTheFirstNonBlankAliasAndClampsTheShareLevel() {
        // Numbers from JS are doubles: an id of 1001 is "1001", not "1001.0".
        assertEquals("resolved null", call("init", Map.of("mtId", " ", "mt_id", 1001, "app_key", "k2",
            "appSecret", "s", "user_id", "u3", "shareLevel", "2.5", "share_level", 0.4)));
        assertEquals("1001", SdkConfig.mtId);
        assertEquals("k2", SdkConfig.mtKey);
        assertEquals("u3", SdkConfig.mtUserId);
        assertEquals(1, SdkConfig.shareLevel);
        // Here appId serves as the id and app_secret s4 as the key, and share_level "3" stores 3.
        call("init", Map.of("appId", "m4", "app_secret", "s4", "userId", "u4", "share_level", "3"));
        assertEquals("s4", SdkConfig.mtKey);
        assertEquals(3, SdkConfig.shareLevel);
    }

    @Test
    public void callsWithoutCredentialsOrIdsAreRejected() {
        // Before init, show and showDetail fail and setUserContext reports XSW_NOT_INITIALIZED,
        // but a blank user is refused as invalid first.
        assertTrue(call("show", "task").startsWith("rejected XSW_SHOW_FAILED"));
        assertTrue(call("showDetail", "9", "task").startsWith("rejected XSW_SHOW_DETAIL_FAILED"));
        assertTrue(call("setUserContext", "u1").startsWith("rejected XSW_NOT_INITIALIZED"));
        assertTrue(call("setUserContext", " ").startsWith("rejected XSW_USER_INVALID"));
        // A rejected init keeps its credentials: setUserContext then initializes with them.
        assertTrue(call("init", Map.of("mtId", "m1", "mtKey", "k1")).startsWith("rejected XSW_INIT_INVALID"));
        // The rejected init wrote nothing into SdkConfig.
        assertEquals(null, SdkConfig.mtId);
        assertEquals("resolved null", call("setUserContext", "u5"));
        assertEquals("m1 u5", SdkConfig.mtId + " " + SdkConfig.mtUserId);
        // A blank task id is refused, and none of the rejected calls started a page.
        assertTrue(call("showDetail", " ", "task").startsWith("rejected XSW_TASK_INVALID"));
        assertTrue(host.startedActivities().isEmpty());
        // Once no activity is current, show is rejected with NO_ACTIVITY.
        host.context.onHostDestroy();
        assertTrue(call("show", "task").startsWith("rejected NO_ACTIVITY"));
    }
}
