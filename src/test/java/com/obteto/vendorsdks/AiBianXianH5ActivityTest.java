/*
 * Robolectric tests for the H5 detail activity, built from the intent that
 * AiBianXianModule.openDetail starts through VendorHost. Each test finds the activity's WebView in
 * its view tree and then drives it directly: through its shadow, its WebViewClient and
 * WebChromeClient callbacks, and the JavaScript bridge object. Helpers build fake
 * WebResourceRequests, pick chooser intents out of the started-for-result queue while skipping
 * permission requests, and answer permission requests as the system would. One helper installs a
 * proxy WebView provider so FileChooserParams.parseResult works. That provider is a process-wide
 * static, so the file-chooser test must reset it in a finally block.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obteto.vendorsdks.example.VendorHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiBianXianH5ActivityTest {
    /**
     * Its host is the one that the override test treats as in-site, and the error test expects it
     * back as the browser fallback URI.
     */
    private static final String URL = "https://h5.example/task?id=7";
    /**
     * Set only by open, so tests that build the activity themselves leave these null.
     */
    private AiBianXianH5Activity activity;
    private WebView webView;

    /** Opens the activity as AiBianXianModule.openDetail does, from the intent it started. */
    private ShadowWebView open(String url) {
        VendorHost host = new VendorHost();
        // The call must resolve with null. The activity is then built from the first intent the
        // module started, so the extras arrive exactly as the module set them.
        assertEquals("resolved null", host.call("AiBianXianModule", "openDetail", url).toString());
        activity = Robolectric.buildActivity(AiBianXianH5Activity.class, host.startedActivities().get(0)).setup().get();
        webView = find(activity.getWindow().getDecorView(), WebView.class);
        return shadowOf(webView);
    }

    /**
     * Depth-first, pre-order search: returns the view itself when it matches, otherwise the first
     * match among its children in order, or null when there is none. A non-ViewGroup stops the
     * loop at once because the instanceof check fails.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only the URL and the main-frame flag vary. The method, redirect, gesture and header values
     * are fixed.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The next activity started for a result, permission requests left out. */
    static Intent nextPicker(Activity activity) {
        // Each call consumes queue entries until it finds a match, so a second call sees only
        // later starts, and null means the queue ran dry. Permission requests carry an explicit
        // package, which is why the null-package check skips them.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode >= 0 && r.intent.getPackage() == null) return r.intent;
        }
        return null;
    }

    /** Answers the activity's last permission request as the system does, every permission alike. */
    static void answerPermissions(Activity activity, int result) {
        // Consumes the next started-for-result intent as the permission request. The results array
        // has the same length as the names array, so every requested permission gets the same
        // answer, delivered back through the activity's result path.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Robolectric has no WebView provider: FileChooserParams.parseResult gets one reading the data Uri. */
    static Runnable fakeWebViewProvider() {
        Object statics = Proxy.newProxyInstance(AiBianXianH5ActivityTest.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class}, (p, m, a) -> {
                    Intent data = (Intent) a[1];
                    return (int) a[0] == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
                });
        // Only getStatics gets an answer; every other provider method returns null.
        Object provider = Proxy.newProxyInstance(AiBianXianH5ActivityTest.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, (p, m, a) -> "getStatics".equals(m.getName()) ? statics : null);
        // Sets a static field for the whole process. The returned Runnable puts null back so later
        // tests see no provider.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
        return () -> ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    @Test
    public void opensTheUrlWithTheBridgeAndShowsProgress() {
        ShadowWebView web = open(URL);
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("aibianxian") instanceof AiBianXianBridge);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals("backAppUsageData()", web.getLastEvaluatedJavascript());
        ProgressBar bar = find(activity.getWindow().getDecorView(), ProgressBar.class);
        // Below 100 the bar shows and takes the value as given.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // An out-of-range 140 hides the bar, and its progress reads 100, the bar's maximum.
        web.getWebChromeClient().onProgressChanged(webView, 140);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void emptyUrlToastsAndFinishes() {
        // Built directly because openDetail itself rejects a blank URL. Two spaces count as empty,
        // so the activity toasts and finishes during setup.
        Intent blank = new Intent().putExtra("url", "  ");
        Activity empty = Robolectric.buildActivity(AiBianXianH5Activity.class, blank).setup().get();
        assertEquals("无效的爱变现详情地址", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void fileChooserResultGoesBackToThePage() {
        ShadowWebView web = open(URL);
        Uri[][] got = new Uri[1][];
        // Must be installed before the chooser result arrives, since the result path calls
        // parseResult.
        Runnable undo = fakeWebViewProvider();
        try {
            // Null FileChooserParams are accepted. Returning true means the activity owns the
            // callback, which stores the Uri array in got[0].
            assertTrue(web.getWebChromeClient().onShowFileChooser(webView, v -> got[0] = v, null));
            Intent chooser = nextPicker(activity);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent picked = new Intent().setData(Uri.parse("content://media/images/5"));
            // The result goes through the activity's result handling, then parseResult, then the
            // fake statics, and finally the WebView callback.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
            assertArrayEquals(new Uri[]{Uri.parse("content://media/images/5")}, got[0]);
        } finally {
            undo.run();
        }
    }

    @Test
    public void externalSchemesOpenOutsideWhenSomethingHandlesThem() {
        ShadowWebView web = open(URL);
        WebViewClient client = web.getWebViewClient();
        // A main-frame request to the page's own host is not overridden, so the WebView loads it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://h5.example/next", true)));
        // Another site never loads beside the bridge.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true)));
        // Nothing handles the scheme: the WebView keeps it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("weixin://pay?id=1", true)));
        // An unhandled scheme starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The scheme only resolves once an activity with a matching VIEW/DEFAULT filter exists in
        // the shadow package manager; after that, the same URL is overridden and started outside.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        android.content.ComponentName wx = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.Pay");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wx);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wx, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://pay?id=1", true)));
        assertEquals(Uri.parse("weixin://pay?id=1"), shadowOf(activity).getNextStartedActivity().getData());

        String intentUri = "intent://open#Intent;scheme=gamebox;S.browser_fallback_url=https%3A%2F%2Fdl.example%2Fgame;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, request(intentUri, true)));
        assertEquals(Uri.parse("https://dl.example/game"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void mainFrameErrorFallsBackToTheBrowser() {
        ShadowWebView web = open(URL);
        // A sub-resource error (mainFrame false) is ignored and the activity stays open.
        web.getWebViewClient().onReceivedError(webView, request("https://cdn.example/a.js", false), null);
        assertFalse(activity.isFinishing());
        // A main-frame error toasts, starts a VIEW intent for the page's URL and finishes.
        web.getWebViewClient().onReceivedError(webView, request(URL, true), null);
        assertEquals("详情加载失败，已切换浏览器", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(URL), browser.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        ShadowWebView web = open(URL);
        // Two history entries let goBack be used first.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory("https://h5.example/step2");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, back loads javascript:backPre() and the finish is deferred. Idling
        // the main looper for 300 ms runs it.
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("javascript:backPre()", web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagePickAsksPermissionThenOpensThePickerAndSendsTheImage() throws Exception {
        ShadowWebView web = open(URL);
        AiBianXianBridge bridge = (AiBianXianBridge) web.getJavascriptInterface("aibianxian");
        // The first pick only asks for READ_MEDIA_IMAGES.
        bridge.ibx_ImagePick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial toasts and opens no picker.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("请允许图片权限后再上传截图", ShadowToast.getTextOfLatestToast());
        assertNull(nextPicker(activity));

        bridge.ibx_ImagePick();
        // Granted in the shadow application before the answer arrives, so any permission check on
        // the result path also sees it as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        Intent picker = nextPicker(activity);
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("single", false));

        Uri image = Uri.parse("content://com.example.gallery/9");
        // Registers three bytes as the content behind the picked Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent picked = new Intent().setData(image);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        // Only the start of the script is checked. The assertion message prints the whole script
        // when it fails.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("imagePicked('/9j/"));
    }
}
