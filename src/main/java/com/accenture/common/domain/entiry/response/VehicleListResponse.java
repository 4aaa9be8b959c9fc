/*
 * Holds the result of a vehicle list query as plain data, with no logic beyond a mileage default
 * and a -1 start value for finalStatus. The response carries two separate vehicle lists: one
 * directly in listVehicle and one nested as body.Data. Each vehicleDetail holds identity, dealer
 * and location text, many int status flags, RFID values, and two Integer-keyed maps of picture and
 * scan records. Callers fill everything through setters or public fields and read it back through
 * getters; no call order is needed beyond setting a value before reading it.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;
import java.util.Map;

/**
 * Adds the vehicle payload to the inherited code and msg fields. The two lists, listVehicle and
 * body.Data, are stored separately, so filling one leaves the other unchanged. A reader must know
 * which one the producer filled.
 */
public class VehicleListResponse extends BaseResponse {
    /**
     * Both constants equal 1, so a status compared against FORCE_STATUS or DONE_STATUS gives the
     * same result. Nothing in this file compares any field to them.
     */
    public static final int FORCE_STATUS = 1;
    public static final int DONE_STATUS  = 1;
    /**
     * Public, so it can be read or replaced directly as well as through the accessors below. Both
     * paths share the same reference.
     */
    public List<vehicleDetail> listVehicle;
    /**
     * Stays null until setBody is called. A chain such as getBody().getData() must check each step
     * for null, since Body.Data may also be null.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public List<vehicleDetail> getListVehicle() {
        return listVehicle;
    }

    public void setListVehicle(List<vehicleDetail> listVehicle) {
        this.listVehicle = listVehicle;
    }

    @Override
    public String toString() {
        // Prints body, code and msg but leaves out listVehicle, so vehicles held only there do not
        // appear in logs. Body has no toString override, so body appears as its class name and
        // hash code rather than its contents.
        return "VehicleListResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Wraps the second vehicle list under a field named Data. Its only content is that list, which
     * starts as null.
     */
    public static class Body {
        public List<vehicleDetail> Data;

        public List<vehicleDetail> getData() {
            // Returns the stored list itself, not a copy. Adding to or removing from the result
            // changes what this Body holds.
            return Data;
        }

        public void setData(List<vehicleDetail> data) {
            Data = data;
        }
    }

    /**
     * One vehicle record. Every int field that no setter has touched reads as 0, except
     * finalStatus, which starts at -1. The String, List, Map and Double fields read as null until
     * set, except mileage, which the getter turns into zero.
     */
    public static class vehicleDetail {

        //随机拍摄得到的图片路径
        private String randomPic;

        //活动日期
        private String activationDate ;

        //资产情况
        private String assetCondition ;

        //最近停车场类型
        private String latestLocationType ;

        //车型
        private String model;

        private String reportId;

        /**
         * These status values are plain ints with no range check. Any int is accepted, and an
         * unset field cannot be told apart from one explicitly set to 0.
         */
        private int damageForceStatus;
        private int demoForceStatus;
        private int docForceStatus;
        private int docStatus;
        private int invoiceForceStatus;
        private int keyMatchingForceStatus;
        private int keyStatus;

        private int odoForceStatusFromFinalStatus;
        private int odoForceStatus;
        private int vehicleForceStatus;
        private int vehicleStatus;
        private String vin;
        private int usedForceStatus;
        private String dealerName;
        private String dealerCode;
        private int safeBoxBindStatus;
        private int keyMatchingStatus;
        private String address;
        private String docRfid;
        /**
         * Starts at -1 rather than the int default of 0, so a reader can tell a record whose
         * finalStatus was never set from one set to 0. For example, a fresh vehicleDetail reports
         * getFinalStatus() == -1.
         */
        private int finalStatus = -1;
        /**
         * May be null or empty. The setter stores the caller's list reference as is, so later
         * changes to that list show through getKeyRfids.
         */
        private List<String> keyRfids;
        private String locationType;
        /**
         * Boxed so that "no mileage" can be stored as null. getMileage hides that null from
         * callers, but toString shows it as "null".
         */
        private Double mileage;
        private String selectedLocation;
        private String remark;
        private int doneStatus;
        private int  isExhibition;
        private String  realLocation;
        /**
         * Maps an Integer key to one picture record. This class sets no rule about what the key
         * means or whether an entry exists for a given key. get on a missing key returns null.
         */
        private Map<Integer, PicInfo> picMap;

