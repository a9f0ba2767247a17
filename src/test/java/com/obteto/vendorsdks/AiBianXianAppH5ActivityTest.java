/*
 * Robolectric tests for AiBianXianAppH5Activity, opened as AiBianXianModule.openAppDetail opens
 * it. open calls that module method through VendorHost, builds the activity from the first intent
 * it started, and returns the shadow of the WebView found in its window. The tests then drive the
 * WebView's chrome and view clients and the activity directly: initial load and progress bar, the
 * empty-URL exit, the file chooser, external-scheme jumps gated by a touch and a 900 ms window,
 * the browser fallback on a page error, back navigation, and image picking through the bridge.
 * find, request, nextPicker, answerPermissions and fakeWebViewProvider come from
 * AiBianXianH5ActivityTest.
 */
package com.obteto.vendorsdks;

import static com.obteto.vendorsdks.AiBianXianH5ActivityTest.answerPermissions;
import static com.obteto.vendorsdks.AiBianXianH5ActivityTest.find;
import static com.obteto.vendorsdks.AiBianXianH5ActivityTest.nextPicker;
import static com.obteto.vendorsdks.AiBianXianH5ActivityTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obteto.vendorsdks.example.VendorHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AiBianXianAppH5ActivityTest {
    private static final String URL = "https://h5.example/app?id=3";
    private AiBianXianAppH5Activity activity;
    private WebView webView;

    /** Opens the activity as AiBianXianModule.openAppDetail does, from the intent it started. */
    private ShadowWebView open() {
        VendorHost host = new VendorHost();
        // The promise must resolve with null; startedActivities then holds the intent, and the
        // first one builds the activity.
        assertEquals("resolved null", host.call("AiBianXianModule", "openAppDetail", URL).toString());
        activity = Robolectric.buildActivity(AiBianXianAppH5Activity.class, host.startedActivities().get(0)).setup().get();
        webView = find(activity.getWindow().getDecorView(), WebView.class);
        return shadowOf(webView);
    }

    private void touch() {
        // An ACTION_UP at 5,5 is the touch that unlocks one external jump.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void opensTheUrlWithTheBridgeAndShowsProgress() {
        ShadowWebView web = open();
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("aibianxian") instanceof AiBianXianBridge);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // backAppUsageData() is the last script after opening; the image test relies on it as the
        // sign that nothing else was sent.
        assertEquals("backAppUsageData()", web.getLastEvaluatedJavascript());
        ProgressBar bar = find(activity.getWindow().getDecorView(), ProgressBar.class);
        // Progress below 100 shows the bar at that value; 100 hides it as GONE.
        web.getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void emptyUrlToastsAndFinishes() {
        // An intent with no URL makes the activity toast and finish during setup.
        Activity empty = Robolectric.buildActivity(AiBianXianAppH5Activity.class, new Intent()).setup().get();
        assertEquals("无效的详情地址", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void fileChooserResultGoesBackToThePage() {
        ShadowWebView web = open();
        Uri[][] got = new Uri[2][];
        int[] calls = new int[1];
        // undo puts back the web view provider that fakeWebViewProvider swapped in, in finally, so
        // later tests get the previous one.
        Runnable undo = AiBianXianH5ActivityTest.fakeWebViewProvider();
        try {
            // Returning true means the activity will answer the callback; the lambda stores each
            // answer in got and counts calls.
            assertTrue(web.getWebChromeClient().onShowFileChooser(webView, v -> got[calls[0]++] = v, null));
            // The activity starts a chooser whose EXTRA_INTENT is the actual pick request.
            Intent chooser = nextPicker(activity);
            Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            // Several images come as ClipData, which parseResult leaves out.
            Intent picked = new Intent();
            picked.setClipData(ClipData.newRawUri("", Uri.parse("content://docs/a")));
            picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/b")));
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
            // got[0] holds both URIs in order, a then b.
            assertArrayEquals(new Uri[]{Uri.parse("content://docs/a"), Uri.parse("content://docs/b")}, got[0]);

            web.getWebChromeClient().onShowFileChooser(webView, v -> got[calls[0]++] = v, null);
            // A cancel still answers the callback, with null, so calls reaches 2 and got[1] stays
            // null.
            shadowOf(activity).receiveResult(nextPicker(activity), Activity.RESULT_CANCELED, null);
            assertEquals(2, calls[0]);
            assertNull(got[1]);
        } finally {
            undo.run();
        }
    }

    @Test
    public void externalSchemesOpenOnlyAfterATouchAndNotTwiceIn900Ms() {
        ShadowWebView web = open();
        WebViewClient client = web.getWebViewClient();
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wx);
        // Registers an activity with a VIEW filter for the pay URL's scheme, so the package
        // manager can resolve it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wx, filter);
        String pay = "weixin://pay?id=1";

        // A URL on the page's own host loads in the WebView (false); another host is intercepted
        // (true).
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://h5.example/next", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true)));
        // Without a touch the jump is swallowed.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        touch();
        assertTrue(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        assertEquals(Uri.parse(pay), shadowOf(activity).getNextStartedActivity().getData());
        // One touch, one jump; the same jump again within 900 ms is dropped even after a touch.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        touch();
        assertTrue(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the clock 1000 ms, past the 900 ms window, lets the same jump through again
        // after a fresh touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch();
        // A scheme no activity handles is left to the WebView (false) and does not use up the
        // touch, since the pay jump right after still opens.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("unknownapp://x", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        assertEquals(Uri.parse(pay), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void mainFrameErrorFallsBackToTheBrowser() {
        ShadowWebView web = open();
        // An error for a stylesheet leaves the activity running; the error for the page URL itself
        // toasts, starts an intent whose data is that URL and finishes.
        web.getWebViewClient().onReceivedError(webView, request("https://cdn.example/a.css", false), null);
        assertFalse(activity.isFinishing());
        web.getWebViewClient().onReceivedError(webView, request(URL, true), null);
        assertEquals("详情加载失败，已切换浏览器", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(URL), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        ShadowWebView web = open();
        web.setCanGoBack(true);
        // With history the back press goes back in the WebView; without it the activity finishes.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedImageReachesThePageAsBase64() {
        ShadowWebView web = open();
        AiBianXianBridge bridge = (AiBianXianBridge) web.getJavascriptInterface("aibianxian");
        // The first pick asks for READ_MEDIA_IMAGES; granting it and answering the request opens
        // the image selector activity.
        bridge.ibx_ImagePick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        Intent picker = nextPicker(activity);
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.getComponent().getClassName());

        // Cancelled: nothing goes to the page.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("backAppUsageData()", web.getLastEvaluatedJavascript());

        // Already granted: the picker opens at once; an image in ClipData only is sent by the activity.
        bridge.ibx_ImagePick();
        picker = nextPicker(activity);
        Uri image = Uri.parse("content://com.example.gallery/4");
        // Registers three bytes as the image's content so the activity has data to read and
        // encode.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", image));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        String js = web.getLastEvaluatedJavascript();
        // The pattern checks only the shape: imagePicked with one quoted Base64 string of at least
        // 20 characters.
        assertTrue(js, js.matches("imagePicked\\('[A-Za-z0-9+/=]{20,}'\\)"));
        // The activity's copy of the fragment's result comes under an encoded request code: not sent again.
        webView.evaluateJavascript("mark()", null);
        activity.onActivityResult(0x10001, Activity.RESULT_OK, picked);
        // Still mark(): the duplicate result is not turned into a second imagePicked call.
        assertEquals("mark()", web.getLastEvaluatedJavascript());
    }
}
