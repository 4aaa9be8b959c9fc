/*
 * Uploads a picture through ReportApi as a UseCase, taking the request as a plain String rather
 * than an UploadPicRequest. forUpload packs the String with the token into Params.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.response.UploadPicResponse;

import io.reactivex.rxjava3.core.Observable;

public class UploadPicCase extends UseCase<UploadPicResponse, UploadPicCase.Params> {

    private ReportApi api;

    public UploadPicCase(){
        api = new ReportApiImpl();
    }

    @Override
    Observable<UploadPicResponse> buildUseCaseObservable(Params params) {
        // Unlike UploadPicUseCase, this passes the request to uploadPic as a String; both classes
        // emit the same UploadPicResponse type.
        return api.uploadPic(params.request,params.token);
    }

    public final static class Params {

        private String request;
        private String token;

        private Params(String request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forUpload(String request, String token) {
            return new Params(request, token);
        }
    }

}