        public String getRandomPic() {
            return randomPic;
        }

        public void setRandomPic(String randomPic) {
            this.randomPic = randomPic;
        }

        public String getActivationDate() {
            return activationDate;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public String getAssetCondition() {
            return assetCondition;
        }

        public void setAssetCondition(String assetCondition) {
            this.assetCondition = assetCondition;
        }

        public String getLatestLocationType() {
            return latestLocationType;
        }

        public void setLatestLocationType(String latestLocationType) {
            this.latestLocationType = latestLocationType;
        }

        /**
         * Declared among the methods, but it is an ordinary instance field like the others. It is
         * null until setScanMap is called.
         */
        private Map<Integer, ScanInfo> scanMap;


        /**
         * One scan result inside scanMap. Apart from mustdelete, each field starts at the language
         * default (null or 0) and is changed only through its setter.
         */
        public static class ScanInfo {
            private String id;
            private int type;//扫描的类型
            private int scanStatus;//扫描状态
            private String scanContent;//扫码内容
            private String scanContentDate;
            private String scanPic;
            private String scanTime;//扫码时间
            private String scanFence;//扫码地点
            /**
             * Defaults to false, so a ScanInfo built without calling setMustdelete is treated as
             * not needing deletion.
             */
            private boolean mustdelete=false;//重新拍摄的时候，是否需要删除

            public boolean isMustdelete() {
                return mustdelete;
            }

            public void setMustdelete(boolean mustdelete) {
                this.mustdelete = mustdelete;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getScanPic() {
                return scanPic;
            }

            public void setScanPic(String scanPic) {
                this.scanPic = scanPic;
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

            @Override
            public String toString() {
                // Lists every field except mustdelete, so two records that differ only in that
                // flag print the same.
                return "ScanInfo{" +
                        "id='" + id + '\'' +
                        ", type=" + type +
                        ", scanStatus=" + scanStatus +
                        ", scanContent='" + scanContent + '\'' +
                        ", scanContentDate=" + scanContentDate +
                        ", scanPic='" + scanPic + '\'' +
                        ", scanTime=" + scanTime +
                        ", scanFence='" + scanFence + '\'' +
                        '}';
            }
        }

        /**
         * One picture upload record inside picMap. Times and fence are kept as text, so no date
         * parsing or validation happens here.
         */
        public static class PicInfo {
            private String id;
            private int uploadStatus;//上传状态
            private String picId;
            private int picType;
            private String uploadTime;
            private String picFence;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getUploadStatus() {
                return uploadStatus;
            }

            public void setUploadStatus(int uploadStatus) {
                this.uploadStatus = uploadStatus;
            }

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

            public String getUploadTime() {
                return uploadTime;
            }

            public void setUploadTime(String uploadTime) {
                this.uploadTime = uploadTime;
            }

            public String getPicFence() {
                return picFence;
            }

            public void setPicFence(String picFence) {
                this.picFence = picFence;
            }

            @Override
            public String toString() {
                // Quotes the String fields except uploadTime. A null id therefore prints as 'null'
                // in quotes, while a null uploadTime prints as a bare null.
                return "PicInfo{" +
                        "id='" + id + '\'' +
                        ", uploadStatus=" + uploadStatus +
                        ", picId='" + picId + '\'' +
                        ", picType=" + picType +
                        ", uploadTime=" + uploadTime +
                        ", picFence='" + picFence + '\'' +
                        '}';
            }
        }


        public int getDamageForceStatus() {
            return damageForceStatus;
        }

        public void setDamageForceStatus(int damageForceStatus) {
            this.damageForceStatus = damageForceStatus;
        }

        public int getDemoForceStatus() {
            return demoForceStatus;
        }

        public void setDemoForceStatus(int demoForceStatus) {
            this.demoForceStatus = demoForceStatus;
        }

        public int getDocForceStatus() {
            return docForceStatus;
        }

        public void setDocForceStatus(int docForceStatus) {
            this.docForceStatus = docForceStatus;
        }

        public int getDocStatus() {
            return docStatus;
        }

        public void setDocStatus(int docStatus) {
            this.docStatus = docStatus;
        }

        public int getInvoiceForceStatus() {
            return invoiceForceStatus;
        }

        public void setInvoiceForceStatus(int invoiceForceStatus) {
            this.invoiceForceStatus = invoiceForceStatus;
        }

        public int getKeyMatchingForceStatus() {
            return keyMatchingForceStatus;
        }

        public void setKeyMatchingForceStatus(int keyMatchingForceStatus) {
            this.keyMatchingForceStatus = keyMatchingForceStatus;
        }

        public int getKeyStatus() {
            return keyStatus;
        }

        public void setKeyStatus(int keyStatus) {
            this.keyStatus = keyStatus;
        }

        /**
         * A separate field from odoForceStatus. Setting one does not update the other, so they can
         * hold different values.
         */
        public int getOdoForceStatusFromFinalStatus() {
            return odoForceStatusFromFinalStatus;
        }

        public void setOdoForceStatusFromFinalStatus(int odoForceStatusFromFinalStatus) {
            this.odoForceStatusFromFinalStatus = odoForceStatusFromFinalStatus;
        }

        public void setOdoForceStatus(int odoForceStatus) {
            this.odoForceStatus = odoForceStatus;
        }

        public int getOdoForceStatus() {
            return odoForceStatus;
        }

        public int getVehicleForceStatus() {
            return vehicleForceStatus;
        }

        public void setVehicleForceStatus(int vehicleForceStatus) {
            this.vehicleForceStatus = vehicleForceStatus;
        }

        public int getVehicleStatus() {
            return vehicleStatus;
        }

        public void setVehicleStatus(int vehicleStatus) {
            this.vehicleStatus = vehicleStatus;
        }

        /**
         * No method in this class assigns reportId, so through this class alone it reads as null.
         */
        public String getReportId() {
            return reportId;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public int getUsedForceStatus() {
            return usedForceStatus;
        }

        public void setUsedForceStatus(int usedForceStatus) {
            this.usedForceStatus = usedForceStatus;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public String getDealerCode() {
            return dealerCode;
        }

        public void setDealerCode(String dealerCode) {
            this.dealerCode = dealerCode;
        }

        public int getSafeBoxBindStatus() {
            return safeBoxBindStatus;
        }

        public void setSafeBoxBindStatus(int safeBoxBindStatus) {
            this.safeBoxBindStatus = safeBoxBindStatus;
        }

        public int getKeyMatchingStatus() {
            return keyMatchingStatus;
        }

        public void setKeyMatchingStatus(int keyMatchingStatus) {
            this.keyMatchingStatus = keyMatchingStatus;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDocRfid() {
            return docRfid;
        }

        public void setDocRfid(String docRfid) {
            this.docRfid = docRfid;
        }

        public int getFinalStatus() {
            return finalStatus;
        }

        public void setFinalStatus(int finalStatus) {
            this.finalStatus = finalStatus;
        }

        /**
         * Returns the stored list reference, so a caller that changes it changes this record.
         */
        public List<String> getKeyRfids() {
            return keyRfids;
        }

        public void setKeyRfids(List<String> keyRfids) {
            this.keyRfids = keyRfids;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public Double getMileage() {
            // Replaces a missing mileage with zero. A stored null returns 0.0, and a stored 12.5
            // returns 12.5. For null, a new Double is built on each call, so compare results with
            // equals or doubleValue, not ==.
            return mileage == null ? new Double(0) : mileage;
        }

        public void setMileage(Double mileage) {
            this.mileage = mileage;
        }

        public String getSelectedLocation() {
            return selectedLocation;
        }

        public void setSelectedLocation(String selectedLocation) {
            this.selectedLocation = selectedLocation;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }

        /**
         * Returned as an int flag rather than a boolean. Any value the setter receives is kept
         * unchanged.
         */
        public int  getIsExhibition() {
            return isExhibition;
        }

        public void setIsExhibition(int isExhibition) {
            this.isExhibition = isExhibition;
        }

        public String getRealLocation() {
            return realLocation;
        }

        public void setRealLocation(String realLocation) {
            this.realLocation = realLocation;
        }

        /**
         * Returns the live map. Entries added or removed through the result change this record,
         * and a null map comes back as null.
         */
        public Map<Integer, PicInfo> getPicMap() {
            return picMap;
        }

        public void setPicMap(Map<Integer, PicInfo> picMap) {
            this.picMap = picMap;
        }


        /**
         * Same sharing as getPicMap: the stored map is returned directly and may be null.
         */
        public Map<Integer, ScanInfo> getScanMap() {
            return scanMap;
        }

        public void setScanMap(Map<Integer, ScanInfo> scanMap) {
            this.scanMap = scanMap;
        }

        /**
         * make is declared after its accessors, but the order has no effect. Like the other String
         * fields, it reads as null until set.
         */
        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        //品牌
        private String make ;

        @Override
        public String toString() {
            // Writes the raw mileage field, so an unset mileage prints as null even though
            // getMileage would return 0.0. The picMap and scanMap entries print through the
            // PicInfo and ScanInfo toString overrides above, and finalStatus shows -1 if it was
            // never set.
            return "vehicleDetail{" +
                    "address='" + address + '\'' +
                    ", damageForceStatus=" + damageForceStatus +
                    ", dealerCode='" + dealerCode + '\'' +
                    ", dealerName='" + dealerName + '\'' +
                    ", demoForceStatus=" + demoForceStatus +
                    ", docForceStatus=" + docForceStatus +
                    ", docRfid='" + docRfid + '\'' +
                    ", docStatus=" + docStatus +
                    ", doneStatus=" + doneStatus +
                    ", isExhibition=" + isExhibition +
                    ", finalStatus=" + finalStatus +
                    ", invoiceForceStatus=" + invoiceForceStatus +
                    ", keyMatchingForceStatus=" + keyMatchingForceStatus +
                    ", keyMatchingStatus=" + keyMatchingStatus +
                    ", keyRfids=" + keyRfids +
                    ", keyStatus=" + keyStatus +
                    ", locationType='" + locationType + '\'' +
                    ", mileage=" + mileage +
                    ", selectedLocation='" + selectedLocation + '\'' +
                    ", odoForceStatus=" + odoForceStatus +
                    ", odoForceStatusFromFinalStatus=" + odoForceStatusFromFinalStatus +
                    ", picMap=" + picMap +
                    ", realLocation='" + realLocation + '\'' +
                    ", remark='" + remark + '\'' +
                    ", safeBoxBindStatus=" + safeBoxBindStatus +
                    ", scanMap=" + scanMap +
                    ", usedForceStatus=" + usedForceStatus +
                    ", vehicleForceStatus=" + vehicleForceStatus +
                    ", vehicleStatus=" + vehicleStatus +
                    ", vin='" + vin + '\'' +
                    ", reportId='" + reportId + '\'' +
                    ", model='" + model + '\'' +
                    ", activationDate='" + activationDate + '\'' +
                    ", assetCondition='" + assetCondition + '\'' +
                    ", latestLocationType='" + latestLocationType + '\'' +
                    ", randomPic='" + randomPic + '\'' +
                    ", make='" + make + '\'' +
                    '}';
        }



    }
}
