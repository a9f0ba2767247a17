/* Stand-in for the voice-read ad SDK's entry point: init and its ad manager. */
package com.xlx.speech.voicereadsdk.entrance;

import android.content.Context;
import android.util.Log;

import com.xlx.speech.voicereadsdk.bean.VoiceConfig;

public final class SpeechVoiceSdk {
    private static VoiceAdManager adManager;

    private SpeechVoiceSdk() {
    }

    public static void init(Context context, VoiceConfig config) {
        if (config.debug) {
            Log.d("SpeechVoiceSdk", "init appId=" + config.appId + " rewardDecimalScale=" + config.rewardDecimalScale);
        }
        adManager = new VoiceAdManager(config);
    }

    /** Null before init. */
    public static VoiceAdManager getAdManger() {
        return adManager;
    }
}
