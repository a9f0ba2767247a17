/*
 * Bridges the XZBSdk singleton to React Native. init builds an XZBConfig from a JS options map,
 * hands it to the SDK and keeps the same config in a field. setUserContext updates the user fields
 * of that config, and falls back to the SDK's own config when this module holds none. openHomePage
 * and openDetailPage run on the UI thread, need a current Activity, and open the SDK screens only
 * when the SDK reports that its permission is granted.
 */
package com.obteto.vendorsdks;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.qlkj.xiaozhuanbang.XZBConfig;
import com.qlkj.xiaozhuanbang.XZBSdk;

public class XiaoZhuanBangModule extends ReactContextBaseJavaModule {
  /**
   * Null until init succeeds here; until then setUserContext reads sdk().getConfig() instead.
   */
  private XZBConfig config;

  XiaoZhuanBangModule(ReactApplicationContext context) {
    super(context);
  }

  @NonNull
  @Override
  public String getName() {
    return "XiaoZhuanBangModule";
  }

  /**
   * A missing or null key gives "". A present value of another type makes getString throw, which
   * is not caught here, so the calling method's promise rejects.
   */
  private static String safeString(ReadableMap options, String key) {
    if (options == null || !options.hasKey(key) || options.isNull(key)) {
      return "";
    }
    String value = options.getString(key);
    return value == null ? "" : value.trim();
  }

  /**
   * Unlike safeString, a value of the wrong type is caught and replaced by fallback; for example,
   * the string "true" yields false when fallback is false.
   */
  private static boolean safeBoolean(ReadableMap options, String key, boolean fallback) {
    if (options == null || !options.hasKey(key) || options.isNull(key)) {
      return fallback;
    }
    try {
      return options.getBoolean(key);
    } catch (Throwable ignored) {
      return fallback;
    }
  }

  /**
   * Looks up the singleton on each use instead of caching it in a field.
   */
  private XZBSdk sdk() {
    return XZBSdk.getInstance();
  }

  @ReactMethod
  public void init(ReadableMap options, Promise promise) {
    try {
      ReactApplicationContext context = getReactApplicationContext();
      String mediaId = safeString(options, "mediaId");
      String appKey = safeString(options, "appKey");
      String mediaUserId = safeString(options, "mediaUserId");
      String oaid = safeString(options, "oaid");
      String nickName = safeString(options, "nickName");
      String headImageUrl = safeString(options, "headImageUrl");
      String fontScale = safeString(options, "fontScale");
      boolean debug = safeBoolean(options, "debug", false);

      XZBConfig.Builder builder = new XZBConfig.Builder()
        .setMediaId(mediaId)
        .setAppKey(appKey)
        .setMediaUserId(mediaUserId)
        .setOaid(oaid)
        .setMediaUserNickName(nickName)
        .setMediaUserHeadImageUrl(headImageUrl)
        .setDebug(debug);

      // fontScale is passed only when given, so otherwise the builder keeps its own default; the
      // other fields are set even when empty.
      if (!fontScale.isEmpty()) {
        builder.setFontScale(fontScale);
      }

      XZBConfig newConfig = builder.build();
      sdk().init(context, newConfig);
      // Stored only after sdk().init returns, so an init that throws leaves the previous config in
      // place.
      this.config = newConfig;
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XIAOZHUANBANG_INIT_FAILED", t);
    }
  }

  @ReactMethod
  public void setUserContext(ReadableMap options, Promise promise) {
    try {
      XZBConfig current = this.config != null ? this.config : sdk().getConfig();
      if (current == null) {
        promise.reject("XIAOZHUANBANG_NOT_READY", "XiaoZhuanBang config not initialized");
        return;
      }

      String mediaUserId = safeString(options, "mediaUserId");
      String oaid = safeString(options, "oaid");
      String nickName = safeString(options, "nickName");
      String headImageUrl = safeString(options, "headImageUrl");

      // Only non-empty fields are refreshed, so omitting a key or passing "" keeps the existing
      // value.
      if (!mediaUserId.isEmpty()) {
        current.refreshMediaUserId(mediaUserId);
      }
      if (!oaid.isEmpty()) {
        current.refreshOAID(oaid);
      }
      if (!nickName.isEmpty()) {
        current.refreshMediaUserNickName(nickName);
      }
      if (!headImageUrl.isEmpty()) {
        current.refreshMediaUserHeadImageUrl(headImageUrl);
      }

      // Caching current means later calls reuse a config taken from the SDK, even when init never
      // ran in this module.
      this.config = current;
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XIAOZHUANBANG_SET_USER_CONTEXT_FAILED", t);
    }
  }

  @ReactMethod
  public void openHomePage(Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }

        // Without permission, the SDK is asked to request it and the promise rejects at once; the
        // caller has to call again after the user grants it.
        if (sdk().checkPermission()) {
          sdk().openHomePage(activity);
          promise.resolve(null);
        } else {
          sdk().requestPermission(activity);
          promise.reject("XIAOZHUANBANG_PERMISSION_REQUIRED", "permission required");
        }
      } catch (Throwable t) {
        promise.reject("XIAOZHUANBANG_OPEN_HOME_FAILED", t);
      }
    });
  }

  @ReactMethod
  public void openDetailPage(int mediaTaskId, Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }

        // Follows the same permission flow as openHomePage, with the bridge-supplied int task ID
        // passed through unchanged.
        if (sdk().checkPermission()) {
          sdk().openDetailPage(activity, mediaTaskId);
          promise.resolve(null);
        } else {
          sdk().requestPermission(activity);
          promise.reject("XIAOZHUANBANG_PERMISSION_REQUIRED", "permission required");
        }
      } catch (Throwable t) {
        promise.reject("XIAOZHUANBANG_OPEN_DETAIL_FAILED", t);
      }
    });
  }
}
