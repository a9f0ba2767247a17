/* Stand-in for the voice-read ad SDK's ad request (resource, user) and its builder. */
package com.xlx.speech.voicereadsdk.bean;

public class AdSlot {
    public final String resourceId;
    public final String userId;
    public final String nickname;
    public final String mediaExtra;

    private AdSlot(Builder builder) {
        resourceId = builder.resourceId;
        userId = builder.userId;
        nickname = builder.nickname;
        mediaExtra = builder.mediaExtra;
    }

    public static class Builder {
        private String resourceId;
        private String userId;
        private String nickname;
        private String mediaExtra;

        public Builder setResourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
