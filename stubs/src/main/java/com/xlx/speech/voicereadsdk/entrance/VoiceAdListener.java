/* Stand-in for the voice-read ad SDK's ad show listener. */
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdListener {
    void onAdShow();

    void onAdError(int code);

    void onAdClose();

    void onRewardVerify(String requestId, String tagId, String rewardAmount);
}
