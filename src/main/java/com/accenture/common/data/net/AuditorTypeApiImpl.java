/*
 * Sends an auditor type request to the audit service and turns the reply into an Observable. Gson
 * serializes the request to JSON, ApiConnection.post sends it with the caller's token, and the
 * reply is parsed into AuditorTypeResponse and emitted once before completion.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

public class AuditorTypeApiImpl implements AuditorTypeApi {

    private static final String TAG = "AuditorTypeApiImpl";
    /**
     * Built once, when the class initializes, from whatever API_BASE_URL holds at that moment, so
     * a later BaseUrl.setUrl call does not change this address.
     */
    public static final String AUDITOR_TYPE = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/auditorType";
    static {
        LogUtils.setDebug(TAG, false);
    }

    @Override
    public Observable<AuditorTypeResponse> commitAuditorType(AuditorTypeRequest request, String token) {
        // Nothing runs until subscription, and the blocking post then runs on the subscribing
        // thread, so callers need to subscribe off the main thread.
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "commitAuditorType: request=" + request);
                final AuditorTypeResponse responseDTO;
                Gson gson = new Gson();
                String responseDTOJson;
                String requestJson = gson.toJson(request);
                responseDTOJson = commitAuditorTypeFromApi(requestJson, token);
                if (responseDTOJson != null) {
                    responseDTO = gson.fromJson(responseDTOJson, AuditorTypeResponse.class);
                    LogUtils.d(TAG, "commitAuditorType: response=" + responseDTO);
                    emitter.onNext(responseDTO);
                    emitter.onComplete();
                } else {
                    emitter.onError(new NetworkConnectionException());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The new exception carries e's cause rather than e itself, so an exception with
                // no cause reaches subscribers with a null cause.
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }


    private String commitAuditorTypeFromApi(String request, String token) throws IOException {
        return ApiConnection.post(AUDITOR_TYPE, request, token);
    }
}
