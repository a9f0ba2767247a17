/*
 * Bridges the DyAdApi task SDK to React Native JavaScript as promise-returning methods. init hands
 * three string options to the SDK singleton and then sets a flag. getTaskList refuses to run until
 * that flag is set, fetches tasks asynchronously, and turns each JSON object into a bridge map
 * through jsonToMap before resolving. The two jump methods skip the flag check; they run on the UI
 * thread and open SDK screens from the current Activity, rejecting when none is attached.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.content.Context;

import com.duoyou.task.openapi.DyAdApi;
import com.duoyou.task.openapi.OnHttpCallback;
import com.duoyou.task.openapi.TaskListParams;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class DuoYouModule extends ReactContextBaseJavaModule {
    /**
     * Set only after the SDK init call returns without throwing and never cleared, so a later
     * failed init leaves an earlier success in place.
     */
    private boolean initialized = false;

    DuoYouModule(ReactApplicationContext context) { super(context); }

    /**
     * JavaScript looks the module up under this exact name through NativeModules, so renaming it
     * breaks every caller.
     */
    @Override public String getName() { return "DuoYouModule"; }

    @ReactMethod
    public void init(ReadableMap options, Promise promise) {
        try {
            // A missing key falls back to an empty string.
            String mediaId = options.hasKey("mediaId") ? options.getString("mediaId") : "";
            String appSecret = options.hasKey("appSecret") ? options.getString("appSecret") : "";
            String channel = options.hasKey("channel") ? options.getString("channel") : "";
            Context ctx = getReactApplicationContext();
            // Uses the application context rather than an Activity, so init does not depend on a
            // screen being shown.
            DyAdApi.getDyAdApi().init(ctx, mediaId, appSecret, channel);
            initialized = true;
            promise.resolve(null);
        } catch (Throwable t) {
            // Any Throwable, Errors included, becomes a rejection with this code instead of
            // propagating out of the bridge call.
            promise.reject("DUOYOU_INIT_FAILED", t);
        }
    }

    @ReactMethod
    public void getTaskList(String adPageName, ReadableMap options, Promise promise) {
        try {
            // The guard checks this module's own flag, not any state inside the SDK, and rejects
            // before the SDK is queried.
            if (!initialized) { promise.reject("NOT_INITIALIZED", "Call init() first"); return; }
            // Only keys present in options overwrite fields, so absent ones keep TaskListParams'
            // own defaults; a null options map throws here and is rejected by the catch below.
            TaskListParams params = new TaskListParams();
            if (options.hasKey("type")) params.type = options.getString("type");
            if (options.hasKey("page")) params.page = options.getInt("page");
            if (options.hasKey("size")) params.size = options.getInt("size");
            if (options.hasKey("extra")) params.extra = options.getString("extra");
            // The promise is settled later from this callback, not when the method returns; the
            // outer catch covers only exceptions raised while the request is being set up.
            DyAdApi.getDyAdApi().getTaskList(adPageName, params, new OnHttpCallback() {
                @Override public void onSuccess(org.json.JSONArray result) {
                    WritableArray arr = Arguments.createArray();
                    // A null result resolves an empty array, and entries that are not objects are
                    // skipped, so [{...}, 5, {...}] resolves to two maps.
                    if (result != null) {
                        for (int i = 0; i < result.length(); i++) {
                            org.json.JSONObject obj = result.optJSONObject(i);
                            if (obj != null) arr.pushMap(jsonToMap(obj));
                        }
                    }
                    promise.resolve(arr);
                }
                // The SDK's error code and message become the rejection code and message
                // unchanged.
                @Override public void onFailure(String code, String info) { promise.reject(code, info); }
            });
        } catch (Throwable t) { promise.reject("DUOYOU_GET_TASK_LIST_FAILED", t); }
    }

    @ReactMethod
    public void jumpAdDetail(String jsonStr, String adPageName, Promise promise) {
        // Activity launches must run on the main thread; the promise is settled inside the posted
        // lambda, after this method has already returned.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity act = getCurrentActivity();
                // getCurrentActivity is null when no Activity is attached to the React context,
                // for example while the app is in the background.
                if (act == null) { promise.reject("NO_ACTIVITY", "Current activity is null"); return; }
                // jsonStr and adPageName go to the SDK as given; nothing here checks that jsonStr
                // is valid JSON.
                DyAdApi.getDyAdApi().jumpAdDetail(act, jsonStr, adPageName);
                promise.resolve(null);
            } catch (Throwable t) { promise.reject("DUOYOU_JUMP_DETAIL_FAILED", t); }
        });
    }

    @ReactMethod
    public void jumpAdList(String taskType, int page, Promise promise) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                Activity act = getCurrentActivity();
                if (act == null) { promise.reject("NO_ACTIVITY", "Current activity is null"); return; }
                // taskType and page are forwarded unchanged, with no range check on page.
                DyAdApi.getDyAdApi().jumpAdList(act, taskType, page);
                promise.resolve(null);
            } catch (Throwable t) { promise.reject("DUOYOU_JUMP_LIST_FAILED", t); }
        });
    }

    /**
     * Recursively copies one JSONObject into a bridge map, choosing the put method from each
     * value's runtime type; nested objects recurse, but arrays are sent as their JSON text, so JS
     * receives a string such as "[1,2]" that it must parse itself.
     */
    private static WritableMap jsonToMap(org.json.JSONObject obj) {
        WritableMap map = Arguments.createMap();
        java.util.Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            // JSONObject.NULL is the sentinel for an explicit JSON null; it and a plain null both
            // become a JS null.
            if (value == null || value == org.json.JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                // The bridge map has no long type, so longs travel as doubles and lose precision
                // above 2^53, e.g. 9007199254740993 arrives as 9007199254740992.
                map.putDouble(key, ((Long) value).doubleValue());
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof org.json.JSONArray) {
                map.putString(key, value.toString());
            } else if (value instanceof org.json.JSONObject) {
                map.putMap(key, jsonToMap((org.json.JSONObject) value));
            } else {
                // Any other value type is sent as its String.valueOf text.
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }
}
