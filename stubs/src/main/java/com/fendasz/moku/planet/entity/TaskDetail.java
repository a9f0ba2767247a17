/* Stand-in for the Moku SDK's task detail: what its common detail screen shows. */
package com.fendasz.moku.planet.entity;

import android.os.Bundle;

public class TaskDetail {
    private final Bundle values;

    private TaskDetail(Bundle values) {
        this.values = values;
    }

    /** The detail's fields, as the detail screen receives them. */
    public Bundle toBundle() {
        return new Bundle(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder(int taskDataId) {
            values.putInt("taskDataId", taskDataId);
        }

        public Builder cpl(boolean cpl) {
            values.putBoolean("cpl", cpl);
            return this;
        }

        public Builder applyRecordStatus(Integer applyRecordStatus) {
            if (applyRecordStatus != null) values.putInt("applyRecordStatus", applyRecordStatus);
            return this;
        }

        public Builder easyTaskType(int easyTaskType) {
            values.putInt("easyTaskType", easyTaskType);
            return this;
        }

        public Builder easy(boolean easy) {
            values.putBoolean("easy", easy);
            return this;
        }

        public Builder surplusNum(int surplusNum) {
            values.putInt("surplusNum", surplusNum);
            return this;
        }

        public Builder url(String url) {
            values.putString("url", url);
            return this;
        }

        public Builder gateType(String gateType) {
            values.putString("gateType", gateType);
            return this;
        }

        public Builder taskType(int taskType) {
            values.putInt("taskType", taskType);
            return this;
        }

        public TaskDetail builder() {
            return new TaskDetail(new Bundle(values));
        }
    }
}
