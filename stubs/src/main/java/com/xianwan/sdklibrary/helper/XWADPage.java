/* Stand-in for the XianWan ad wall SDK's page launcher. */
package com.xianwan.sdklibrary.helper;

import android.content.Intent;

public class XWADPage {
    /** Opens the wall (pageType 0) or one ad's detail (pageType 1) from the context given to initDownloader. */
    public static void jumpToAD(XWADPageConfig config) {
        if (XWAdSdk.appId == null || XWAdSdk.context == null) throw new IllegalStateException("XWAdSdk not initialized");
        Intent intent = new Intent()
                .setClassName(XWAdSdk.context.getPackageName(), "com.xianwan.sdklibrary.helper.XWADActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("appId", XWAdSdk.appId)
                .putExtra("debug", XWAdSdk.log)
                .putExtra("userId", config.userId)
                .putExtra("pageType", config.pageType)
                .putExtra("advertID", config.advertID)
                .putExtra("msaOAID", config.msaOAID)
                .putExtra("cnOAID", config.cnOAID);
        XWAdSdk.context.startActivity(intent);
    }
}
