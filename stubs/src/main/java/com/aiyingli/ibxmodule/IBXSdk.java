/* Stand-in for the AiBianXian (IBX) SDK's entry point: app config and the game hall screen. */
package com.aiyingli.ibxmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public class IBXSdk {
    private static final IBXSdk INSTANCE = new IBXSdk();
    private Application application;
    private String appKey;
    private String appSecret;
    private String userId;
    private String deviceInfo;
    private String oaidCertFileName;
    private String oaidLibName;
    private int oaidHelperVersion;
    private boolean debug;
    private boolean showLog;
    private boolean highCostState;

    private IBXSdk() {
    }

    public static IBXSdk getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    public IBXSdk init(Application application, String appKey, String userId, String deviceInfo, String appSecret) {
        this.application = application;
        this.appKey = appKey;
        this.userId = userId;
        this.deviceInfo = deviceInfo;
        this.appSecret = appSecret;
        return this;
    }

    public IBXSdk init(Application application, String appKey, String appSecret, String userId) {
        return init(application, appKey, userId, null, appSecret);
    }

    public void setOAIDInfo(String certFileName, String libName, int helperVersion) {
        oaidCertFileName = certFileName;
        oaidLibName = libName;
        oaidHelperVersion = helperVersion;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void showLog(boolean showLog) {
        this.showLog = showLog;
    }

    public void setHighCostState(boolean highCostState) {
        this.highCostState = highCostState;
    }

    /** Opens the SDK's home screen with the current config; throws before init. */
    public void start(Activity activity) {
        if (application == null || appKey == null) {
            throw new IllegalStateException("IBXSdk is not initialized");
        }
        activity.startActivity(new Intent()
                .setClassName(activity.getPackageName(), "com.aiyingli.ibxmodule.IBXHomeActivity")
                .putExtra("appKey", appKey)
                .putExtra("appSecret", appSecret)
                .putExtra("userId", userId)
                .putExtra("deviceInfo", deviceInfo)
                .putExtra("oaidCertFileName", oaidCertFileName)
                .putExtra("oaidLibName", oaidLibName)
                .putExtra("oaidHelperVersion", oaidHelperVersion)
                .putExtra("debug", debug)
                .putExtra("showLog", showLog)
                .putExtra("highCostState", highCostState));
    }
}
