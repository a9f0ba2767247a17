/*
 * Drives UmengAdModule through a VendorHost against UMUnionSdk, UMRewardAd and UMSplashAd doubles
 * that feed ads and fire their callbacks. Reward ads load, show in their own activity and report
 * each callback as a UmengRewardAdEvent tagged with the load's session fields. Splash ads show in
 * a container added to the current activity. A splash settles once, on dismiss, error, invalid ad,
 * failed load or timeout, and emits UmengSplashAdEvent events along the way. init() clears the
 * events, so each test sees only the ones that follow it.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.obteto.vendorsdks.example.VendorHost;
import com.umeng.union.UMRewardAd;
import com.umeng.union.UMSplashAd;
import com.umeng.union.UMUnionSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The served Umeng common SDK's classes carry no stack map frames: Robolectric rewrites them. */
@RunWith(RobolectricTestRunner.class)
public class UmengAdModuleTest {
    private static final String M = "UmengAdModule";
    /**
     * These are the session tags loadReward passes, and every reward event repeats them.
     */
    private static final String TAGS = "sessionId=s-1, provider=umeng, placementKey=daily";
    private final VendorHost host = new VendorHost();

    private void init() {
        assertEquals("resolved", host.call(M, "init", Map.of("appKey", "key-1", "channel", "store")).state);
        // Drops the events init emitted, so the lists checked later start empty.
        host.events.clear();
    }

    private VendorHost.Outcome loadReward() {
        return host.call(M, "loadRewardAd", Map.of("slotId", "reward-1", "userId", "u-1", "customData", "order-7",
            "sessionId", "s-1", "provider", "umeng", "placementKey", "daily"));
    }

    /** The splash shows over a plain activity: it adds its container with addContentView. */
    private ViewGroup splashActivityContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the current one, so the splash attaches to its content
        // view.
        host.context.onHostResume(activity);
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void rewardAdLoadsShowsAndReportsItsCallbacksWithTheSessionTags() throws Exception {
        init();
        // The next load gets a valid ad with an ecpm of 250 cents.
        UMUnionSdk.feedAd(250, true);
        // ecpmCents and valid come from the fed ad, and sessionId is the one given to the load.
        assertEquals("resolved {success=true, sessionId=s-1, ecpmCents=250.0, valid=true}", loadReward().toString());
        // A refused load leaves the loaded ad's session tags alone.
        host.call(M, "loadRewardAd", Map.of("sessionId", "s-2", "provider", "other"));
        assertEquals("resolved", host.call(M, "showRewardAd").state);
        assertEquals("com.umeng.union.RewardAdActivity",
            host.startedActivities().get(0).getComponent().getClassName());

        UMRewardAd.click();
        // The reward payload JSON becomes a map, with amount 20 as 20.0.
        UMRewardAd.reward(true, "{\"amount\": 20, \"unit\": \"coin\"}");
        UMRewardAd.reward(false, "{}");
        // In the expected list, valid follows the flag of each reward and is false for the error;
        // every other event has it true.
        UMRewardAd.error(1002, "stalled");
        UMRewardAd.dismiss();
        String ad = "{type=%s, " + TAGS + ", ecpmCents=250.0, valid=%s%s}";
        assertEquals(Arrays.asList(
            "UmengRewardAdEvent " + String.format(ad, "load_success", true, ""),
            "UmengRewardAdEvent " + String.format(ad, "exposed", true, ""),
            "UmengRewardAdEvent " + String.format(ad, "shown", true, ""),
            "UmengRewardAdEvent " + String.format(ad, "clicked", true, ", payload={hasView=true}"),
            "UmengRewardAdEvent " + String.format(ad, "reward", true, ", payload={amount=20.0, unit=coin}"),
            "UmengRewardAdEvent " + String.format(ad, "reward", false, ", payload={}"),
            "UmengRewardAdEvent " + String.format(ad, "error", false, ", payload={code=1002, message=stalled}"),
            "UmengRewardAdEvent " + String.format(ad, "dismissed", true, "")), host.events);
        // After dismissal the ad no longer counts as loaded, so a second show is refused.
        assertEquals("rejected UMENG_AD_NOT_LOADED: reward ad is not loaded", host.call(M, "showRewardAd").toString());
    }

    @Test
    public void listenerCallsOfTheEventEmitterAreAccepted() {
        assertEquals("returned", host.call(M, "addListener", "UmengRewardAdEvent").state);
        // Both listener calls return directly instead of settling a promise, hence the state
        // "returned".
        assertEquals("returned", host.call(M, "removeListeners", 1).state);
    }

    @Test
    public void initAndLoadRequireTheirKeysAndAFailedLoadResolves() {
        assertEquals("rejected UMENG_AD_INIT_FAILED: appKey is required",
            host.call(M, "init", Map.of("appKey", "  ")).toString());
        // Both loading and the splash are refused before init.
        assertEquals("rejected UMENG_AD_NOT_INITIALIZED: Umeng ad SDK is not initialized", loadReward().toString());
        assertEquals("rejected UMENG_AD_NOT_INITIALIZED: Umeng ad SDK is not initialized",
            host.call(M, "showSplashAd", Map.of("slotId", "splash-1")).toString());
        init();
        assertEquals("rejected UMENG_AD_LOAD_FAILED: slotId is required",
            host.call(M, "loadRewardAd", Map.of("sessionId", "s-2")).toString());

        UMUnionSdk.failNextLoad("no fill");
        // A failed load still resolves, with success false and the SDK's message, and the numeric
        // sessionId 3 stays a number.
        assertEquals("resolved {success=false, sessionId=3, message=no fill}",
            host.call(M, "loadRewardAd", Map.of("slotId", "reward-1", "sessionId", 3)).toString());
        // With no provider or placementKey given, the event carries the defaults umeng_ads and
        // reward_video.
        assertEquals(Collections.singletonList("UmengRewardAdEvent {type=load_failure, sessionId=3, provider=umeng_ads,"
            + " placementKey=reward_video, ecpmCents=0.0, valid=false, payload={message=no fill}}"), host.events);
        assertEquals("rejected UMENG_AD_NOT_LOADED: reward ad is not loaded", host.call(M, "showRewardAd").toString());
    }

