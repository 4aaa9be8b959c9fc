/*
 * Queries the no-signal list through PhotosApi. Params carries the request and token, is built
 * only via forQuery, and both values are passed unchanged to queryNoSignalList.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.PhotosApi;
import com.accenture.common.data.net.PhotosApiImpl;
import com.accenture.common.domain.entiry.request.QueryNoSignalListRequest;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;

import io.reactivex.rxjava3.core.Observable;

public class QueryNoSignalListUseCase extends UseCase<QueryNoSignalListResponse,
        QueryNoSignalListUseCase.Params> {

    private PhotosApi photosApi;

    public QueryNoSignalListUseCase() {
        // A new PhotosApiImpl is made per instance rather than injected.
        photosApi = new PhotosApiImpl();
    }

    @Override
    Observable<QueryNoSignalListResponse> buildUseCaseObservable(Params params) {
        // Params is dereferenced without a check, so a null params fails here with
        // NullPointerException.
        return photosApi.queryNoSignalList(params.request, params.token);
    }


    public static final class Params {
        private  QueryNoSignalListRequest request;
        private  String token;

        private Params(QueryNoSignalListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forQuery(QueryNoSignalListRequest request, String token) {
            return new Params(request, token);
        }
    }
}
