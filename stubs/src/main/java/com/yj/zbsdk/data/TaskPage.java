/* Stand-in helper for the zbsdk SDK's list pages: the page figures and that page's items. */
package com.yj.zbsdk.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

abstract class TaskPage<T> {
    private final int currentPage;
    private final int totalPage;
    private final int total;
    private final int perPage;
    final List<T> list;

    /** The page {@code page} of {@code perPage} items over all the server's items (null: no list). */
    TaskPage(int page, int perPage, JSONArray items, Function<JSONObject, T> read) {
        this.currentPage = page;
        this.perPage = perPage;
        this.total = items == null ? 0 : items.length();
        this.totalPage = (total + perPage - 1) / perPage;
        if (items == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
                list.add(read.apply(items.optJSONObject(i)));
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
}
