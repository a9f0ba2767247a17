/* Stand-in for the voice-read ad SDK's ad load listener. */
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdLoadListener {
    void onAdLoadSuccess(String preEcpm);

    void onAdLoadError(int code, String message);
}
