/*
 * Exposes a voice-ad SDK to React Native JavaScript under the name "YuyinHongBaoModule". init
 * reads the app credentials and resourceId from a config map, checks them and initializes the SDK.
 * setUserContext stores the user fields that show later puts on the ad slot. isReady and show both
 * call ensureInitialized first. That method runs the SDK init from the stored config if no init
 * has yet succeeded. show runs on the UI thread and shows a ready ad at once, or loads one and
 * then shows it. SDK callbacks become device events prefixed "YuyinHongBao", while each promise
 * settles once, when the show is handed off or when it fails.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.bean.VoiceConfig;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdListener;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

public class YuyinHongBaoModule extends ReactContextBaseJavaModule {

  /**
   * readString returns "" for missing values, so these strings are never null.
   */
  private String appId = "";
  private String appSecret = "";
  private String resourceId = "";
  private String userId = "";
  private String nickName = "";
  private String mediaExtra = "";
  private boolean debug = false;
  /**
   * Null leaves the SDK's own reward scale in place.
   */
  private Integer rewardDecimalScale = null;
  /**
   * Becomes true only after SpeechVoiceSdk.init returns without throwing.
   */
  private boolean initialized = false;

  YuyinHongBaoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "YuyinHongBaoModule";
  }

  @ReactMethod
  public void init(ReadableMap config, Promise promise) {
    // Fields are stored before validation, so a rejected call still overwrites earlier values; for
    // example, a call missing appSecret still replaces appId.
    try {
      appId = readString(config, "appId");
      appSecret = readString(config, "appSecret");
      resourceId = readString(config, "resourceId");
      debug = readBoolean(config, "debug", false);
      rewardDecimalScale = readInt(config, "rewardDecimalScale");

      // Values are trimmed, so a key holding only spaces counts as missing.
      if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(resourceId)) {
        promise.reject("YUYIN_INIT_INVALID", "appId/appSecret/resourceId are required");
        return;
      }

      Context context = resolveContext();
      VoiceConfig.Builder builder = new VoiceConfig.Builder()
          .appId(appId)
          .appSecret(appSecret)
          .debug(debug);
      if (rewardDecimalScale != null) {
        builder.rewardDecimalScale(rewardDecimalScale);
      }
      SpeechVoiceSdk.init(context, builder.build());
      // If init throws, the catch rejects the promise and the flag stays false, so
      // ensureInitialized retries later with the stored fields.
      initialized = true;
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("YUYIN_INIT_FAILED", t);
    }
  }

  @ReactMethod
  public void setUserContext(ReadableMap userContext, Promise promise) {
    try {
      // Missing keys reset these fields to ""; resourceId is replaced only when a non-empty
      // override is given.
      userId = readString(userContext, "userId");
      nickName = readString(userContext, "nickName");
      mediaExtra = readString(userContext, "mediaExtra");
      String overrideResourceId = readString(userContext, "resourceId");
      if (!TextUtils.isEmpty(overrideResourceId)) {
        resourceId = overrideResourceId;
      }
      promise.resolve(null);
    } catch (Throwable t) {
      promise.reject("YUYIN_SET_USERCTX_FAILED", t);
    }
  }

  @ReactMethod
  public void isReady(Promise promise) {
    try {
      ensureInitialized();
      // A missing manager resolves false rather than rejecting.
      boolean ready = SpeechVoiceSdk.getAdManger() != null && SpeechVoiceSdk.getAdManger().isReady();
      promise.resolve(ready);
    } catch (Throwable t) {
      promise.reject("YUYIN_READY_CHECK_FAILED", t);
    }
  }

  @ReactMethod
  public void show(final Promise promise) {
    // Everything, including a lazy SDK init, runs on the UI thread; exceptions there are caught by
    // this Runnable and reject the promise with YUYIN_SHOW_FAILED.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ensureInitialized();
          // resourceId can be empty here: a later init call that fails validation clears it while
          // initialized stays true from an earlier success.
          if (TextUtils.isEmpty(resourceId)) {
            promise.reject("YUYIN_RESOURCE_MISSING", "resourceId is required");
            return;
          }

          if (SpeechVoiceSdk.getAdManger() == null) {
            promise.reject("YUYIN_MANAGER_NULL", "SpeechVoiceSdk manager not available");
            return;
          }

          Activity activity = getCurrentActivity();
          // The application context is used only for loading; showing needs an activity.
          ContextWrapper context = activity != null ? activity : getReactApplicationContext();

          // A ready ad is shown directly only when an activity exists; otherwise a new ad is
          // loaded even if one is ready.
          if (SpeechVoiceSdk.getAdManger().isReady() && activity != null) {
            showVoiceAd(activity, promise);
            return;
          }

          AdSlot.Builder slotBuilder = new AdSlot.Builder().setResourceId(resourceId);
          // Optional slot fields are set only when non-empty.
          if (!TextUtils.isEmpty(userId)) {
            slotBuilder.setUserId(userId);
          }
          if (!TextUtils.isEmpty(nickName)) {
            slotBuilder.setNickname(nickName);
          }
          if (!TextUtils.isEmpty(mediaExtra)) {
            slotBuilder.setMediaExtra(mediaExtra);
          }

          SpeechVoiceSdk.getAdManger().loadVoiceAd(context, slotBuilder.build(), new VoiceAdLoadListener() {
            @Override
            public void onAdLoadSuccess(String preEcpm) {
              WritableMap payload = Arguments.createMap();
              payload.putString("preEcpm", preEcpm == null ? "" : preEcpm);
              emitEvent("YuyinHongBaoLoadSuccess", payload);

              // The activity is fetched again because it may have changed or gone away while the
              // ad loaded.
              Activity current = getCurrentActivity();
              if (current == null) {
                // The load-success event has already been sent even though the promise is
                // rejected.
                promise.reject("NO_ACTIVITY", "Current activity is null");
                return;
              }
              showVoiceAd(current, promise);
            }

            @Override
            public void onAdLoadError(int code, String message) {
              WritableMap payload = Arguments.createMap();
              payload.putInt("code", code);
              payload.putString("message", message == null ? "" : message);
              emitEvent("YuyinHongBaoLoadError", payload);
              // For message "timeout" and code 3 the rejection text is "timeout(3)"; a null
              // message gives "null(3)" here, while the event carries "".
              promise.reject("YUYIN_LOAD_FAILED", String.format("%s(%d)", message, code));
            }
          });
        } catch (Throwable t) {
          promise.reject("YUYIN_SHOW_FAILED", t);
        }
      }
    });
  }

  /**
   * The promise resolves right after the ad is handed to the SDK; close, reward and display errors
   * reach JavaScript only as events.
   */
  private void showVoiceAd(Activity activity, final Promise promise) {
    if (SpeechVoiceSdk.getAdManger() == null) {
      promise.reject("YUYIN_MANAGER_NULL", "SpeechVoiceSdk manager not available");
      return;
    }

    SpeechVoiceSdk.getAdManger().showVoiceAd(activity, new VoiceAdListener() {
      @Override
      public void onAdShow() {
        emitEvent("YuyinHongBaoAdShow", null);
      }

      @Override
      public void onAdError(int code) {
        WritableMap payload = Arguments.createMap();
        payload.putInt("code", code);
        emitEvent("YuyinHongBaoAdError", payload);
      }

      @Override
      public void onAdClose() {
        emitEvent("YuyinHongBaoAdClose", null);
      }

      @Override
      public void onRewardVerify(String requestId, String tagId, String rewardAmount) {
        WritableMap payload = Arguments.createMap();
        payload.putString("requestId", requestId == null ? "" : requestId);
        payload.putString("tagId", tagId == null ? "" : tagId);
        payload.putString("rewardAmount", rewardAmount == null ? "" : rewardAmount);
        emitEvent("YuyinHongBaoRewardVerify", payload);
      }
    });

    promise.resolve(null);
  }

  /**
   * Repeats init's SDK setup from stored fields. It throws IllegalStateException when credentials
   * were never stored, and callers turn that into their own rejection codes.
   */
  private void ensureInitialized() {
    if (initialized) {
      return;
    }
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(resourceId)) {
      throw new IllegalStateException("YuyinHongBao SDK not initialized");
    }
    Context context = resolveContext();
    VoiceConfig.Builder builder = new VoiceConfig.Builder()
        .appId(appId)
        .appSecret(appSecret)
        .debug(debug);
    if (rewardDecimalScale != null) {
      builder.rewardDecimalScale(rewardDecimalScale);
    }
    SpeechVoiceSdk.init(context, builder.build());
    initialized = true;
  }

  /**
   * No activity is current when the module is not attached to one, so the application context is
   * the fallback.
   */
  private Context resolveContext() {
    Activity activity = getCurrentActivity();
    if (activity != null) {
      return activity;
    }
    return getReactApplicationContext();
  }

  /**
   * payload is null for events that carry no data.
   */
  private void emitEvent(String eventName, WritableMap payload) {
    try {
      getReactApplicationContext()
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, payload);
    } catch (Throwable ignore) {
      // ignore emit failures to avoid crashing caller
    }
  }

  /**
   * Missing, null or non-string values, where getString throws, all give ""; other values are
   * trimmed.
   */
  private String readString(ReadableMap map, String key) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return "";
    }
    try {
      String value = map.getString(key);
      return value == null ? "" : value.trim();
    } catch (Throwable ignore) {
      return "";
    }
  }

  /**
   * A real boolean is used directly; otherwise a string is matched after trimming and lowercasing.
   * For example, " Yes " becomes true and "2" falls back to defaultValue.
   */
  private boolean readBoolean(ReadableMap map, String key, boolean defaultValue) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return defaultValue;
    }
    try {
      return map.getBoolean(key);
    } catch (Throwable ignore) {
      try {
        String value = map.getString(key);
        if (value == null) {
          return defaultValue;
        }
        String normalized = value.trim().toLowerCase();
        if ("true".equals(normalized) || "1".equals(normalized) || "yes".equals(normalized)) {
          return true;
        }
        if ("false".equals(normalized) || "0".equals(normalized) || "no".equals(normalized)) {
          return false;
        }
        return defaultValue;
      } catch (Throwable ignoreAgain) {
        return defaultValue;
      }
    }
  }

  /**
   * Numbers are rounded, so 2.6 gives 3. When getDouble throws, as for a string, the string is
   * parsed: "4" gives 4, and "4.5" fails parseInt and gives null.
   */
  private Integer readInt(ReadableMap map, String key) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return null;
    }
    try {
      return (int) Math.round(map.getDouble(key));
    } catch (Throwable ignore) {
      try {
        String value = map.getString(key);
        if (TextUtils.isEmpty(value)) {
          return null;
        }
        return Integer.parseInt(value.trim());
      } catch (Throwable ignoreAgain) {
        return null;
      }
    }
  }
}
