/* Stand-in for the DuoYou task SDK's open api: init, the task list over the server's tasks, its screens. */
package com.duoyou.task.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public final class DyAdApi {
    private static final DyAdApi INSTANCE = new DyAdApi();
    /** The server's tasks, a JSON array of task objects as the open api returns them. */
    private static JSONArray tasks = new JSONArray();

    private String mediaId;

    private DyAdApi() {
    }

    public static DyAdApi getDyAdApi() {
        return INSTANCE;
    }

    /** Hands the stand-in the tasks its server returns (a JSON array of task objects). */
    public static void setTasks(String json) throws JSONException {
        tasks = new JSONArray(json);
    }

    public void init(Context context, String mediaId, String secret, String channel) {
        if (mediaId == null || mediaId.isEmpty() || secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("mediaId and secret are required");
        }
        this.mediaId = mediaId;
    }

    /** Answers the page params.page of params.size tasks. */
    public void getTaskList(String adPageName, TaskListParams params, OnHttpCallback callback) {
        checkInit();
        if (params.page < 1 || params.size < 1) {
            callback.onFailure("400", "page and size must be at least 1");
            return;
        }
        JSONArray page = new JSONArray();
        for (int i = (params.page - 1) * params.size; i < Math.min(tasks.length(), params.page * params.size); i++) {
            page.put(tasks.opt(i));
        }
        callback.onSuccess(page);
    }

    public void jumpAdDetail(Activity activity, String json, String adPageName) {
        checkInit();
        activity.startActivity(screen(activity, "AdDetailActivity").putExtra("json", json)
            .putExtra("adPageName", adPageName));
    }

    public void jumpAdList(Activity activity, String type, int page) {
        checkInit();
        activity.startActivity(screen(activity, "AdListActivity").putExtra("type", type).putExtra("page", page));
    }

    private void checkInit() {
        if (mediaId == null) throw new IllegalStateException("DyAdApi.init has not been called");
    }

    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context.getPackageName(), "com.duoyou.task.openapi." + name);
    }
}
