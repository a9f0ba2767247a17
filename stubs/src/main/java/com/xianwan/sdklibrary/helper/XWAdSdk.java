/* Stand-in for the XianWan ad wall SDK's setup. */
package com.xianwan.sdklibrary.helper;

import android.content.Context;

public class XWAdSdk {
    static String appId;
    static String appSecret;
    static boolean log;
    static Context context;

    public static void init(String appId, String appSecret) {
        XWAdSdk.appId = appId;
        XWAdSdk.appSecret = appSecret;
    }

    public static void showLOG(boolean show) {
        log = show;
    }

    public static void initDownloader(Context context) {
        XWAdSdk.context = context.getApplicationContext();
    }
}
