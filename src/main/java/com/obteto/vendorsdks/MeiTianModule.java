/*
 * Exposes a task SDK, reached through IMzqEntrance from MzqTaskSdk, plus Android usage-access
 * checks to JavaScript as promise methods. The SDK handle is fetched lazily on first use and
 * cached in a field that every method shares. init and setUserContext both push the same optional
 * settings through applyConfig, and the open methods do not check that either ran first. Two
 * methods cover the usage-stats app-op: one reads its mode for this package, the other opens the
 * system settings screen where the user can grant it.
 */
package com.obteto.vendorsdks;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.torravio.app.task.jtrw.impl.IMzqEntrance;
import com.torravio.app.task.jtrw.mzqjtrw.MzqTaskSdk;

public class MeiTianModule extends ReactContextBaseJavaModule {
    /**
     * Cached SDK handle, null until getSdk first runs.
     */
    private IMzqEntrance sdk;

    MeiTianModule(ReactApplicationContext context) { super(context); }

    @Override public String getName() { return "MeiTianModule"; }

    private IMzqEntrance getSdk() {
        // The first caller creates the instance with the application context; later calls reuse
        // it, so repeated init or setUserContext calls configure the same object.
        if (sdk == null) sdk = MzqTaskSdk.getInstance(getReactApplicationContext());
        return sdk;
    }

    private boolean hasUsageAccessPermission() {
        try {
            Context ctx = getReactApplicationContext();
            // Fetches this app's own uid, which the app-op check needs together with the package
            // name.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) return false;
            // Only MODE_ALLOWED counts as granted; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all
            // yield false.
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, ai.uid, ai.packageName) == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable t) {
            // Any failure, such as a package lookup error, reports not granted rather than
            // throwing, so checkUsageAccessPermission resolves a boolean in that case too.
            return false;
        }
    }

    /**
     * Each setter runs only when its key is present and not null, so a partial map changes only
     * those fields and leaves earlier values in place, and an empty map changes nothing. A value
     * of the wrong type makes its typed getter throw, and the caller's catch turns that into a
     * rejection.
     */
    private void applyConfig(ReadableMap options, IMzqEntrance sdk) {
        // 基础APP信息
        if (options.hasKey("appId") && !options.isNull("appId")) sdk.setAppId(options.getString("appId"));
        if (options.hasKey("appSecret") && !options.isNull("appSecret")) sdk.setAppSecret(options.getString("appSecret"));
        
        // 用户信息
        if (options.hasKey("userId") && !options.isNull("userId")) sdk.setUserId(options.getString("userId"));
        
        // 设备标识信息
        if (options.hasKey("oaid") && !options.isNull("oaid")) sdk.setOaId(options.getString("oaid"));
        if (options.hasKey("gaid") && !options.isNull("gaid")) sdk.setGaid(options.getString("gaid"));
        
        // 微信信息
        if (options.hasKey("wxAppId") && !options.isNull("wxAppId")) sdk.setWxAppId(options.getString("wxAppId"));
        
        // 用户展示信息
        if (options.hasKey("nickName") && !options.isNull("nickName")) sdk.setNickName(options.getString("nickName"));
        if (options.hasKey("headPortrait") && !options.isNull("headPortrait")) sdk.setHeadPortrait(options.getString("headPortrait"));
        
        // SDK配置
        if (options.hasKey("foregroundService") && !options.isNull("foregroundService")) sdk.setForegroundService(options.getBoolean("foregroundService"));
        
        // 隐私协议 - 支持动态传入
        if (options.hasKey("agreePrivacy") && !options.isNull("agreePrivacy")) {
            // A false value is forwarded as well, not only true.
            sdk.agreePrivacyStrategy(options.getBoolean("agreePrivacy"));
        }
    }

    @ReactMethod
    public void init(ReadableMap options, Promise promise) {
        try {
            IMzqEntrance s = getSdk();
            
            // 设置所有配置项
            applyConfig(options, s);
            
            // Resolves as soon as the setters return; nothing here waits for or verifies any setup
            // inside the SDK.
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("MEITIAN_INIT_FAILED", t);
        }
    }

    @ReactMethod
    public void setUserContext(ReadableMap options, Promise promise) {
        try {
            // Same path as init under a different error code, so JS can send just the fields that
            // changed and keep the rest.
            IMzqEntrance s = getSdk();
            
            // 设置所有配置项，与init逻辑一致
            applyConfig(options, s);
            
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("MEITIAN_USERCTX_FAILED", t);
        }
    }

    @ReactMethod
    public void openTask(Promise promise) {
        // Posted to the main thread, and no Activity is passed to the SDK call.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                getSdk().openTask();
                promise.resolve(null);
            } catch (Throwable t) { promise.reject("MEITIAN_OPEN_TASK_FAILED", t); }
        });
    }

    @ReactMethod
    public void openMyTask(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                getSdk().openMyTask();
                promise.resolve(null);
            } catch (Throwable t) { promise.reject("MEITIAN_OPEN_MY_TASK_FAILED", t); }
        });
    }

    @ReactMethod
    public void checkUsageAccessPermission(Promise promise) {
        try {
            boolean granted = hasUsageAccessPermission();
            // Resolves a boolean; this call has no separate failure case for a missing permission.
            promise.resolve(granted);
        } catch (Throwable t) {
            promise.reject("MEITIAN_CHECK_USAGE_ACCESS_FAILED", t);
        }
    }

    @ReactMethod
    public void openUsageAccessSettings(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // With an Activity the settings screen opens in the current task; from the
                // application context FLAG_ACTIVITY_NEW_TASK is required, because without it
                // startActivity throws.
                if (getCurrentActivity() != null) {
                    getCurrentActivity().startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getReactApplicationContext().startActivity(intent);
                }
                // Resolving means the screen was launched, not that access was granted; JS must
                // call checkUsageAccessPermission again to learn the outcome.
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("MEITIAN_OPEN_USAGE_ACCESS_SETTINGS_FAILED", t);
            }
        });
    }
}
