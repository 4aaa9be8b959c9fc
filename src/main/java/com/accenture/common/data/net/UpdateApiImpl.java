/*
 * Checks for an app update by sending a request object as JSON to a fixed endpoint and returning
 * the parsed reply through an RxJava Observable. checkUpdate wraps the work in Observable.create,
 * so no request is sent until something subscribes, and each subscription sends its own post. The
 * request is serialised with Gson and sent through ApiConnection.post, then the reply is parsed
 * back into UpdateResponse.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.UpdateRequest;
import com.accenture.common.domain.entiry.response.UpdateResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;

public class UpdateApiImpl implements UpdateApi {

    private static final String TAG = "UpdateApiImpl";

    static {
        // This static block runs once when the class loads, before any checkUpdate call, and sets
        // this tag's debug flag to false.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Url
     */
    public static final String UPDATE_URL = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/user/version";

    @Override
    public Observable<UpdateResponse> checkUpdate(UpdateRequest params) {
        // Observable.create does not switch threads by itself, so the blocking post runs on
        // whichever scheduler the caller subscribes on.
        return Observable.create(new ObservableOnSubscribe<UpdateResponse>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<UpdateResponse> e) throws Exception {
                try {
                    Gson gson = new Gson();
                    LogUtils.d(TAG, "checkUpdate: json=" + gson.toJson(params));
                    String response = checkUpdateApi(gson.toJson(params));
                    UpdateResponse entity = gson.fromJson(response, UpdateResponse.class);
                    LogUtils.d(TAG, "checkUpdate: UpdateResponse=" + entity);

                    // A successful call emits exactly one UpdateResponse and then completes.
                    e.onNext(entity);

                    e.onComplete();
                } catch (Exception ex) {
                    // A failure in serialising, posting or parsing ends the stream with a
                    // NetworkConnectionException built from the caught exception's cause.
                    e.onError(new NetworkConnectionException(ex.getCause()));
                }
            }
        });
    }

    /**
     * The third argument to ApiConnection.post is null here, and any IOException reaches the catch
     * block in subscribe.
     */
    private String checkUpdateApi(String params) throws IOException {
        return ApiConnection.post(UPDATE_URL, params, null);
    }
}
