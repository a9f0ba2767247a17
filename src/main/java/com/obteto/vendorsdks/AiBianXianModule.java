/*
 * Exposes the AiBianXian SDK (IBXSdk) to React Native. initialize checks and stores the app key,
 * secret, user id and a device identifier in instance fields. openHome and openAppHome later read
 * those fields to set the SDK up again and start it on the current activity. Both steps run on the
 * UI thread, so the fields are written and read there, and calling an opener before a successful
 * initialize rejects with AIBIANXIAN_NOT_INITIALIZED. openDetail and openAppDetail launch one of
 * two H5 activity classes with the trimmed URL, and isPackageInstalled answers through
 * PackageManager.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.aiyingli.ibxmodule.IBXSdk;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

public class AiBianXianModule extends ReactContextBaseJavaModule {
    private static final String TAG = "AiBianXianModule";
    /**
     * These three values go unchanged into every setOAIDInfo call made by initializeSdk.
     */
    private static final int OAID_HELPER_VERSION = 20211214;
    private static final String OAID_LIB_NAME = "msaoaidsec";
    /**
     * Used as the OAID certificate asset name when no asset named after the app's own package
     * exists.
     */
    private static final String OAID_CERT_FILE_NAME = "com.ayl.deviceinfo.cert.pem";

    /**
     * These fields stay empty until initialize succeeds, and the home openers treat an empty key
     * or user id as not yet initialized. After a success the secret field is never empty, because
     * it falls back to the key.
     */
    private String lastAppKey = "";
    private String lastAppSecret = "";
    private String lastUserId = "";
    private String lastDeviceInfo = "";

    @Override
    public String getName() {
        return "AiBianXianModule";
    }

    AiBianXianModule(ReactApplicationContext context) {
        super(context);
    }

    /**
     * Trims every argument, rejects when the key or user id is blank, stores the values and then
     * calls initializeSdk. A failure after the fields are stored still leaves them set, so a later
     * openHome can retry with them.
     */
    @ReactMethod
    public void initialize(String appKey, String appSecret, String userId, ReadableMap params, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                String resolvedAppKey = appKey == null ? "" : appKey.trim();
                String resolvedAppSecret = appSecret == null ? "" : appSecret.trim();
                String resolvedUserId = userId == null ? "" : userId.trim();
                // Reads the identifier before validation, so a params map that holds no usable
                // identifier simply gives an empty string and never causes a rejection.
                String deviceInfo = resolveDeviceInfo(params);

                if (TextUtils.isEmpty(resolvedAppKey)) {
                    promise.reject("AIBIANXIAN_INIT_MISSING_APP_KEY", "appKey is required");
                    return;
                }
                if (TextUtils.isEmpty(resolvedUserId)) {
                    promise.reject("AIBIANXIAN_INIT_MISSING_USER_ID", "userId is required");
                    return;
                }

                // A blank secret is replaced by the key: appKey "k1" with appSecret "  " stores
                // "k1" as both key and secret.
                String resolvedSecret = TextUtils.isEmpty(resolvedAppSecret) ? resolvedAppKey : resolvedAppSecret;
                lastAppKey = resolvedAppKey;
                lastAppSecret = resolvedSecret;
                lastUserId = resolvedUserId;
                lastDeviceInfo = deviceInfo;

                // The SDK is set up right away with the stored values, so errors in the settings
                // surface as AIBIANXIAN_INIT_FAILED here and not only when a page is opened.
                initializeSdk(lastAppKey, lastAppSecret, lastUserId, lastDeviceInfo);
                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("AIBIANXIAN_INIT_FAILED", throwable);
            }
        });
    }

    /**
     * Starts the SDK with the high-cost flag off.
     */
    @ReactMethod
    public void openHome(Promise promise) {
        openHomeWithHighCostState(false, promise);
    }

    /**
     * Same as openHome, but with the high-cost flag on.
     */
    @ReactMethod
    public void openAppHome(Promise promise) {
        openHomeWithHighCostState(true, promise);
    }

    /**
     * Shared body of the two home openers; only the boolean passed to setHighCostState differs
     * between them.
     */
    private void openHomeWithHighCostState(boolean highCostState, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }

                // Only the key and user id are checked here, because initialize guarantees the
                // secret is filled whenever these two are.
                if (TextUtils.isEmpty(lastAppKey) || TextUtils.isEmpty(lastUserId)) {
                    promise.reject("AIBIANXIAN_NOT_INITIALIZED", "AiBianXian SDK config is missing");
                    return;
                }

                // initializeSdk runs again on every open, using the stored values, so the SDK is
                // configured before start even if its state was lost since initialize.
                IBXSdk iBXSdk = initializeSdk(
                        lastAppKey,
                        TextUtils.isEmpty(lastAppSecret) ? lastAppKey : lastAppSecret,
                        lastUserId,
                        lastDeviceInfo);
                iBXSdk.setHighCostState(highCostState);
                iBXSdk.start(activity);

                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("AIBIANXIAN_HOME_OPEN_FAILED", throwable);
            }
        });
    }

    /**
     * Registers the Application, then calls one of two init overloads and attaches OAID settings,
     * and finally turns debug mode and logging off. The SDK instance is returned so the caller can
     * go on to start it.
     */
    private IBXSdk initializeSdk(String appKey, String appSecret, String userId, String deviceInfo) {
        Application application = (Application) getReactApplicationContext().getApplicationContext();
        IBXSdk iBXSdk = IBXSdk.getInstance();
        iBXSdk.initApplication(application);

        String oaidCertFileName = resolveOaidCertFileName(application);
        // The two overloads take their arguments in different orders: with a device identifier the
        // order is key, user id, identifier, secret; without one it is key, secret, user id.
        if (!TextUtils.isEmpty(deviceInfo)) {
            iBXSdk.init(application, appKey, userId, deviceInfo, TextUtils.isEmpty(appSecret) ? appKey : appSecret)
                    .setOAIDInfo(oaidCertFileName, OAID_LIB_NAME, OAID_HELPER_VERSION);
        } else {
            iBXSdk.init(application, appKey, TextUtils.isEmpty(appSecret) ? appKey : appSecret, userId)
                    .setOAIDInfo(oaidCertFileName, OAID_LIB_NAME, OAID_HELPER_VERSION);
        }

        iBXSdk.setDebug(false);
        iBXSdk.showLog(false);
        return iBXSdk;
    }

    /**
     * Takes the first non-blank value in the order deviceInfo, oaid, imei, androidId. For example,
     * {oaid: " ", imei: "123"} returns "123", because the oaid trims to empty.
     */
    private String resolveDeviceInfo(ReadableMap params) {
        if (params == null) {
            return "";
        }

        String deviceInfo = readString(params, "deviceInfo");
        if (!TextUtils.isEmpty(deviceInfo)) {
            return deviceInfo;
        }

        String oaid = readString(params, "oaid");
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }

        String imei = readString(params, "imei");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        String androidId = readString(params, "androidId");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        return "";
    }

    /**
     * Returns the trimmed string, or an empty string when the key is absent, null or unreadable.
     * Any exception thrown while reading, such as one caused by a value of another type, is
     * swallowed and also yields an empty string.
     */
    private String readString(ReadableMap params, String key) {
        try {
            if (params != null && params.hasKey(key) && !params.isNull(key)) {
                String value = params.getString(key);
                return value == null ? "" : value.trim();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Prefers an asset named after the package: an app whose package is "a.b" looks for
     * "a.b.cert.pem" and uses it if found, otherwise it uses the bundled name.
     */
    private String resolveOaidCertFileName(Application application) {
        String packageNameCert = application.getPackageName() + ".cert.pem";
        if (assetExists(application, packageNameCert)) {
            return packageNameCert;
        }

        // The warning is skipped when the package-derived name already equals the bundled name,
        // since in that case nothing was actually replaced.
        if (!OAID_CERT_FILE_NAME.equals(packageNameCert)) {
            Log.w(TAG, "Package-specific OAID cert not found: " + packageNameCert
                    + ", fallback to bundled cert: " + OAID_CERT_FILE_NAME);
        }
        return OAID_CERT_FILE_NAME;
    }

    /**
     * Checks that the asset exists by opening it and closing the stream at once. A missing file,
     * or any other error while opening, reads as false.
     */
    private boolean assetExists(Application application, String assetFileName) {
        try {
            application.getAssets().open(assetFileName).close();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Launches AiBianXianH5Activity with the trimmed URL in the "url" extra. A missing activity or
     * a blank URL rejects before anything is launched.
     */
    @ReactMethod
    public void openDetail(String url, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                String normalizedUrl = url == null ? "" : url.trim();
                if (TextUtils.isEmpty(normalizedUrl)) {
                    promise.reject("AIBIANXIAN_URL_INVALID", "detail url is required");
                    return;
                }

                Intent intent = new Intent(activity, AiBianXianH5Activity.class);
                intent.putExtra("url", normalizedUrl);
                activity.startActivity(intent);
                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("AIBIANXIAN_OPEN_FAILED", throwable);
            }
        });
    }

    /**
     * Same checks as openDetail, but it launches AiBianXianAppH5Activity and uses its own failure
     * code.
     */
    @ReactMethod
    public void openAppDetail(String url, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                String normalizedUrl = url == null ? "" : url.trim();
                if (TextUtils.isEmpty(normalizedUrl)) {
                    promise.reject("AIBIANXIAN_URL_INVALID", "detail url is required");
                    return;
                }

                Intent intent = new Intent(activity, AiBianXianAppH5Activity.class);
                intent.putExtra("url", normalizedUrl);
                activity.startActivity(intent);

                promise.resolve(null);
            } catch (Throwable throwable) {
                promise.reject("AIBIANXIAN_APP_OPEN_FAILED", throwable);
            }
        });
    }

    /**
     * Unlike the other methods, this one runs on the calling thread, not the UI thread. A blank or
     * null name resolves to false rather than rejecting.
     */
    @ReactMethod
    public void isPackageInstalled(String packageName, Promise promise) {
        try {
            String normalizedPackageName = packageName == null ? "" : packageName.trim();
            if (TextUtils.isEmpty(normalizedPackageName)) {
                promise.resolve(false);
                return;
            }

            PackageManager packageManager = getReactApplicationContext().getPackageManager();
            try {
                // The return value is ignored, because only the exception matters. On Android 11
                // and later, a package hidden by package-visibility rules also throws
                // NameNotFoundException and is therefore reported as not installed.
                packageManager.getPackageInfo(normalizedPackageName, 0);
                promise.resolve(true);
            } catch (PackageManager.NameNotFoundException e) {
                promise.resolve(false);
            }
        } catch (Throwable throwable) {
            promise.reject("AIBIANXIAN_CHECK_PACKAGE_FAILED", throwable);
        }
    }
}
