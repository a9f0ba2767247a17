/* Stand-in for the zbsdk SDK's api task list item, read from the server's JSON object. */
package com.yj.zbsdk.data;

import org.json.JSONObject;

/**
 * Reads each field from the wrapped JSON object on demand; absent text or Boolean fields give
 * null, absent ints zero.
 */
public class ApiTaskInfoData {
    private final JSONObject json;

    public ApiTaskInfoData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getTask_id() {
        return Json.string(json, "task_id");
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getIcon() {
        return Json.string(json, "icon");
    }

    public String getTitle() {
        return Json.string(json, "title");
    }

    public String getApp_name() {
        return Json.string(json, "app_name");
    }

    public String getDuration() {
        return Json.string(json, "duration");
    }

    public String getDescription() {
        return Json.string(json, "description");
    }

    public int getBalance_count() {
        return json.optInt("balance_count");
    }

    public String getPrice() {
        return Json.string(json, "price");
    }

    public Boolean getIs_coin() {
        return Json.bool(json, "is_coin");
    }

    public String getMarket_name() {
        return Json.string(json, "market_name");
    }
}
