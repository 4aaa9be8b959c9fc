/*
 * Holds one vehicle record as a mutable bean: text fields, boxed Integer status and force-status
 * values, and three lists of nested picture, scan and key entries. Every accessor reads or writes
 * its field directly, with no validation, copying or defaults, so any field never set stays null.
 * The nested PicListDTO and ScanListDTO classes are static. They can be built without an
 * UpDateBean instance and are tied to it only through the picList and scanList fields.
 */
package com.accenture.common.domain.entiry.request;

import java.util.List;

/**
 * Every field starts null, and nothing here checks that the VIN, report id or lists are present,
 * so callers must fill whatever the receiver needs.
 */
public class UpDateBean {
    private String activationDate;
    private String address;
    private String assetCondition;
    /**
     * Status values are boxed Integer rather than int, so an unset status is null, not 0. Unboxing
     * one into an int throws NullPointerException when it was never set.
     */
    private Integer damageForceStatus;
    private String dealerCode;
    private String dealerName;
    private Integer demoForceStatus;
    private Integer docForceStatus;
    private Integer docStatus;
    private Integer doneStatus;
    private Integer invoiceForceStatus;
    private Integer keyMatchingForceStatus;
    private Integer keyMatchingStatus;
    private Integer keyStatus;
    private String locationType;
    /**
     * Mileage is boxed too, so a bean with no reading returns null here rather than 0.
     */
    private Integer mileage;
    private String model;
    private Integer odoForceStatus;
    private String randomPic;
    private String realLocation;
    private String reportId;
    private Integer safeBoxBindStatus;
    private Integer usedForceStatus;
    private Integer vehicleForceStatus;
    private Integer vehicleStatus;
    private String vin;
    /**
     * The three lists are held by reference, so a list passed to a setter and later changed by the
     * caller changes what this bean holds.
     */
    private List<PicListDTO> picList;
    /**
     * The wildcard element type means readers get elements only as Object, and setKeyRfids accepts
     * a list of any element type.
     */
    private List<?> keyRfids;
    private List<ScanListDTO> scanList;

    public String getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAssetCondition() {
        return assetCondition;
    }

    public void setAssetCondition(String assetCondition) {
        this.assetCondition = assetCondition;
    }

    public Integer getDamageForceStatus() {
        return damageForceStatus;
    }

    public void setDamageForceStatus(Integer damageForceStatus) {
        this.damageForceStatus = damageForceStatus;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public Integer getDemoForceStatus() {
        return demoForceStatus;
    }

    public void setDemoForceStatus(Integer demoForceStatus) {
        this.demoForceStatus = demoForceStatus;
    }

    public Integer getDocForceStatus() {
        return docForceStatus;
    }

    public void setDocForceStatus(Integer docForceStatus) {
        this.docForceStatus = docForceStatus;
    }

    public Integer getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(Integer docStatus) {
        this.docStatus = docStatus;
    }

    public Integer getDoneStatus() {
        return doneStatus;
    }

    public void setDoneStatus(Integer doneStatus) {
        this.doneStatus = doneStatus;
    }

    public Integer getInvoiceForceStatus() {
        return invoiceForceStatus;
    }

    public void setInvoiceForceStatus(Integer invoiceForceStatus) {
        this.invoiceForceStatus = invoiceForceStatus;
    }

    public Integer getKeyMatchingForceStatus() {
        return keyMatchingForceStatus;
    }

    public void setKeyMatchingForceStatus(Integer keyMatchingForceStatus) {
        this.keyMatchingForceStatus = keyMatchingForceStatus;
    }

    public Integer getKeyMatchingStatus() {
        return keyMatchingStatus;
    }

    public void setKeyMatchingStatus(Integer keyMatchingStatus) {
        this.keyMatchingStatus = keyMatchingStatus;
    }

    public Integer getKeyStatus() {
        return keyStatus;
    }

    public void setKeyStatus(Integer keyStatus) {
        this.keyStatus = keyStatus;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Reads odoForceStatus, the field written by setOdoForceStatus. Bean tools that pair getX with
     * setX by name treat these as two separate properties.
     */
    public Integer getOdoForceStatusFromFinalStatus() {
        return odoForceStatus;
    }

    public void setOdoForceStatus(Integer odoForceStatus) {
        this.odoForceStatus = odoForceStatus;
    }

    public String getRandomPic() {
        return randomPic;
    }

    public void setRandomPic(String randomPic) {
        this.randomPic = randomPic;
    }

    public String getRealLocation() {
        return realLocation;
    }

    public void setRealLocation(String realLocation) {
        this.realLocation = realLocation;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Integer getSafeBoxBindStatus() {
        return safeBoxBindStatus;
    }

    public void setSafeBoxBindStatus(Integer safeBoxBindStatus) {
        this.safeBoxBindStatus = safeBoxBindStatus;
    }

    public Integer getUsedForceStatus() {
        return usedForceStatus;
    }

    public void setUsedForceStatus(Integer usedForceStatus) {
        this.usedForceStatus = usedForceStatus;
    }

    public Integer getVehicleForceStatus() {
        return vehicleForceStatus;
    }

    public void setVehicleForceStatus(Integer vehicleForceStatus) {
        this.vehicleForceStatus = vehicleForceStatus;
    }

    public Integer getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(Integer vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Returns the stored list object itself, or null if setPicList was never called, so edits made
     * through it alter this bean.
     */
    public List<PicListDTO> getPicList() {
        return picList;
    }

    public void setPicList(List<PicListDTO> picList) {
        this.picList = picList;
    }

    public List<?> getKeyRfids() {
        return keyRfids;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setKeyRfids(List<?> keyRfids) {
        this.keyRfids = keyRfids;
    }

    public List<ScanListDTO> getScanList() {
        return scanList;
    }

    public void setScanList(List<ScanListDTO> scanList) {
        this.scanList = scanList;
    }

    /**
     * One picture entry in picList, with the picture id, fence, integer type, upload status and
     * upload time as text; every field starts null.
     */
    public static class PicListDTO {
        private String picFence;
        private String picId;
        private Integer picType;
        private Integer uploadStatus;
        private String uploadTime;

        public String getPicFence() {
            return picFence;
        }

        public void setPicFence(String picFence) {
            this.picFence = picFence;
        }

        public String getPicId() {
            return picId;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }

        public Integer getPicType() {
            return picType;
        }

        public void setPicType(Integer picType) {
            this.picType = picType;
        }

        public Integer getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(Integer uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }
    }

    /**
     * One scan entry in scanList, pairing the scanned content with its fence, picture, status,
     * time and integer type.
     */
    public static class ScanListDTO {
        /**
         * Boxed Boolean has three states, true, false and null when never set. Using it directly
         * in an if throws NullPointerException on null.
         */
        private Boolean mustdelete;
        private String scanContent;
        private String scanFence;
        private String scanPic;
        private Integer scanStatus;
        private String scanTime;
        /**
         * An unset type reads as null, not 0.
         */
        private Integer type;

        public Boolean getMustdelete() {
            return mustdelete;
        }

        public void setMustdelete(Boolean mustdelete) {
            this.mustdelete = mustdelete;
        }

        public String getScanContent() {
            return scanContent;
        }

        public void setScanContent(String scanContent) {
            this.scanContent = scanContent;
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

        public Integer getScanStatus() {
            return scanStatus;
        }

        public void setScanStatus(Integer scanStatus) {
            this.scanStatus = scanStatus;
        }

        public String getScanTime() {
            return scanTime;
        }

        public void setScanTime(String scanTime) {
            this.scanTime = scanTime;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
