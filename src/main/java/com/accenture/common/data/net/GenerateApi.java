/*
 * Contract for a report generation call that takes a request and a token and yields the parsed
 * reply through an Observable.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.response.GenerateResponse;

import io.reactivex.rxjava3.core.Observable;

public interface GenerateApi {
    Observable<GenerateResponse> generate(GenerateRequest entity, String token);
}
