/*
 * Stand-in for the AiBianXian (IBX) SDK's JS bridge of its H5 pages: download callbacks, the image
 * pick and usage data go to the page as JS calls.
 */
package com.aiyingli.ibxmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aiyingli.ibxmodule.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;

public class MyJavascript {
    private static final int REQUEST_IMAGE_PICK = 1;
    private WebView webView;
    private Fragment fragment;
    private FragmentActivity activity;

    public MyJavascript(WebView webView, Fragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
    }

    public MyJavascript(WebView webView, FragmentActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void progress(String pkName, int percent) {
        callPage("progress('" + pkName + "'," + percent + ")");
    }

    public void onFailed(String pkName, Throwable err) {
        callPage("onFailed('" + pkName + "')");
    }

    public void completed(String pkName, String filePath) {
        callPage("completed('" + pkName + "')");
    }

    /** The page asks for a screenshot: opens the SDK's picker, whose result comes to onActivityResult. */
    @JavascriptInterface
    public void ibx_ImagePick() {
        FragmentActivity host = host();
        if (host == null) {
            return;
        }
        Intent intent = new Intent().setClassName(host.getPackageName(), "com.aiyingli.ibxmodule.ImagePickActivity");
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, REQUEST_IMAGE_PICK);
        } else {
            host.startActivityForResult(intent, REQUEST_IMAGE_PICK);
        }
    }

    /** Tells the page to send the app usage data of its tasks again. */
    public void backAppUsageData() {
        callPage("backAppUsageData()");
    }

    public void onDestroy() {
        webView = null;
        fragment = null;
        activity = null;
    }

    /**
     * A picked image (the picker's "select_result" path list, or the data Uri) goes to the page as
     * imagePicked('<Base64>').
     */
    public void onActivityResult(int requestCode, Intent data) {
        FragmentActivity host = host();
        if (requestCode != REQUEST_IMAGE_PICK || data == null || host == null) {
            return;
        }
        Uri uri = data.getData();
        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
        if (paths != null && !paths.isEmpty() && paths.get(0) != null) {
            uri = UriUtils.getImageContentUri(host, paths.get(0));
            if (uri == null) {
                uri = paths.get(0).contains("://") ? Uri.parse(paths.get(0)) : Uri.fromFile(new File(paths.get(0)));
            }
        }
        if (uri == null) {
            return;
        }
        Bitmap bitmap = com.donkingliang.imageselector.utils.ImageUtil.getBitmapFromUri(host, uri);
        String base64 = ImageUtil.bitmapToBase64(bitmap);
        if (base64 != null) {
            callPage("imagePicked('" + base64 + "')");
        }
    }

    private boolean contextNotNull() {
        return host() != null;
    }

    private FragmentActivity host() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private void callPage(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }
}
