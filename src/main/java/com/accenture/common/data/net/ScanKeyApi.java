/*
 * Declares the key-scan lookup that returns vehicle data for a scanned key.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.ScanKeyRequest;
import com.accenture.common.domain.entiry.response.ScanKeyResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * ScanKeyApi 具体的接口。
 *
 */
public interface ScanKeyApi extends BaseApi {

    /**
     * Emits the scan result for the request; callers pass their access token.
     */
    Observable<ScanKeyResponse> scanKey(ScanKeyRequest request, String accesstoken);

}
