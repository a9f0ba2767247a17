/*
 * Hosts a vendor H5 task-detail page in a WebView built in code, with a JavaScript bridge
 * registered under the name "aibianxian". onCreate reads the URL extra, builds the title bar,
 * progress strip and WebView, installs the clients, and attaches a headless fragment that the
 * bridge is built on before loading the page. Links to the page's own host stay in the WebView,
 * while other links go to apps through openExternalUri. A main-frame error or a 12-second load
 * stall hands the URL to a browser and closes the screen. Activity and permission results go to a
 * pending file-chooser callback or to the bridge, and onDestroy tears everything down.
 */
package com.obteto.vendorsdks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aiyingli.ibxmodule.MyJavascript;
import com.aiyingli.ibxmodule.service.DownFileService;

import java.lang.reflect.Method;

public class AiBianXianH5Activity extends FragmentActivity {
    /**
     * Fixed tag that lets ensureBridgeFragment find a fragment that is already attached, so
     * repeated calls reuse one instance instead of adding another.
     */
    private static final String BRIDGE_FRAGMENT_TAG = "abx_game_bridge_fragment";
    public static final String EXTRA_URL = "url";
    private WebView webView;
    private ProgressBar progressBar;
    private MyJavascript jsApi;
    private String targetUrl = "";
    private Fragment bridgeFragment;
    /**
     * Pending WebView file-chooser callback, at most one at a time; each one is answered once,
     * with results or null, before it is dropped.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set after a successful external launch and cleared in onResume.
     */
    private boolean awaitingExternalReturn = false;
    /**
     * Uptime deadline set 2.5 s after each touch down or up, and reset to 0 on a launch, a pause
     * and a resume.
     */
    private long allowExternalLaunchUntilMs = 0L;
    private long lastExternalLaunchAtMs = 0L;
    private String lastExternalLaunchUri = "";
    /**
     * Fits in 16 bits, so onActivityResult can also match it after masking off the upper bits that
     * FragmentActivity adds to requests made from a fragment.
     */
    private static final int REQUEST_FILE_CHOOSER = 41042;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onPageStarted with a 12 s delay and removed on page finish, main-frame error, back
     * and destroy; if it runs, it shows a toast, opens targetUrl in a browser and finishes.
     */
    private final Runnable timeoutFallback = () -> {
        Toast.makeText(this, "页面加载较慢，已尝试浏览器打开", Toast.LENGTH_SHORT).show();
        openInBrowserAndFinish(targetUrl);
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or blank extra finishes the activity before any view is built, so all later
        // code can rely on targetUrl being non-empty.
        super.onCreate(savedInstanceState);
        targetUrl = "";
        if (getIntent() != null) {
            targetUrl = trimText(getIntent().getStringExtra(EXTRA_URL));
        }
        if (TextUtils.isEmpty(targetUrl)) {
            Toast.makeText(this, "无效的爱变现详情地址", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Vertical root: a 56dp title bar, a divider, a thin progress strip, and a WebView with
        // weight 1 that takes the remaining height.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);

        FrameLayout titleBar = new FrameLayout(this);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        titleBar.setBackgroundColor(Color.WHITE);

        FrameLayout backBtn = new FrameLayout(this);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(dp(40), dp(40));
        backLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        backLp.setMargins(dp(16), 0, 0, 0);
        backBtn.setLayoutParams(backLp);
        backBtn.setBackground(createRoundedBg("#F1F5F9", dp(12)));
        backBtn.setClickable(true);
        backBtn.setFocusable(true);
        // The back button uses the same path as the system back key.
        backBtn.setOnClickListener(v -> handleBackAction());

        ImageView backIcon = new ImageView(this);
        FrameLayout.LayoutParams backIconLp = new FrameLayout.LayoutParams(dp(20), dp(20));
        backIconLp.gravity = Gravity.CENTER;
        backIcon.setLayoutParams(backIconLp);
        backIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(Color.parseColor("#0F172A"));
        backBtn.addView(backIcon);

        TextView title = new TextView(this);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        title.setLayoutParams(titleLp);
        title.setText("任务详情");
        title.setTextColor(Color.parseColor("#0F172A"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);

        View titleBalance = new View(this);
        FrameLayout.LayoutParams balanceLp = new FrameLayout.LayoutParams(dp(40), dp(40));
        balanceLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        balanceLp.setMargins(0, 0, dp(16), 0);
        titleBalance.setLayoutParams(balanceLp);

        titleBar.addView(backBtn);
        titleBar.addView(title);
        titleBar.addView(titleBalance);

        View divider = new View(this);
        // The clamp keeps a visible line where 0.5dp truncates to zero, for example at density
        // 1.5, where 0.75 px becomes 0 and is raised to 1 px.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
        divider.setBackgroundColor(Color.parseColor("#E2E8F0"));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(2))));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);