    @Test
    public void showRewardAdNeedsAnActivity() {
        init();
        loadReward();
        host.context.onHostDestroy();
        assertEquals("rejected UMENG_AD_NO_ACTIVITY: current activity is null", host.call(M, "showRewardAd").toString());
    }

    @Test
    public void splashShowsInAWhiteContainerAndSettlesOnceWhenDismissed() {
        init();
        UMUnionSdk.feedAd(120, true);
        ViewGroup content = splashActivityContent();
        VendorHost.Outcome splash = host.call(M, "showSplashAd", Map.of("slotId", "splash-1"));
        // The splash promise stays pending until a dismiss, an error or the timeout.
        assertEquals("pending", splash.state);
        // The container is the last child added to the content view.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());
        // The ad view carries the slotId as its content description.
        assertEquals("splash-1", container.getChildAt(0).getContentDescription());

        UMSplashAd.click();
        UMSplashAd.dismiss();
        // Settling goes through the main looper, so the looper is idled before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resolved {success=true, shown=true, dismissed=true, ecpmCents=120.0}", splash.toString());
        // Dismissal removes the container from the activity.
        assertEquals(null, container.getParent());
        // An error after settling changes neither the result nor the events, which still end at
        // dismissed.
        UMSplashAd.error(3, "late");
        String tags = ", provider=umeng_ads, placementKey=splash, ecpmCents=120.0";
        assertEquals(Arrays.asList("UmengSplashAdEvent {type=load_success" + tags + "}",
            "UmengSplashAdEvent {type=exposed" + tags + "}",
            "UmengSplashAdEvent {type=clicked" + tags + ", payload={hasView=true}}",
            "UmengSplashAdEvent {type=dismissed" + tags + "}"), host.events);
    }

    @Test
    public void splashErrorInvalidAdAndLoadFailureResolveWithTheError() {
        init();
        UMUnionSdk.feedAd(0, true);
        ViewGroup content = splashActivityContent();
        VendorHost.Outcome splash = host.call(M, "showSplashAd", Map.of("slotId", "splash-1"));
        UMSplashAd.error(3, "render failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resolved {success=false, shown=false, dismissed=false, ecpmCents=0.0, error=render failed}",
            splash.toString());
        // A failed splash removes its container too.
        assertEquals(0, content.getChildCount());
        assertTrue(host.events.contains("UmengSplashAdEvent {type=error, provider=umeng_ads, placementKey=splash,"
            + " ecpmCents=0.0, payload={code=3, message=render failed}}"));

        // An ad fed as invalid loads but is refused, and its ecpm of 90 is still reported.
        UMUnionSdk.feedAd(90, false);
        assertEquals("resolved {success=false, shown=false, dismissed=false, ecpmCents=90.0, error=splash ad is invalid}",
            host.call(M, "showSplashAd", Map.of("slotId", "splash-1")).toString());
        UMUnionSdk.failNextLoad("no fill");
        assertEquals("resolved {success=false, shown=false, dismissed=false, ecpmCents=0.0, error=no fill}",
            host.call(M, "showSplashAd", Map.of("slotId", "splash-1")).toString());
        assertEquals(0, content.getChildCount());
        assertEquals("rejected UMENG_SPLASH_LOAD_FAILED: slotId is required",
            host.call(M, "showSplashAd", Map.of("timeoutMs", 3000)).toString());
        host.context.onHostDestroy();
        assertEquals("rejected UMENG_SPLASH_NO_ACTIVITY: current activity is null",
            host.call(M, "showSplashAd", Map.of("slotId", "splash-1")).toString());
    }

    @Test
    public void splashNotDismissedTimesOutAfterTheClampedTimeoutAndFiveSeconds() {
        init();
        UMUnionSdk.feedAd(0, true);
        ViewGroup content = splashActivityContent();
        // The requested 60000 ms is clamped. Settling between 34,900 and 35,100 ms matches a
        // 30,000 ms clamp plus five seconds.
        VendorHost.Outcome splash = host.call(M, "showSplashAd", Map.of("slotId", "splash-1", "timeoutMs", 60000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34_900));
        assertEquals("pending", splash.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("resolved {success=false, shown=false, dismissed=false, ecpmCents=0.0, error=splash display timeout}",
            splash.toString());
        assertEquals(0, content.getChildCount());
        // A dismiss after the timeout adds no event, so the last one stays the timeout error.
        UMSplashAd.dismiss();
        assertEquals("UmengSplashAdEvent {type=error, provider=umeng_ads, placementKey=splash, ecpmCents=0.0,"
            + " payload={message=splash display timeout}}", host.events.get(host.events.size() - 1));
    }
}
