/*
 * Declares the application update check.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.UpdateRequest;
import com.accenture.common.domain.entiry.response.UpdateResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * UpdateApi 具体的接口。
 *
 */
public interface UpdateApi extends BaseApi {

    /**
     * Emits the server's update answer for the request.
     */
    Observable<UpdateResponse> checkUpdate(UpdateRequest item);

}
