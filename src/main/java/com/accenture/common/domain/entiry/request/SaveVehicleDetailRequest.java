/*
 * Holds the state of one vehicle inspection record as a mutable bean. It carries identity fields
 * such as vin and reportId, many int status and force-status flags, location and mileage data, and
 * lists of picture and scan entries typed by VehicleListResponse's nested classes. Callers fill it
 * through setters and AddPic, read it back through getters, and toString dumps every instance
 * field for logging. Two non-static inner classes repeat a subset of the fields, and rellySaveStru
 * carries its scans as rellyScanInfo objects instead of ScanInfo. No method validates or
 * cross-checks values, so keeping the fields consistent with each other is up to the caller.
 */
package com.accenture.common.domain.entiry.request;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.ArrayList;
import java.util.List;

public class SaveVehicleDetailRequest {
    /**
     * A pattern in java.text.SimpleDateFormat syntax: two-digit month, day and four-digit year,
     * then 24-hour hours, minutes and seconds. activationDate and the other date-like fields are
     * plain strings, so no setter checks them against this pattern.
     */
    public static final String DATE_PATTEN="MM/dd/yyyy HH:mm:ss";

    public String getRandomPic() {
        return randomPic;
    }

    public void setRandomPic(String randomPic) {
        this.randomPic = randomPic;
    }

    private String randomPic;
    private String model;
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    private String activationDate;

    public String getAssetCondition() {
        return assetCondition;
    }

    public void setAssetCondition(String assetCondition) {
        this.assetCondition = assetCondition;
    }

    private String assetCondition;
    public String getLatestLocationType() {
        return latestLocationType;
    }

    public void setLatestLocationType(String latestLocationType) {
        this.latestLocationType = latestLocationType;
    }

    private String latestLocationType;

    public String getDocRfid() {
        return docRfid;
    }

