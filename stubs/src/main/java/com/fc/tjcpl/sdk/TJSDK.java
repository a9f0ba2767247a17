/* Stand-in for the TaoJin (TJSDK) task wall's entry point. */
package com.fc.tjcpl.sdk;

import android.app.Activity;
import android.content.Intent;

import com.fc.tjcpl.sdk.util.DeviceInfo;

public class TJSDK {
    private static String userId;

    /** Credentials are kept in the library's DeviceInfo: appKey is the app secret. */
    public static void init(String appId, String appKey, String userId) {
        DeviceInfo.appId = appId;
        DeviceInfo.appSecret = appKey;
        TJSDK.userId = userId;
    }

    public static boolean hasInit() {
        return DeviceInfo.isConfigured();
    }

    public static void setUserId(String userId) {
        TJSDK.userId = userId;
    }

    public static void show(Activity activity, String oaid, TJListener listener) {
        open(activity, new Intent().putExtra("oaid", oaid), "TJTaskListActivity", listener);
    }

    public static void showDetail(Activity activity, String idTask, String oaid, TJListener listener) {
        open(activity, new Intent().putExtra("idTask", idTask).putExtra("oaid", oaid), "TJTaskDetailActivity", listener);
    }

    private static void open(Activity activity, Intent intent, String screen, TJListener listener) {
        DeviceInfo.listener = listener;
        if (!hasInit()) {
            if (listener != null) listener.onError(-1, "TJSDK not initialized");
            return;
        }
        intent.setClassName(activity.getPackageName(), "com.fc.tjcpl.sdk." + screen)
                .putExtra("appId", DeviceInfo.appId)
                .putExtra("userId", userId);
        activity.startActivity(intent);
        if (listener != null) listener.onShow();
    }

    /** Drives the kept listener: the user closed the screen. */
    public static void notifyClose() {
        if (DeviceInfo.listener != null) DeviceInfo.listener.onClose();
    }

    /** Drives the kept listener: the screen reported an error. */
    public static void notifyError(int code, String message) {
        if (DeviceInfo.listener != null) DeviceInfo.listener.onError(code, message);
    }
}
