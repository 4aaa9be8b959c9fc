/*
 * Fetches a vehicle's signal info through PhotosApi. Params wraps the request and token, is built
 * only via forQuery, and both are forwarded unchanged to queryVehicleSignalInfo.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.PhotosApi;
import com.accenture.common.data.net.PhotosApiImpl;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;

import io.reactivex.rxjava3.core.Observable;

public class QueryVehicleSignalInfoUseCase extends UseCase<QueryVehicleSignalInfoResponse,
        QueryVehicleSignalInfoUseCase.Params> {

    private PhotosApi photosApi;

    public QueryVehicleSignalInfoUseCase() {
        // Each instance owns its own PhotosApiImpl.
        photosApi = new PhotosApiImpl();
    }

    /**
     * The qualified parameter type refers to the same nested Params as elsewhere in this class, so
     * it matches the UseCase type argument.
     */
    @Override
    Observable<QueryVehicleSignalInfoResponse> buildUseCaseObservable(
            QueryVehicleSignalInfoUseCase.Params params) {
        // Neither value is validated here, and a null params throws NullPointerException.
        return photosApi.queryVehicleSignalInfo(params.request, params.token);
    }


    public static final class Params {
        private QueryVehicleSignalInfoRequest request;
        private String token;

        private Params(QueryVehicleSignalInfoRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forQuery(QueryVehicleSignalInfoRequest request, String token) {
            return new Params(request, token);
        }
    }
}
