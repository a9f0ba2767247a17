/*
 * Bridges the XSSDK task SDK to React Native and stores mtId, mtKey, userId and shareLevel from
 * init so that later calls can reuse them. init validates the three credentials and initializes
 * the SDK. setUserContext either initializes with the stored credentials or only updates the SDK's
 * user ID. show and showDetail run on the UI thread, need a current Activity and call
 * ensureInitialized first, which also treats the SDK as ready when XSSDK.hasInit() reports true.
 * showDetail turns a task ID into a detail-page route before opening it.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.callator.xuanshang.XSSDK;

public class XuanShangWaModule extends ReactContextBaseJavaModule {
  private String mtId = "";
  private String mtKey = "";
  private String userId = "";
  private int shareLevel = 1;
  /**
   * Also set to true whenever XSSDK.hasInit() reports the SDK ready, so a setup done outside this
   * module counts.
   */
  private boolean initialized = false;

  XuanShangWaModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "XuanShangWaModule";
  }

  @ReactMethod
  public void init(@Nullable ReadableMap options, Promise promise) {
    try {
      // Several key aliases are tried in order, so mtId falls back to appId; for mtKey, app_secret
      // is the last choice.
      this.mtId = readString(options, "mtId", "mt_id", "appId", "app_id");
      this.mtKey = readString(options, "mtKey", "mt_key", "appKey", "app_key", "appSecret", "app_secret");
      this.userId = readString(options, "userId", "user_id");
      // readInt can return zero or a negative value here, which is why it is clamped to 1 below.
      this.shareLevel = readInt(options, 1, "shareLevel", "share_level");
      if (this.shareLevel <= 0) {
        this.shareLevel = 1;
      }

      // The fields are already overwritten when this rejects.
      if (TextUtils.isEmpty(mtId) || TextUtils.isEmpty(mtKey) || TextUtils.isEmpty(userId)) {
        promise.reject("XSW_INIT_INVALID", "mtId/mtKey/userId are required");
        return;
      }

      XSSDK.init(mtId, mtKey, userId, shareLevel);
      this.initialized = true;
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XSW_INIT_FAILED", t);
    }
  }

  @ReactMethod
  public void setUserContext(@Nullable String newUserId, Promise promise) {
    try {
      final String normalizedUserId = newUserId == null ? "" : newUserId.trim();
      if (TextUtils.isEmpty(normalizedUserId)) {
        promise.reject("XSW_USER_INVALID", "userId is required");
        return;
      }

      this.userId = normalizedUserId;
      // With no prior setup, the SDK is initialized with the stored mtId and mtKey and the new
      // user; otherwise only setUserId is called, which handles switching users after setup.
      if (!this.initialized && !XSSDK.hasInit()) {
        if (TextUtils.isEmpty(this.mtId) || TextUtils.isEmpty(this.mtKey)) {
          promise.reject("XSW_NOT_INITIALIZED", "call init(mtId, mtKey, userId) first");
          return;
        }
        XSSDK.init(this.mtId, this.mtKey, normalizedUserId, this.shareLevel > 0 ? this.shareLevel : 1);
        this.initialized = true;
      } else {
        XSSDK.setUserId(normalizedUserId);
        this.initialized = true;
      }
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XSW_SET_USER_FAILED", t);
    }
  }

  @ReactMethod
  public void show(@Nullable String taskPageSDKType, Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        ensureInitialized();
        // taskPageSDKType is trimmed, with null becoming "", and passed to the SDK as it is.
        XSSDK.show(activity, normalize(taskPageSDKType));
        promise.resolve(null);
      } catch (Throwable t) {
        promise.reject("XSW_SHOW_FAILED", t);
      }
    });
  }

  @ReactMethod
  public void showDetail(@Nullable String offerId, @Nullable String taskPageSDKType, Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        Activity activity = getCurrentActivity();
        if (activity == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        ensureInitialized();

        // offerId is checked after ensureInitialized, so an uninitialized SDK rejects with
        // XSW_SHOW_DETAIL_FAILED before any task check.
        String normalizedTaskId = normalize(offerId);
        if (TextUtils.isEmpty(normalizedTaskId)) {
          promise.reject("XSW_TASK_INVALID", "taskId is required");
          return;
        }

        String detailPageRouter = toDetailPageRouter(normalizedTaskId);
        XSSDK.show(activity, normalize(taskPageSDKType), detailPageRouter);
        promise.resolve(null);
      } catch (Throwable t) {
        promise.reject("XSW_SHOW_DETAIL_FAILED", t);
      }
    });
  }

  // Values already starting with "task_union_" are used as routes as they are.
  private String toDetailPageRouter(String taskId) {
    // Trims again so that raw input can be passed; for example, "123" becomes
    // task_union_detail?task_id=123, and "a b" is encoded as task_id=a%20b.
    String normalizedTaskId = normalize(taskId);
    if (TextUtils.isEmpty(normalizedTaskId)) {
      return "";
    }
    if (normalizedTaskId.startsWith("task_union_")) {
      return normalizedTaskId;
    }
    return "task_union_detail?task_id=" + Uri.encode(normalizedTaskId);
  }

  /**
   * Does not settle a promise itself: a missing credential throws IllegalStateException, which the
   * UI-thread callers turn into their own rejection codes.
   */
  private void ensureInitialized() {
    if (this.initialized || XSSDK.hasInit()) {
      this.initialized = true;
      return;
    }
    if (TextUtils.isEmpty(this.mtId) || TextUtils.isEmpty(this.mtKey) || TextUtils.isEmpty(this.userId)) {
      throw new IllegalStateException("XuanShangWa SDK not initialized");
    }
    XSSDK.init(this.mtId, this.mtKey, this.userId, this.shareLevel > 0 ? this.shareLevel : 1);
    this.initialized = true;
  }

  /**
   * Keys are tried in order; absent, null, blank-string or failing entries move on to the next
   * key, and "" is returned when none match.
   */
  private String readString(@Nullable ReadableMap options, String... keys) {
    if (options == null || keys == null) return "";
    for (String k : keys) {
      if (k == null) continue;
      if (!options.hasKey(k) || options.isNull(k)) continue;
      try {
        ReadableType type = options.getType(k);
        if (type == ReadableType.String) {
          String v = options.getString(k);
          if (v != null && !v.trim().isEmpty()) return v.trim();
        } else if (type == ReadableType.Number) {
          // JS numbers arrive as doubles: a whole number is written without ".0".
          double v = options.getDouble(k);
          // For example, 4.5 stays "4.5", while XianWanModule's readString would truncate it to
          // "4".
          return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
        }
      } catch (Throwable ignored) {
      }
    }
    return "";
  }

  /**
   * Numbers are rounded, so 2.5 gives 3 and 0.4 gives 0, and any value, including zero or a
   * negative, is returned as it is. A non-numeric string such as "two" makes parseInt throw, which
   * is caught, and the next key is tried.
   */
  private int readInt(@Nullable ReadableMap options, int fallback, String... keys) {
    if (options == null || keys == null) return fallback;
    for (String k : keys) {
      if (k == null) continue;
      if (!options.hasKey(k) || options.isNull(k)) continue;
      try {
        ReadableType type = options.getType(k);
        if (type == ReadableType.Number) {
          return (int) Math.round(options.getDouble(k));
        }
        if (type == ReadableType.String) {
          String v = options.getString(k);
          if (v == null || v.trim().isEmpty()) continue;
          return Integer.parseInt(v.trim());
        }
      } catch (Throwable ignored) {
      }
    }
    return fallback;
  }

  private String normalize(@Nullable String value) {
    return value == null ? "" : value.trim();
  }
}
