/* Stand-in for the XiaoZhuanBang SDK's media and user config. */
package com.qlkj.xiaozhuanbang;

public class XZBConfig {
    String mediaId;
    String appKey;
    String mediaUserId;
    String oaid;
    String nickName;
    String headImageUrl;
    boolean debug;
    String fontScale;

    public void refreshMediaUserId(String mediaUserId) {
        this.mediaUserId = mediaUserId;
    }

    public void refreshOAID(String oaid) {
        this.oaid = oaid;
    }

    public void refreshMediaUserNickName(String nickName) {
        this.nickName = nickName;
    }

    public void refreshMediaUserHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public static class Builder {
        private final XZBConfig config = new XZBConfig();

        public Builder() {
            config.fontScale = "1.0";
        }

        public Builder setMediaId(String mediaId) { config.mediaId = mediaId; return this; }

        public Builder setAppKey(String appKey) { config.appKey = appKey; return this; }

        public Builder setMediaUserId(String mediaUserId) { config.mediaUserId = mediaUserId; return this; }

        public Builder setOaid(String oaid) { config.oaid = oaid; return this; }

        public Builder setMediaUserNickName(String nickName) { config.nickName = nickName; return this; }

        public Builder setMediaUserHeadImageUrl(String headImageUrl) { config.headImageUrl = headImageUrl; return this; }

        public Builder setDebug(boolean debug) { config.debug = debug; return this; }

        public Builder setFontScale(String fontScale) { config.fontScale = fontScale; return this; }

        public XZBConfig build() {
            return config;
        }
    }
}
