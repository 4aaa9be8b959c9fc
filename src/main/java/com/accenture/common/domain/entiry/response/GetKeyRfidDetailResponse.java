/*
 * Carries the reply to a key RFID lookup: BaseResponse's code and msg plus one AppKeyRfidInfo,
 * which pairs a vin with a list of RfidDetails entries. Data moves from setters into fields and
 * back out through getters, with no validation. Defaults keep most reads from returning null: the
 * list starts empty, and each entry's strings start empty and its ints at -1.
 */
package com.accenture.common.domain.entiry.response;

import java.util.ArrayList;
import java.util.List;

public class GetKeyRfidDetailResponse extends BaseResponse{

    /**
     * Null until setBody runs; toString then prints body=null.
     */
    private AppKeyRfidInfo body;

    public AppKeyRfidInfo getBody() {
        return body;
    }

    public void setBody(AppKeyRfidInfo body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "GetKeyRfidDetailResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static class AppKeyRfidInfo{
        private String vin;
        /**
         * Starts as an empty ArrayList, so getRfidDetails returns an empty list, not null, until
         * setRfidDetails replaces it. The getter hands back this same list object, so items a
         * caller adds show up in this instance.
         */
        private List<RfidDetails> rfidDetails = new ArrayList<>();

        public List<RfidDetails> getRfidDetails() {
            return rfidDetails;
        }

        public void setRfidDetails(List<RfidDetails> rfidDetails) {
            this.rfidDetails = rfidDetails;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        @Override
        public String toString() {
            // rfidDetails is printed through the list's own toString, which renders each
            // RfidDetails in order.
            return "AppKeyRfidInfo{" +
                    "rfidDetails='" + rfidDetails + '\'' +
                    ", vin='" + vin + '\'' +
                    '}';
        }

        public static class RfidDetails{
            /**
             * Unlike the other fields of this class, sort has no initial value and reads as null
             * until set.
             */
            private String sort;
            private String activationDate = "";
            /**
             * Both int fields start at -1, so an entry whose binding status or door number was
             * never set reads -1 rather than 0.
             */
            private int bindingStatus = -1;
            private int doorNumber = -1;
            private String model = "";
            private String rfid = "";
            private String safeBoxCode = "";

            public String getSort() {
                return sort;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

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

            public int getDoorNumber() {
                return doorNumber;
            }

            public void setDoorNumber(int doorNumber) {
                this.doorNumber = doorNumber;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getRfid() {
                return rfid;
            }

            public void setRfid(String rfid) {
                this.rfid = rfid;
            }

            public String getSafeBoxCode() {
                return safeBoxCode;
            }

            public void setSafeBoxCode(String safeBoxCode) {
                this.safeBoxCode = safeBoxCode;
            }

            @Override
            public String toString() {
                return "RfidDetails{" +
                        "activationDate='" + activationDate + '\'' +
                        ", bindingStatus=" + bindingStatus +
                        ", doorNumber=" + doorNumber +
                        ", model='" + model + '\'' +
                        ", rfid='" + rfid + '\'' +
                        ", safeBoxCode='" + safeBoxCode + '\'' +
                        '}';
            }
        }
    }
}
