/* Stand-in for the Umeng union ad SDK's splash ad. */
package com.umeng.union;

import android.view.View;
import android.view.ViewGroup;

public class UMSplashAd {
    /** The ad loaded last: the static calls below drive its listener. */
    private static UMSplashAd last;
    private final UMAdConfig config;
    private final int ecpm;
    private final boolean valid;
    private UMUnionApi.SplashAdListener listener;
    private View adView;

    UMSplashAd(UMAdConfig config, int ecpm, boolean valid) {
        this.config = config;
        this.ecpm = ecpm;
        this.valid = valid;
        last = this;
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAdEventListener(UMUnionApi.SplashAdListener listener) {
        this.listener = listener;
    }

    /** Puts the splash's view into the container and tells the listener the ad was exposed. */
    public void show(ViewGroup container) {
        adView = new View(container.getContext());
        adView.setContentDescription(config.slotId);
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onExposed();
        }
    }

    /** Driving: the user taps the splash. */
    public static void click() {
        current().onClicked(last.adView);
    }

    /** Driving: the splash ends (skipped or its time is up). */
    public static void dismiss() {
        current().onDismissed();
    }

    /** Driving: the splash fails while showing. */
    public static void error(int code, String message) {
        current().onError(code, message);
    }

    private static UMUnionApi.SplashAdListener current() {
        if (last == null || last.listener == null) {
            throw new IllegalStateException("no splash ad with a listener");
        }
        return last.listener;
    }
}
