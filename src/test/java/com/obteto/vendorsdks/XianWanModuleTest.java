/*
 * Robolectric tests that drive XianWanModule through VendorHost.call by module and method name,
 * then inspect the one intent each open call starts. The host keeps module state between calls in
 * a test. init or setUserContext supplies the app id, secret and user that openList and openDetail
 * later put into the XWADActivity intent. onHostDestroy removes the current activity, so opening
 * is refused from then on. Each open is checked through only(), which fails unless exactly one
 * activity was started since the previous read.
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XianWanModuleTest {
    private static final String M = "XianWanModule";

    /**
     * Returns the single intent started since the last read and fails on zero or several. The loop
     * in initReadsAliasesNumbersAndDebugFlags expects one per pass, so startedActivities must not
     * return intents it has already returned.
     */
    private static Intent only(VendorHost host) {
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        return started.get(0);
    }

    @Test
    public void initThenOpensTheListAndAnAdWithOaidFallback() throws Exception {
        VendorHost host = new VendorHost();
        // init needs appId, appSecret and userId here; the same call without userId is rejected as
        // XIANWAN_INIT_INVALID further down.
        assertEquals("resolved", host.call(M, "init", new JSONObject("{appId:'a1',appSecret:'s1',userId:'u1'}")).state);
        // With no second id, the trimmed " m1 " fills both msaOAID and cnOAID, and the list page
        // has pageType 0 and a null advertID.
        assertEquals("resolved", host.call(M, "openList", " m1 ", null).state);
        assertEquals("com.xianwan.sdklibrary.helper.XWADActivity {cnOAID=m1, userId=u1, advertID=null, appId=a1, debug=false, pageType=0, msaOAID=m1}",
            VendorHost.describe(only(host)));
        // The ad id is trimmed to ad7, pageType becomes 1 and the third argument c1 goes to
        // cnOAID.
        assertEquals("resolved", host.call(M, "openDetail", " ad7 ", "m1", "c1").state);
        Intent detail = only(host);
        assertEquals(1, detail.getIntExtra("pageType", -1));
        assertEquals("ad7", detail.getStringExtra("advertID"));
        assertEquals("c1", detail.getStringExtra("cnOAID"));
    }

    @Test
    public void initReadsAliasesNumbersAndDebugFlags() throws Exception {
        VendorHost host = new VendorHost();
        // Each pair holds the JSON text for debug and the flag expected from it: 'yes', 1 and true
        // turn it on, while 'off' and the unknown 'maybe' leave it off.
        String[][] flags = {{"'yes'", "true"}, {"1", "true"}, {"'off'", "false"}, {"'maybe'", "false"}, {"true", "true"}};
        for (String[] flag : flags) {
            // app_id 3001.9 is stored as "3001" with the fraction dropped, the blank appSecret
            // falls through to app_secret, and the extra xwVersion does not stop init.
            assertEquals("resolved", host.call(M, "init", new JSONObject(
                "{app_id:3001.9,appSecret:' ',app_secret:'s1',user_id:'u1',xwVersion:'x',debug:" + flag[0] + "}")).state);
            host.call(M, "openList", "m1", "c1");
            Intent list = only(host);
            assertEquals("3001", list.getStringExtra("appId"));
            // The default is the opposite of the expected flag, so an absent extra fails instead
            // of passing by default.
            assertEquals(flag[0], Boolean.parseBoolean(flag[1]), list.getBooleanExtra("debug", !Boolean.parseBoolean(flag[1])));
        }
    }

    @Test
    public void userContextCompletesInitAndBadCallsAreRejected() throws Exception {
        VendorHost host = new VendorHost();
        // Before any init, openList is rejected rather than opening a page with no credentials.
        assertEquals("XIANWAN_OPEN_LIST_FAILED", host.call(M, "openList", "m1", "c1").code);
        assertEquals("XIANWAN_INIT_INVALID", host.call(M, "init", new JSONObject("{appId:'a1',appSecret:'s1'}")).code);
        // A blank user is refused, but a trimmed " u2 " completes the init that was rejected for
        // lack of a user, and the next list page carries u2.
        assertEquals("XIANWAN_USER_INVALID", host.call(M, "setUserContext", " ").code);
        assertEquals("resolved", host.call(M, "setUserContext", " u2 ").state);
        host.call(M, "openList", "m1", "c1");
        assertEquals("u2", only(host).getStringExtra("userId"));

        assertEquals("XIANWAN_DETAIL_INVALID", host.call(M, "openDetail", " ", "m1", "c1").code);
        // With no current activity, both open calls reject with NO_ACTIVITY and nothing is
        // started.
        host.context.onHostDestroy();
        assertEquals("NO_ACTIVITY", host.call(M, "openList", "m1", "c1").code);
        assertEquals("NO_ACTIVITY", host.call(M, "openDetail", "ad7", "m1", "c1").code);
        assertTrue(host.startedActivities().isEmpty());
    }
}
