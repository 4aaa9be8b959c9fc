package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.UploadPicResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Rest API for basic data management for report.
 */
public interface ReportPicApi extends BaseApi {

    /**
     * Uploads one report picture.
     */
    Observable<UploadPicResponse> uploadPic(UploadPicRequest request, String jwt);

}
