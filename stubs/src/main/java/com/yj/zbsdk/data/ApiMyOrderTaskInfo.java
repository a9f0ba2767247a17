/* Stand-in for the zbsdk SDK's my order task list page: page figures and that page's orders. */
package com.yj.zbsdk.data;

import org.json.JSONArray;

import java.util.List;

public class ApiMyOrderTaskInfo extends TaskPage<ApiMyOrderTaskInfoData> {
    public ApiMyOrderTaskInfo(int page, int perPage, JSONArray orders) {
        super(page, perPage, orders, ApiMyOrderTaskInfoData::new);
    }

    public List<ApiMyOrderTaskInfoData> getApiMyOrderTaskInfoData() {
        return list;
    }
}
