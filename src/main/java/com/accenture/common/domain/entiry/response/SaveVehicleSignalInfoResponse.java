package com.accenture.common.domain.entiry.response;

/**
 * Reply to photos/saveVehicleSignalInfo: code and msg only.
 */
public class SaveVehicleSignalInfoResponse extends BaseResponse {
}
