/* Stand-in for the zbsdk SDK's api task list page: page figures and that page's tasks. */
package com.yj.zbsdk.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ApiTaskInfo {
    private final int currentPage;
    private final int totalPage;
    private final int total;
    private final int perPage;
    private final List<ApiTaskInfoData> list;

    /** The page {@code page} of {@code perPage} items over all the server's tasks (null: no list). */
    public ApiTaskInfo(int page, int perPage, JSONArray tasks) {
        this.currentPage = page;
        this.perPage = perPage;
        this.total = tasks == null ? 0 : tasks.length();
        this.totalPage = (total + perPage - 1) / perPage;
        if (tasks == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
                list.add(new ApiTaskInfoData(tasks.optJSONObject(i)));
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

    public List<ApiTaskInfoData> getApiTaskInfoData() {
        return list;
    }
}
