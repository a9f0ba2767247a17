/*
 * Bridges JavaScript to an ad SDK that the code reaches only through reflection, so it needs no
 * compile-time dependency on that SDK. JavaScript can initialise the SDK, load and show a rewarded
 * ad, and load and show a splash ad. SDK listener interfaces are implemented as dynamic proxies
 * that turn callbacks into promise results and into device events under two event names. Shared
 * state ties the calls together: `init` must succeed before either load. `showRewardAd` plays
 * whatever the last successful reward load stored. A splash run owns a single overlay view plus an
 * `AtomicBoolean`, and the first outcome to claim that flag is the one that settles the promise.
 */
package com.obteto.vendorsdks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UmengAdModule extends ReactContextBaseJavaModule {
  /**
   * JavaScript subscribes to this name for every reward lifecycle event, whichever load or show
   * caused it.
   */
  private static final String REWARD_EVENT_NAME = "UmengRewardAdEvent";
  private static final String SPLASH_EVENT_NAME = "UmengSplashAdEvent";

  /**
   * Becomes true only when `init` runs to the end without throwing, and a later failing `init`
   * turns it back to false. It gates `loadRewardAd` and `showSplashAd`, while `showRewardAd`
   * checks `rewardAd` instead.
   */
  private boolean initialized = false;
  /**
   * Holds the ad handed over by the latest successful reward load. `onDismissed` clears it, and a
   * failed load leaves the previous value in place.
   */
  private Object rewardAd = null;
  /**
   * This field and the two below are copied from the load that produced `rewardAd`, so the "shown"
   * event from `showRewardAd` carries that load's identity.
   */
  private String currentSessionId = "";
  private String currentProvider = "umeng_ads";
  private String currentPlacementKey = "reward_video";
  /**
   * The full-screen overlay that hosts the current splash ad. At most one exists, because every
   * new display removes the previous one first.
   */
  private FrameLayout splashContainer = null;

  UmengAdModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "UmengAdModule";
  }

  @ReactMethod
  public void init(ReadableMap config, Promise promise) {
    try {
      // `readString` also accepts numbers and booleans, so a numeric key sent from JS still
      // arrives as text.
      String appKey = readString(config, "appKey", "");
      String channel = readString(config, "channel", "default");
      boolean debug = readBoolean(config, "debug", false);

      // A blank key rejects before any SDK class is touched, which leaves `initialized` unchanged.
      if (appKey.trim().isEmpty()) {
        promise.reject("UMENG_AD_INIT_FAILED", "appKey is required");
        return;
      }

      Context context = getReactApplicationContext().getApplicationContext();
      // This lookup is mandatory: if the class is missing, `Class.forName` throws and the outer
      // catch rejects. The setter calls that follow are optional and fail silently.
      Class<?> configureClass = Class.forName("com.umeng.commonsdk.UMConfigure");
      invokeOptionalStatic(configureClass, "setLogEnabled", new Class<?>[]{boolean.class}, debug);
      invokeOptionalStatic(
        configureClass,
        "preInit",
        new Class<?>[]{Context.class, String.class, String.class},
        context,
        appKey,
        channel
      );

      // Falls back to 1 when the constant is absent or cannot be read.
      int deviceType = 1;
      try {
        Field deviceField = configureClass.getField("DEVICE_TYPE_PHONE");
        deviceType = deviceField.getInt(null);
      } catch (Throwable ignored) {
      }

      // Passes null for the final String parameter. If no method has exactly this signature, the
      // call is skipped without error.
      invokeOptionalStatic(
        configureClass,
        "init",
        new Class<?>[]{Context.class, String.class, String.class, int.class, String.class},
        context,
        appKey,
        channel,
        deviceType,
        null
      );

      // The union SDK class is mandatory, so a missing class rejects the promise and leaves
      // `initialized` false.
      Class<?> sdkClass = findClass("com.umeng.union.UMUnionSdk");
      invokeOptionalStatic(sdkClass, "init", new Class<?>[]{Context.class}, context);
      // Reaching this line means both required classes loaded. Any of the optional static calls
      // may still have done nothing.
      initialized = true;
      promise.resolve(null);
    } catch (Throwable error) {
      initialized = false;
      promise.reject("UMENG_AD_INIT_FAILED", error);
    }
  }

  @ReactMethod
  public void loadRewardAd(ReadableMap payload, Promise promise) {
    try {
      if (!initialized) {
        promise.reject("UMENG_AD_NOT_INITIALIZED", "Umeng ad SDK is not initialized");
        return;
      }

      String slotId = readString(payload, "slotId", "");
      String userId = readString(payload, "userId", "");
      String customData = readString(payload, "customData", "");
      // Session, provider and placement belong to this load: its callbacks and its ad's events
      // carry them, whatever later calls bring.
      String sessionId = readString(payload, "sessionId", "");
      String provider = readString(payload, "provider", "umeng_ads");
      String placementKey = readString(payload, "placementKey", "reward_video");

      // A blank slot rejects at once. No listener is created and no module state changes.
      if (slotId.trim().isEmpty()) {
        promise.reject("UMENG_AD_LOAD_FAILED", "slotId is required");
        return;
      }

      Object adConfig = buildAdConfig(slotId, userId, customData);
      // The candidate names are tried in order, and the first class that loads is used.
      Class<?> loadListenerClass = findClass(
        "com.umeng.union.api.UMUnionApi$AdLoadListener",
        "com.umeng.union.UMUnionApi$AdLoadListener"
      );
      // The proxy reacts only to `onSuccess` and `onFailure`. Every other listener method falls
      // through and returns null.
      Object listener = Proxy.newProxyInstance(
        loadListenerClass.getClassLoader(),
        new Class<?>[]{loadListenerClass},
        (proxy, method, args) -> {
          String methodName = method.getName();
          if ("onSuccess".equals(methodName)) {
            // The ad is taken from the second callback argument. A shorter argument array yields
            // null, which the helpers then report as ECPM 0 and invalid.
            Object ad = args != null && args.length >= 2 ? args[1] : null;
            // Module state is overwritten only here, so a load that fails keeps the previously
            // stored ad showable.
            rewardAd = ad;
            currentSessionId = sessionId;
            currentProvider = provider;
            currentPlacementKey = placementKey;
            // Attaches the event proxy to this load's session, provider and placement, so later
            // events keep them even after another load replaces the fields.
            setRewardListener(ad, sessionId, provider, placementKey);

            WritableMap result = Arguments.createMap();
            result.putBoolean("success", true);
            result.putString("sessionId", sessionId);
            result.putInt("ecpmCents", getAdECPM(ad));
            result.putBoolean("valid", isAdValid(ad));
            // The promise resolves before the `load_success` event is emitted.
            promise.resolve(result);

            emitRewardEvent("load_success", null, getAdECPM(ad), true, sessionId, provider, placementKey);
          } else if ("onFailure".equals(methodName)) {
            // The message is the string form of the second argument; with fewer arguments it is
            // the fixed text "load failed".
            String message = args != null && args.length >= 2 ? String.valueOf(args[1]) : "load failed";
            WritableMap result = Arguments.createMap();
            result.putBoolean("success", false);
            result.putString("sessionId", sessionId);
            result.putString("message", message);
            // An SDK load failure resolves with success false. Only exceptions thrown while
            // setting up or invoking the load reject.
            promise.resolve(result);

            WritableMap eventPayload = Arguments.createMap();
            eventPayload.putString("message", message);
            emitRewardEvent("load_failure", eventPayload, 0, false, sessionId, provider, placementKey);
          }
          return null;
        }
      );

      Class<?> sdkClass = findClass("com.umeng.union.UMUnionSdk");
      Object api = invokeStatic(sdkClass, "getApi");
      // The SDK method is picked by name and a count of two parameters, and the first match is
      // used.
      Method loadMethod = findMethodByName(api.getClass(), "loadRewardAd", 2);
      loadMethod.invoke(api, adConfig, listener);
    } catch (Throwable error) {
      // Covers missing classes or methods and any exception the reflective call wraps, including
      // an exception thrown inside the SDK's load.
      promise.reject("UMENG_AD_LOAD_FAILED", error);
    }
  }

  @ReactMethod
  public void showRewardAd(Promise promise) {
    try {
      // The fields are read once, so a load that finishes while this show is queued cannot swap
      // the ad or its identity partway through.
      Object ad = rewardAd;
      String sessionId = currentSessionId;
      String provider = currentProvider;
      String placementKey = currentPlacementKey;
      if (ad == null) {
        promise.reject("UMENG_AD_NOT_LOADED", "reward ad is not loaded");
        return;
      }

      // Showing needs the foreground activity; without one the call rejects before touching the
      // ad.
      Activity activity = getCurrentActivity();
      if (activity == null) {
        promise.reject("UMENG_AD_NO_ACTIVITY", "current activity is null");
        return;
      }

      // The ad is shown on the UI thread, and the promise is settled inside the posted task rather
      // than here.
      UiThreadUtil.runOnUiThread(() -> {
        try {
          // Uses the first one-parameter method named `show`, and passes the activity to it.
          Method showMethod = findMethodByName(ad.getClass(), "show", 1);
          showMethod.invoke(ad, activity);
          // "shown" is sent as soon as the show call returns, independent of any later "exposed"
          // callback.
          emitRewardEvent("shown", null, getAdECPM(ad), true, sessionId, provider, placementKey);
          promise.resolve(null);
        } catch (Throwable error) {
          promise.reject("UMENG_AD_SHOW_FAILED", error);
        }
      });
    } catch (Throwable error) {
      promise.reject("UMENG_AD_SHOW_FAILED", error);
    }
  }

  @ReactMethod
  public void showSplashAd(ReadableMap payload, Promise promise) {
    try {
      if (!initialized) {
        promise.reject("UMENG_AD_NOT_INITIALIZED", "Umeng ad SDK is not initialized");
        return;
      }

      String slotId = readString(payload, "slotId", "");
      if (slotId.trim().isEmpty()) {
        promise.reject("UMENG_SPLASH_LOAD_FAILED", "slotId is required");
        return;
      }

      Activity activity = getCurrentActivity();
      if (activity == null) {
        promise.reject("UMENG_SPLASH_NO_ACTIVITY", "current activity is null");
        return;
      }

      // Missing or unreadable values fall back to 5000 ms and then go through the same clamp. For
      // example, 500 becomes 1500 and 60000 becomes 30000.
      int timeoutMs = clampInt(readInt(payload, "timeoutMs", 5000), 1500, 30000);
      // Splash requests carry only the slot ID; the empty user ID and custom data make
      // `buildAdConfig` skip those setters.
      Object adConfig = buildAdConfig(slotId, "", "");
      // Both timeouts are posted on this main-thread handler, so they can be cancelled through the
      // same handler.
      Handler mainHandler = new Handler(Looper.getMainLooper());
      // Shared by every path that can end this splash run: load timeout, load failure, invalid ad,
      // display error, display timeout, SDK error and dismissal. `settleSplash` flips it exactly
      // once.
      AtomicBoolean settled = new AtomicBoolean(false);
      // The load timeout resolves with success false and never rejects.
      Runnable timeoutTask = () ->
        settleSplash(promise, settled, false, false, 0, "splash ad timeout");

      UiThreadUtil.runOnUiThread(() -> {
        try {
          // Clears any overlay left behind by an earlier splash run before starting a new load.
          removeSplashOverlayNow();
          Class<?> loadListenerClass = findClass(
            "com.umeng.union.api.UMUnionApi$AdLoadListener",
            "com.umeng.union.UMUnionApi$AdLoadListener"
          );
          Object listener = Proxy.newProxyInstance(
            loadListenerClass.getClassLoader(),
            new Class<?>[]{loadListenerClass},
            (proxy, method, args) -> {
              String methodName = method.getName();
              if ("onSuccess".equals(methodName)) {
                // Cancels the load timeout. If the timeout has already fired, the `settled` check
                // below drops this ad.
                mainHandler.removeCallbacks(timeoutTask);
                Object ad = args != null && args.length >= 2 ? args[1] : null;
                // The display work is re-posted to the UI thread because it adds views, and the
                // thread of the SDK callback is not relied on.
                UiThreadUtil.runOnUiThread(() -> {
                  if (settled.get()) {
                    return;
                  }
                  try {
                    if (ad == null) {
                      settleSplash(promise, settled, false, false, 0, "splash display is null");
                      return;
                    }

                    if (activity.isFinishing()) {
                      settleSplash(promise, settled, false, false, 0, "activity is finishing");
                      return;
                    }

                    // `isAdValid` returns true when the ad has no readable `isValid`, so only an
                    // explicit false rejects the ad here.
                    boolean valid = isAdValid(ad);
                    if (!valid) {
                      settleSplash(promise, settled, false, false, getAdECPM(ad), "splash ad is invalid");
                      return;
                    }

                    removeSplashOverlayNow();
                    // A white `FrameLayout` that fills the window is added on top of the
                    // activity's existing content and becomes the host view for the ad.
                    splashContainer = new FrameLayout(activity);
                    splashContainer.setBackgroundColor(Color.WHITE);
                    activity.addContentView(
                      splashContainer,
                      new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                      )
                    );

                    // The listener is attached before `show`, so callbacks fired during display
                    // are already routed to this run's promise and flag.
                    setSplashListener(ad, promise, settled);
                    emitSplashEvent("load_success", null, getAdECPM(ad));
                    // Selects a `show` method whose single parameter accepts a `ViewGroup`:
                    // `show(View)` qualifies, but `show(FrameLayout)` does not.
                    Method showMethod = findMethodByAssignableParams(
                      ad.getClass(),
                      "show",
                      ViewGroup.class
                    );
                    showMethod.invoke(ad, splashContainer);

                    // This display timeout ends a run that never dismisses or fails. It is not
                    // cancelled on dismissal; its `settled` check makes it a no-op instead.
                    mainHandler.postDelayed(
                      () -> {
                        if (settled.get()) {
                          return;
                        }
                        WritableMap errorMap = Arguments.createMap();
                        errorMap.putString("message", "splash display timeout");
                        emitSplashEvent("error", errorMap, getAdECPM(ad));
                        settleSplash(
                          promise,
                          settled,
                          false,
                          false,
                          getAdECPM(ad),
                          "splash display timeout"
                        );
                      },
                      Math.max(8000, timeoutMs + 5000)
                    );
                  } catch (Throwable displayError) {
                    // A null exception message becomes the text "null", since `String.valueOf` is
                    // given a null reference.
                    settleSplash(
                      promise,
                      settled,
                      false,
                      false,
                      getAdECPM(ad),
                      String.valueOf(displayError.getMessage())
                    );
                  }
                });
              } else if ("onFailure".equals(methodName)) {
                mainHandler.removeCallbacks(timeoutTask);
                String message = args != null && args.length >= 2 ? String.valueOf(args[1]) : "load failed";
                WritableMap errorMap = Arguments.createMap();
                errorMap.putString("message", message);
                // The event is emitted even if the load timeout has already settled the run,
                // because only `settleSplash` checks the flag.
                emitSplashEvent("load_failure", errorMap, 0);
                settleSplash(promise, settled, false, false, 0, message);
              }
              return null;
            }
          );

          // The timeout is armed before the load call, so a callback that arrives synchronously
          // during the call can still cancel it.
          mainHandler.postDelayed(timeoutTask, timeoutMs);
          Class<?> sdkClass = findClass("com.umeng.union.UMUnionSdk");
          Method loadSplashMethod = findMethodByName(sdkClass, "loadSplashAd", 3);
          // A static method found by name and a count of three parameters; the timeout is passed
          // boxed as an `Integer`.
          loadSplashMethod.invoke(null, adConfig, listener, timeoutMs);
        } catch (Throwable error) {
          // A thrown setup or invocation error is the only splash path that rejects. The other
          // paths resolve with success false.
          mainHandler.removeCallbacks(timeoutTask);
          if (settled.compareAndSet(false, true)) {
            removeSplashOverlay();
            promise.reject("UMENG_SPLASH_LOAD_FAILED", error);
          }
        }
      });
    } catch (Throwable error) {
      promise.reject("UMENG_SPLASH_LOAD_FAILED", error);
    }
  }

  /**
   * Setters are looked up by name and a single parameter, and their return values are discarded,
   * so the same builder instance is the one that gets built. Each candidate builder class must
   * have an accessible no-argument constructor.
   */
  private Object buildAdConfig(String slotId, String userId, String customData) throws Exception {
    Class<?> builderClass = findClass(
      "com.umeng.union.api.UMAdConfig$Builder",
      "com.umeng.union.UMAdConfig$Builder",
      "com.umeng.union.common.UMAdConfig$Builder"
    );
    Object builder = builderClass.getDeclaredConstructor().newInstance();
    invokeBuilder(builder, "setSlotId", slotId);
    // User ID and custom data are set only when they are non-blank after trimming.
    if (!userId.trim().isEmpty()) {
      invokeBuilder(builder, "setUserId", userId);
    }
    if (!customData.trim().isEmpty()) {
      invokeBuilder(builder, "setCustomData", customData);
    }
    Method buildMethod = findMethodByName(builderClass, "build", 0);
    return buildMethod.invoke(builder);
  }

  /**
   * Turns ad events into reward events tagged with the load's session, provider and placement. Any
   * failure is swallowed, leaving the ad without an event listener and reporting no error.
   */
  private void setRewardListener(Object ad, String sessionId, String provider, String placementKey) {
    if (ad == null) {
      return;
    }

    try {
      Class<?> listenerClass = findClass(
        "com.umeng.union.api.UMUnionApi$RewardAdListener",
        "com.umeng.union.UMUnionApi$RewardAdListener"
      );
      Object listener = Proxy.newProxyInstance(
        listenerClass.getClassLoader(),
        new Class<?>[]{listenerClass},
        (proxy, method, args) -> {
          String methodName = method.getName();
          if ("onExposed".equals(methodName)) {
            emitRewardEvent("exposed", null, getAdECPM(ad), true, sessionId, provider, placementKey);
          } else if ("onClicked".equals(methodName)) {
            WritableMap payload = Arguments.createMap();
            // Reports only whether the first argument is a `View`; the view itself is not sent to
            // JS.
            payload.putBoolean(
              "hasView",
              args != null && args.length > 0 && args[0] instanceof View
            );
            emitRewardEvent("clicked", payload, getAdECPM(ad), true, sessionId, provider, placementKey);
          } else if ("onReward".equals(methodName)) {
            // The grant flag is the first argument when it is a `Boolean`, and false otherwise.
            boolean granted = args != null && args.length > 0 && args[0] instanceof Boolean
              ? (Boolean) args[0]
              : false;
            WritableMap rewardPayload = Arguments.createMap();
            // The reward details are copied only when the second argument is a `Map`; otherwise
            // the payload stays empty.
            if (args != null && args.length > 1 && args[1] instanceof Map) {
              putMap(rewardPayload, (Map<?, ?>) args[1]);
            }
            emitRewardEvent(
              "reward", rewardPayload, getAdECPM(ad), granted, sessionId, provider, placementKey);
          } else if ("onDismissed".equals(methodName)) {
            emitRewardEvent("dismissed", null, getAdECPM(ad), true, sessionId, provider, placementKey);
            // Sets the shared field to null whichever ad it holds at that moment, and a later
            // `showRewardAd` then rejects as not loaded.
            rewardAd = null;
          } else if ("onError".equals(methodName)) {
            WritableMap payload = Arguments.createMap();
            if (args != null && args.length > 0) {
              payload.putString("code", String.valueOf(args[0]));
            }
            if (args != null && args.length > 1) {
              payload.putString("message", String.valueOf(args[1]));
            }
            // Error events are the only reward events sent with valid false, apart from a reward
            // that was not granted.
            emitRewardEvent("error", payload, getAdECPM(ad), false, sessionId, provider, placementKey);
          }
          return null;
        }
      );
      Method setListener = findMethodByName(ad.getClass(), "setAdEventListener", 1);
      setListener.invoke(ad, listener);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Once the run's flag is set, every callback is ignored. So after a timeout or error, a late
   * "exposed" or "dismissed" emits nothing.
   */
  private void setSplashListener(Object ad, Promise promise, AtomicBoolean settled) {
    if (ad == null) {
      return;
    }

    try {
      Class<?> listenerClass = findClass(
        "com.umeng.union.api.UMUnionApi$SplashAdListener",
        "com.umeng.union.UMUnionApi$SplashAdListener"
      );
      Object listener = Proxy.newProxyInstance(
        listenerClass.getClassLoader(),
        new Class<?>[]{listenerClass},
        (proxy, method, args) -> {
          if (settled.get()) {
            return null;
          }
          String methodName = method.getName();
          if ("onExposed".equals(methodName)) {
            emitSplashEvent("exposed", null, getAdECPM(ad));
          } else if ("onClicked".equals(methodName)) {
            WritableMap payload = Arguments.createMap();
            payload.putBoolean(
              "hasView",
              args != null && args.length > 0 && args[0] instanceof View
            );
            emitSplashEvent("clicked", payload, getAdECPM(ad));
          } else if ("onDismissed".equals(methodName)) {
            emitSplashEvent("dismissed", null, getAdECPM(ad));
            // Dismissal is the only outcome that resolves with success, shown and dismissed all
            // true.
            settleSplash(promise, settled, true, true, getAdECPM(ad), null);
          } else if ("onError".equals(methodName)) {
            WritableMap payload = Arguments.createMap();
            if (args != null && args.length > 0) {
              payload.putString("code", String.valueOf(args[0]));
            }
            // The message falls back to the fixed text "splash ad error" when no second argument
            // exists, and the payload then carries no message field.
            String message = args != null && args.length > 1 ? String.valueOf(args[1]) : "splash ad error";
            if (args != null && args.length > 1) {
              payload.putString("message", message);
            }
            emitSplashEvent("error", payload, getAdECPM(ad));
            settleSplash(promise, settled, false, false, getAdECPM(ad), message);
          }
          return null;
        }
      );
      Method setListener = findMethodByName(ad.getClass(), "setAdEventListener", 1);
      setListener.invoke(ad, listener);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Negative ecpm values are sent as 0. Session, provider and placement are those of the load the
   * event belongs to.
   */
  private void emitRewardEvent(
    String type,
    WritableMap payload,
    int ecpmCents,
    boolean valid,
    String sessionId,
    String provider,
    String placementKey
  ) {
    WritableMap event = Arguments.createMap();
    event.putString("type", type);
    event.putString("sessionId", sessionId);
    event.putString("provider", provider);
    event.putString("placementKey", placementKey);
    event.putInt("ecpmCents", Math.max(ecpmCents, 0));
    event.putBoolean("valid", valid);
    if (payload != null) {
      event.putMap("payload", payload);
    }

    // Sent through the device event emitter to all JS subscribers at once; no per-listener
    // bookkeeping happens on this side.
    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(REWARD_EVENT_NAME, event);
  }

  /**
   * Splash events carry fixed provider and placement values and no session ID. Splash runs are not
   * told apart by any ID.
   */
  private void emitSplashEvent(String type, WritableMap payload, int ecpmCents) {
    WritableMap event = Arguments.createMap();
    event.putString("type", type);
    event.putString("provider", "umeng_ads");
    event.putString("placementKey", "splash");
    event.putInt("ecpmCents", Math.max(ecpmCents, 0));
    if (payload != null) {
      event.putMap("payload", payload);
    }

    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(SPLASH_EVENT_NAME, event);
  }

  /**
   * The first caller to flip the flag wins, and every later call returns without touching the
   * promise, so each splash run resolves exactly once. For example, after a timeout a late
   * dismissal returns here.
   */
  private void settleSplash(
    Promise promise,
    AtomicBoolean settled,
    boolean shown,
    boolean dismissed,
    int ecpmCents,
    String error
  ) {
    if (!settled.compareAndSet(false, true)) {
      return;
    }

    // The overlay removal is posted to the UI thread, because callers may run on other threads.
    removeSplashOverlay();
    WritableMap result = Arguments.createMap();
    // Success is derived purely from the error being null. A timeout therefore yields success
    // false, shown false and the error text.
    result.putBoolean("success", error == null);
    result.putBoolean("shown", shown);
    result.putBoolean("dismissed", dismissed);
    result.putInt("ecpmCents", Math.max(ecpmCents, 0));
    if (error != null) {
      result.putString("error", error);
    }
    promise.resolve(result);
  }

  private void removeSplashOverlay() {
    UiThreadUtil.runOnUiThread(this::removeSplashOverlayNow);
  }

  private void removeSplashOverlayNow() {
    // Reads the field once so the null check and the removal use the same container.
    FrameLayout container = splashContainer;
    if (container == null) {
      return;
    }
    try {
      ViewGroup parent = (ViewGroup) container.getParent();
      if (parent != null) {
        parent.removeView(container);
      }
    } catch (Throwable ignored) {
    }
    // The field is cleared even when detaching the view threw.
    splashContainer = null;
  }

  /**
   * Looks up a no-argument `getECPM` by name. A numeric result is truncated by `intValue` and
   * clamped at 0, so 12.7 becomes 12 and -5 becomes 0; a missing method or a non-numeric value
   * gives 0.
   */
  private int getAdECPM(Object ad) {
    if (ad == null) {
      return 0;
    }
    try {
      Method getECPM = findMethodByName(ad.getClass(), "getECPM", 0);
      Object value = getECPM.invoke(ad);
      if (value instanceof Number) {
        return Math.max(0, ((Number) value).intValue());
      }
    } catch (Throwable ignored) {
    }
    return 0;
  }

  /**
   * Only a null ad or an explicit false counts as invalid. A missing method, a failing call or a
   * non-Boolean result all count as valid.
   */
  private boolean isAdValid(Object ad) {
    if (ad == null) {
      return false;
    }
    try {
      Method isValid = findMethodByName(ad.getClass(), "isValid", 0);
      Object value = isValid.invoke(ad);
      if (value instanceof Boolean) {
        return (Boolean) value;
      }
    } catch (Throwable ignored) {
    }
    return true;
  }

  private void invokeBuilder(Object builder, String name, String value) throws Exception {
    Method method = findMethodByName(builder.getClass(), name, 1);
    method.invoke(builder, value);
  }

  /**
   * Tries the names in order and returns the first class that loads. If none loads, it rethrows
   * the last lookup error, or a generic one when no names were given.
   */
  private static Class<?> findClass(String... classNames) throws ClassNotFoundException {
    ClassNotFoundException lastError = null;
    for (String className : classNames) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException error) {
        lastError = error;
      }
    }
    throw lastError != null ? lastError : new ClassNotFoundException("class not found");
  }

  /**
   * Searches public methods, including inherited ones, before the class's own declared methods.
   * Among overloads with the same name and parameter count, the first one in the reflection array
   * is returned, and that array's order is not specified.
   */
  private static Method findMethodByName(Class<?> clazz, String name, int parameterCount)
      throws NoSuchMethodException {
    for (Method method : clazz.getMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
        method.setAccessible(true);
        return method;
      }
    }
    for (Method method : clazz.getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
        method.setAccessible(true);
        return method;
      }
    }
    throw new NoSuchMethodException(name);
  }

  private static Method findMethodByAssignableParams(
      Class<?> clazz,
      String name,
      Class<?>... parameterTypes
  ) throws NoSuchMethodException {
    for (Method method : clazz.getMethods()) {
      if (isMethodCompatible(method, name, parameterTypes)) {
        method.setAccessible(true);
        return method;
      }
    }
    for (Method method : clazz.getDeclaredMethods()) {
      if (isMethodCompatible(method, name, parameterTypes)) {
        method.setAccessible(true);
        return method;
      }
    }
    throw new NoSuchMethodException(name);
  }

  /**
   * A method matches when the name and parameter count agree and each declared parameter type can
   * accept the corresponding given type.
   */
  private static boolean isMethodCompatible(
      Method method,
      String name,
      Class<?>... parameterTypes
  ) {
    if (!method.getName().equals(name)) {
      return false;
    }
    Class<?>[] methodParameterTypes = method.getParameterTypes();
    if (methodParameterTypes.length != parameterTypes.length) {
      return false;
    }
    for (int index = 0; index < methodParameterTypes.length; index += 1) {
      if (!methodParameterTypes[index].isAssignableFrom(parameterTypes[index])) {
        return false;
      }
    }
    return true;
  }

  private static Object invokeStatic(Class<?> clazz, String name, Object... args)
      throws Exception {
    // The parameter count is taken from the argument array, so a call with no extra arguments
    // looks for a zero-parameter method.
    Method method = findMethodByName(clazz, name, args == null ? 0 : args.length);
    return method.invoke(null, args);
  }

  /**
   * Needs an exact public signature. Any failure is swallowed, including a missing method and an
   * exception thrown by the method itself.
   */
  private static void invokeOptionalStatic(
      Class<?> clazz,
      String name,
      Class<?>[] parameterTypes,
      Object... args
  ) {
    try {
      Method method = clazz.getMethod(name, parameterTypes);
      method.invoke(null, args);
    } catch (Throwable ignored) {
    }
  }

  /**
   * JS numbers arrive as doubles: a whole number is written without ".0", so 42 comes back as
   * "42". Any other type yields the fallback.
   */
  private String readString(ReadableMap map, String key, String fallback) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return fallback;
    }
    try {
      ReadableType type = map.getType(key);
      if (type == ReadableType.String) {
        return String.valueOf(map.getString(key));
      }
      if (type == ReadableType.Number) {
        double value = map.getDouble(key);
        // Fractional values keep their decimal form; for example, 2.5 yields "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
      }
      if (type == ReadableType.Boolean) {
        return String.valueOf(map.getBoolean(key));
      }
    } catch (Throwable ignored) {
    }
    return fallback;
  }

  /**
   * Strings count as true only for "1", "true", "yes" or "on", compared case-insensitively after
   * trimming. Any other string gives false rather than the fallback, and numbers give the
   * fallback.
   */
  private boolean readBoolean(ReadableMap map, String key, boolean fallback) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return fallback;
    }
    try {
      ReadableType type = map.getType(key);
      if (type == ReadableType.Boolean) {
        return map.getBoolean(key);
      }
      if (type == ReadableType.String) {
        String value = String.valueOf(map.getString(key)).trim().toLowerCase();
        return "1".equals(value) ||
          "true".equals(value) ||
          "yes".equals(value) ||
          "on".equals(value);
      }
    } catch (Throwable ignored) {
    }
    return fallback;
  }

  /**
   * Numbers are rounded half up, so 1999.6 becomes 2000. A string such as "2000.5" fails
   * `Integer.parseInt` and yields the fallback.
   */
  private int readInt(ReadableMap map, String key, int fallback) {
    if (map == null || !map.hasKey(key) || map.isNull(key)) {
      return fallback;
    }
    try {
      ReadableType type = map.getType(key);
      if (type == ReadableType.Number) {
        return (int) Math.round(map.getDouble(key));
      }
      if (type == ReadableType.String) {
        return Integer.parseInt(String.valueOf(map.getString(key)).trim());
      }
    } catch (Throwable ignored) {
    }
    return fallback;
  }

  /**
   * Assumes min is no greater than max; the two bounds are applied in sequence.
   */
  private int clampInt(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Booleans and nulls keep their type and every number becomes a double. Any other value,
   * including nested maps or lists, is sent as its string form.
   */
  private void putMap(WritableMap target, Map<?, ?> source) {
    for (Map.Entry<?, ?> entry : source.entrySet()) {
      String key = String.valueOf(entry.getKey());
      Object value = entry.getValue();
      if (value == null) {
        target.putNull(key);
      } else if (value instanceof Boolean) {
        target.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        target.putDouble(key, ((Number) value).doubleValue());
      } else {
        target.putString(key, String.valueOf(value));
      }
    }
  }

  /**
   * `NativeEventEmitter` on the JS side calls this method and the one below. Both do nothing,
   * because events are emitted whether or not anyone listens.
   */
  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(double count) {
  }
}
