/* Stand-in for the Umeng union ad SDK's ad request config and its builder. */
package com.umeng.union;

public class UMAdConfig {
    final String slotId;
    final String userId;
    final String customData;

    private UMAdConfig(Builder builder) {
        slotId = builder.slotId;
        userId = builder.userId;
        customData = builder.customData;
    }

    public static class Builder {
        private String slotId;
        private String userId;
        private String customData;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UMAdConfig build() {
            return new UMAdConfig(this);
        }
    }
}
