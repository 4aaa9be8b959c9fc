package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * The VINs a dealer can move.
 */
public class GetMigrationVehicleListResponse extends BaseResponse {
    /**
     * Each entry is one VIN.
     */
    private List<String> body;

    public List<String> getBody() {
        return body;
    }
}
