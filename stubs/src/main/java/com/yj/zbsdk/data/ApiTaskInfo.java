/* Stand-in for the zbsdk SDK's api task list page: page figures and that page's tasks. */
package com.yj.zbsdk.data;

import org.json.JSONArray;

import java.util.List;

public class ApiTaskInfo extends TaskPage<ApiTaskInfoData> {
    public ApiTaskInfo(int page, int perPage, JSONArray tasks) {
        super(page, perPage, tasks, ApiTaskInfoData::new);
    }

    public List<ApiTaskInfoData> getApiTaskInfoData() {
        return list;
    }
}
