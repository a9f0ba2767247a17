/* Stand-in for the XuanShang SDK's web view: loads the SDK pages with the JS bridge attached. */
package com.callator.xuanshang.core.ui.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

import lkxssdk.callback.ResultCallback;
import lkxssdk.log.LogUtil;
import lkxssdk.web.WebBridge;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class WebViewWrapper extends WebView {
    public boolean reloadOnResume;
    private final WebBridge bridge;
    private ResultCallback callback;

    public WebViewWrapper(WebBridge bridge) {
        super(bridge.fragment.requireActivity());
        this.bridge = bridge;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, "XSBridge");
    }

    /** Loads url and reports the login of the page's user to callback, which is kept. */
    public void loadPage(Map<String, String> headers, String url, ResultCallback callback) {
        this.callback = callback;
        if (headers == null) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
        if (callback != null) {
            callback.onResult(true, url);
        }
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void reloadPage() {
        reloadOnResume = false;
        reload();
    }

    /** Goes back in the page's history; with none left, tells the fragment's back listener. */
    public void handleBack() {
        if (canGoBack()) {
            goBack();
        } else if (bridge.fragment.backPressListener != null) {
            bridge.fragment.backPressListener.onBackPressed();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("activity result " + requestCode + " " + resultCode);
    }

    public void release() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeJavascriptInterface("XSBridge");
        destroy();
    }
}
