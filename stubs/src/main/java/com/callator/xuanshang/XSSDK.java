/* Stand-in for the XuanShang SDK's entry point: its configuration and the page that hosts XSFragment. */
package com.callator.xuanshang;

import android.app.Activity;
import android.content.Intent;

import lkxssdk.config.SdkConfig;
import lkxssdk.util.CheckUtil;

public class XSSDK {
    public static void init(String mtId, String mtKey, String userId, int shareLevel) {
        SdkConfig.setMtParams(mtId, mtKey, userId);
        SdkConfig.shareLevel = shareLevel;
    }

    public static boolean hasInit() {
        return CheckUtil.isValid(SdkConfig.mtId) && CheckUtil.isValid(SdkConfig.mtKey);
    }

    public static void setUserId(String userId) {
        SdkConfig.mtUserId = userId;
    }

    public static void show(Activity activity, String type) {
        show(activity, type, "");
    }

    /** Opens XSActivity, whose XSFragment loads the page named by pageRouter ("" for the home page). */
    public static void show(Activity activity, String type, String pageRouter) {
        if (!hasInit()) {
            throw new IllegalStateException("XSSDK.init has not been called");
        }
        SdkConfig.pageRouter = pageRouter;
        Intent intent = new Intent().setClassName(activity.getPackageName(), "com.callator.xuanshang.XSActivity");
        intent.putExtra("type", type);
        intent.putExtra("pageRouter", pageRouter);
        activity.startActivity(intent);
    }
}
