/* Stand-in for the voice-read ad SDK's app config and its builder. */
package com.xlx.speech.voicereadsdk.bean;

public class VoiceConfig {
    public final String appId;
    public final String appSecret;
    public final boolean debug;
    /** Null: rewards are reported as the server gives them. */
    public final Integer rewardDecimalScale;

    private VoiceConfig(Builder builder) {
        appId = builder.appId;
        appSecret = builder.appSecret;
        debug = builder.debug;
        rewardDecimalScale = builder.rewardDecimalScale;
    }

    public static class Builder {
        private String appId;
        private String appSecret;
        private boolean debug;
        private Integer rewardDecimalScale;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder rewardDecimalScale(int rewardDecimalScale) {
            this.rewardDecimalScale = rewardDecimalScale;
            return this;
        }

        public VoiceConfig build() {
            return new VoiceConfig(this);
        }
    }
}
