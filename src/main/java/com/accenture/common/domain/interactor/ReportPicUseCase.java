/*
 * Uploads a picture by handing an UploadPicRequest and token to ReportPicApiImpl.uploadPic, then
 * returns the resulting Observable to the UseCase base.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportPicApiImpl;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.UploadPicResponse;

import io.reactivex.rxjava3.core.Observable;

public class ReportPicUseCase extends UseCase<UploadPicResponse, ReportPicUseCase.Params> {

    /**
     * The field is typed as the concrete ReportPicApiImpl, not an interface, and is created in the
     * constructor.
     */
    private ReportPicApiImpl reportPicApi;

    public ReportPicUseCase() {
        reportPicApi = new ReportPicApiImpl();
    }

    @Override
    public Observable<UploadPicResponse> buildUseCaseObservable(ReportPicUseCase.Params params) {
        return reportPicApi.uploadPic(params.request, params.token);
    }


    public static final class Params {
        private UploadPicRequest request;
        private String token;

        /**
         * This constructor is public, so Params can be created either here or through forReplace,
         * and both produce the same result.
         */
        public Params(UploadPicRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forReplace(UploadPicRequest request, String token) {
            return new ReportPicUseCase.Params(request, token);
        }
    }
}
