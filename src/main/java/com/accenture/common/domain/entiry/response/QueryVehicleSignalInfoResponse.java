/*
 * One dealer check item and its evidence: VehicleCheckInfoBeanQuery holds the item's id, status,
 * VIN and remark, one VehicleCheckScanBean for the scanned document and a list of
 * VehicleCheckPicBean pictures. The body, the scan and the picture list have setters, so code can
 * assemble or replace them after the reply arrives, while infoId, infoStatus, vin and remark are
 * read-only here. Both nested beans repeat vin and infoId, which ties each scan or picture back to
 * its item; the picture bean adds path and the scan bean adds url for the local file.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * One dealer check item with its evidence.
 */
public class QueryVehicleSignalInfoResponse extends BaseResponse {
    private VehicleCheckInfoBeanQuery body;

    public VehicleCheckInfoBeanQuery getBody() {
        return body;
    }

    /**
     * Replaces the whole item; nothing is merged with the previous body, so scan and pictures must
     * already be attached to the new object.
     */
    public void setBody(VehicleCheckInfoBeanQuery body) {
        this.body = body;
    }

    public static class VehicleCheckInfoBeanQuery {
        private String infoId;
        /**
         * A plain int, so an item whose status was never filled reads as 0 and cannot be told
         * apart from one whose status really is 0.
         */
        private int infoStatus;
        private String vin;
        private String remark;
        /**
         * Only one scan per item, unlike the pictures; it is null until something assigns it.
         */
        private VehicleCheckScanBean vehicleCheckScanBean;
        /**
         * Stored and returned by reference: the setter keeps the caller's list object, and changes
         * made through the getter are seen by every holder of that same list.
         */
        private List<VehicleCheckPicBean> vehicleCheckPicBeanList;

        public String getInfoId() {
            return infoId;
        }

        public int getInfoStatus() {
            return infoStatus;
        }

        public String getVin() {
            return vin;
        }

        public String getRemark() {
            return remark;
        }

        public VehicleCheckScanBean getVehicleCheckScanBean() {
            return vehicleCheckScanBean;
        }

        public void setVehicleCheckScanBean(VehicleCheckScanBean vehicleCheckScanBean) {
            this.vehicleCheckScanBean = vehicleCheckScanBean;
        }

        public List<VehicleCheckPicBean> getVehicleCheckPicBeanList() {
            return vehicleCheckPicBeanList;
        }

        public void setVehicleCheckPicBeanList(List<VehicleCheckPicBean> vehicleCheckPicBeanList) {
            this.vehicleCheckPicBeanList = vehicleCheckPicBeanList;
        }

        /**
         * One picture; path is the local file.
         */
        public static class VehicleCheckPicBean {
            /**
             * picType, scanStatus, deleteFlag and uploadStatus are ints, so a field never set and
             * a field set to 0 both read as 0.
             */
            private int picType;
            private String picId;
            private String picFence;
            /**
             * Text read from this one picture, kept per picture as well as on the scan bean.
             */
            private String scanContent;
            /**
             * The times are plain strings and nothing here parses them, so their format is
             * whatever the writer put in.
             */
            private String uploadTime;
            private int scanStatus;
            /**
             * vin and infoId repeat the owning item's keys, so a picture kept apart from its
             * VehicleCheckInfoBeanQuery can still be matched back to it. The setters don't check
             * that these agree with the item.
             */
            private String vin;
            private String infoId;
            private String path;
            private String createTime;
            private int deleteFlag;
            private int uploadStatus;

            public int getPicType() {
                return picType;
            }

            public void setPicType(int picType) {
                this.picType = picType;
            }

            public String getPicId() {
                return picId;
            }

            public void setPicId(String picId) {
                this.picId = picId;
            }

            public String getPicFence() {
                return picFence;
            }

            public void setPicFence(String picFence) {
                this.picFence = picFence;
            }

            public String getScanContent() {
                return scanContent;
            }

            public void setScanContent(String scanContent) {
                this.scanContent = scanContent;
            }

            public String getUploadTime() {
                return uploadTime;
            }

            public void setUploadTime(String uploadTime) {
                this.uploadTime = uploadTime;
            }

            public int getScanStatus() {
                return scanStatus;
            }

            public void setScanStatus(int scanStatus) {
                this.scanStatus = scanStatus;
            }

            public String getVin() {
                return vin;
            }

            public void setVin(String vin) {
                this.vin = vin;
            }

            public String getInfoId() {
                return infoId;
            }

            public void setInfoId(String infoId) {
                this.infoId = infoId;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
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

            public int getUploadStatus() {
                return uploadStatus;
            }

            public void setUploadStatus(int uploadStatus) {
                this.uploadStatus = uploadStatus;
            }
        }

        /**
         * The scan (VIN or invoice); url is the local file of its picture.
         */
        public static class VehicleCheckScanBean {
            /**
             * type and scanStatus are ints and read as 0 when never set.
             */
            private int type;
            private String scanPic;
            private String scanFence;
            private String scanContent;
            /**
             * scanContentDate and scanTime have getters but no setters, so a scan bean built by
             * hand through this class stays with null in both.
             */
            private String scanContentDate;
            private String scanTime;
            private int scanStatus;
            /**
             * vin and infoId link the scan back to its item, just as they do on
             * VehicleCheckPicBean.
             */
            private String vin;
            private String infoId;
            private String url;
            private String createTime;
            private int deleteFlag;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getScanPic() {
                return scanPic;
            }

            public void setScanPic(String scanPic) {
                this.scanPic = scanPic;
            }

            public String getScanFence() {
                return scanFence;
            }

            public void setScanFence(String scanFence) {
                this.scanFence = scanFence;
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

            public String getScanTime() {
                return scanTime;
            }

            public int getScanStatus() {
                return scanStatus;
            }

            public void setScanStatus(int scanStatus) {
                this.scanStatus = scanStatus;
            }

            public String getVin() {
                return vin;
            }

            public void setVin(String vin) {
                this.vin = vin;
            }

            public String getInfoId() {
                return infoId;
            }

            public void setInfoId(String infoId) {
                this.infoId = infoId;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDeleteFlag(int deleteFlag) {
                this.deleteFlag = deleteFlag;
            }
        }
    }
}
