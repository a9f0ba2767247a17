/* Stand-in for the BangBangTuan (zbsdk) SDK's entry point: install, api task lists and its screens. */
package com.yj.zbsdk;

import android.app.Application;
import android.content.Intent;

import com.yj.zbsdk.data.ApiMyOrderTaskInfo;
import com.yj.zbsdk.data.ApiTaskInfo;

import org.json.JSONArray;
import org.json.JSONException;

public final class SDKManager {
    private static SDKManager instance;
    /** What the SDK's server holds: the api task list and the user's orders (null: no list). */
    private static JSONArray apiTasks;
    private static JSONArray apiMyOrderTasks;

    private final Application application;
    private final String appId;
    private final String appKey;
    private final String appTitle;
    private final boolean floatingWindow;
    private boolean apiInitialized;

    private SDKManager(Builder builder) {
        application = builder.application;
        appId = builder.appId;
        appKey = builder.appKey;
        appTitle = builder.appTitle;
        floatingWindow = builder.floatingWindow;
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public static SDKManager get() {
        if (instance == null) throw new IllegalStateException("SDKManager is not installed");
        return instance;
    }

    /** Hands the stand-in the task list its server returns (a JSON array of ApiTaskInfoData objects, or "null"). */
    public static void setApiTasks(String json) throws JSONException {
        apiTasks = json == null || json.equals("null") ? null : new JSONArray(json);
    }

    /** Hands the stand-in the user's orders its server returns (a JSON array, or "null"). */
    public static void setApiMyOrderTasks(String json) throws JSONException {
        apiMyOrderTasks = json == null || json.equals("null") ? null : new JSONArray(json);
    }

    public void apiInit(String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appId and appKey are required");
        }
        apiInitialized = true;
    }

    public void getApiTaskList(int page, int eachPage, ApiTaskListListener listener) {
        if (checkApi(page, eachPage, listener::onFail)) {
            listener.onSuccess(new ApiTaskInfo(page, eachPage, apiTasks));
        }
    }

    public void getApiMyOrderTaskList(int page, int eachPage, ApiMyOrderTaskListListener listener) {
        if (checkApi(page, eachPage, listener::onFail)) {
            listener.onSuccess(new ApiMyOrderTaskInfo(page, eachPage, apiMyOrderTasks));
        }
    }

    public void startTaskDetail(int kind, String taskId, int lifecycle) {
        start(screen("TaskDetailActivity").putExtra("kind", kind).putExtra("taskId", taskId)
            .putExtra("lifecycle", lifecycle));
    }

    public void startSDk(String sdkEpId, String epProtocolId) {
        start(screen("SDKActivity").putExtra("sdkEpId", sdkEpId).putExtra("epProtocolId", epProtocolId)
            .putExtra("appId", appId).putExtra("appKey", appKey).putExtra("appTitle", appTitle)
            .putExtra("floatingWindow", floatingWindow));
    }

    private boolean checkApi(int page, int eachPage, FailListener fail) {
        if (!apiInitialized) {
            fail.onFail(401, "apiInit has not been called");
            return false;
        }
        if (page < 1 || eachPage < 1) {
            fail.onFail(400, "page and eachPage must be at least 1");
            return false;
        }
        return true;
    }

    private Intent screen(String name) {
        return new Intent().setClassName(application.getPackageName(), "com.yj.zbsdk." + name);
    }

    private void start(Intent intent) {
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private interface FailListener {
        void onFail(int code, String error);
    }

    public interface ApiTaskListListener {
        void onSuccess(ApiTaskInfo apiTaskInfo);

        void onFail(int code, String error);
    }

    public interface ApiMyOrderTaskListListener {
        void onSuccess(ApiMyOrderTaskInfo apiMyOrderTaskInfo);

        void onFail(int code, String error);
    }

    public static final class Builder {
        private final Application application;
        private String appId = "";
        private String appKey = "";
        private String appTitle = "";
        private boolean floatingWindow = true;

        private Builder(Application application) {
            this.application = application;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppTitle(String appTitle) {
            this.appTitle = appTitle;
            return this;
        }

        public Builder floatingWindow(boolean floatingWindow) {
            this.floatingWindow = floatingWindow;
            return this;
        }

        public void install() {
            if (application == null) throw new IllegalArgumentException("application is null");
            instance = new SDKManager(this);
        }
    }
}
