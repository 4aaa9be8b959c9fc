/*
 * Declares the message calls: unread-indicator counts, a page of messages, and marking messages
 * read. Each takes a request object plus a token and returns an Observable of its response.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.MsgPageRequest;
import com.accenture.common.domain.entiry.request.MsgReadRequest;
import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.domain.entiry.response.MsgReadResponse;
import com.accenture.common.domain.entiry.response.RedPointResponse;

import io.reactivex.rxjava3.core.Observable;

public interface MsgApi extends BaseApi {

    Observable<RedPointResponse> getRedPoint(RedPointRequest request, String token);

    Observable<MsgPageResponse> getPage(MsgPageRequest request, String token);

    Observable<MsgReadResponse> readMsg(MsgReadRequest request, String token);
}
