/*
 * Carries the full record of one vehicle: BaseResponse's code and msg plus a Body with dealer,
 * location, status, photo, scan and RFID data. Body is a flat holder whose getters return the
 * stored values, with one exception: getMileage turns a missing mileage into 0. Most status values
 * are ints that default to 0, while finalStatus starts at -1 and keyRfids starts as an empty list.
 * Photos and scan results sit in two Integer-keyed maps whose value types are nested in
 * VehicleListResponse.vehicleDetail, so this class depends on those types.
 */
package com.accenture.common.domain.entiry.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetVehicleDetailResponse extends BaseResponse{

    /**
     * Null until setBody is called.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * Replaces any earlier body; passing null returns the reply to its unset state, which toString
     * shows as body=null.
     */
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "GetVehicleDetailResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Static nested, so a Body can be created on its own and attached later with setBody.
     */
    public static class Body {

        private String address;
        /**
         * auditType and the other int status and flag fields default to 0 when never set; the
         * class neither checks nor maps their values.
         */
        private int auditType;
        private String auditorName;
        private int damageForceStatus;
        private String dealerCode;
        private String dealerName;
        private int demoForceStatus;
        private int docForceStatus;
        private int docStatus;
        /**
         * realLocation and selectedLocation are separate strings, and nothing here links or
         * compares them.
         */
        private String realLocation;
        private String selectedLocation;
        /**
         * Starts at -1 instead of the int default 0, so an unset finalStatus reads differently
         * from the 0 that the other int fields hold before they are set.
         */
        private int finalStatus = -1;
        private int invoiceForceStatus;
        private int keyMatchingForceStatus;
        private int keyMatchingStatus;
        private int keyStatus;
        private String locationType;
        /**
         * A boxed Double, so a missing mileage can be held as null; the getter and toString treat
         * that null differently.
         */
        private Double mileage;
        private int odoForceStatus;
        /**
         * Kept as a value of its own; nothing in this class derives it from finalStatus or keeps
         * the two in step.
         */
        private int odoForceStatusFromFinalStatus;
        /**
         * Maps an Integer key to photo info. It is null until setPicMap runs, and the getter and
         * setter share the map object rather than copying it.
         */
        private Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap;
        private String remark;
        private String make;
        private String reportId;
        /**
         * Follows the same pattern as picMap but for scan results: null until set, and stored by
         * reference.
         */
        private Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap;
        private int usedForceStatus;
        private int vehicleForceStatus;
        /**
         * vehicleStatus, keyStatus and docStatus are each stored independently; nothing here
         * combines them into finalStatus.
         */
        private int vehicleStatus;
        private String vin;
        /**
         * These five fields are public, so code can read or write them directly as well as through
         * their getters and setters; both routes touch the same value.
         */
        public int safeBoxBindStatus;
        public String model;
        public String activationDate;
        public String assetCondition;
        public String latestLocationType;
        /**
         * randomPic and docRfid start null. Unlike keyRfids, which holds several RFID codes as a
         * list, the document RFID is a single string.
         */
        private  String randomPic;
        private  String docRfid;
        /**
         * Starts as an empty list, so getKeyRfids gives zero entries, not null, for a Body that
         * never had keys set.
         */
        private List<String> keyRfids = new ArrayList<>();
        private int doneStatus;
        /**
         * isExhibition and doneStatus are ints, not booleans, and any int is stored as given.
         */
        private int isExhibition;

        public String getRandomPic() {
            return randomPic;
        }

        public void setRandomPic(String randomPic) {
            this.randomPic = randomPic;
        }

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

        public String getRealLocation() {
            return realLocation;
        }

        public void setRealLocation(String realLocation) {
            this.realLocation = realLocation;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getDamageForceStatus() {
            return damageForceStatus;
        }

        public void setDamageForceStatus(int damageForceStatus) {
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

        public int getFinalStatus() {
            return finalStatus;
        }

        /**
         * Any int is accepted, including -1, so setting -1 makes the value indistinguishable from
         * never having been set.
         */
        public void setFinalStatus(int finalStatus) {
            this.finalStatus = finalStatus;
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
         * Returns 0.0 when mileage was never set or was set to null, so callers can unbox the
         * result without a null check. For example, a fresh Body gives getMileage() == 0.0, while
         * toString still shows mileage=null because it reads the field directly.
         */
        public Double getMileage() {
            if (mileage == null) return new Double(0);
            return mileage;
        }

        /**
         * Stores null as given; the zero substitute only appears on reading.
         */
        public void setMileage(Double mileage) {
            this.mileage = mileage;
        }

        public int getOdoForceStatus() {
            return odoForceStatus;
        }

        public void setOdoForceStatus(int odoForceStatus) {
            this.odoForceStatus = odoForceStatus;
        }

        public int getOdoForceStatusFromFinalStatus() {
            return odoForceStatusFromFinalStatus;
        }

        public void setOdoForceStatusFromFinalStatus(int odoForceStatusFromFinalStatus) {
            this.odoForceStatusFromFinalStatus = odoForceStatusFromFinalStatus;
        }

        /**
         * Returns the stored map itself, so changes a caller makes to it change this Body; returns
         * null if the map was never set.
         */
        public Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> getPicMap() {
            return picMap;
        }

        public void setPicMap(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap) {
            this.picMap = picMap;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * As with getPicMap, this returns the live map, or null.
         */
        public Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> getScanMap() {
            return scanMap;
        }

        public void setScanMap(Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap) {
            this.scanMap = scanMap;
        }

        public int getUsedForceStatus() {
            return usedForceStatus;
        }

        public void setUsedForceStatus(int usedForceStatus) {
            this.usedForceStatus = usedForceStatus;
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

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        /**
         * Getter for a public field, so a direct write to safeBoxBindStatus is seen here too.
         */
        public int getSafeBoxBindStatus() {
            return safeBoxBindStatus;
        }

        public void setSafeBoxBindStatus(int safeBoxBindStatus) {
            this.safeBoxBindStatus = safeBoxBindStatus;
        }

        public int getAuditType() {
            return auditType;
        }

        public void setAuditType(int auditType) {
            this.auditType = auditType;
        }

        public String getAuditorName() {
            return auditorName;
        }

        public void setAuditorName(String auditorName) {
            this.auditorName = auditorName;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }

        public int getIsExhibition() {
            return isExhibition;
        }

        public void setIsExhibition(int isExhibition) {
            this.isExhibition = isExhibition;
        }

        public String getDocRfid() {
            return docRfid;
        }

        public void setDocRfid(String docRfid) {
            this.docRfid = docRfid;
        }

        /**
         * Returns the list itself; with the empty default, a caller can add RFID strings straight
         * into it.
         */
        public List<String> getKeyRfids() {
            return keyRfids;
        }

        /**
         * Replaces the list outright; passing null makes getKeyRfids return null afterwards.
         */
        public void setKeyRfids(List<String> keyRfids) {
            this.keyRfids = keyRfids;
        }

        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getSelectedLocation() {
            return selectedLocation;
        }

        public void setSelectedLocation(String selectedLocation) {
            this.selectedLocation = selectedLocation;
        }

        @Override
        public String toString() {
            // Lists every field of Body in declaration order, with strings quoted and the maps and
            // list rendered through their own toString. mileage is printed raw, so it can show
            // null.
            return "Body{" +
                    "address='" + address + '\'' +
                    ", auditType=" + auditType +
                    ", auditorName='" + auditorName + '\'' +
                    ", damageForceStatus=" + damageForceStatus +
                    ", dealerCode='" + dealerCode + '\'' +
                    ", dealerName='" + dealerName + '\'' +
                    ", demoForceStatus=" + demoForceStatus +
                    ", docForceStatus=" + docForceStatus +
                    ", docStatus=" + docStatus +
                    ", realLocation='" + realLocation + '\'' +
                    ", selectedLocation='" + selectedLocation + '\'' +
                    ", finalStatus=" + finalStatus +
                    ", invoiceForceStatus=" + invoiceForceStatus +
                    ", keyMatchingForceStatus=" + keyMatchingForceStatus +
                    ", keyMatchingStatus=" + keyMatchingStatus +
                    ", keyStatus=" + keyStatus +
                    ", locationType='" + locationType + '\'' +
                    ", mileage=" + mileage +
                    ", odoForceStatus=" + odoForceStatus +
                    ", odoForceStatusFromFinalStatus=" + odoForceStatusFromFinalStatus +
                    ", picMap=" + picMap +
                    ", remark='" + remark + '\'' +
                    ", make='" + make + '\'' +
                    ", reportId='" + reportId + '\'' +
                    ", scanMap=" + scanMap +
                    ", usedForceStatus=" + usedForceStatus +
                    ", vehicleForceStatus=" + vehicleForceStatus +
                    ", vehicleStatus=" + vehicleStatus +
                    ", vin='" + vin + '\'' +
                    ", safeBoxBindStatus=" + safeBoxBindStatus +
                    ", model='" + model + '\'' +
                    ", activationDate='" + activationDate + '\'' +
                    ", assetCondition='" + assetCondition + '\'' +
                    ", latestLocationType='" + latestLocationType + '\'' +
                    ", randomPic='" + randomPic + '\'' +
                    ", docRfid='" + docRfid + '\'' +
                    ", keyRfids=" + keyRfids +
                    ", doneStatus=" + doneStatus +
                    ", isExhibition=" + isExhibition +
                    '}';
        }
    }
}
