/* Stand-in for the MeiTian (Mzq) task SDK's entrance interface. */
package com.torravio.app.task.jtrw.impl;

public interface IMzqEntrance {
    void setAppId(String appId);

    void setAppSecret(String appSecret);

    void setUserId(String userId);

    void setOaId(String oaId);

    void setGaid(String gaid);

    void setWxAppId(String wxAppId);

    void setNickName(String nickName);

    void setHeadPortrait(String headPortrait);

    void setForegroundService(boolean foregroundService);

    /** Consent starts the SDK with the values set so far. */
    void agreePrivacyStrategy(boolean agree);

    void openTask();

    void openMyTask();
}
