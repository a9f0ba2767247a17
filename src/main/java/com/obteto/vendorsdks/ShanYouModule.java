/*
 * Bridges React Native JavaScript calls to the XSWManager SDK, exposing an init step, a user
 * switch and five screen launchers that report failures by rejecting their promise instead of
 * throwing. init gathers a channel id, secret key and user id from an options map, trying several
 * alias keys for each, and hands the channel id and key to XSWManager as an XswConfig. The four
 * fields are shared state: each launcher runs on the UI thread, checks for a current Activity,
 * calls ensureReady, which applies the config lazily if needed, and then passes the stored userId
 * to the SDK. Each promise resolves as soon as the SDK call returns.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.flashgame.xswsdk.XSWManager;
import com.flashgame.xswsdk.XswConfig;

public class ShanYouModule extends ReactContextBaseJavaModule {

    /**
     * Credentials and user id are kept as empty strings rather than null, so every check here can
     * use TextUtils.isEmpty.
     */
    private String channelId = "";
    private String secretKey = "";
    private String userId = "";
    /**
     * True once an XswConfig built from the current credentials has been handed to XSWManager;
     * ensureConfigured skips reapplying while it is set.
     */
    private boolean configured = false;

    ShanYouModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ShanYouModule";
    }

    @ReactMethod
    public void init(ReadableMap options, Promise promise) {
        try {
            // Aliases are tried in order and the first usable one wins, so an options map holding
            // both channelId and appId uses channelId.
            channelId = readString(options, "channelId", "channel_id", "appId", "app_id");
            secretKey = readString(options, "secretKey", "secret_key", "appKey", "app_key", "appSecret", "app_secret");
            userId = readString(options, "userId", "user_id");

            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(userId)) {
                promise.reject("SHANYOU_INIT_INVALID", "channelId/secretKey/userId are required");
                return;
            }

            // Config is reapplied on every successful init, so calling init again with new
            // credentials replaces the SDK config even when configured is already true.
            applyConfig();
            // Set only after applyConfig returns; if it throws, the catch rejects and the flag
            // keeps its earlier value.
            configured = true;
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("SHANYOU_INIT_FAILED", t);
        }
    }

    @ReactMethod
    public void setUserContext(String newUserId, Promise promise) {
        try {
            // A null or whitespace-only id normalizes to empty and is rejected; padded input such
            // as " u1 " is stored as "u1".
            String normalizedUserId = newUserId == null ? "" : newUserId.trim();
            if (TextUtils.isEmpty(normalizedUserId)) {
                promise.reject("SHANYOU_USER_INVALID", "userId is required");
                return;
            }
            // The id is stored before ensureConfigured runs, so it is kept even if this call is
            // then rejected because no credentials are available yet.
            userId = normalizedUserId;
            ensureConfigured();
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("SHANYOU_SET_USER_FAILED", t);
        }
    }

    @ReactMethod
    public void open(Promise promise) {
        // Screen launches need an Activity and run on the UI thread; the promise is settled inside
        // the posted block, not when the screen closes.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                ensureReady();
                XSWManager.open(activity, userId);
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("SHANYOU_OPEN_FAILED", t);
            }
        });
    }

    @ReactMethod
    public void showTaskDetail(String taskId, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                // Readiness is checked before the task id, so an unconfigured module rejects with
                // SHANYOU_SHOW_DETAIL_FAILED even when the task id is also bad.
                ensureReady();

                String normalizedTaskId = taskId == null ? "" : taskId.trim();
                if (TextUtils.isEmpty(normalizedTaskId)) {
                    promise.reject("SHANYOU_TASK_INVALID", "taskId is required");
                    return;
                }

                long taskIdLong;
                try {
                    // Accepts an optional sign and decimal digits only: "42" gives 42, while
                    // "4.2", "abc" or a value beyond Long.MAX_VALUE throws and is reported as
                    // non-numeric.
                    taskIdLong = Long.parseLong(normalizedTaskId);
                } catch (Throwable e) {
                    promise.reject("SHANYOU_TASK_INVALID", "taskId must be numeric");
                    return;
                }

                XSWManager.showTaskDetail(activity, userId, taskIdLong);
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("SHANYOU_SHOW_DETAIL_FAILED", t);
            }
        });
    }

    @ReactMethod
    public void showMine(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                ensureReady();
                XSWManager.showMine(activity, userId);
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("SHANYOU_SHOW_MINE_FAILED", t);
            }
        });
    }

    @ReactMethod
    public void showFastArea(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                ensureReady();
                XSWManager.showFastArea(activity, userId);
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("SHANYOU_SHOW_FAST_AREA_FAILED", t);
            }
        });
    }

    @ReactMethod
    public void showRankingList(Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    promise.reject("NO_ACTIVITY", "Current activity is null");
                    return;
                }
                ensureReady();
                XSWManager.showRankingList(activity, userId);
                promise.resolve(null);
            } catch (Throwable t) {
                promise.reject("SHANYOU_SHOW_RANKING_FAILED", t);
            }
        });
    }

    /**
     * Throws IllegalStateException instead of rejecting, leaving each caller's catch to map the
     * failure onto its own error code.
     */
    private void ensureReady() {
        ensureConfigured();
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("ShanYou userId is empty");
        }
    }

    private void ensureConfigured() {
        // Once configured, credentials are not rechecked here; only a later successful init
        // reapplies config.
        if (configured) return;
        // Reached when no config has been applied yet; if credentials are stored, for example
        // after applyConfig threw during init, the config is applied now.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalStateException("ShanYou SDK not configured");
        }
        applyConfig();
        configured = true;
    }

    private void applyConfig() {
        // A fresh XswConfig is built from the current fields on each call.
        XswConfig config = new XswConfig(channelId, secretKey);
        XSWManager.setConfig(config);
    }

    // Returns the first non-empty value among the given keys; numbers are converted to their integer form.
    private String readString(ReadableMap options, String... keys) {
        // Null options or keys yield an empty string, which init then rejects as a missing value.
        if (options == null || keys == null) return "";
        for (String key : keys) {
            if (key == null) continue;
            // Absent and null entries fall through to the next alias.
            if (!options.hasKey(key) || options.isNull(key)) continue;
            try {
                ReadableType type = options.getType(key);
                if (type == ReadableType.String) {
                    String value = options.getString(key);
                    // A blank string does not stop the search; the next alias is tried.
                    if (value != null && !value.trim().isEmpty()) {
                        return value.trim();
                    }
                } else if (type == ReadableType.Number) {
                    // Numbers are truncated toward zero by the long cast: 10086.0 gives "10086"
                    // and 3.9 gives "3". Booleans, maps and arrays match neither branch and are
                    // skipped.
                    return String.valueOf((long) options.getDouble(key));
                }
            } catch (Throwable ignored) {
            }
        }
        // Empty when no alias holds a usable value.
        return "";
    }
}
