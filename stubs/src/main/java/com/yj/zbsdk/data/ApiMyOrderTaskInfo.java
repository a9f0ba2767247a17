/* Stand-in for the zbsdk SDK's my order task list page: page figures and that page's tasks. */
package com.yj.zbsdk.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ApiMyOrderTaskInfo {
    private final int currentPage;
    private final int totalPage;
    private final int total;
    private final int perPage;
    private final List<ApiMyOrderTaskInfoData> list;

    /** The page {@code page} of {@code perPage} items over all the user's orders (null: no list). */
    public ApiMyOrderTaskInfo(int page, int perPage, JSONArray tasks) {
        this.currentPage = page;
        this.perPage = perPage;
        this.total = tasks == null ? 0 : tasks.length();
        this.totalPage = (total + perPage - 1) / perPage;
        if (tasks == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
                list.add(new ApiMyOrderTaskInfoData(tasks.optJSONObject(i)));
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotal() {
        return total;
    }

    public int getPerPage() {
        return perPage;
    }

    public List<ApiMyOrderTaskInfoData> getApiMyOrderTaskInfoData() {
        return list;
    }
}
