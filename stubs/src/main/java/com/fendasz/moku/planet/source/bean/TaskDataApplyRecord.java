/* Stand-in for the Moku SDK's apply record of a task, read from the server's JSON object. */
package com.fendasz.moku.planet.source.bean;

import org.json.JSONObject;

public class TaskDataApplyRecord {
    private final JSONObject json;

    public TaskDataApplyRecord(JSONObject json) {
        this.json = json;
    }

    public Integer getId() {
        return json.isNull("id") ? null : json.optInt("id");
    }

    public Integer getStatus() {
        return json.isNull("status") ? null : json.optInt("status");
    }

    public String getExpirationTime() {
        return json.isNull("expirationTime") ? null : json.optString("expirationTime");
    }
}
