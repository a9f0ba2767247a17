/* Stand-in for the zbsdk SDK's my order list item, read from the server's JSON object. */
package com.yj.zbsdk.data;

import org.json.JSONObject;

public class ApiMyOrderTaskInfoData {
    private final JSONObject json;

    public ApiMyOrderTaskInfoData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getOrder_id() {
        return Json.string(json, "order_id");
    }

    public String getTask_id() {
        return Json.string(json, "task_id");
    }

    public String getTitle() {
        return Json.string(json, "title");
    }

    public String getIcon() {
        return Json.string(json, "icon");
    }

    public String getKind() {
        return Json.string(json, "kind");
    }

    public String getApply_time() {
        return Json.string(json, "apply_time");
    }

    public String getTip() {
        return Json.string(json, "tip");
    }

    public String getPrice() {
        return Json.string(json, "price");
    }

    public Boolean getIs_coin() {
        return Json.bool(json, "is_coin");
    }

    public String getStatus() {
        return Json.string(json, "status");
    }

    public String getStatus_str() {
        return Json.string(json, "status_str");
    }

    public Boolean getShow_info() {
        return Json.bool(json, "show_info");
    }
}
