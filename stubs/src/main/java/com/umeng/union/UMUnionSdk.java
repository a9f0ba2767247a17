/* Stand-in for the Umeng union ad SDK's entry point: init, the API object and the splash load. */
package com.umeng.union;

import android.content.Context;

public final class UMUnionSdk {
    private static final UMUnionApi API = new UMUnionApi();
    private static Context appContext;
    private static String nextFailure;
    static int ecpm;
    static boolean valid = true;

    private UMUnionSdk() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static UMUnionApi getApi() {
        return API;
    }

    /** Loads at once: the listener hears of the ad (or of the fed failure) before this returns. */
    public static void loadSplashAd(UMAdConfig config, UMUnionApi.AdLoadListener<UMSplashAd> listener, int timeout) {
        String failure = takeFailure();
        if (failure != null) {
            listener.onFailure(UMUnionApi.AdType.SPLASH, failure);
        } else {
            listener.onSuccess(UMUnionApi.AdType.SPLASH, new UMSplashAd(config, ecpm, valid));
        }
    }

    /** Feeding: the ads loaded from now on bid this eCPM and answer isValid() with valid. */
    public static void feedAd(int ecpmValue, boolean isValid) {
        ecpm = ecpmValue;
        valid = isValid;
    }

    /** Feeding: the next load (reward or splash) fails with this message. */
    public static void failNextLoad(String message) {
        nextFailure = message;
    }

    /** The failure of the coming load, if any: the fed one, or the SDK not being initialised. */
    static String takeFailure() {
        String failure = nextFailure;
        nextFailure = null;
        if (failure == null && appContext == null) {
            failure = "UMUnionSdk is not initialized";
        }
        return failure;
    }
}
