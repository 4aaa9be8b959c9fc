/*
 * Reply listing a dealer's migration applications. Each MigrationApplyInfo implements Serializable
 * with a fixed serialVersionUID, so an entry can be written whole with Java serialization; all
 * fields are read-only through getters.
 */
package com.accenture.common.domain.entiry.response;

import java.io.Serializable;
import java.util.List;

/**
 * The dealer's migration applications.
 */
public class MigrationApplyListResponse extends BaseResponse {
    private List<MigrationApplyInfo> body;

    public List<MigrationApplyInfo> getBody() {
        return body;
    }

    /**
     * applyStatus: 0 pending, 1 passed, 2 rejected; times are epoch-ms strings.
     */
    public static class MigrationApplyInfo implements Serializable {
        /**
         * Fixed id keeps serialized entries readable across builds while fields stay compatible;
         * change it only when old serialized data must be refused.
         */
        private static final long serialVersionUID = 1L;

        private String applyId;
        /**
         * A primitive int, so a status the reply leaves out reads 0, the same value the comment
         * above gives for pending.
         */
        private int applyStatus;
        private String applyTime;
        private String startTime;
        private String endTime;
        private String dealerName;
        private String reason;
        private String remark;
        /**
         * Typed as List, so serializing an entry works only if the concrete list stored here is
         * itself Serializable.
         */
        private List<String> vehicleList;
        private String vehicleInfo;
        private int vehicleNum;

        public String getApplyId() {
            return applyId;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDealerName() {
            return dealerName;
        }

        public String getReason() {
            return reason;
        }

        public String getRemark() {
            return remark;
        }

        public List<String> getVehicleList() {
            return vehicleList;
        }

        public String getVehicleInfo() {
            return vehicleInfo;
        }

        public int getVehicleNum() {
            return vehicleNum;
        }
    }
}
