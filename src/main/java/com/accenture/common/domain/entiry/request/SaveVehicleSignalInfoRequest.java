/*
 * Carries one piece of vehicle check information for a vehicle: its vin, an int type and status,
 * an id, one optional scan record and a list of picture records. The two static nested beans are
 * plain getter and setter holders. They can be built on their own and then attached through
 * setVehicleCheckScanBean and setVehicleCheckPicBeanList. Each of the three classes overrides
 * toString, and the outer one nests the other two's output, so logging a request prints the scan
 * and every picture inline. Int constants grouped under SCAN_ and PIC_ names sit at the end of the
 * class.
 */
package com.accenture.common.domain.entiry.request;

import java.util.ArrayList;
import java.util.List;

public class SaveVehicleSignalInfoRequest {
    private String vin;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * infoId and vin are repeated in the nested beans. Setting them here does not update
     * VehicleCheckPicBean.infoId or any bean's vin.
     */
    private int infoType;
    private int infoStatus;
    private String infoId;
    /**
     * Null until set, in which case toString prints vehicleCheckScanBean=null. The picture list
     * starts empty instead, so callers can add to getVehicleCheckPicBeanList() directly.
     */
    private VehicleCheckScanBean vehicleCheckScanBean;
    private List<VehicleCheckPicBean> vehicleCheckPicBeanList = new ArrayList<>();

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getInfoStatus() {
        return infoStatus;
    }

    public void setInfoStatus(int infoStatus) {
        this.infoStatus = infoStatus;
    }

    public VehicleCheckScanBean getVehicleCheckScanBean() {
        return vehicleCheckScanBean;
    }

