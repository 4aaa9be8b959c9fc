/*
 * Reply holding one migration application in MigrationApplyMsgInfo, which has the same fields as
 * MigrationApplyListResponse.MigrationApplyInfo. Its mostly setter-based fields let code assemble
 * a reply field by field, for example from a cached list entry. A field left unset keeps its
 * default, null or 0, so a copy must set every one it needs.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * One migration application.
 */
public class MigrationApplyMsgResponse extends BaseResponse {
    private MigrationApplyMsgInfo body;

    public MigrationApplyMsgInfo getBody() {
        return body;
    }

    public void setBody(MigrationApplyMsgInfo body) {
        this.body = body;
    }

    /**
     * Does not implement Serializable, unlike MigrationApplyInfo, so it cannot be written with
     * Java serialization as it stands.
     */
    public static class MigrationApplyMsgInfo {
        private String applyId;
        /**
         * A status never set reads 0, which the list entry's comment gives as pending, so a copy
         * that skips setApplyStatus shows a pending application.
         */
        private int applyStatus;
        private String applyTime;
        private String startTime;
        private String endTime;
        private String dealerName;
        private String reason;
        private String remark;
        private List<String> vehicleList;
        private String vehicleInfo;
        /**
         * Getters exist only for reason, remark and vehicleList; the other fields can be written
         * here but not read back through this class.
         */
        private int vehicleNum;

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<String> getVehicleList() {
            return vehicleList;
        }

        /**
         * Stores the given list by reference, so a list taken from a cached entry is shared with
         * it and changes to one show in the other.
         */
        public void setVehicleList(List<String> vehicleList) {
            this.vehicleList = vehicleList;
        }

        public void setVehicleInfo(String vehicleInfo) {
            this.vehicleInfo = vehicleInfo;
        }

        public void setVehicleNum(int vehicleNum) {
            this.vehicleNum = vehicleNum;
        }
    }
}