    public void setDocRfid(String docRfid) {
        this.docRfid = docRfid;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds to it changes this request.
     */
    public List<String> getKeyRfids() {
        return keyRfids;
    }

    /**
     * Replaces the list reference. Passing null discards the empty default list, and getKeyRfids
     * then returns null.
     */
    public void setKeyRfids(List<String> keyRfids) {
        this.keyRfids = keyRfids;
    }

    public int getSafeBoxBindStatus() {
        return safeBoxBindStatus;
    }

    public void setSafeBoxBindStatus(int safeBoxBindStatus) {
        this.safeBoxBindStatus = safeBoxBindStatus;
    }

    public int getDocForceStatus() {
        return docForceStatus;
    }

    public void setDocForceStatus(int docForceStatus) {
        this.docForceStatus = docForceStatus;
    }

    public int getVehicleForceStatus() {
        return vehicleForceStatus;
    }

    public void setVehicleForceStatus(int vehicleForceStatus) {
        this.vehicleForceStatus = vehicleForceStatus;
    }

    public int getDamageForceStatus() {
        return damageForceStatus;
    }

    public void setDamageForceStatus(int damageForceStatus) {
        this.damageForceStatus = damageForceStatus;
    }

    /**
     * One force-status flag per check area, each defaulting to 0. They are separate from
     * docStatus, vehicleStatus and keyMatchingStatus, and nothing here keeps a force flag in step
     * with its matching status.
     */
    private int docForceStatus;
    private int vehicleForceStatus;
    private int damageForceStatus;

    public int getKeyMatchingForceStatus() {
        return keyMatchingForceStatus;
    }

    public void setKeyMatchingForceStatus(int keyMatchingForceStatus) {
        this.keyMatchingForceStatus = keyMatchingForceStatus;
    }

    private int demoForceStatus;

    public int getDemoForceStatus() {
        return demoForceStatus;
    }

    public void setDemoForceStatus(int demoForceStatus) {
        this.demoForceStatus = demoForceStatus;
    }

    public int getInvoiceForceStatus() {
        return invoiceForceStatus;
    }

    public void setInvoiceForceStatus(int invoiceForceStatus) {
        this.invoiceForceStatus = invoiceForceStatus;
    }

    private int keyMatchingForceStatus;

    private int invoiceForceStatus;

    /**
     * odoForceStatusFromFinalStatus is a field apart from odoForceStatus; setting either one
     * leaves the other untouched.
     */
    public void setOdoForceStatusFromFinalStatus(int odoForceStatusFromFinalStatus) {
        this.odoForceStatusFromFinalStatus = odoForceStatusFromFinalStatus;
    }

    public void setOdoForceStatus(int odoForceStatus) {
        this.odoForceStatus = odoForceStatus;
    }

    public int getOdoForceStatus() {
        return odoForceStatus;
    }

    public int getOdoForceStatusFromFinalStatus() {
        return odoForceStatusFromFinalStatus;
    }

    private int odoForceStatus;
    private int odoForceStatusFromFinalStatus;

    public int getUsedForceStatus() {
        return usedForceStatus;
    }

    public void setUsedForceStatus(int usedForceStatus) {
        this.usedForceStatus = usedForceStatus;
    }

    private int usedForceStatus;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String address;

    public int getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(int docStatus) {
        this.docStatus = docStatus;
    }

    public int getKeyMatchingStatus() {
        return keyMatchingStatus;
    }

    public void setKeyMatchingStatus(int keyMatchingStatus) {
        this.keyMatchingStatus = keyMatchingStatus;
    }

    public int getKeyStatus() {
        return keyStatus;
    }

    public void setKeyStatus(int keyStatus) {
        this.keyStatus = keyStatus;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    /**
     * Never returns null: an unset mileage reads as 0.0 while the field itself stays null. For the
     * same object, toString reads the field directly and prints mileage=null even though this
     * getter gives 0.0.
     */
    public Double getMileage() {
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

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public int getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(int vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Concatenates every instance field in a fixed order, with strings wrapped in single quotes
     * and numbers left bare. picList, scanList and keyRfids print through List.toString, so their
     * contents show only as well as the element classes' own toString allows. The static
     * DATE_PATTEN is not included.
     */
    @Override
    public String toString() {
        return "SaveVehicleDetailRequest{" +
                "address='" + address + '\'' +
                ", docStatus=" + docStatus +
                ", doneStatus=" + doneStatus +
                ", isExhibition=" + isExhibition +
                ", finalStatus=" + finalStatus +
                ", keyMatchingForceStatus=" + keyMatchingForceStatus +
                ", keyMatchingStatus=" + keyMatchingStatus +
                ", keyStatus=" + keyStatus +
                ", locationType='" + locationType + '\'' +
                ", mileage=" + mileage +
                ", selectedLocation='" + selectedLocation + '\'' +
                ", realLocation='" + realLocation + '\'' +
                ", remark='" + remark + '\'' +
                ", reportId='" + reportId + '\'' +
                ", vehicleStatus=" + vehicleStatus +
                ", vin='" + vin + '\'' +
                ", dealerCode='" + dealerCode + '\'' +
                ", dealerName='" + dealerName + '\'' +
                ", picList=" + picList +
                ", scanList=" + scanList +
                ", docForceStatus=" + docForceStatus +
                ", vehicleForceStatus=" + vehicleForceStatus +
                ", damageForceStatus=" + damageForceStatus +
                ", demoForceStatus=" + demoForceStatus +
                ", invoiceForceStatus=" + invoiceForceStatus +
                ", odoForceStatus=" + odoForceStatus +
                ", odoForceStatusFromFinalStatus=" + odoForceStatusFromFinalStatus +
                ", usedForceStatus=" + usedForceStatus +
                ", safeBoxBindStatus=" + safeBoxBindStatus +
                ", docRfid='" + docRfid + '\'' +
                ", keyRfids=" + keyRfids +
                ", model='" + model + '\'' +
                ", activationDate='" + activationDate + '\'' +
                ", assetCondition='" + assetCondition + '\'' +
                ", latestLocationType='" + latestLocationType + '\'' +
                ", randomPic='" + randomPic + '\'' +
                ", make='" + make + '\'' +
                '}';
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    private String make;

    /**
     * Returns the live list, so callers can change it without going through AddPic or setPicList.
     */
    public List<VehicleListResponse.vehicleDetail.PicInfo> getPicList() {
        return picList;
    }

    // replaces any picture of the same type before adding
    public void AddPic(VehicleListResponse.vehicleDetail.PicInfo pic){
        // Walks the list by index and compares picType with ==. For a match it calls remove(int),
        // which shifts the later elements one place left. picList must be non-null here, so after
        // setPicList(null) this loop throws NullPointerException on size().
        for(int i=0;i<this.picList.size();i++){
            if(this.picList.get(i).getPicType()==pic.getPicType()){
                this.picList.remove(i);
            }
        }
        // The new picture always goes at the end, whether or not an entry was removed. The list's
        // order therefore follows the order of adds, not the picture type.
        this.picList.add(pic);
    }
    /**
     * Stores the caller's list itself, so a later AddPic changes that list. An unmodifiable list
     * would make AddPic throw UnsupportedOperationException on the first remove or add.
     */
    public void setPicList(List<VehicleListResponse.vehicleDetail.PicInfo> picList) {
        this.picList = picList;
    }

    public List<VehicleListResponse.vehicleDetail.ScanInfo> getScanList() {
            return scanList;
        }

    /**
     * Stores the given reference as is; a null argument replaces the empty default list.
     */
    public void setScanList(List<VehicleListResponse.vehicleDetail.ScanInfo> scanInfo){
            this.scanList = scanInfo;
    }

    public int getDoneStatus() {
        return doneStatus;
    }
    public int getIsExhibition() {
        return isExhibition;
    }

    public void setIsExhibition(int isExhibition) {
        this.isExhibition = isExhibition;
    }

    public void setDoneStatus(int doneStatus) {
        this.doneStatus = doneStatus;
    }
    public int getFinalStatus() {
        return finalStatus;
    }
    public void setFinalStatus(int finalStatus) {
        this.finalStatus = finalStatus;
    }

    public String getRealLocation() {
        return realLocation;
    }

    public void setRealLocation(String realLocation) {
        this.realLocation = realLocation;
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

    /**
     * These fields sit after their accessors. Nothing besides the getters, setters, AddPic and
     * toString touches them.
     */
    private int docStatus;
    private int isExhibition;
    private int doneStatus;
    /**
     * Starts at -1, unlike the other int statuses, which default to 0. A fresh request therefore
     * carries finalStatus -1 until setFinalStatus is called.
     */
    private int finalStatus = -1;
    private int keyMatchingStatus;
    private int keyStatus;
    private String locationType;
    /**
     * Boxed so that an absent mileage can be null; getMileage turns that null into 0.0 for
     * readers.
     */
    private Double mileage;
    private String realLocation;
    private String selectedLocation;
    private String remark;
    private String reportId;
    private int vehicleStatus;
    private String vin;
    private String dealerCode;
    private String dealerName;
    /**
     * Both lists start empty rather than null, so AddPic and iteration work on a fresh request
     * without an earlier setter call.
     */
    private List<VehicleListResponse.vehicleDetail.PicInfo> picList = new ArrayList<>();
    private List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = new ArrayList<>();
    private int safeBoxBindStatus;
    private String docRfid;
    /**
     * Starts empty like the picture and scan lists; see setKeyRfids for how it can become null.
     */
    private List<String> keyRfids = new ArrayList<>();

    /**
     * A non-static inner class, so creating one needs an enclosing request (request.new
     * rellySaveStru()). Its fields share names with the outer class's but are its own copies: its
     * getters never read the enclosing request's values, and nothing here copies values across.
     * Unlike the outer class, it holds its scans as rellyScanInfo objects.
     */
    public class rellySaveStru{
        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getDocStatus() {
            return docStatus;
        }

        public void setDocStatus(int docStatus) {
            this.docStatus = docStatus;
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }

        public int getFinalStatus() {
            return finalStatus;
        }

        public void setFinalStatus(int finalStatus) {
            this.finalStatus = finalStatus;
        }

        public int getKeyMatchingStatus() {
            return keyMatchingStatus;
        }

        public void setKeyMatchingStatus(int keyMatchingStatus) {
            this.keyMatchingStatus = keyMatchingStatus;
        }

        public int getKeyStatus() {
            return keyStatus;
        }

        public void setKeyStatus(int keyStatus) {
            this.keyStatus = keyStatus;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        /**
         * Same rule as the outer getMileage: a null field reads as 0.0.
         */
        public Double getMileage() {
            return mileage==null?new Double(0):mileage;
        }

        public void setMileage(Double mileage) {
            this.mileage = mileage;
        }

        public List<VehicleListResponse.vehicleDetail.PicInfo> getPicList() {
            return picList;
        }

        public void setPicList(List<VehicleListResponse.vehicleDetail.PicInfo> picList) {
            this.picList = picList;
        }

        public String getRealLocation() {
            return realLocation;
        }

        public void setRealLocation(String realLocation) {
            this.realLocation = realLocation;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        /**
         * Returns the live list of rellyScanInfo entries, not a copy.
         */
        public List<rellyScanInfo> getScanList() {
            return scanList;
        }

        public void setScanList(List<rellyScanInfo> scanList) {
            this.scanList = scanList;
        }

        public int getVehicleStatus() {
            return vehicleStatus;
        }

        public void setVehicleStatus(int vehicleStatus) {
            this.vehicleStatus = vehicleStatus;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        private String address;
        private int docStatus;
        private int doneStatus;
        /**
         * Also defaults to -1, matching the outer finalStatus; the other int fields here default
         * to 0.
         */
        private int finalStatus = -1;
        private int keyMatchingStatus;
        private int keyStatus;
        private String locationType;
        private Double mileage;
        private String realLocation;
        private String remark;
        private String reportId;
        private int vehicleStatus;
        private String vin;

        /**
         * Both lists start empty, so a new instance can be iterated or appended to without calling
         * a setter first.
         */
        private List<VehicleListResponse.vehicleDetail.PicInfo> picList = new ArrayList<>();
        private List<rellyScanInfo> scanList = new ArrayList<>();
    }

    /**
     * Also a non-static inner class, needing an enclosing SaveVehicleDetailRequest instance to
     * construct. Scan time and content date are kept as plain strings, with no parsing against
     * DATE_PATTEN.
     */
    public class rellyScanInfo{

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

        /**
         * The parameter is named content but is stored into scanContent.
         */
        public void setScanContent(String content) {
            this.scanContent = content;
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

        /**
         * type and scanStatus default to 0; every string field defaults to null until set.
         */
        private String id;
        private int type;
        private int scanStatus;
        private String scanContent;
        private String scanContentDate;
        private String scanPic;
        private String scanTime;
        private String scanFence;
    }
}