    public void setVehicleCheckScanBean(VehicleCheckScanBean vehicleCheckScanBean) {
        this.vehicleCheckScanBean = vehicleCheckScanBean;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VehicleCheckPicBean> getVehicleCheckPicBeanList() {
        return vehicleCheckPicBeanList;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty default list, and
     * getVehicleCheckPicBeanList then returns null.
     */
    public void setVehicleCheckPicBeanList(List<VehicleCheckPicBean> vehicleCheckPicBeanList) {
        this.vehicleCheckPicBeanList = vehicleCheckPicBeanList;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    /**
     * Static, so it can be created without a request instance, unlike the inner classes of
     * SaveVehicleDetailRequest. Its vin is independent of the enclosing request's vin.
     */
    public static class VehicleCheckScanBean {
        private String vin;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getScanStatus() {
            return scanStatus;
        }

        public void setScanStatus(int scanStatus) {
            this.scanStatus = scanStatus;
        }

        public String getScanContent() {
            return scanContent;
        }

        public void setScanContent(String scanContent) {
            this.scanContent = scanContent;
        }

        public String getScanContentDate() {
            return scanContentDate;
        }

        public void setScanContentDate(String scanContentDate) {
            this.scanContentDate = scanContentDate;
        }

        public String getScanTime() {
            return scanTime;
        }

        public void setScanTime(String scanTime) {
            this.scanTime = scanTime;
        }

        public String getScanFence() {
            return scanFence;
        }

        public void setScanFence(String scanFence) {
            this.scanFence = scanFence;
        }

        public String getScanPic() {
            return scanPic;
        }

        public void setScanPic(String scanPic) {
            this.scanPic = scanPic;
        }
        /**
         * scanTimeStr and scanContentDateStr are stored beside scanTime and scanContentDate, not
         * derived from them. Each pair must be set separately for the two to agree.
         */
        public String getScanTimeStr() {
            return scanTimeStr;
        }

        public void setScanTimeStr(String scanTimeStr) {
            this.scanTimeStr = scanTimeStr;
        }
        public String getScanContentDateStr() {
            return scanContentDateStr;
        }

        public void setScanContentDateStr(String scanContentDateStr) {
            this.scanContentDateStr = scanContentDateStr;
        }

        /**
         * Labels its vin as "ScanBean vin", while the outer toString writes "Request vin", so the
         * two vins can be told apart in one log line.
         */
        @Override
        public String toString() {
            return "VehicleCheckScanBean{" +
                    "ScanBean vin='" + vin + '\'' +
                    ", type=" + type +
                    ", scanStatus=" + scanStatus +
                    ", scanContent='" + scanContent + '\'' +
                    ", scanContentDate='" + scanContentDate + '\'' +
                    ", scanContentDateStr='" + scanContentDateStr + '\'' +
                    ", scanTime='" + scanTime + '\'' +
                    ", scanTimeStr='" + scanTimeStr + '\'' +
                    ", scanFence='" + scanFence + '\'' +
                    ", scanPic='" + scanPic + '\'' +
                    '}';
        }


        /**
         * The explicit 0 matches Java's default for an int field.
         */
        private int type = 0;
        private int scanStatus;
        private String scanContent;
        private String scanContentDate;
        private String scanTime;
        private String scanFence;
        private String scanPic;
        private String scanTimeStr;
        private String scanContentDateStr;

    }

    /**
     * Static like the scan bean. It keeps id and picId as separate strings, plus its own infoId
     * and vin; nothing here checks them against the request's values.
     */
    public static class VehicleCheckPicBean {
        private String id;
        private int deleteFlag;
        private String vin;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        private String createTime;

        public String getPicId() {
            return picId;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }

        public int getPicType() {
            return picType;
        }

        public void setPicType(int picType) {
            this.picType = picType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInfoId() {
            return infoId;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getPicFence() {
            return picFence;
        }

        public void setPicFence(String picFence) {
            this.picFence = picFence;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        /**
         * Prints every field of the picture bean, with strings quoted and ints bare; unset strings
         * print as null.
         */
        @Override
        public String toString() {
            return "VehicleCheckPicBean{" +
                    "vin='" + vin + '\'' +
                    ", uploadStatus=" + uploadStatus +
                    ", picId='" + picId + '\'' +
                    ", picType=" + picType +
                    ", createTime='" + createTime + '\'' +
                    ", deleteFlag=" + deleteFlag +
                    ", id='" + id + '\'' +
                    ", infoId='" + infoId + '\'' +
                    ", operatorId='" + operatorId + '\'' +
                    ", picFence='" + picFence + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", uploadTime='" + uploadTime + '\'' +
                    '}';
        }

        private String updateTime;
        private String infoId;
        private int picType;

        private String operatorId;

        private String uploadTime;
        private int uploadStatus;
        private String picId;

        private String picFence;
    }

    /**
     * SCAN_CAR equals SCAN_BASE, 1000, and SCAN_INVOICE is SCAN_BASE + 4, 1004, so changing
     * SCAN_BASE moves both. As static final compile-time constants, these values are copied into
     * the classes that use them, so changing one requires recompiling those users.
     */
    public static final int SCAN_BASE = 1000;
    public static final int SCAN_CAR = SCAN_BASE;

    public static final int SCAN_INVOICE = SCAN_BASE +4;

    /**
     * These picture values, 1 and 2, sit far below SCAN_BASE, so they never coincide with a scan
     * constant.
     */
    public static final int PIC_WIND_SHIELD = 1;
    public static final int PIC_VEHICLE = 2;


    //the object to string
    @Override
    public String toString() {
        // infoId is printed without quotes, unlike vin. The scan bean and the picture list print
        // through their own toString methods, and a null scan bean shows as null.
        return "SaveVehicleSignalInfoRequest{" +
                "Request vin='" + vin + '\'' +
                ", infoType=" + infoType +
                ", infoStatus=" + infoStatus +
                ", infoId=" + infoId +
                ", vehicleCheckScanBean=" + vehicleCheckScanBean +
                ", vehicleCheckPicBeanList=" + vehicleCheckPicBeanList +
                '}';
    }
}
