/* Stand-in for the Umeng union ad SDK's reward video ad. */
package com.umeng.union;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMRewardAd {
    /** The ad loaded last: the static calls below drive its listener. */
    private static UMRewardAd last;
    private final UMAdConfig config;
    private final int ecpm;
    private final boolean valid;
    private UMUnionApi.RewardAdListener listener;
    private Activity activity;

    UMRewardAd(UMAdConfig config, int ecpm, boolean valid) {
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

    public void setAdEventListener(UMUnionApi.RewardAdListener listener) {
        this.listener = listener;
    }

    /** Opens the video page for the slot and tells the listener the ad was exposed. */
    public void show(Activity activity) {
        this.activity = activity;
        activity.startActivity(new Intent()
                .setClassName(activity.getPackageName(), "com.umeng.union.RewardAdActivity")
                .putExtra("slotId", config.slotId)
                .putExtra("userId", config.userId)
                .putExtra("customData", config.customData));
        if (listener != null) {
            listener.onExposed();
        }
    }

    /** Driving: the user taps the ad (the view is the page it shows on, once shown). */
    public static void click() {
        current().onClicked(last.activity == null ? null : last.activity.getWindow().getDecorView());
    }

    /** Driving: the server verifies the reward; dataJson is a JSON object of its reward data. */
    public static void reward(boolean verified, String dataJson) throws JSONException {
        JSONObject json = new JSONObject(dataJson == null ? "{}" : dataJson);
        Map<String, Object> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.isNull(key) ? null : json.get(key));
        }
        current().onReward(verified, data);
    }

    /** Driving: the user closes the ad. */
    public static void dismiss() {
        current().onDismissed();
    }

    /** Driving: the ad fails while playing. */
    public static void error(int code, String message) {
        current().onError(code, message);
    }

    private static UMUnionApi.RewardAdListener current() {
        if (last == null || last.listener == null) {
            throw new IllegalStateException("no reward ad with a listener");
        }
        return last.listener;
    }
}
