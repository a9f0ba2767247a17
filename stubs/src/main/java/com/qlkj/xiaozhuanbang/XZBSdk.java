/* Stand-in for the XiaoZhuanBang SDK's entry point: init, its phone-state permission and its pages. */
package com.qlkj.xiaozhuanbang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class XZBSdk {
    public static final int PERMISSION_REQUEST_CODE = 4101;
    private static XZBSdk instance;

    private Context context;
    private XZBConfig config;

    public static synchronized XZBSdk getInstance() {
        if (instance == null) instance = new XZBSdk();
        return instance;
    }

    public void init(Context context, XZBConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** Null before init. */
    public XZBConfig getConfig() {
        return config;
    }

    public boolean checkPermission() {
        requireInit();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    public void openHomePage(Activity activity) {
        open(activity, "XZBHomeActivity", new Intent());
    }

    public void openDetailPage(Activity activity, int mediaTaskId) {
        open(activity, "XZBDetailActivity", new Intent().putExtra("mediaTaskId", mediaTaskId));
    }

    private void open(Activity activity, String screen, Intent intent) {
        requireInit();
        intent.setClassName(activity.getPackageName(), "com.qlkj.xiaozhuanbang." + screen)
                .putExtra("mediaId", config.mediaId)
                .putExtra("mediaUserId", config.mediaUserId)
                .putExtra("oaid", config.oaid)
                .putExtra("nickName", config.nickName)
                .putExtra("headImageUrl", config.headImageUrl)
                .putExtra("fontScale", config.fontScale);
        activity.startActivity(intent);
    }

    private void requireInit() {
        if (config == null) throw new IllegalStateException("XZBSdk not initialized");
    }
}
