/* Stand-in for the Umeng union ad SDK's API object (reward ad load) and its listeners. */
package com.umeng.union;

import android.view.View;

import java.util.Map;

public class UMUnionApi {
    public enum AdType { REWARD, SPLASH }

    public interface AdLoadListener<T> {
        void onSuccess(AdType type, T ad);

        void onFailure(AdType type, String message);
    }

    public interface RewardAdListener {
        void onExposed();

        void onClicked(View view);

        void onReward(boolean verified, Map<String, Object> data);

        void onDismissed();

        void onError(int code, String message);
    }

    public interface SplashAdListener {
        void onExposed();

        void onClicked(View view);

        void onDismissed();

        void onError(int code, String message);
    }

    UMUnionApi() {
    }

    /** Loads at once: the listener hears of the ad (or of the fed failure) before this returns. */
    public void loadRewardAd(UMAdConfig config, AdLoadListener<UMRewardAd> listener) {
        String failure = UMUnionSdk.takeFailure();
        if (failure != null) {
            listener.onFailure(AdType.REWARD, failure);
        } else {
            listener.onSuccess(AdType.REWARD, new UMRewardAd(config, UMUnionSdk.ecpm, UMUnionSdk.valid));
        }
    }
}
