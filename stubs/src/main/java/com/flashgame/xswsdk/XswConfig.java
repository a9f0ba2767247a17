/* Stand-in for the ShanYou (XSW) SDK's channel credentials. */
package com.flashgame.xswsdk;

public class XswConfig {
    final String channelId;
    final String secretKey;

    public XswConfig(String channelId, String secretKey) {
        this.channelId = channelId;
        this.secretKey = secretKey;
    }
}