        webView = new WebView(this);
        LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        webView.setLayoutParams(webLp);
        // Returning false lets the WebView still handle every touch; the listener only refreshes
        // the launch deadline.
        webView.setOnTouchListener((v, event) -> {
            if (event == null) return false;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                allowExternalLaunchUntilMs = SystemClock.elapsedRealtime() + 2500L;
            }
            return false;
        });

        root.addView(titleBar);
        root.addView(divider);
        root.addView(progressBar);
        root.addView(webView);
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(false);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // The contains check stops the suffix from being appended twice if the user agent already
        // carries it.
        String ua = settings.getUserAgentString();
        if (!TextUtils.isEmpty(ua) && !ua.contains("ObteTo")) {
            settings.setUserAgentString(ua + " ObteTo/1.0");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) return;
                // Progress is clamped to 0..100; the strip hides once progress reaches 100 and is
                // shown again for any lower value.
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
                // A new chooser request while one is pending first answers the older callback with
                // null, because the WebView waits for an answer to each one.
                if (AiBianXianH5Activity.this.filePathCallback != null) {
                    AiBianXianH5Activity.this.filePathCallback.onReceiveValue(null);
                }
                AiBianXianH5Activity.this.filePathCallback = filePathCallback;
                try {
                    // Uses the page's accept types when the WebView supplies parameters, and
                    // otherwise falls back to a generic openable image picker.
                    Intent chooseIntent = fileChooserParams != null
                            ? fileChooserParams.createIntent()
                            : null;
                    if (chooseIntent == null) {
                        chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        chooseIntent.setType("image/*");
                    }
                    // The picked files come back in onActivityResult under REQUEST_FILE_CHOOSER.
                    startActivityForResult(Intent.createChooser(chooseIntent, "选择图片"), REQUEST_FILE_CHOOSER);
                    return true;
                } catch (Throwable e) {
                    if (AiBianXianH5Activity.this.filePathCallback != null) {
                        AiBianXianH5Activity.this.filePathCallback.onReceiveValue(null);
                        AiBianXianH5Activity.this.filePathCallback = null;
                    }
                    Toast.makeText(AiBianXianH5Activity.this, "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                    // The callback has had its answer: true keeps the WebView from giving a second one.
                    return true;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    // Starting at 8 shows some progress before the first progress event arrives;
                    // removing before posting keeps only one fallback pending across redirects.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(8);
                }
                mainHandler.removeCallbacks(timeoutFallback);
                mainHandler.postDelayed(timeoutFallback, 12000L);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cancelling the timer here is what stops a slow but successful load from being
                // thrown out to the browser.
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
                if (uri == null) {
                    return false;
                }

                // The scheme is lowercased so that mixed-case schemes match the comparisons below.
                String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
                // Only the detail page's own site stays here, with the bridge; other sites go out
                // like any external link.
                boolean web = "http".equals(scheme) || "https".equals(scheme);
                if ((web && String.valueOf(uri.getHost()).equalsIgnoreCase(Uri.parse(targetUrl).getHost())) || "about".equals(scheme)
                        || "javascript".equals(scheme) || "blob".equals(scheme) || "data".equals(scheme)
                        || "file".equals(scheme) || "content".equals(scheme)) {
                    return false;
                }

                // The time is taken before the launch, and the record is written only when
                // openExternalUri reports that an activity was started.
                long now = SystemClock.elapsedRealtime();
                String launchUri = String.valueOf(uri);
                // If no app opens an http(s) link to another host, returning true cancels it, and
                // the current page stays.
                if (openExternalUri(uri)) {
                    awaitingExternalReturn = true;
                    lastExternalLaunchAtMs = now;
                    lastExternalLaunchUri = launchUri;
                    allowExternalLaunchUntilMs = 0L;
                    return true;
                }
                // 无法外部拉起的私有 scheme 交给 WebView 处理。
                return web;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the top-level document triggers the browser fallback; failed
                // images, scripts or iframes go to the default handling.
                if (request != null && request.isForMainFrame()) {
                    mainHandler.removeCallbacks(timeoutFallback);
                    Toast.makeText(AiBianXianH5Activity.this, "详情加载失败，已切换浏览器", Toast.LENGTH_SHORT).show();
                    openInBrowserAndFinish(targetUrl);
                    return;
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses on the main document are only logged; the page and the load
                // timer are left as they are.
                if (request != null && request.isForMainFrame()) {
                    Log.e("AiBianXianGameH5", "main frame http error status=" + (errorResponse == null ? -1 : errorResponse.getStatusCode())
                            + " reason=" + (errorResponse == null ? "" : errorResponse.getReasonPhrase())
                            + " url=" + request.getUrl());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // The bridge is built on the headless fragment when it could be attached, otherwise on the
        // activity itself.
        bridgeFragment = ensureBridgeFragment();
        if (bridgeFragment != null) {
            jsApi = new AiBianXianBridge(webView, bridgeFragment);
        } else {
            jsApi = new AiBianXianBridge(webView, this);
        }
        // Registered before loadUrl, because an object added with addJavascriptInterface only
        // becomes visible to pages loaded after the call.
        webView.addJavascriptInterface(jsApi, "aibianxian");
        ensureJsBridgeReady("onCreate");
        webView.loadUrl(targetUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from an external app or picker, the launch state is reset, the bridge is
        // rechecked or rebuilt, and then backAppUsageData is called; errors are swallowed so
        // resume cannot crash.
        if (awaitingExternalReturn) {
            awaitingExternalReturn = false;
        }
        allowExternalLaunchUntilMs = 0L;
        if (jsApi != null) {
            try {
                ensureJsBridgeReady("onResume");
                jsApi.backAppUsageData();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        allowExternalLaunchUntilMs = 0L;
    }

    @Override
    protected void onDestroy() {
        // The timer is removed first so the fallback cannot start a browser during teardown; each
        // later step has its own try, so one failure does not skip the rest.
        mainHandler.removeCallbacks(timeoutFallback);
        try {
            DownFileService.finishService(this);
        } catch (Throwable ignore) {
        }
        if (jsApi != null) {
            try {
                jsApi.onDestroy();
            } catch (Throwable ignore) {
            }
            jsApi = null;
        }
        if (filePathCallback != null) {
            try {
                // Answering with null releases a chooser that is still waiting when the screen
                // closes.
                filePathCallback.onReceiveValue(null);
            } catch (Throwable ignore) {
            }
            filePathCallback = null;
        }
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Throwable ignore) {
            }
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity returns fragment requests as ((index + 1) << 16) + code; for index 1
        // that is 131072 + 41042 = 172114, and masking gives back 41042.
        int masked = requestCode & 0xFFFF;
        if (requestCode == REQUEST_FILE_CHOOSER || masked == REQUEST_FILE_CHOOSER) {
            if (filePathCallback != null) {
                Uri[] results = null;
                // A cancelled or failed pick leaves results null, which tells the page that no
                // file was chosen.
                if (resultCode == Activity.RESULT_OK) {
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                return;
            }
            // With no callback pending, a matching code falls through to the bridge.
            Log.w("AiBianXianGameH5", "file chooser requestCode matched but callback missing, forward to sdk");
        }
        if (jsApi != null) {
            try {
                // The bridge receives the masked code and the data but not resultCode.
                jsApi.onActivityResult(masked, data);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (jsApi == null) {
            return;
        }
        try {
            // The method is looked up on the bridge's runtime class; if it has no public method
            // with this signature, the lookup throws and the result is silently dropped.
            Method m = jsApi.getClass().getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            m.invoke(jsApi, requestCode, permissions, grantResults);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void handleBackAction() {
        // The timer is cancelled so that a pending fallback cannot open a browser while the user
        // is leaving.
        mainHandler.removeCallbacks(timeoutFallback);
        if (webView == null) {
            finish();
            return;
        }
        try {
            if (webView.canGoBack()) {
                // H5 页面内回退历史页面。
                webView.goBack();
                return;
            }
            // 触发前端退出逻辑后关闭当前承载页。
            webView.loadUrl("javascript:backPre()");
            webView.postDelayed(this::finish, 260L);
        } catch (Throwable ignore) {
            finish();
        }
    }

    /**
     * Always finishes, even when the URL is blank or no app can view it, because the start failure
     * is swallowed.
     */
    private void openInBrowserAndFinish(String url) {
        String raw = trimText(url);
        if (TextUtils.isEmpty(raw)) {
            finish();
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(raw)));
        } catch (Throwable ignore) {
        }
        finish();
    }

    /**
     * Returns true only when an activity was actually started, so the caller records a launch only
     * on success; any exception is logged and gives false.
     */
    private boolean openExternalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String raw = String.valueOf(uri);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        try {
            if ("intent".equals(scheme)) {
                // For intent: links, the BROWSABLE category is added, and the component and
                // selector named in the link are cleared, so resolution goes by action, data and
                // categories.
                Intent intent = Intent.parseUri(raw, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
                // The browser_fallback_url extra is opened without a resolve check; if nothing
                // handles it, startActivity throws and the catch returns false.
                String fallback = intent.getStringExtra("browser_fallback_url");
                if (!TextUtils.isEmpty(fallback)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                    return true;
                }
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
            return false;
        } catch (Throwable e) {
            Log.w("AiBianXianGameH5", "open external uri failed: " + raw, e);
            return false;
        }
    }

    /**
     * Color.parseColor throws on a malformed string; the radius is in pixels, so callers pass dp()
     * values.
     */
    private GradientDrawable createRoundedBg(String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The cast truncates toward zero, for example 56dp at density 2.75 gives 154 px, and 0.5dp at
     * density 1.5 gives 0.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String trimText(String value) {
        // Null becomes "", so callers only need an emptiness check.
        return value == null ? "" : value.trim();
    }

    /**
     * Calls the no-argument contextNotNull declared on the bridge's direct superclass through
     * reflection; only a Boolean true counts as ready, and any failure counts as not ready.
     */
    private boolean isJsBridgeReady() {
        if (jsApi == null) {
            return false;
        }
        try {
            Method m = jsApi.getClass().getSuperclass().getDeclaredMethod("contextNotNull");
            m.setAccessible(true);
            Object value = m.invoke(jsApi);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * If the bridge is not ready, a new bridge is built on the fragment and registered under the
     * same name, replacing the old object for pages loaded afterwards; it stays unchanged when no
     * fragment could be attached.
     */
    private void ensureJsBridgeReady(String stage) {
        if (isJsBridgeReady()) {
            Log.i("AiBianXianGameH5", "js bridge ready at " + stage);
            return;
        }
        Log.w("AiBianXianGameH5", "js bridge not ready at " + stage + ", rebuilding bridge");
        Fragment fragment = ensureBridgeFragment();
        if (fragment != null) {
            try {
                jsApi = new AiBianXianBridge(webView, fragment);
                webView.addJavascriptInterface(jsApi, "aibianxian");
            } catch (Throwable t) {
                Log.w("AiBianXianGameH5", "rebuild js bridge with fragment failed", t);
            }
        }
        if (!isJsBridgeReady()) {
            Log.w("AiBianXianGameH5", "js bridge still not ready after rebuild");
        }
    }

    /**
     * Reuses the tagged fragment, such as one the FragmentManager restored after recreation;
     * otherwise it adds a headless one with commitNowAllowingStateLoss, so it is attached before
     * the bridge is built even after state is saved. Returns null on any failure.
     */
    private Fragment ensureBridgeFragment() {
        try {
            Fragment existing = getSupportFragmentManager().findFragmentByTag(BRIDGE_FRAGMENT_TAG);
            if (existing != null) {
                return existing;
            }
            Fragment fragment = new BridgeResultFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, BRIDGE_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
            return fragment;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** The bridge opens the image picker from this fragment, so its result arrives here: hand it to the page. */
    public static class BridgeResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (getActivity() instanceof AiBianXianH5Activity) {
                ((AiBianXianH5Activity) getActivity()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
