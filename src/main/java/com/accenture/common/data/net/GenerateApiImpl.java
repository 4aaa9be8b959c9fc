/*
 * Requests report generation from the audit service by the same path as the auditor type call.
 * Gson serializes the request, and ApiConnection.post sends it with the token. The reply is parsed
 * into GenerateResponse and emitted once; any failure goes to the error channel as a
 * NetworkConnectionException.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

public class GenerateApiImpl implements GenerateApi {
    private static final String TAG = "GenerateApiImpl";
    /**
     * Captured from API_BASE_URL at class initialization, so the environment has to be chosen with
     * BaseUrl.setUrl before this class is first used.
     */
    public static final String GENERATE_URL = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/generate";

    static {
        LogUtils.setDebug(TAG, false);
    }

    @Override
    public Observable<GenerateResponse> generate(GenerateRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "commitAuditorType: request=" + request);
                final GenerateResponse responseDTO;
                Gson gson = new Gson();
                String responseDTOJson;
                String requestJson = gson.toJson(request);
                responseDTOJson = generateFromApi(requestJson, token);
                if (responseDTOJson != null) {
                    responseDTO = gson.fromJson(responseDTOJson, GenerateResponse.class);
                    LogUtils.d(TAG, "commitAuditorType: response=" + responseDTO);
                    emitter.onNext(responseDTO);
                    emitter.onComplete();
                } else {
                    emitter.onError(new NetworkConnectionException());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only e's cause is passed on; when e has none, subscribers get an exception whose
                // cause is null.
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String generateFromApi(String request, String token) throws IOException {
        return ApiConnection.post(GENERATE_URL, request, token);
    }
}
