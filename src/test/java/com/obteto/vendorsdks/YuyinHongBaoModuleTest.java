/*
 * Robolectric tests of YuyinHongBaoModule against VoiceAdManager. The tests script
 * VoiceAdManager's behaviour with feedAd, failNextLoad, rewardVerify, error and close. show loads
 * an ad and then shows it. Each SDK callback is reported as a host event string made of a name and
 * its payload, collected in host.events. init sets the credentials, resource id, reward decimal
 * scale and debug logging, and setUserContext replaces the user fields on each call. State carries
 * across calls: the resource id survives later setUserContext calls, and an ad loaded while no
 * activity is current stays ready for the next show.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obteto.vendorsdks.example.VendorHost;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YuyinHongBaoModuleTest {
    private static final String M = "YuyinHongBaoModule";
    private final VendorHost host = new VendorHost();

    /**
     * Passes the resource id with spaces; the page later receives it trimmed to res-1.
     */
    private VendorHost.Outcome init(Object rewardDecimalScale, Object debug) {
        return host.call(M, "init", Map.of("appId", "app-1", "appSecret", "secret-1", "resourceId", " res-1 ",
            "rewardDecimalScale", rewardDecimalScale, "debug", debug));
    }

    /** Shows an ad, then has the server verify a reward: the amount as the SDK reports it. */
    private String rewardAmountShown() {
        // Events are cleared after show, so the first event left is the reward callback. Its
        // amount of 1.23456 shows the rounding that the chosen scale applies.
        assertEquals("resolved", host.call(M, "show").state);
        host.events.clear();
        VoiceAdManager.rewardVerify("req-1", "tag-1", 1.23456);
        return host.events.get(0);
    }

    @Test
    public void initThenIsReady() {
        // isReady is refused until init has run.
        assertEquals("rejected YUYIN_READY_CHECK_FAILED: YuyinHongBao SDK not initialized",
            host.call(M, "isReady").toString());
        assertEquals("resolved", init(2, false).state);
        // After init no ad has been loaded yet, so the module is not ready.
        assertEquals(false, host.call(M, "isReady").value);
    }

    @Test
    public void showLoadsThenShowsForTheUserContextAndReportsTheAdsCallbacks() {
        // Queues an ad whose preEcpm is "8.80" for the next load.
        VoiceAdManager.feedAd("8.80");
        init(2, false);
        assertEquals("resolved", host.call(M, "setUserContext",
            Map.of("userId", "u-1", "nickName", "Ann", "mediaExtra", "{\"level\":3}")).state);
        assertEquals("resolved", host.call(M, "show").state);
        // A successful load reports preEcpm, and the show event has a null payload.
        assertEquals(Arrays.asList("YuyinHongBaoLoadSuccess {preEcpm=8.80}", "YuyinHongBaoAdShow null"), host.events);
        Intent page = host.startedActivities().get(0);
        assertEquals("res-1", page.getStringExtra("resourceId"));
        assertEquals("u-1", page.getStringExtra("userId"));
        assertEquals("Ann", page.getStringExtra("nickname"));
        assertEquals("{\"level\":3}", page.getStringExtra("mediaExtra"));

        host.events.clear();
        VoiceAdManager.rewardVerify("req-1", "tag-1", 0.305);
        VoiceAdManager.error(7);
        VoiceAdManager.close();
        // At scale 2, a reward of 0.305 is reported as 0.31. The error code 7 comes out as 7.0,
        // and after close the ad is used up, so isReady is false.
        assertEquals(Arrays.asList("YuyinHongBaoRewardVerify {requestId=req-1, tagId=tag-1, rewardAmount=0.31}",
            "YuyinHongBaoAdError {code=7.0}", "YuyinHongBaoAdClose null"), host.events);
        assertEquals(false, host.call(M, "isReady").value);
    }

    @Test
    public void setUserContextClearsWhatIsMissingAndKeepsTheResourceUnlessGivenOne() {
        init(2, false);
        // The second call gives no userId and a non-text nickName, so both are cleared on the
        // page, while resourceId res-2 replaces res-1.
        host.call(M, "setUserContext", Map.of("userId", "u-1", "nickName", "Ann"));
        host.call(M, "setUserContext", Map.of("resourceId", "res-2", "nickName", 7));
        host.call(M, "show");
        Intent page = host.startedActivities().get(0);
        assertEquals("res-2", page.getStringExtra("resourceId"));
        assertNull(page.getStringExtra("userId"));
        assertNull(page.getStringExtra("nickname"));

        // A blank resourceId leaves res-2 in place.
        host.call(M, "setUserContext", Map.of("resourceId", "  "));
        host.call(M, "show");
        assertEquals("res-2", host.startedActivities().get(0).getStringExtra("resourceId"));
    }

    @Test
    public void initReadsBooleansAndIntsFromNumbersOrText() {
        ShadowLog.clear();
        // The number 2.5 gives three decimal places (1.235), and "YES" turns on logging under the
        // SpeechVoiceSdk tag.
        init(2.5, "YES");
        assertEquals("YuyinHongBaoRewardVerify {requestId=req-1, tagId=tag-1, rewardAmount=1.235}", rewardAmountShown());
        assertFalse(ShadowLog.getLogsForTag("SpeechVoiceSdk").isEmpty());

        ShadowLog.clear();
        // The text "4" gives four places (1.2346), and nothing is logged under SpeechVoiceSdk.
        init("4", "on");
        assertEquals("YuyinHongBaoRewardVerify {requestId=req-1, tagId=tag-1, rewardAmount=1.2346}", rewardAmountShown());
        assertTrue(ShadowLog.getLogsForTag("SpeechVoiceSdk").isEmpty());

        // Text that is no integer leaves the SDK's own scale; a number is no boolean text.
        init("2.5", 1);
        // With the SDK's own scale left in place, the amount comes through unrounded as 1.23456.
        assertEquals("YuyinHongBaoRewardVerify {requestId=req-1, tagId=tag-1, rewardAmount=1.23456}", rewardAmountShown());
        assertTrue(ShadowLog.getLogsForTag("SpeechVoiceSdk").isEmpty());
    }

    @Test
    public void initRequiresItsKeysAndARejectedInitLeavesShowWithoutAResource() {
        // show is refused before any init.
        assertEquals("rejected YUYIN_SHOW_FAILED: YuyinHongBao SDK not initialized", host.call(M, "show").toString());
        init(2, false);
        // An init without resourceId is rejected, and show then reports the resource as missing
        // instead of using res-1 from the earlier init.
        assertEquals("rejected YUYIN_INIT_INVALID: appId/appSecret/resourceId are required",
            host.call(M, "init", Map.of("appId", "app-1", "appSecret", "secret-1")).toString());
        assertEquals("rejected YUYIN_RESOURCE_MISSING: resourceId is required", host.call(M, "show").toString());
        assertEquals(Collections.emptyList(), host.startedActivities());
    }

    @Test
    public void loadErrorIsReportedThenRejectsWithMessageAndCode() {
        init(2, false);
        // The next load fails with code 3 and message timeout. show rejects with "timeout(3)"
        // after the LoadError event has been reported.
        VoiceAdManager.failNextLoad(3, "timeout");
        assertEquals("rejected YUYIN_LOAD_FAILED: timeout(3)", host.call(M, "show").toString());
        assertEquals(Collections.singletonList("YuyinHongBaoLoadError {code=3.0, message=timeout}"), host.events);
    }

    @Test
    public void adLoadedWithoutActivityRejectsThenIsShownWithoutAnotherLoad() {
        VoiceAdManager.feedAd(null);
        init(2, false);
        // With no current activity, the load still runs and reports a null preEcpm as empty. show
        // then rejects, but the loaded ad remains, so isReady is true.
        host.context.onHostDestroy();
        assertEquals("rejected NO_ACTIVITY: Current activity is null", host.call(M, "show").toString());
        assertEquals(Collections.singletonList("YuyinHongBaoLoadSuccess {preEcpm=}"), host.events);
        assertEquals(true, host.call(M, "isReady").value);

        host.events.clear();
        // Once the activity is current again, show displays the ad already loaded: only AdShow is
        // reported, with no second load.
        host.context.onHostResume(host.activity);
        assertEquals("resolved", host.call(M, "show").state);
        assertEquals(Collections.singletonList("YuyinHongBaoAdShow null"), host.events);
        assertEquals(1, host.startedActivities().size());
    }
}
