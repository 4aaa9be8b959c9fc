/*
 * Submits an audit pattern through ReportApi as a UseCase: forSubmit packs the request and token
 * into Params, and buildUseCaseObservable passes them unchanged to a ReportApiImpl built in the
 * constructor.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;

import io.reactivex.rxjava3.core.Observable;

public class SubmitAuditPatternUseCase extends UseCase<AuditPatternResponse, SubmitAuditPatternUseCase.Params> {

    private ReportApi api;

    public SubmitAuditPatternUseCase(){
        api = new ReportApiImpl();
    }

    @Override
    Observable<AuditPatternResponse> buildUseCaseObservable(Params params) {
        return api.submitAuditPattern(params.request,params.token);
    }

    /**
     * The constructor is private, so forSubmit is the only way to build Params from outside this
     * class.
     */
    public final static class Params {

        private AuditPatternRequest request;
        private String token;

        private Params(AuditPatternRequest request,String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forSubmit(AuditPatternRequest request,String token) {
            return new Params(request,token);
        }
    }

}
