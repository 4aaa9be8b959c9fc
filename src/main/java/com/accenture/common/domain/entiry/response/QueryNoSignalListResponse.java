/*
 * Carries a list of records, each tied to a vin and a dealer, alongside BaseResponse's code and
 * msg. Each VehicleCheckInfoBean is a flat, serializable record giving the kind of record and its
 * status, with timestamps kept as strings. Int constants name the status values 0 to 4 and the
 * type values 1 to 3, but the class itself never reads them. Values go in through setters and come
 * out through getters unchanged.
 */
package com.accenture.common.domain.entiry.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryNoSignalListResponse extends BaseResponse{
    /**
     * Starts as an empty list, so getBody yields no entries instead of null until setBody replaces
     * it; setBody(null) brings null back.
     */
    private List<VehicleCheckInfoBean> body = new ArrayList<>();

    public List<VehicleCheckInfoBean> getBody() {
        return body;
    }

    public void setBody(List<VehicleCheckInfoBean> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "QueryNoSignalListResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Implements Serializable, and every field is a String or an int, so standard Java
     * serialization can write a whole instance without extra code.
     */
    public static class VehicleCheckInfoBean implements Serializable {

        /**
         * infoStatus defaults to 0, so a record that never had its status set reads as
         * INFO_STATUS_PENDING.
         */
        public static final int INFO_STATUS_PENDING = 0;
        public static final int INFO_STATUS_SUBMIT = 1;
        public static final int INFO_STATUS_REJECTED = 2;
        public static final int INFO_STATUS_CONFIRMED = 3;
        public static final int INFO_STATUS_VIOLATION = 4;
        /**
         * The type constants start at 1, so the infoType default of 0 matches none of them until
         * setInfoType runs.
         */
        public static final int INFO_TYPE_NO_SIGNAL = 1;
        public static final int INFO_TYPE_GPS_UNCHANGED = 2;
        public static final int INFO_TYPE_INVOICE = 3;

        private String createTime;
        private int dealerId;
        private String dealerName;
        /**
         * deleteFlag is an int flag defaulting to 0, and this class does not filter records by it.
         */
        private int deleteFlag;

        /**
         * All date and time fields are plain strings; no parsing or format check happens here, so
         * they hold whatever text was set.
         */
        private String identificationDate;
        private String identifiedSoldDate; //已售识别时间
        private String infoId;
        private int infoStatus;
        private int infoType;
        private String operatorId;
        private String remark;
        private  String updateTime;
        private String vin;
        /**
         * violationType is a separate int with no constants of its own in this class, and it
         * defaults to 0.
         */
        private int violationType;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDealerId() {
            return dealerId;
        }

        public void setDealerId(int dealerId) {
            this.dealerId = dealerId;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getIdentificationDate() {
            return identificationDate;
        }

        public void setIdentificationDate(String identificationDate) {
            this.identificationDate = identificationDate;
        }

        public String getIdentifiedSoldDate() {
            return identifiedSoldDate;
        }

        public void setIdentifiedSoldDate(String identifiedSoldDate) {
            this.identifiedSoldDate = identifiedSoldDate;
        }

        public String getInfoId() {
            return infoId;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public int getInfoStatus() {
            return infoStatus;
        }

        /**
         * Accepts any int, not only the five INFO_STATUS values.
         */
        public void setInfoStatus(int infoStatus) {
            this.infoStatus = infoStatus;
        }

        public int getInfoType() {
            return infoType;
        }

        /**
         * Accepts any int, not only the three INFO_TYPE values.
         */
        public void setInfoType(int infoType) {
            this.infoType = infoType;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public int getViolationType() {
            return violationType;
        }

        public void setViolationType(int violationType) {
            this.violationType = violationType;
        }

        @Override
        public String toString() {
            // Prints every field and quotes the strings, so a null string appears as 'null' inside
            // quotes.
            return "VehicleCheckInfoBean{" +
                    "createTime='" + createTime + '\'' +
                    ", dealerId=" + dealerId +
                    ", dealerName='" + dealerName + '\'' +
                    ", deleteFlag=" + deleteFlag +
                    ", identificationDate='" + identificationDate + '\'' +
                    ", identifiedSoldDate='" + identifiedSoldDate + '\'' +
                    ", infoId='" + infoId + '\'' +
                    ", infoStatus=" + infoStatus +
                    ", infoType=" + infoType +
                    ", operatorId='" + operatorId + '\'' +
                    ", remark='" + remark + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", vin='" + vin + '\'' +
                    ", violationType=" + violationType +
                    '}';
        }
    }
}
