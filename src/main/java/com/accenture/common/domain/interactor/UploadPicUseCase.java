/*
 * Uploads a picture through ReportApi as a UseCase: forUpload wraps an UploadPicRequest and a
 * token in Params, and buildUseCaseObservable forwards both to uploadPic on a ReportApiImpl
 * created for each instance.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.UploadPicResponse;

import io.reactivex.rxjava3.core.Observable;

public class UploadPicUseCase extends UseCase<UploadPicResponse, UploadPicUseCase.Params> {

    private ReportApi api;

    public UploadPicUseCase() {
        api = new ReportApiImpl();
    }

    /**
     * Unlike the other use cases, this method is public, so callers can get the Observable
     * directly and subscribe to it without execute's scheduling or disposal tracking.
     */
    @Override
    public Observable<UploadPicResponse> buildUseCaseObservable(Params params) {
        return api.uploadPic(params.request, params.token);
    }

    public final static class Params {

        private UploadPicRequest request;
        private String token;

        private Params(UploadPicRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forUpload(UploadPicRequest request, String token) {
            return new Params(request, token);
        }
    }
}
