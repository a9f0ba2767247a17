/*
 * Bridges the XWAdSdk ad-page SDK to React Native. init reads credentials and options from a JS
 * map into fields and sets up the SDK, and openList and openDetail then build an XWADPageConfig
 * from the stored userId and open the page on the UI thread. The fields are shared state across
 * calls, and setUserContext replaces userId so that later pages use it. ensureInitialized lets
 * setUserContext and the open methods run the SDK setup on demand when credentials are stored but
 * setup has not yet succeeded. Each method settles its Promise, and any thrown error becomes a
 * rejection with a method-specific code.
 */
package com.obteto.vendorsdks;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xianwan.sdklibrary.helper.XWAdSdk;

public class XianWanModule extends ReactContextBaseJavaModule {
  private String appId = "";
  private String appSecret = "";
  private String userId = "";
  private int xwVersion = 2;
  private boolean debug = false;
  /**
   * Set only after applyInit returns without throwing, so a failed setup is retried by
   * ensureInitialized on the next call.
   */
  private boolean initialized = false;

  XianWanModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "XianWanModule";
  }

  @ReactMethod
  public void init(@Nullable ReadableMap options, Promise promise) {
    try {
      // Each reader tries the camelCase key first, then the snake_case one, and takes the first
      // usable value; missing options give empty strings, which the check below rejects.
      appId = readString(options, "appId", "app_id");
      appSecret = readString(options, "appSecret", "app_secret");
      userId = readString(options, "userId", "user_id");
      xwVersion = readInt(options, 2, "xwVersion", "xw_version");
      debug = readBoolean(options, false, "debug");

      // The fields are assigned before this check, so a rejected init still overwrites previously
      // stored credentials with the new, possibly empty, values.
      if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(userId)) {
        promise.reject("XIANWAN_INIT_INVALID", "appId/appSecret/userId are required");
        return;
      }

      // applyInit runs again on every successful init, even when the module is already
      // initialized.
      applyInit();
      initialized = true;
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XIANWAN_INIT_FAILED", t);
    }
  }

  @ReactMethod
  public void setUserContext(@Nullable String newUserId, Promise promise) {
    try {
      final String normalizedUserId = newUserId == null ? "" : newUserId.trim();
      if (TextUtils.isEmpty(normalizedUserId)) {
        promise.reject("XIANWAN_USER_INVALID", "userId is required");
        return;
      }

      // userId is stored before ensureInitialized, so it stays updated even if the setup then
      // throws and the promise rejects; the next openList or openDetail builds its config with it.
      userId = normalizedUserId;
      ensureInitialized();
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("XIANWAN_SET_USER_FAILED", t);
    }
  }

  @ReactMethod
  public void openList(@Nullable String msaOid, @Nullable String cnOaid, Promise promise) {
    // The activity check and page launch run on the UI thread, and the promise settles inside the
    // runnable after the bridge call has already returned.
    UiThreadUtil.runOnUiThread(() -> {
      try {
        if (getCurrentActivity() == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        ensureInitialized();
        // openList passes pageType 0, while openDetail passes 1 together with an advertID.
        XWADPage.jumpToAD(new XWADPageConfig.Builder(userId)
          .pageType(0)
          .msaOAID(safeString(msaOid))
          .cnOAID(resolveCnOaid(msaOid, cnOaid))
          .build());
        promise.resolve(null);
      } catch (Throwable t) {
        promise.reject("XIANWAN_OPEN_LIST_FAILED", t);
      }
    });
  }

  @ReactMethod
  public void openDetail(@Nullable String advertId, @Nullable String msaOid, @Nullable String cnOaid, Promise promise) {
    UiThreadUtil.runOnUiThread(() -> {
      try {
        if (getCurrentActivity() == null) {
          promise.reject("NO_ACTIVITY", "Current activity is null");
          return;
        }
        // Initialization is checked before advertId, so missing setup rejects with
        // XIANWAN_OPEN_DETAIL_FAILED even when advertId is also empty.
        ensureInitialized();
        final String normalizedAdvertId = safeString(advertId);
        if (TextUtils.isEmpty(normalizedAdvertId)) {
          promise.reject("XIANWAN_DETAIL_INVALID", "advertId is required");
          return;
        }
        XWADPage.jumpToAD(new XWADPageConfig.Builder(userId)
          .pageType(1)
          .advertID(normalizedAdvertId)
          .msaOAID(safeString(msaOid))
          .cnOAID(resolveCnOaid(msaOid, cnOaid))
          .build());
        promise.resolve(null);
      } catch (Throwable t) {
        promise.reject("XIANWAN_OPEN_DETAIL_FAILED", t);
      }
    });
  }

  /**
   * Returns at once when already initialized. Otherwise it runs applyInit if all three stored
   * credentials are present, or throws so that the caller's catch rejects the promise.
   */
  private void ensureInitialized() {
    if (initialized) {
      return;
    }
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(userId)) {
      throw new IllegalStateException("XianWan SDK not initialized");
    }
    applyInit();
    initialized = true;
  }

  /**
   * Runs credentials first, then the log flag, then the downloader with the application context;
   * an exception from any step propagates before initialized is set.
   */
  private void applyInit() {
    XWAdSdk.init(appId, appSecret);
    XWAdSdk.showLOG(debug);
    XWAdSdk.initDownloader(getReactApplicationContext());
  }

  private static String safeString(@Nullable String value) {
    return value == null ? "" : value.trim();
  }

  // Falls back to the MSA OAID when no CN OAID is given.
  private static String resolveCnOaid(@Nullable String msaOid, @Nullable String cnOaid) {
    // For example, cnOaid "  " trims to "", so the trimmed msaOid is returned; when both are null
    // the result is "".
    final String normalizedCnOaid = safeString(cnOaid);
    return TextUtils.isEmpty(normalizedCnOaid) ? safeString(msaOid) : normalizedCnOaid;
  }

  /**
   * Walks the keys in order and skips entries that are absent, null or blank strings. A numeric
   * value is cast to long, so 12.7 becomes "12". Errors from a getter are swallowed and the next
   * key is tried; with no match the result is "".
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
          return String.valueOf((long) options.getDouble(k));
        }
      } catch (Throwable ignored) {
      }
    }
    return "";
  }

  /**
   * Number values are floored, so 2.9 gives 2. Zero or negative results, and strings that
   * Integer.parseInt rejects such as "v2", are skipped in favour of the next key, ending at
   * fallback.
   */
  private int readInt(@Nullable ReadableMap options, int fallback, String... keys) {
    if (options == null || keys == null) return fallback;
    for (String k : keys) {
      if (k == null) continue;
      if (!options.hasKey(k) || options.isNull(k)) continue;
      try {
        ReadableType type = options.getType(k);
        if (type == ReadableType.Number) {
          int v = (int) Math.floor(options.getDouble(k));
          if (v > 0) return v;
        } else if (type == ReadableType.String) {
          String v = options.getString(k);
          if (v == null) continue;
          int iv = Integer.parseInt(v.trim());
          if (iv > 0) return iv;
        }
      } catch (Throwable ignored) {
      }
    }
    return fallback;
  }

  /**
   * Any nonzero number is true. Strings are trimmed, lowercased and matched against fixed yes and
   * no words, so " Yes " is true, while "maybe" falls through to the next key and then to
   * fallback.
   */
  private boolean readBoolean(@Nullable ReadableMap options, boolean fallback, String... keys) {
    if (options == null || keys == null) return fallback;
    for (String k : keys) {
      if (k == null) continue;
      if (!options.hasKey(k) || options.isNull(k)) continue;
      try {
        ReadableType type = options.getType(k);
        if (type == ReadableType.Boolean) return options.getBoolean(k);
        if (type == ReadableType.Number) return options.getDouble(k) != 0;
        if (type == ReadableType.String) {
          String v = options.getString(k);
          if (v == null) continue;
          String vv = v.trim().toLowerCase();
          if ("1".equals(vv) || "true".equals(vv) || "yes".equals(vv) || "y".equals(vv) || "on".equals(vv)) return true;
          if ("0".equals(vv) || "false".equals(vv) || "no".equals(vv) || "off".equals(vv)) return false;
        }
      } catch (Throwable ignored) {
      }
    }
    return fallback;
  }
}
