/*
 * Queries the migration application list through PhotosApi. Params pairs the request with a token
 * and can only be built through forQuery, and buildUseCaseObservable forwards both to
 * migrationApplyList.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.PhotosApi;
import com.accenture.common.data.net.PhotosApiImpl;
import com.accenture.common.domain.entiry.request.MigrationApplyListRequest;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;

import io.reactivex.rxjava3.core.Observable;

public class MigrationApplyListUseCase  extends UseCase<MigrationApplyListResponse,
        MigrationApplyListUseCase.Params> {

    private PhotosApi photosApi;

    public MigrationApplyListUseCase() {
        // Each instance owns a new PhotosApiImpl, and no API is shared with the other
        // photo-related use cases.
        photosApi = new PhotosApiImpl();
    }

    @Override
    Observable<MigrationApplyListResponse> buildUseCaseObservable(Params params) {
        // Neither field is checked, so a null params fails with NullPointerException on access.
        return photosApi.migrationApplyList(params.request, params.token);
    }


    public static final class Params {
        private  MigrationApplyListRequest request;
        private  String token;

        private Params(MigrationApplyListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forQuery(MigrationApplyListRequest request, String token) {
            return new Params(request, token);
        }
    }
}
