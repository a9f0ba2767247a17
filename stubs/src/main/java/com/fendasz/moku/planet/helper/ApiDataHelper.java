/* Stand-in for the Moku SDK's data api: task lists and easy task applies over the server's tasks. */
package com.fendasz.moku.planet.helper;

import android.content.Context;

import com.fendasz.moku.planet.entity.ApiDataCallBack;
import com.fendasz.moku.planet.source.bean.ClientSampleTaskData;
import com.fendasz.moku.planet.source.bean.ClientSampleTaskDataList;
import com.fendasz.moku.planet.source.bean.TaskDataApplyRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ApiDataHelper {
    private static final ApiDataHelper INSTANCE = new ApiDataHelper();
    /** The server's tasks; a task the user took part in holds its "taskDataApplyRecord". */
    private static JSONArray tasks = new JSONArray();

    private ApiDataHelper() {
    }

    public static ApiDataHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** Hands the stand-in the tasks its server holds (a JSON array of ClientSampleTaskData objects). */
    public static void setTasks(String json) throws JSONException {
        tasks = new JSONArray(json);
    }

    public void getTaskList(Context context, int page, int size, ApiDataCallBack<ClientSampleTaskDataList> callBack) {
        if (!started(callBack)) return;
        if (page < 1 || size < 1) {
            callBack.error(400, "page and size must be at least 1");
            return;
        }
        List<ClientSampleTaskData> list = new ArrayList<>();
        int total = tasks.length();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            list.add(new ClientSampleTaskData(tasks.optJSONObject(i)));
        }
        callBack.success(200, new ClientSampleTaskDataList(total, page, size, (total + size - 1) / size, list));
    }

    public void getTaskMyPartInList(Context context, ApiDataCallBack<List<ClientSampleTaskData>> callBack) {
        if (started(callBack)) callBack.success(200, partIn(false));
    }

    public void cplMyPartInList(Context context, ApiDataCallBack<List<ClientSampleTaskData>> callBack) {
        if (started(callBack)) callBack.success(200, partIn(true));
    }

    /** Applies for an easy task: answers the task's apply record, made now if it has none. */
    public void applyEasyTask(Context context, int taskDataId, int applyRecordId, ApiDataCallBack<TaskDataApplyRecord> callBack) {
        if (!started(callBack)) return;
        JSONObject task = null;
        int nextId = 1;
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            if (t == null) continue;
            if (t.optInt("taskDataId") == taskDataId) task = t;
            JSONObject record = t.optJSONObject("taskDataApplyRecord");
            if (record != null) nextId = Math.max(nextId, record.optInt("id") + 1);
        }
        if (task == null) {
            callBack.error(404, "task " + taskDataId + " not found");
            return;
        }
        try {
            if (task.optJSONObject("taskDataApplyRecord") == null) {
                String expiration = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() + 3600_000L));
                task.put("taskDataApplyRecord", new JSONObject().put("id", nextId).put("status", 0)
                    .put("expirationTime", expiration));
            }
        } catch (JSONException e) {
            callBack.error(500, e.getMessage());
            return;
        }
        callBack.success(200, new TaskDataApplyRecord(task.optJSONObject("taskDataApplyRecord")));
    }

    private static List<ClientSampleTaskData> partIn(boolean cpl) {
        List<ClientSampleTaskData> list = new ArrayList<>();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            if (t != null && !t.isNull("taskDataApplyRecord") && t.optBoolean("cpl") == cpl) {
                list.add(new ClientSampleTaskData(t));
            }
        }
        return list;
    }

    private static boolean started(ApiDataCallBack<?> callBack) {
        if (MokuHelper.getOptions() != null) return true;
        callBack.error(-1, "MokuHelper.startSdk has not been called");
        return false;
    }
}
