/*
 * Holds the reply for one document RFID lookup: the code and msg inherited from BaseResponse, plus
 * a single AppDocRfidInfo body. The outer class only wraps that body and prints all three in
 * toString. Every value lives in the nested class as a plain field behind a getter and setter,
 * with no checks or conversion. String fields stay null until set, and the int fields start at 0.
 */
package com.accenture.common.domain.entiry.response;

public class GetDocRfidDetailResponse extends BaseResponse{

    /**
     * Null until setBody is called; toString then prints body=null rather than failing, because
     * string concatenation renders a null reference as null.
     */
    private AppDocRfidInfo body;

    public AppDocRfidInfo getBody() {
        return body;
    }

    public void setBody(AppDocRfidInfo body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // code and msg are read straight from the BaseResponse fields, so this output covers the
        // whole reply, with the body's own toString nested inside it.
        return "GetDocRfidDetailResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Static nested class, so an instance needs no enclosing GetDocRfidDetailResponse and can be
     * built and passed around on its own.
     */
    public static class AppDocRfidInfo {
        /**
         * Nothing in this class reads these two constants. vinScanStatus starts at 0, so an
         * instance whose status was never set compares equal to SCAN_FAILURE.
         */
        public static final int SCAN_FAILURE = 0;
        public static final int SCAN_SUCCESS = 1;
        private String activationDate;
        private int bindingStatus;
        private String docRfidCode;
        private String docRfidPic;
        private String docVinPic;
        private String model;
        private String vin;
        private String vinScanContent;
        private String vinScanPic;
        private int vinScanStatus;

        public String getActivationDate() {
            return activationDate;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public int getBindingStatus() {
            return bindingStatus;
        }

        public void setBindingStatus(int bindingStatus) {
            this.bindingStatus = bindingStatus;
        }

        public String getDocRfidCode() {
            return docRfidCode;
        }

        public void setDocRfidCode(String docRfidCode) {
            this.docRfidCode = docRfidCode;
        }

        public String getDocRfidPic() {
            return docRfidPic;
        }

        public void setDocRfidPic(String docRfidPic) {
            this.docRfidPic = docRfidPic;
        }

        public String getDocVinPic() {
            return docVinPic;
        }

        public void setDocVinPic(String docVinPic) {
            this.docVinPic = docVinPic;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getVinScanContent() {
            return vinScanContent;
        }

        public void setVinScanContent(String vinScanContent) {
            this.vinScanContent = vinScanContent;
        }

        public String getVinScanPic() {
            return vinScanPic;
        }

        public void setVinScanPic(String vinScanPic) {
            this.vinScanPic = vinScanPic;
        }

        public int getVinScanStatus() {
            return vinScanStatus;
        }

        /**
         * Stores any int as given; values other than SCAN_FAILURE and SCAN_SUCCESS are not
         * rejected.
         */
        public void setVinScanStatus(int vinScanStatus) {
            this.vinScanStatus = vinScanStatus;
        }

        @Override
        public String toString() {
            return "AppDocRfidInfo{" +
                    "activationDate='" + activationDate + '\'' +
                    ", bindingStatus=" + bindingStatus +
                    ", docRfidCode='" + docRfidCode + '\'' +
                    ", docRfidPic='" + docRfidPic + '\'' +
                    ", docVinPic='" + docVinPic + '\'' +
                    ", model='" + model + '\'' +
                    ", vin='" + vin + '\'' +
                    ", vinScanContent='" + vinScanContent + '\'' +
                    ", vinScanPic='" + vinScanPic + '\'' +
                    ", vinScanStatus=" + vinScanStatus +
                    '}';
        }
    }
}
