/* Stand-in for the XianWan ad wall SDK's page description. */
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    final String userId;
    final int pageType;
    final String advertID;
    final String msaOAID;
    final String cnOAID;

    private XWADPageConfig(Builder b) {
        userId = b.userId;
        pageType = b.pageType;
        advertID = b.advertID;
        msaOAID = b.msaOAID;
        cnOAID = b.cnOAID;
    }

    public static class Builder {
        private final String userId;
        private int pageType;
        private String advertID;
        private String msaOAID;
        private String cnOAID;

        public Builder(String userId) {
            this.userId = userId;
        }

        public Builder pageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder advertID(String advertID) {
            this.advertID = advertID;
            return this;
        }

        public Builder msaOAID(String msaOAID) {
            this.msaOAID = msaOAID;
            return this;
        }

        public Builder cnOAID(String cnOAID) {
            this.cnOAID = cnOAID;
            return this;
        }

        public XWADPageConfig build() {
            return new XWADPageConfig(this);
        }
    }
}
