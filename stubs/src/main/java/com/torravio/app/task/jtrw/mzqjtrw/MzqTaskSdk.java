/* Stand-in for the MeiTian (Mzq) task SDK: its settings and its task screens. */
package com.torravio.app.task.jtrw.mzqjtrw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torravio.app.task.jtrw.impl.IMzqEntrance;

public class MzqTaskSdk implements IMzqEntrance {
    private static MzqTaskSdk instance;

    private final Context context;
    private String appId;
    private String appSecret;
    private String userId;
    private String oaId;
    private String gaid;
    private String wxAppId;
    private String nickName;
    private String headPortrait;
    private boolean foregroundService;
    // The app id the SDK started with on consent; null while not started.
    private String startedAppId;

    private MzqTaskSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MzqTaskSdk getInstance(Context context) {
        if (instance == null) instance = new MzqTaskSdk(context);
        return instance;
    }

    @Override public void setAppId(String appId) { this.appId = appId; }

    @Override public void setAppSecret(String appSecret) { this.appSecret = appSecret; }

    @Override public void setUserId(String userId) { this.userId = userId; }

    @Override public void setOaId(String oaId) { this.oaId = oaId; }

    @Override public void setGaid(String gaid) { this.gaid = gaid; }

    @Override public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }

    @Override public void setNickName(String nickName) { this.nickName = nickName; }

    @Override public void setHeadPortrait(String headPortrait) { this.headPortrait = headPortrait; }

    @Override public void setForegroundService(boolean foregroundService) { this.foregroundService = foregroundService; }

    @Override
    public void agreePrivacyStrategy(boolean agree) {
        // The SDK starts only with consent and its app credentials; withdrawing consent stops it.
        startedAppId = agree && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret) ? appId : null;
    }

    @Override public void openTask() { open("MzqTaskActivity"); }

    @Override public void openMyTask() { open("MzqMyTaskActivity"); }

    private void open(String screen) {
        if (startedAppId == null) throw new IllegalStateException("MzqTaskSdk not started: set appId/appSecret, then agreePrivacyStrategy(true)");
        if (TextUtils.isEmpty(userId)) throw new IllegalStateException("MzqTaskSdk userId is empty");
        Intent intent = new Intent().setClassName(context.getPackageName(), "com.torravio.app.task.jtrw.mzqjtrw." + screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("appId", startedAppId)
                .putExtra("userId", userId)
                .putExtra("oaId", oaId)
                .putExtra("gaid", gaid)
                .putExtra("wxAppId", wxAppId)
                .putExtra("nickName", nickName)
                .putExtra("headPortrait", headPortrait)
                .putExtra("foregroundService", foregroundService);
        context.startActivity(intent);
    }
}
