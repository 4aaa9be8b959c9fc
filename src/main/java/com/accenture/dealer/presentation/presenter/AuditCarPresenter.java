/*
 * Renders a vehicle's audit detail into an AuditCarView, uploads car photos and scan pictures, and
 * keeps a shared save request in step with what the user captures. setVehicleDetail sends a
 * response through a lifecycle-bound observable into VehicleDetailObserver, which stores the body
 * as vehicleDetail and calls renderVehicleDetail. uploadPic starts an UploadPicUseCase whose
 * UploadPicObserver records each result as a PicInfo or ScanInfo on the save request and adjusts
 * windshieldCnt. handleCarStatus derives the car status from the windshield count, the fence count
 * and flag, the forced status and the scanned VIN, and is rerun after each change to these. It
 * writes to saveVehicleDetailRequest without a null check, so that request must be set first,
 * which setAuditPresenter does.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.AuditCarView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuditCarPresenter extends AuditBasePresenter {

    private static final String TAG = "AuditCarPresenter";
    static {
        LogUtils.setDebug(TAG,true);
    }

    /**
     * Holds each PicInfo built from a successful upload with a type below 1000, in upload order;
     * the shown code only adds to it.
     */
    private final List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = new ArrayList<>();
    private AuditCarView auditCarView;
    /**
     * Seeded from the loaded body and compared in setKeyMatchingStatus, so only a changed value
     * reaches the request.
     */
    private int keyMatchingStatus;
    /**
     * Starts at 0.0 and is replaced from the body only when an odometer force flag is 1.
     */
    private Double mileage = 0.0;
    /**
     * A value of 1 selects the forced branch of handleCarStatus.
     */
    private int vehicleForceStatus;
    /**
     * Counts uploaded pictures of types 1 to 7; it rises per successful upload, falls on deletion
     * without going below zero, and handleCarStatus treats 3 as complete.
     */
    private int windshieldCnt = 0;
    /**
     * VIN read from the scan entry at key 0 or passed to setCarVin, compared with the loaded
     * vehicleDetail VIN.
     */
    private String carVin;

    public AuditCarPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setAuditCarView(AuditCarView auditCarView) {
        this.auditCarView = auditCarView;
        // Hands the same view to the base class as well.
        setAuditBaseView(auditCarView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        // Uses the request returned by the given AuditPresenter, so the status, mileage, key and
        // picture writes below go to that request.
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public void setVehicleDetail(GetVehicleDetailResponse response) {
        // Observable.just emits on subscribe, so the response takes the same VehicleDetailObserver
        // path as any other and the base fields are set before this method returns.
        Observable.just(response)
                .compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }

    @Override
    protected void handleCarStatus() {
        // Without a view neither the view nor the request is updated.
        if (null == auditCarView) {
            return;
        }

        // An empty string stands in when no detail is loaded, so TextUtils.equals has a non-null
        // value to compare.
        String vin = null == vehicleDetail ? "" : vehicleDetail.getVin();
        LogUtils.d(TAG, "handleCarStatus: vin=" + vin + ", vehicleForceStatus="
                + vehicleForceStatus + ", windshieldCnt=" + windshieldCnt + ", vehiclePicFenceCnt="
                + vehiclePicFenceCnt + ", carVinPhotoInFence=" + carVinPhotoInFence + ", carVin="
                + carVin);
        // With forced status 1, the car status is true only while all three windshield photos,
        // all three fenced pictures and a fenced VIN photo are present, and false otherwise.
        if (1 == vehicleForceStatus) {
            if (3 == windshieldCnt && 3 == vehiclePicFenceCnt && carVinPhotoInFence) {
                auditCarView.setCarStatus(true);
                // In every branch request status 2 goes with a true car status and 1 with false.
                saveVehicleDetailRequest.setVehicleStatus(2);
            } else {
                auditCarView.setCarStatus(false);
                saveVehicleDetailRequest.setVehicleStatus(1);
            }
        } else if (3 != windshieldCnt || 3 != vehiclePicFenceCnt || !carVinPhotoInFence) {
            if (null != vehicleDetail) {
                boolean b = TextUtils.equals(vin, carVin) && carVinPhotoInFence;
                auditCarView.setCarStatus(b);
                saveVehicleDetailRequest.setVehicleStatus(b ? 2 : 1);
            }
        } else {
            auditCarView.setCarStatus(true);
            saveVehicleDetailRequest.setVehicleStatus(2);
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        // A null body returns before any field or view changes.
        if (null == body) {
            return;
        }
        // Seeding this here means setKeyMatchingStatus with the loaded value writes nothing to the
        // request.
        keyMatchingStatus = body.getKeyMatchingStatus();
        // auditCarView is used without a null check; VehicleDetailObserver checks it before
        // calling this.
        auditCarView.renderGet(body);
        auditCarView.renderCarConfig(body.getModel(), body.getActivationDate(),
                body.getAssetCondition(), body.getLatestLocationType());
        auditCarView.renderVin(body.getVin());
        auditCarView.renderRemark(body.getRemark());
        auditCarView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditCarView.renderLocation(body.getLocationType(),body.getAddress());
        // Initial status comes from the loaded vehicleStatus; handleCarStatus may change it later.
        auditCarView.setCarStatus(2 == body.getVehicleStatus());

        // Stays 0 when there is no scan entry at key 0.
        int scanStatus = 0;
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap
                = body.getScanMap();
        VehicleListResponse.vehicleDetail.ScanInfo scanInfo;
        if (null != scanMap
                && null != (scanInfo = scanMap.get(0))) {
            // Seeding carVin lets handleCarStatus compare the scanned VIN with the loaded one.
            carVin = scanInfo.getScanContent();
            auditCarView.renderWindshieldContent(scanInfo.getScanContent(),
                    scanInfo.getScanPic(), scanInfo.getType(), scanInfo.getScanFence());
            scanStatus = scanInfo.getScanStatus();
        }

        vehicleForceStatus = body.getVehicleForceStatus();
        auditCarView.renderVehicleForceStatus(1 == body.getVehicleForceStatus());
        if (1 == body.getKeyMatchingForceStatus()) {
            auditCarView.renderKeyMatch(body.getKeyMatchingStatus());
        }
        // Mileage is kept only if either odometer flag is 1; otherwise it keeps its previous
        // value.
        if (1 == body.getOdoForceStatus() || 1 == body.getOdoForceStatusFromFinalStatus()) {
            mileage  = body.getMileage();
            auditCarView.renderMiles(body.getMileage());
        }
        auditCarView.renderOdoForceStatus(1 == body.getOdoForceStatus());
        if (1 == body.getDemoForceStatus()) {
            auditCarView.renderDemo();
        }
        if (1 == body.getUsedForceStatus()) {
            auditCarView.renderUsed();
        }
        if (1 == body.getDamageForceStatus()) {
            auditCarView.renderDamage();
        }
        auditCarView.renderCarPhoto(body.getPicMap(), scanStatus);
    }

    @Override
    public void uploadPic(String imagePath, int picType, String uploadTime) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath
                + "], picType = [" + picType + "], uploadTime = [" + uploadTime + "]");
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.setPath(imagePath);
        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setCreate_time(uploadTime);
        // Reads the cached vehicleVinScanStatus; any exception while reading or casting it falls
        // back to 2.
        try {
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
        }catch (Exception e){
            uploadPicRequest.setScanStatus(2);
        }
        UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(uploadPicRequest,
                (String) (CacheUtils.getInstance().get("token")));

        // Each upload gets its own observer holding its type, time, path and the current
        // scanContent, so a later upload or scanContent change does not alter this one.
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = uploadTime;
        uploadPicObserver.scanContent = this.scanContent;
        uploadPicObserver.imagePath = imagePath;
        new UploadPicUseCase().execute(uploadPicObserver, params);
        // Cleared again by the observer's closeLoading or onError.
        isUploadingPic = true;
        // showLoading is skipped while a dialog already exists and is loading, so a second upload
        // does not call it again.
        if (null != auditCarView
                && (null == auditCarView.getLoadingDialog() || !auditCarView.isLoading())) {
            auditCarView.showLoading();
        }
    }

    public void setMileage(Double mileage) {
        // The request is updated only on a change and only when both auditPresenter and the
        // request are set.
        if (this.mileage != mileage) {
            this.mileage = mileage;
            if (null != auditPresenter
                    && null != saveVehicleDetailRequest) {
                saveVehicleDetailRequest.setMileage(mileage);
            }
        }
    }

    public void setKeyMatchingStatus(int keyMatchingStatus) {
        LogUtils.d(TAG, "setKeyMatchingStatus() called with: status = [" + keyMatchingStatus
                + "], keyMatchingStatus=" + this.keyMatchingStatus);
        // Only a changed status is written, and only if a request exists.
        if (this.keyMatchingStatus != keyMatchingStatus) {
            this.keyMatchingStatus = keyMatchingStatus;
            if (null != saveVehicleDetailRequest) {
                saveVehicleDetailRequest.setKeyMatchingStatus(this.keyMatchingStatus);
            }
        }
    }

    public boolean setCarVin(String carVin) {
        this.carVin = carVin;
        handleCarStatus();

        // Returns true only when a detail is loaded and its VIN equals the given one;
        // handleCarStatus has already run, so the view reflects the new VIN either way.
        return null != vehicleDetail && TextUtils.equals(vehicleDetail.getVin(),carVin);
    }

    @Override
    public boolean deletePhoto(int picFlag) {
        // The base class does the deletion; the counts here change only when it reports success.
        boolean b = super.deletePhoto(picFlag);

        if (b) {
            LogUtils.d(TAG, "deletePhoto: isDeleted picType=" + picFlag);

            switch (picFlag) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Guard keeps the count from going below zero.
                    if (0 < windshieldCnt) {
                        windshieldCnt--;
                    }
                    // The fence count is lowered only for a photo whose mapped fence is non-empty
                    // and passes isLegalAddress.
                    String fence = Constants.picFenceMap.get(picFlag);
                    LogUtils.d(TAG, "deletePhoto: fence=" + fence
                            + ", picType=" + picFlag);
                    if (!TextUtils.isEmpty(fence)) {
                        if (isLegalAddress(fence)) {
                            vehiclePicFenceCnt--;
                        }
                    }
                    // Recomputes the car status after the counts change.
                    handleCarStatus();
                    break;
                default:
                    break;
            }
        }

        return b;
    }

    /**
     * Handles one upload's response, using the fields set in uploadPic to decide where the result
     * is recorded.
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        int picType;
        String uploadTime;
        String scanContent;
        String imagePath;

        /**
         * Set when the response code is 800; since each upload has a fresh observer it never
         * carries over.
         */
        boolean nonet = false;

        @Override
        public void onNext(UploadPicResponse uploadPicResponse) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + uploadPicResponse
                    + "], picType=" + picType + ", uploadTime=" + uploadTime);
            // code 800: no network, the picture is kept without a fence
            if(uploadPicResponse.getCode() == 800){
                auditCarView.closeLoading();
                nonet = true;
            }

                // An 800 response is recorded like a success, except that the fence is set to "?".
                if (uploadPicResponse.isOk() || nonet) {
                    String picId = uploadPicResponse.getBody();
                    // Removing the old photo of this type first keeps counts right on replacement:
                    // with windshieldCnt 3, re-uploading type 2 drops it to 2 in deletePhoto and
                    // the increment below restores 3.
                    deletePhoto(picType);
                    // types from 1000 on are scan pictures, offset by 1000
                    if (1000 > picType) {
                        VehicleListResponse.vehicleDetail.PicInfo picInfo
                                = new VehicleListResponse.vehicleDetail.PicInfo();
                        picInfo.setPicId(picId);
                        picInfo.setUploadStatus(1);
                        picInfo.setPicType(picType);
                        picInfo.setUploadTime(uploadTime);
                        if(nonet){
                            picInfo.setPicFence("?");
                        }
                        // Recorded both in this presenter's list and on the save request's picture
                        // list.
                        picInfoList.add(picInfo);
                        if (null != saveVehicleDetailRequest) {
                            saveVehicleDetailRequest.getPicList().add(picInfo);
                        }

                        switch (picType) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                windshieldCnt++;
                                handleCarStatus();
                                break;
                            default:
                                break;
                        }

                    } else {
                        VehicleListResponse.vehicleDetail.ScanInfo scanInfo
                                = new VehicleListResponse.vehicleDetail.ScanInfo();
                        // E.g. picType 1001 is stored as scan type 1.
                        scanInfo.setType(picType - 1000);
                        scanInfo.setScanPic(picId);
                        scanInfo.setScanTime(uploadTime);
                        // The scan status is read from the cache again at response time.
                        scanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
                        scanInfo.setScanContent(this.scanContent);
                        if(nonet){
                            scanInfo.setScanFence("?");
                        }
                        if (null != saveVehicleDetailRequest) {
                            saveVehicleDetailRequest.getScanList().add(scanInfo);
                        }

                    }
                } else {
                    // On failure only the server message is shown; counts and lists stay
                    // unchanged.
                    auditCarView.showError(uploadPicResponse.getMsg());
                }

            // Runs after every onNext branch, so the dialog closes whether the upload succeeded or
            // not.
            closeLoading();
        }

        /**
         * Acts only while an upload is marked in progress, so a repeated call leaves the view
         * alone.
         */
        private void closeLoading() {
            if (isUploadingPic) {
                isUploadingPic = false;
                auditCarView.closeLoading();
            }
            LogUtils.d(TAG, "closeLoading: isUploadingPic=" + isUploadingPic
                    + ", isGettingFence=" + isGettingFence);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + exception);
            if (isUploadingPic) {
                isUploadingPic = false;
                // The dialog stays open while isGettingFence is set.
                if (!isGettingFence) {
                    auditCarView.closeLoading();
                }
            }
        }
    }

    /**
     * Receives the detail from setVehicleDetail and stores it as vehicleDetail before rendering,
     * so handleCarStatus and setCarVin can compare VINs.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse getVehicleDetailResponse) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + getVehicleDetailResponse);

            // With no view the response is ignored and vehicleDetail is not stored.
            if (null == auditCarView) {
                return;
            }
            if (getVehicleDetailResponse.isOk()) {
                GetVehicleDetailResponse.Body body = getVehicleDetailResponse.getBody();
                if (null == body) {
                    return;
                }

                vehicleDetail = body;
                renderVehicleDetail(body);
            } else {
                // A failed response leaves vehicleDetail unchanged and shows the server message.
                auditCarView.showError(getVehicleDetailResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }
}
