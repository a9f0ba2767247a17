/* Stand-in for the voice-read ad SDK's ad manager: loads one ad, shows it, reports its outcome. */
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.bean.VoiceConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VoiceAdManager {
    private static String preEcpm;
    private static Integer failCode;
    private static String failMessage;
    private final VoiceConfig config;
    private AdSlot loadedSlot;
    private VoiceAdListener adListener;

    VoiceAdManager(VoiceConfig config) {
        this.config = config;
    }

    /** True while a loaded ad waits to be shown. */
    public boolean isReady() {
        return loadedSlot != null;
    }

    /** Loads at once: success with the fed price, or the fed failure. */
    public void loadVoiceAd(Context context, AdSlot slot, VoiceAdLoadListener listener) {
        if (config.debug) {
            Log.d("SpeechVoiceSdk", "load resourceId=" + slot.resourceId + " userId=" + slot.userId);
        }
        if (failCode != null) {
            int code = failCode;
            failCode = null;
            listener.onAdLoadError(code, failMessage);
            return;
        }
        loadedSlot = slot;
        listener.onAdLoadSuccess(preEcpm);
    }

    /** Opens the ad page for the loaded slot, which is used up, and tells the listener it shows. */
    public void showVoiceAd(Activity activity, VoiceAdListener listener) {
        AdSlot slot = loadedSlot;
        loadedSlot = null;
        adListener = listener;
        activity.startActivity(new Intent()
                .setClassName(activity.getPackageName(), "com.xlx.speech.voicereadsdk.VoiceAdActivity")
                .putExtra("resourceId", slot == null ? null : slot.resourceId)
                .putExtra("userId", slot == null ? null : slot.userId)
                .putExtra("nickname", slot == null ? null : slot.nickname)
                .putExtra("mediaExtra", slot == null ? null : slot.mediaExtra));
        listener.onAdShow();
    }

    /** Feeding: the price the coming loads report (null when not fed). */
    public static void feedAd(String price) {
        preEcpm = price;
    }

    /** Feeding: the next load fails with this code and message. */
    public static void failNextLoad(int code, String message) {
        failCode = code;
        failMessage = message;
    }

    /** Driving: the server verifies the reward; the amount is rounded to the config's scale. */
    public static void rewardVerify(String requestId, String tagId, double amount) {
        VoiceAdManager manager = shown();
        BigDecimal value = BigDecimal.valueOf(amount);
        value = manager.config.rewardDecimalScale == null
                ? value.stripTrailingZeros() : value.setScale(manager.config.rewardDecimalScale, RoundingMode.HALF_UP);
        manager.adListener.onRewardVerify(requestId, tagId, value.toPlainString());
    }

    /** Driving: the user closes the ad page. */
    public static void close() {
        shown().adListener.onAdClose();
    }

    /** Driving: the ad fails while showing. */
    public static void error(int code) {
        shown().adListener.onAdError(code);
    }

    private static VoiceAdManager shown() {
        VoiceAdManager manager = SpeechVoiceSdk.getAdManger();
        if (manager == null || manager.adListener == null) {
            throw new IllegalStateException("no voice ad shown");
        }
        return manager;
    }
}
