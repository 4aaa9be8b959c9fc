/*
 * Implements MsgApi with the same pattern as the other network classes. On subscription each
 * method serializes its request with Gson, posts it with the caller's token through
 * ApiConnection.post to one of three fixed endpoints, parses the reply into its response type, and
 * emits it once before completing. Failures end the stream with a NetworkConnectionException built
 * from the caught exception's cause. The unread-indicator call has one extra side effect: before
 * emitting, it writes the counts from a reply that has a body onto the launcher icon badge through
 * ShortcutBadger.
 */
package com.accenture.common.data.net;

import android.os.Build;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.MsgPageRequest;
import com.accenture.common.domain.entiry.request.MsgReadRequest;
import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.domain.entiry.response.MsgReadResponse;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Holds no instance state; the endpoint strings and tag are static and set when the class loads.
 */
public class MsgApiImpl implements MsgApi {

    private static final String TAG = "MsgApiImpl";

    static {
        LogUtils.setDebug(TAG, false);
    }

    public static final String RED_POINT = BaseUrl.API_BASE_URL + "/dcm-audit/app/message/redPoint";

    public static final String MSG_PAGE = BaseUrl.API_BASE_URL + "/dcm-audit/app/message/query/page";

    public static final String MSG_READ = BaseUrl.API_BASE_URL + "/dcm-audit/app/message/read";

    @Override
    public Observable<RedPointResponse> getRedPoint(RedPointRequest request, String token) {
        // Nothing is posted until subscription, and each subscriber triggers its own request on
        // the subscribing thread.
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "getRedPoint: request=" + request);
                Gson gson = new Gson();
                String json = gson.toJson(request);
                LogUtils.d(TAG, "getRedPoint: json=" + json);
                String responseStr = getRedPointFromApi(json, token);
                LogUtils.d(TAG, "getRedPoint: responseStr=" + responseStr);
                RedPointResponse response = gson.fromJson(responseStr, RedPointResponse.class);
                LogUtils.d(TAG, "getRedPoint: response=" + response);
                // Update the launcher icon badge with the unread reminder and warning counts
                if (Build.MANUFACTURER != null
                        && Build.MANUFACTURER.length() > 0
                        && response != null && response.getBody() != null) {
                    // The badge shows the sum of the two statuses, for example 2 reminders plus 3
                    // warnings gives 5. A reply without a body leaves the badge as it is and is
                    // still handed to the subscriber.
                    ShortcutBadger.applyCount(ContextUtils.getInstance().getContext(), response.getBody().getReminderStatus() + response.getBody().getWarningStatus());
                }
                // Reached only if the badge update did not throw. An exception from ShortcutBadger
                // or ContextUtils skips this emission and ends the stream with
                // NetworkConnectionException, even though the reply was already parsed.
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                // The wrapper receives only the cause of the caught exception, which is null when
                // that exception has none.
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String getRedPointFromApi(String data, String token) throws IOException {
        return ApiConnection.post(RED_POINT, data, token);
    }

    @Override
    public Observable<MsgPageResponse> getPage(MsgPageRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "getPage: request=" + request);
                Gson gson = new Gson();
                String json = gson.toJson(request);
                LogUtils.d(TAG, "getPage: json=" + json);
                // getPage and readMsg differ from getRedPoint only in endpoint and response type;
                // neither touches the badge.
                String responseStr = getPageFromApi(json, token);
                LogUtils.d(TAG, "getPage: responseStr=" + responseStr);
                MsgPageResponse response = gson.fromJson(responseStr, MsgPageResponse.class);
                LogUtils.d(TAG, "getPage: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String getPageFromApi(String data, String token) throws IOException {
        return ApiConnection.post(MSG_PAGE, data, token);
    }

    @Override
    public Observable<MsgReadResponse> readMsg(MsgReadRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "readMsg: request=" + request);
                Gson gson = new Gson();
                String json = gson.toJson(request);
                LogUtils.d(TAG, "readMsg: json=" + json);
                String responseStr = readMsgFromApi(json, token);
                LogUtils.d(TAG, "readMsg: responseStr=" + responseStr);
                MsgReadResponse response = gson.fromJson(responseStr, MsgReadResponse.class);
                LogUtils.d(TAG, "readMsg: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String readMsgFromApi(String data, String token) throws IOException {
        // Like the other helpers, this forwards the caller's token unchanged alongside the JSON
        // body.
        return ApiConnection.post(MSG_READ, data, token);
    }

}
