/*
 * Contract for submitting an auditor type request with a token, with the parsed server reply
 * delivered through an Observable.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;

import io.reactivex.rxjava3.core.Observable;

public interface AuditorTypeApi {
    Observable<AuditorTypeResponse> commitAuditorType(AuditorTypeRequest entity, String token);
}
