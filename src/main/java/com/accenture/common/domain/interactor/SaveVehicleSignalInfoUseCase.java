/*
 * Saves a vehicle's signal info through PhotosApi. Params holds the request and token, is built
 * only through forSave, and both go unchanged to saveVehicleSignalInfo.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.PhotosApi;
import com.accenture.common.data.net.PhotosApiImpl;
import com.accenture.common.domain.entiry.request.SaveVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.SaveVehicleSignalInfoResponse;

import io.reactivex.rxjava3.core.Observable;

public class SaveVehicleSignalInfoUseCase extends UseCase<SaveVehicleSignalInfoResponse,
        SaveVehicleSignalInfoUseCase.Params> {

    private PhotosApi photosApi;

    public SaveVehicleSignalInfoUseCase() {
        // A fresh PhotosApiImpl is made per instance rather than injected.
        photosApi = new PhotosApiImpl();
    }

    /**
     * Qualifying Params with the class name resolves to the same nested type used in the extends
     * clause.
     */
    @Override
    Observable<SaveVehicleSignalInfoResponse> buildUseCaseObservable(
            SaveVehicleSignalInfoUseCase.Params params) {
        // Params is read without checks, so a null params fails with NullPointerException.
        return photosApi.saveVehicleSignalInfo(params.request, params.token);
    }


    public static final class Params {
        private SaveVehicleSignalInfoRequest request;
        private String token;

        private Params(SaveVehicleSignalInfoRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forSave(SaveVehicleSignalInfoRequest request, String token) {
            return new Params(request, token);
        }
    }
}
