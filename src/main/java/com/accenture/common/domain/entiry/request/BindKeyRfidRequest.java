/*
 * Carries a VIN together with a list of key RFID entries to bind to it, each entry holding a tag,
 * a flag and a sort value.
 */
package com.accenture.common.domain.entiry.request;

import java.util.List;

public class BindKeyRfidRequest {

    private List<RfidsDTO> rfids;
    private String vin;

    public List<RfidsDTO> getRfids() {
        return rfids;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through.
     */
    public void setRfids(List<RfidsDTO> rfids) {
        this.rfids = rfids;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Uses boxed Integer for flag and sort, so an unset value stays null instead of 0.
     */
    public static class RfidsDTO {

        private Integer flag;
        private String rfid;
        private Integer sort;

        public Integer getFlag() {
            return flag;
        }

        public void setFlag(Integer flag) {
            this.flag = flag;
        }

        public String getRfid() {
            return rfid;
        }

        public void setRfid(String rfid) {
            this.rfid = rfid;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }
    }
}
