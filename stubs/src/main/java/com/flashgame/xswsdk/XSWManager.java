/* Stand-in for the ShanYou (XSW) SDK's entry point: config and its screens. */
package com.flashgame.xswsdk;

import android.app.Activity;
import android.content.Intent;

public class XSWManager {
    private static XswConfig config;

    public static void setConfig(XswConfig config) {
        XSWManager.config = config;
    }

    public static void open(Activity activity, String userId) {
        start(activity, "XSWTaskListActivity", userId, new Intent());
    }

    public static void showTaskDetail(Activity activity, String userId, long taskId) {
        start(activity, "XSWTaskDetailActivity", userId, new Intent().putExtra("taskId", taskId));
    }

    public static void showMine(Activity activity, String userId) {
        start(activity, "XSWMineActivity", userId, new Intent());
    }

    public static void showFastArea(Activity activity, String userId) {
        start(activity, "XSWFastAreaActivity", userId, new Intent());
    }

    public static void showRankingList(Activity activity, String userId) {
        start(activity, "XSWRankingListActivity", userId, new Intent());
    }

    private static void start(Activity activity, String screen, String userId, Intent intent) {
        if (config == null) throw new IllegalStateException("XSWManager.setConfig was not called");
        intent.setClassName(activity.getPackageName(), "com.flashgame.xswsdk." + screen)
                .putExtra("channelId", config.channelId)
                .putExtra("userId", userId);
        activity.startActivity(intent);
    }
}
