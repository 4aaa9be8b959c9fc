/*
 * Reply whose body lists dealer id and name pairs. There are only getters, so nothing in this code
 * fills the fields.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * The dealers visible to the user.
 */
public class DealerListResponse extends BaseResponse {
    private List<AppDealerInfo> body;

    public List<AppDealerInfo> getBody() {
        return body;
    }

    public static class AppDealerInfo {
        /**
         * A String here, while VehicleSearchRequest and PollingDoorStatusRequest take the dealer
         * id as an int.
         */
        private String dealerId;
        private String dealerName;

        public String getDealerId() {
            return dealerId;
        }

        public String getDealerName() {
            return dealerName;
        }
    }
}
