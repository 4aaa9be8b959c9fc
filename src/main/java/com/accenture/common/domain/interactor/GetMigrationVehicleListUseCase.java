/*
 * Loads the migration vehicle list by forwarding a GetMigrationVehicleListRequest and token to
 * ReportApi.getMigrationVehicleList. It returns the Observable of GetMigrationVehicleListResponse
 * without further operators. Params, made only by forMigrationVehicleList, bundles the two values
 * into the single argument UseCase expects.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GetMigrationVehicleListRequest;
import com.accenture.common.domain.entiry.response.GetMigrationVehicleListResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetMigrationVehicleListUseCase extends UseCase<GetMigrationVehicleListResponse, GetMigrationVehicleListUseCase.Params> {

    private ReportApi api;

    /**
     * A fresh ReportApiImpl is created per instance.
     */
    public GetMigrationVehicleListUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<GetMigrationVehicleListResponse> buildUseCaseObservable(Params params) {
        return api.getMigrationVehicleList(params.request,params.token);
    }

    public static final class Params {
        private GetMigrationVehicleListRequest request;
        private String token;

        private Params(GetMigrationVehicleListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Stores the request and token as given, with no validation.
         */
        public static Params forMigrationVehicleList(GetMigrationVehicleListRequest request, String token) {
            return new Params(request, token);
        }
    }
}
