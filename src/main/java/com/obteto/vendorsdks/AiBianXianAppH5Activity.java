/*
 * Hosts one detail page, taken from the trimmed "url" extra, in a full-screen WebView with a thin
 * progress bar above it, and exposes a bridge object to the page under the name "aibianxian". Each
 * page start arms a 12-second timer; if the load does not finish in time, or the main frame fails,
 * the URL is handed to an outside viewer and the activity closes. Links to other hosts or schemes
 * leave the WebView only shortly after a touch, and only once per touch. Activity results arrive
 * either directly or through a headless BridgeResultFragment, and a short-lived signature keeps
 * the same result from being handled twice.
 */
package com.obteto.vendorsdks;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aiyingli.ibxmodule.MyJavascript;
import com.aiyingli.ibxmodule.service.DownFileService;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AiBianXianAppH5Activity extends FragmentActivity {

    public static final String EXTRA_URL = "url";

    /**
     * Compared against the low 16 bits of incoming codes. A RESULT_OK under this code first goes
     * to deliverImagePickResultFallback, and reaches the bridge only if that fails.
     */
    private static final int REQUEST_SDK_IMAGE_PICK = 1;
    /**
     * Passed to startActivityForResult by onShowFileChooser. It is matched both raw and masked,
     * because the result may arrive either way.
     */
    private static final int REQUEST_FILE_CHOOSER = 41041;
    /**
     * ensureBridgeFragment looks up its headless fragment by this tag, so repeated calls reuse one
     * instance instead of adding more.
     */
    private static final String BRIDGE_FRAGMENT_TAG = "abx_bridge_fragment";

    private WebView webView;
    private ProgressBar progressBar;
    private String targetUrl = "";

    private MyJavascript jsApi;
    private Fragment bridgeFragment;

    /**
     * Pending WebView file-chooser callback. Each one must be answered exactly once, with URIs or
     * null, and is cleared after it is answered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private boolean awaitingExternalReturn = false;
    /**
     * elapsedRealtime deadline until which shouldOverrideUrlLoading may start an outside app; 0
     * keeps it closed. Touches set it, and a launch, onResume and onPause reset it.
     */
    private long allowExternalLaunchUntilMs = 0L;
    private long lastExternalLaunchAtMs = 0L;
    /**
     * Together with lastExternalLaunchAtMs, this drops a repeat of the same URI within 900 ms of a
     * launch.
     */
    private String lastExternalLaunchUri = "";
    /**
     * Makes backAppUsageData run once per activity instance. It is set only after the call returns
     * without throwing.
     */
    private boolean hasSyncedBackUsageData = false;
    private long lastBridgeForwardAtMs = 0L;
    /**
     * Signature of the last result the bridge fragment forwarded. While it is empty, no result is
     * treated as a duplicate.
     */
    private String lastBridgeForwardSig = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * onPageStarted posts this, and onPageFinished, main-frame errors, back and onDestroy remove
     * it. It therefore fires only when a load stays unfinished for 12 seconds.
     */
    private final Runnable timeoutFallback = () -> {
        Toast.makeText(this, "页面加载较慢，已尝试浏览器打开", Toast.LENGTH_SHORT).show();
        openInBrowserAndFinish(targetUrl);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetUrl = "";
        if (getIntent() != null) {
            String u = getIntent().getStringExtra(EXTRA_URL);
            targetUrl = u == null ? "" : u.trim();
        }
        // An empty or blank extra ends the activity before any view is built. The rest of
        // onCreate, and the timer fallback, can therefore rely on a non-empty targetUrl.
        if (TextUtils.isEmpty(targetUrl)) {
            Toast.makeText(this, "无效的详情地址", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        root.setLayoutParams(rootLp);
        root.setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The height is 2dp in pixels, kept at least 1. On a display with density 3 this gives 6
        // px.
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, dp(2))
        );
        progressBar.setLayoutParams(progressLp);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);

        webView = new WebView(this);
        // Zero height with weight 1 lets the WebView fill whatever space the progress bar leaves.
        LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        );
        webView.setLayoutParams(webLp);
        // The listener only opens the outside-launch window and returns false, so scrolling and
        // clicks still reach the WebView.
        webView.setOnTouchListener((v, event) -> {
            if (event != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    // A touch allows an external jump for a short time.
                    allowExternalLaunchUntilMs = SystemClock.elapsedRealtime() + 2500L;
                }
            }
            return false;
        });

        root.addView(progressBar);
        root.addView(webView);
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // HTTPS pages may not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(false);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        String userAgent = settings.getUserAgentString();
        // The marker is appended once. The contains check keeps it from being added twice if the
        // settings already carry it.
        if (!TextUtils.isEmpty(userAgent) && !userAgent.contains("ObteTo")) {
            settings.setUserAgentString(userAgent + " ObteTo/1.0");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) return;
                // The value is clamped to 0..100 to fit the bar's max. Reaching 100 hides the bar,
                // and any lower value shows it again.
                progressBar.setProgress(Math.max(0, Math.min(newProgress, 100)));
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A callback still waiting is answered with null first. The WebView expects every
                // callback to get one answer, so a second chooser would otherwise leave the first
                // one hanging.
                if (AiBianXianAppH5Activity.this.filePathCallback != null) {
                    AiBianXianAppH5Activity.this.filePathCallback.onReceiveValue(null);
                }
                AiBianXianAppH5Activity.this.filePathCallback = filePathCallback;

                try {
                    // Only images are offered, whatever types the page accepts. Multiple selection
                    // follows the mode the page asked for.
                    Intent chooserIntent = buildImagePickerIntent(fileChooserParams);
                    Intent picker = Intent.createChooser(chooserIntent, "选择图片");
                    picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    picker.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(picker, REQUEST_FILE_CHOOSER);
                    return true;
                } catch (Throwable e) {
                    if (AiBianXianAppH5Activity.this.filePathCallback != null) {
                        AiBianXianAppH5Activity.this.filePathCallback.onReceiveValue(null);
                        AiBianXianAppH5Activity.this.filePathCallback = null;
                    }
                    Toast.makeText(AiBianXianAppH5Activity.this, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                    // The callback has had its answer: true keeps the WebView from giving a second one.
                    return true;
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar starts at 8 so that it is visible before the first progress report.
                    progressBar.setProgress(8);
                }
                // Removing before posting keeps a single timer, restarted at every page start,
                // redirects included.
                mainHandler.removeCallbacks(timeoutFallback);
                mainHandler.postDelayed(timeoutFallback, 12000L);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mainHandler.removeCallbacks(timeoutFallback);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request == null ? null : request.getUrl();
                // A request or URL that is null is left to the WebView.
                if (uri == null) return false;
                String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
                // Only the detail page's own site stays here, with the bridge; other sites go out
                // like any external link.
                boolean web = "http".equals(scheme) || "https".equals(scheme);
                // Example: with a target on host A, a link to A stays, a link to host B takes the
                // outside path, and about, javascript, blob, data, file and content URLs always
                // stay. The host compare ignores case, and a web URL with no host compares as
                // "null", so it goes outside.
                if ((web && String.valueOf(uri.getHost()).equalsIgnoreCase(Uri.parse(targetUrl).getHost())) || "about".equals(scheme)
                        || "javascript".equals(scheme) || "blob".equals(scheme) || "data".equals(scheme)
                        || "file".equals(scheme) || "content".equals(scheme)) {
                    return false;
                }
                long now = SystemClock.elapsedRealtime();
                String uriStr = uri.toString();
                // Only open an external app when there is a recent user interaction.
                if (now > allowExternalLaunchUntilMs) {
                    Log.w("AiBianXianAppH5", "blocked external jump without recent touch: " + uriStr);
                    return true;
                }
                // Example: a URI launched at t=1000 and asked for again at t=1800 is dropped. A
                // fresh touch would still be needed anyway, because a launch closes the window.
                if (!TextUtils.isEmpty(uriStr) && uriStr.equals(lastExternalLaunchUri)
                        && (now - lastExternalLaunchAtMs) < 900L) {
                    Log.w("AiBianXianAppH5", "blocked duplicate external jump: " + uriStr);
                    return true;
                }
                boolean opened = openExternalUri(uri);
                if (opened) {
                    awaitingExternalReturn = true;
                    lastExternalLaunchAtMs = now;
                    lastExternalLaunchUri = uriStr;
                    // One click should allow only one external jump.
                    allowExternalLaunchUntilMs = 0L;
                }
                // An opened URI is consumed. An http or https link to another host that could not
                // be opened is also consumed, so the WebView does not load it. Other unopened
                // schemes are left to the WebView.
                return opened || web;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures switch to the browser; subresource errors get the
                // default handling.
                if (request != null && request.isForMainFrame()) {
                    mainHandler.removeCallbacks(timeoutFallback);
                    Toast.makeText(AiBianXianAppH5Activity.this, "详情加载失败，已切换浏览器", Toast.LENGTH_SHORT).show();
                    openInBrowserAndFinish(targetUrl);
                    return;
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses on the main frame are only logged. The page stays, and the
                // timer keeps running until onPageFinished.
                if (request != null && request.isForMainFrame()) {
                    int statusCode = errorResponse == null ? -1 : errorResponse.getStatusCode();
                    String reason = errorResponse == null ? "" : String.valueOf(errorResponse.getReasonPhrase());
                    Log.e("AiBianXianAppH5", "main frame http error status=" + statusCode + " reason=" + reason + " url=" + request.getUrl());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // When the headless fragment can be added, the bridge is built on it, so results of
        // requests it starts come back through BridgeResultFragment. Otherwise the activity itself
        // hosts the bridge.
        bridgeFragment = ensureBridgeFragment();
        if (bridgeFragment != null) {
            jsApi = new AiBianXianBridge(webView, bridgeFragment);
        } else {
            // Fallback to activity-host bridge if fragment is unavailable for any reason.
            jsApi = new AiBianXianBridge(webView, this);
        }
        webView.addJavascriptInterface(jsApi, "aibianxian");
        // This runs after addJavascriptInterface and before loadUrl, so a rebuilt bridge is
        // registered before the first page loads.
        ensureJsBridgeReady("onCreate");

        webView.loadUrl(targetUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingExternalReturn) {
            awaitingExternalReturn = false;
        }
        // Coming back closes any launch window that was still open. A later redirect or link then
        // needs a fresh touch.
        allowExternalLaunchUntilMs = 0L;
        // The call runs on the first resume where it succeeds. If it throws, the flag stays false
        // and the next resume tries again.
        if (jsApi != null && !hasSyncedBackUsageData) {
            try {
                ensureJsBridgeReady("onResume");
                jsApi.backAppUsageData();
                hasSyncedBackUsageData = true;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity also closes the window, so nothing can launch while it is in the
        // background.
        allowExternalLaunchUntilMs = 0L;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. When FragmentActivity routes a fragment-issued result to
        // BridgeResultFragment, the fragment has already handled it and stored its signature, so
        // the duplicate check below catches the same result here.
        super.onActivityResult(requestCode, resultCode, data);
        if (isDuplicatedBridgeForwardResult(requestCode, resultCode, data)) {
            return;
        }
        handleOfferActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by BridgeResultFragment. The result is recorded before it is handled, so the
     * activity's own onActivityResult can recognise it and skip it.
     */
    void onBridgeFragmentActivityResult(int requestCode, int resultCode, Intent data) {
        rememberBridgeForwardResult(requestCode, resultCode, data);
        handleOfferActivityResult(requestCode, resultCode, data);
    }

    private void handleOfferActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragment-issued request codes reach the activity with the fragment's index in the upper
        // 16 bits, and masking recovers the original. For example, 0x10001 becomes 1.
        int normalizedCode = requestCode & 0xFFFF;

        if (requestCode == REQUEST_FILE_CHOOSER || normalizedCode == REQUEST_FILE_CHOOSER) {
            if (filePathCallback != null) {
                Uri[] selected = null;
                if (resultCode == RESULT_OK) {
                    // parseResult reads the data URI. When that yields nothing,
                    // extractUrisFromIntent also gathers ClipData items, where multi-select
                    // results arrive. A cancelled pick leaves selected null, which tells the page
                    // nothing was chosen.
                    selected = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    if (selected == null || selected.length == 0) {
                        selected = extractUrisFromIntent(data);
                    }
                    persistUriPermissions(selected);
                }
                filePathCallback.onReceiveValue(selected);
                filePathCallback = null;
                return;
            }
            // No pending callback: forward the result to the SDK bridge instead.
            Log.w("AiBianXianAppH5", "file chooser requestCode matched but callback missing, forward to sdk");
        }

        if (normalizedCode == REQUEST_SDK_IMAGE_PICK && resultCode == RESULT_OK) {
            if (deliverImagePickResultFallback(data)) {
                return;
            }
        }

        // Anything not consumed above goes to the bridge with the masked code, including cancelled
        // picks and failed image fallbacks. Exceptions from the bridge are swallowed.
        if (jsApi != null) {
            try {
                jsApi.onActivityResult(normalizedCode, data);
            } catch (Throwable ignored) {
            }
        }
    }

    private void rememberBridgeForwardResult(int requestCode, int resultCode, Intent data) {
        lastBridgeForwardAtMs = SystemClock.elapsedRealtime();
        lastBridgeForwardSig = buildResultSignature(resultCode, data);
    }

    /**
     * Example: a fragment result recorded at t=5000 makes an identical one arriving at t=5800 a
     * duplicate. One at t=6300, or with a different URI, is handled again.
     */
    private boolean isDuplicatedBridgeForwardResult(int requestCode, int resultCode, Intent data) {
        if (TextUtils.isEmpty(lastBridgeForwardSig)) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // Ignore a result the bridge fragment already forwarded shortly before.
        if (now - lastBridgeForwardAtMs > 1200L) {
            return false;
        }
        String sig = buildResultSignature(resultCode, data);
        return TextUtils.equals(sig, lastBridgeForwardSig);
    }

    /**
     * Leaves out the request code: the activity gets the fragment's request code encoded, the
     * fragment gets the original one.
     */
    private String buildResultSignature(int resultCode, Intent data) {
        // The signature is the result code and '|', then the data URI, then '|' with the first
        // "select_result" path, then '|' with the first ClipData URI. RESULT_OK with only a data
        // URI gives "-1|" followed by that URI. If reading the extras throws, the partial string
        // is kept.
        StringBuilder sb = new StringBuilder();
        sb.append(resultCode).append('|');
        try {
            if (data != null && data.getData() != null) {
                sb.append(data.getData().toString());
            }
            ArrayList<String> list = data == null ? null : data.getStringArrayListExtra("select_result");
            if (list != null && !list.isEmpty()) {
                sb.append('|').append(String.valueOf(list.get(0)));
            }
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                Uri uri = item == null ? null : item.getUri();
                if (uri != null) {
                    sb.append('|').append(uri.toString());
                }
            }
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (jsApi == null) return;
        try {
            // The method is found by reflection. A bridge without a public method of exactly this
            // signature is skipped silently.
            Method method = jsApi.getClass().getMethod(
                    "onRequestPermissionsResult",
                    int.class,
                    String[].class,
                    int[].class
            );
            method.invoke(jsApi, requestCode, permissions, grantResults);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is removed first, so a pending fallback cannot open a browser for an activity
        // being destroyed.
        mainHandler.removeCallbacks(timeoutFallback);
        try {
            DownFileService.finishService(this);
        } catch (Throwable ignored) {
        }
        if (jsApi != null) {
            try {
                jsApi.onDestroy();
            } catch (Throwable ignored) {
            }
            jsApi = null;
        }
        // A chooser still open is answered with null so that the page stops waiting on it.
        if (filePathCallback != null) {
            try {
                filePathCallback.onReceiveValue(null);
            } catch (Throwable ignored) {
            }
            filePathCallback = null;
        }
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Throwable ignored) {
            }
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void handleBackAction() {
        // Back cancels the timer, so a slow page the user is leaving cannot open a browser later.
        // goBack starts a new load, and onPageStarted re-arms the timer.
        mainHandler.removeCallbacks(timeoutFallback);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private Intent buildImagePickerIntent(WebChromeClient.FileChooserParams params) {
        boolean allowMultiple = params != null && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * Decodes one picked image, converts it to Base64 and calls the page's imagePicked function.
     * It returns false at any missing step, which sends the result on to the bridge instead.
     */
    private boolean deliverImagePickResultFallback(Intent data) {
        if (data == null || webView == null) {
            return false;
        }
        try {
            Uri imageUri = resolvePrimaryImageUriFromIntent(data);
            if (imageUri == null) {
                return false;
            }
            Bitmap bitmap = ImageUtil.getBitmapFromUri(this, imageUri);
            if (bitmap == null) {
                return false;
            }
            String base64 = com.aiyingli.ibxmodule.utils.ImageUtil.bitmapToBase64(bitmap);
            try {
                // The bitmap is recycled once it is encoded, because only the string is used after
                // this.
                bitmap.recycle();
            } catch (Throwable ignored) {
            }
            if (TextUtils.isEmpty(base64)) {
                return false;
            }
            return dispatchImagePickedToH5(base64);
        } catch (Throwable e) {
            Log.w("AiBianXianAppH5", "image pick fallback failed", e);
            return false;
        }
    }

    private Uri resolvePrimaryImageUriFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        try {
            ArrayList<String> selectResult = data.getStringArrayListExtra("select_result");
            if (selectResult != null && !selectResult.isEmpty()) {
                String filePath = (selectResult.get(0) == null ? "" : selectResult.get(0)).trim();
                if (!TextUtils.isEmpty(filePath)) {
                    Uri converted = UriUtils.getImageContentUri(this, filePath);
                    if (converted != null) {
                        return converted;
                    }
                    if (filePath.startsWith("content://") || filePath.startsWith("file://")) {
                        return Uri.parse(filePath);
                    }
                }
            }
            Uri direct = data.getData();
            if (direct != null) {
                return direct;
            }
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                Uri uri = item == null ? null : item.getUri();
                if (uri != null) {
                    return uri;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private boolean dispatchImagePickedToH5(String base64) {
        if (webView == null || TextUtils.isEmpty(base64)) {
            return false;
        }
        try {
            // Backslashes are escaped before quotes, so the backslash added in front of each quote
            // is not doubled. Line breaks are stripped because they would end the single-quoted
            // string.
            String js = "imagePicked('" + base64.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "").replace("\r", "") + "')";
            webView.evaluateJavascript(js, null);
            return true;
        } catch (Throwable e) {
            Log.w("AiBianXianAppH5", "dispatch imagePicked failed", e);
            return false;
        }
    }

    /**
     * Collects the data URI, then every non-null ClipData URI in order. Returns null rather than
     * an empty array when there are none, which the chooser callback takes as no selection.
     */
    private Uri[] extractUrisFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<Uri> pathList = new ArrayList<>();
        try {
            Uri single = data.getData();
            if (single != null) {
                pathList.add(single);
            }
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item == null ? null : item.getUri();
                    if (uri != null) {
                        pathList.add(uri);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (pathList.isEmpty()) {
            return null;
        }
        return pathList.toArray(new Uri[0]);
    }

    private void persistUriPermissions(Uri[] uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        // For each URI, the activity grants itself read access and tries to keep it across
        // restarts. Each step fails on its own, so a URI that cannot be persisted stops neither
        // the other step nor later URIs.
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            try {
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable ignored) {
            }
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable ignored) {
            }
        }
    }

    private void openInBrowserAndFinish(String url) {
        // A blank URL just finishes. Otherwise the activity finishes even when no app could open
        // the URL.
        String safeUrl = url == null ? "" : url.trim();
        if (TextUtils.isEmpty(safeUrl)) {
            finish();
            return;
        }
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
            startActivity(browserIntent);
        } catch (Throwable ignored) {
        }
        finish();
    }

    private boolean openExternalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String raw = String.valueOf(uri);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        try {
            if ("intent".equals(scheme)) {
                // intent: URLs are parsed, limited to browsable activities, and have their
                // component and selector cleared, so the page cannot name a specific target. If
                // nothing resolves, the "browser_fallback_url" extra is opened instead. If that
                // start throws, the catch below returns false.
                Intent parsed = Intent.parseUri(raw, Intent.URI_INTENT_SCHEME);
                parsed.addCategory(Intent.CATEGORY_BROWSABLE);
                parsed.setComponent(null);
                parsed.setSelector(null);
                if (parsed.resolveActivity(getPackageManager()) != null) {
                    startActivity(parsed);
                    return true;
                }
                String fallback = parsed.getStringExtra("browser_fallback_url");
                if (!TextUtils.isEmpty(fallback)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                    return true;
                }
                return false;
            }

            // Other schemes are opened only when some activity resolves them. Otherwise false lets
            // shouldOverrideUrlLoading decide what the WebView does.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            if (viewIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(viewIntent);
                return true;
            }
            return false;
        } catch (Throwable e) {
            Log.w("AiBianXianAppH5", "open external uri failed: " + raw, e);
            return false;
        }
    }

    private boolean isJsBridgeReady() {
        if (jsApi == null) {
            return false;
        }
        try {
            // Reads the SDK's private context check through reflection.
            Method method = jsApi.getClass().getSuperclass().getDeclaredMethod("contextNotNull");
            method.setAccessible(true);
            Object value = method.invoke(jsApi);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void ensureJsBridgeReady(String stage) {
        if (webView == null) {
            return;
        }
        if (isJsBridgeReady()) {
            Log.i("AiBianXianAppH5", "js bridge ready at " + stage);
            return;
        }
        Log.w("AiBianXianAppH5", "js bridge not ready at " + stage + ", rebuilding bridge");
        // If the bridge is not ready, it is recreated on the headless fragment and registered
        // again under the same name, which replaces the earlier object. If the fragment cannot be
        // added, the old bridge stays.
        Fragment fragment = ensureBridgeFragment();
        if (fragment != null) {
            try {
                // Rebuild the bridge on the result-forwarding fragment.
                jsApi = new AiBianXianBridge(webView, fragment);
                webView.addJavascriptInterface(jsApi, "aibianxian");
            } catch (Throwable e) {
                Log.w("AiBianXianAppH5", "rebuild js bridge with fragment failed", e);
            }
        }
        // No further retry happens here. The next call, such as the one in onResume, checks again.
        if (!isJsBridgeReady()) {
            Log.w("AiBianXianAppH5", "js bridge still not ready after rebuild");
        }
    }

    /**
     * Returns the headless fragment under the tag, replacing any other kind of fragment found
     * there. commitNowAllowingStateLoss attaches it at once, even after state has been saved, so
     * the caller can use it right away. Returns null if any step throws.
     */
    private Fragment ensureBridgeFragment() {
        try {
            Fragment f = getSupportFragmentManager().findFragmentByTag(BRIDGE_FRAGMENT_TAG);
            if (f instanceof BridgeResultFragment) {
                return f;
            }
            if (f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
            }
            BridgeResultFragment created = new BridgeResultFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(created, BRIDGE_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
            return created;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Headless fragment with no view. It passes results of requests started through it to the host
     * activity, and does nothing under any other host.
     */
    public static class BridgeResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            FragmentActivity host = getActivity();
            if (host instanceof AiBianXianAppH5Activity) {
                ((AiBianXianAppH5Activity) host).onBridgeFragmentActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
