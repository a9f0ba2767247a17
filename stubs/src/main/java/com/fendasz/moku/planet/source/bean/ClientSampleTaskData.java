/* Stand-in for the Moku SDK's task, read from the server's JSON object. */
package com.fendasz.moku.planet.source.bean;

import org.json.JSONObject;

import java.math.BigDecimal;

public class ClientSampleTaskData {
    private final JSONObject json;

    public ClientSampleTaskData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public Integer getTaskDataId() {
        return integer("taskDataId");
    }

    public int getTaskId() {
        return json.optInt("taskId");
    }

    public String getClassify() {
        return string("classify");
    }

    public String getIcon() {
        return string("icon");
    }

    public String getApkApplicationId() {
        return string("apkApplicationId");
    }

    public String getShowName() {
        return string("showName");
    }

    public String getDesc() {
        return string("desc");
    }

    public BigDecimal getShowMoney() {
        return json.isNull("showMoney") ? null : new BigDecimal(json.optString("showMoney"));
    }

    public String getCybermoneyName() {
        return string("cybermoneyName");
    }

    public Integer getSurplusNum() {
        return integer("surplusNum");
    }

    public Boolean getEasy() {
        return json.isNull("easy") ? null : json.optBoolean("easy");
    }

    public Integer getEasyTaskType() {
        return integer("easyTaskType");
    }

    public String getUrl() {
        return string("url");
    }

    public Boolean getCpl() {
        return json.isNull("cpl") ? null : json.optBoolean("cpl");
    }

    public Integer getRecordId() {
        return integer("recordId");
    }

    public Integer getTaskType() {
        return integer("taskType");
    }

    public String getGateType() {
        return string("gateType");
    }

    public TaskDataApplyRecord getTaskDataApplyRecord() {
        JSONObject record = json.optJSONObject("taskDataApplyRecord");
        return record == null ? null : new TaskDataApplyRecord(record);
    }

    private Integer integer(String name) {
        return json.isNull(name) ? null : json.optInt(name);
    }

    private String string(String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}
