/* Stand-in for the Moku SDK's task list page: page figures and that page's tasks. */
package com.fendasz.moku.planet.source.bean;

import java.util.List;

public class ClientSampleTaskDataList {
    private final Integer totalCount;
    private final Integer page;
    private final Integer pageSize;
    private final Integer totalPage;
    private final List<ClientSampleTaskData> list;

    public ClientSampleTaskDataList(Integer totalCount, Integer page, Integer pageSize, Integer totalPage,
            List<ClientSampleTaskData> list) {
        this.totalCount = totalCount;
        this.page = page;
        this.pageSize = pageSize;
        this.totalPage = totalPage;
        this.list = list;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public List<ClientSampleTaskData> getList() {
        return list;
    }
}
