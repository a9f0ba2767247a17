/*
 * Bridges React Native JavaScript calls to TJSDK: init stores an app id, app key and user id and
 * initializes the SDK with them, setUserContext switches the user or performs that first
 * initialization, and show and showDetail open SDK screens on the UI thread. Both screen methods
 * call ensureInitialized first, which accepts an SDK already reporting hasInit or initializes it
 * from the stored fields. Promises resolve as soon as the SDK show call returns; the TJListener
 * callbacks that arrive later are only logged and never reach JavaScript.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.fc.tjcpl.sdk.TJListener;
import com.fc.tjcpl.sdk.TJSDK;

public class TaoJinModule extends ReactContextBaseJavaModule {

    /**
     * Log tag used by the listener callbacks in show and showDetail.
     */
    private static final String TAG = "TaoJinModule";

    private String appId = "";
    private String appKey = "";
    private String userId = "";
    /**
     * Cached result of a successful initialization; TJSDK.hasInit is also consulted, so an
     * initialization this flag does not record is still recognised.
     */
    private boolean initialized = false;

    TaoJinModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "TaoJinModule";
    }

    @ReactMethod
    public void init(ReadableMap options, Promise promise) {
        try {
            // Each value is read from exactly one key, with no aliases, and must be a string;
            // whitespace-only input trims to empty and fails the check below.
            appId = readString(options, "appId");
            appKey = readString(options, "appKey");
            userId = readString(options, "userId");

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)) {
                promise.reject("TAOJIN_INIT_INVALID", "appId/appKey/userId are required");
                return;
            }

            // init calls TJSDK.init on every successful call, even if the SDK was initialized
            // before, whereas setUserContext only switches users on an initialized SDK.
            TJSDK.init(appId, appKey, userId);
            initialized = true;
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("TAOJIN_INIT_FAILED", t);
        }
    }

    @ReactMethod
    public void setUserContext(String newUserId, Promise promise) {
        try {
            String normalizedUserId = newUserId == null ? "" : newUserId.trim();
            if (TextUtils.isEmpty(normalizedUserId)) {
                promise.reject("TAOJIN_USER_INVALID", "userId is required");
                return;
            }
            userId = normalizedUserId;
            // On an initialized SDK only the user changes; the flag is also set when hasInit alone
            // was true, so later checks short-circuit.
            if (initialized || TJSDK.hasInit()) {
                TJSDK.setUserId(normalizedUserId);
                initialized = true;
            } else {
                // Without stored credentials there is nothing to initialize with, so the caller is
                // told to run init first.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    promise.reject("TAOJIN_NOT_INITIALIZED", "call init(appId, appKey, userId) first");
                    return;
                }
                // First initialization uses the stored credentials together with the new id.
                TJSDK.init(appId, appKey, normalizedUserId);
                initialized = true;
            }
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("TAOJIN_SET_USER_FAILED", t);
        }
    }

    @ReactMethod
    public void show(String oaid, Promise promise) {
        // Runs on the UI thread because the SDK screen is opened from the current Activity.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                // A failure here throws IllegalStateException, which the catch below turns into
                // TAOJIN_SHOW_FAILED.
                ensureInitialized();

                // A null oaid is passed as an empty string, never as null.
                TJSDK.show(activity, normalizeOaid(oaid), new TJListener() {
                    @Override
                    public void onShow() {
                        Log.i(TAG, "show -> onShow");
                    }

                    @Override
                    public void onClose() {
                        Log.i(TAG, "show -> onClose");
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.w(TAG, "show -> onError code=" + code + ", msg=" + message);
                    }
                });
                // Resolves right after show returns, before onShow, onClose or onError fire; a
                // later onError does not reject this promise.
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("TAOJIN_SHOW_FAILED", t);
            }
        });
    }

    @ReactMethod
    public void showDetail(String idTask, String oaid, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                // Initialization is checked before the task id, so an uninitialized module reports
                // TAOJIN_SHOW_DETAIL_FAILED rather than TAOJIN_TASK_INVALID.
                ensureInitialized();

                // The task id goes to the SDK as trimmed text, with no numeric parsing.
                String normalizedIdTask = idTask == null ? "" : idTask.trim();
                if (TextUtils.isEmpty(normalizedIdTask)) {
                    promise.reject("TAOJIN_TASK_INVALID", "idTask is required");
                    return;
                }

                TJSDK.showDetail(activity, normalizedIdTask, normalizeOaid(oaid), new TJListener() {
                    @Override
                    public void onShow() {
                        Log.i(TAG, "showDetail -> onShow idTask=" + normalizedIdTask);
                    }

                    @Override
                    public void onClose() {
                        Log.i(TAG, "showDetail -> onClose idTask=" + normalizedIdTask);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.w(TAG, "showDetail -> onError code=" + code + ", msg=" + message + ", idTask=" + normalizedIdTask);
                    }
                });
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("TAOJIN_SHOW_DETAIL_FAILED", t);
            }
        });
    }

    private void ensureInitialized() {
        // Either the flag or hasInit suffices, and the flag is synced so later calls skip the SDK
        // query.
        if (initialized || TJSDK.hasInit()) {
            initialized = true;
            return;
        }
        // Covers credentials stored without a completed initialization, for example when
        // TJSDK.init threw inside init.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(userId)) {
            TJSDK.init(appId, appKey, userId);
            initialized = true;
            return;
        }
        throw new IllegalStateException("TaoJin SDK not initialized");
    }

    private String readString(ReadableMap options, String key) {
        // Null options and absent or null keys all read as empty, which init then rejects as
        // required.
        if (options == null || !options.hasKey(key) || options.isNull(key)) return "";
        try {
            String value = options.getString(key);
            return value == null ? "" : value.trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private String normalizeOaid(String oaid) {
        // Trims surrounding whitespace, so " abc " becomes "abc".
        return oaid == null ? "" : oaid.trim();
    }
}
