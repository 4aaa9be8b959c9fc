/*
 * Drives the car section of an audit. It renders a loaded vehicle detail into AuditCarView, counts
 * windshield photos and tracks the scanned VIN to decide whether the vehicle is found, and writes
 * each change into the save request taken from AuditPresenter. A photo upload goes to the server
 * use case when the device is online, or is stored locally when it is offline. The result then
 * updates picInfoList, the save request and handleCarStatus. Removed photo types are staged in
 * willdeletePic and are deleted from the local store by saveVehicleDetail0. The static change
 * flags carry car and key status changes into that save, together with the flags of the document
 * and key presenters.
 */
package com.accenture.osp.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.Utils;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ReportPicUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.model.CarMake;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.rx.RxUtils;
import com.accenture.osp.presentation.view.AuditCarView;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditCarPresenter extends AuditBasePresenter {
    private static final String TAG = "AuditCarPresenter";
    /**
     * Photo types removed since the last save. saveVehicleDetail0 deletes each one from the local
     * store and then clears the list, and a new upload of a type removes that type from the list.
     */
    public List<Integer> willdeletePic = new ArrayList<>();
    static {
        // Turns on debug logging for this tag once, when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Key matching status as last rendered from the server. setKeyMatchingStatus compares against
     * this baseline, not against the previous value, to set keyMatchStatuschange.
     */
    int lastkeymatchstatus = 0;
    /**
     * Vehicle status as last rendered. handleCarStatus compares vehicleStatus against it to set
     * carStatuschange.
     */
    int lastcarstatus = 0;
    private AuditCarView auditCarView;
    private String carVin;
    /**
     * 车辆存在状态
     */
    private int vehicleStatus = 1;
    /**
     * 车身号状态
     */
    private int vehicleForceStatus;
    /**
     * 差车钥匙状态
     */
    private int keyMatchingStatus;
    /**
     * Records of photos uploaded in this session. Entries are appended after each successful
     * upload below type 1000, and deleteScanCarVinPic clears the list.
     */
    private final List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = new ArrayList<>();
    /**
     * Read from the "vehicleInfo" cache entry once, when the presenter is constructed. isMoterrad
     * reads only this snapshot.
     */
    private VehicleListResponse.vehicleDetail reportInfo = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
    private Double mileage = 0d;
    /**
     * Count of photos with types 1 to 7. renderVehicleDetail recomputes it, uploads add to it, and
     * deletePhoto takes from it without going below 0. Three or more, together with a scanned VIN,
     * mark the car found.
     */
    private int windshieldCnt = 0;
    /**
     * Set by deleteScanCarVinPic and cleared by any new upload. While it is true,
     * saveVehicleDetail0 writes "-" as the real location.
     */
    private boolean isClearpd = false;
    /**
     * Asset condition from the last rendered body. A value equal to "DEMO", ignoring case, turns
     * on the extra final-status handling in handleCarStatus.
     */
    public String zclx = "";

    public AuditCarPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setAuditCarView(AuditCarView auditCarView) {
        this.auditCarView = auditCarView;
        // The same view object is also registered as the base view, so base-class rendering and
        // loading calls reach it.
        super.setAuditBaseView(auditCarView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        // Supplies saveVehicleDetailRequest from the parent. saveVehicleDetail0, and the DEMO
        // branch of handleCarStatus, use the request without a null check, so this call has to
        // come before them.
        this.auditPresenter = auditPresenter;
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    /**
     * 保存审计详情
     */
    public void saveVehicleDetail0() {
        // Staged deletions run before any status is written, and the list is cleared afterwards so
        // that a second save does not delete the same types again.
        for (int i = 0; i < willdeletePic.size(); i++) {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();
        if (isClearpd) {
            saveVehicleDetailRequest.setRealLocation("-");
        }

        // vehicleStatus is copied into the request on every save, whether or not it changed.
        saveVehicleDetailRequest.setVehicleStatus(vehicleStatus);
        // Any car, key, document or key-presenter change invalidates the earlier final status. For
        // example, with final status 11 and a changed car status, the damage force status becomes
        // 0, the photos of the previous status are deleted, a done status of 1 becomes 0, and the
        // final status becomes -1.
        if (carStatuschange || keyMatchStatuschange || AuditDocPresenter.docStatuschange || AuditKeyPresenter.keyStatuschange) {
            if (Utils.isFinalStatusWithAdditionalValidation(saveVehicleDetailRequest.getFinalStatus())) {
                switch (saveVehicleDetailRequest.getFinalStatus()) {
                    case 5://demo
                        saveVehicleDetailRequest.setDemoForceStatus(0);
                        break;
                    case 11:
                        saveVehicleDetailRequest.setDamageForceStatus(0);
                        break;
                    case 12:
                        saveVehicleDetailRequest.setOdoForceStatusFromFinalStatus(0);
                        break;
                    case 14:
                        saveVehicleDetailRequest.setInvoiceForceStatus(0);
                        break;

                }
                // Runs for every final status that passes the Utils check, including values
                // outside the four cases above, which skip the switch but still lose their
                // previous-status photos.
                new ReportApiImpl().deletePrevStatusPhoto(saveVehicleDetailRequest.getVin(), saveVehicleDetailRequest.getReportId(), saveVehicleDetailRequest);
            }
            if (1 == saveVehicleDetailRequest.getDoneStatus()) {
                saveVehicleDetailRequest.setDoneStatus(0);
            }
            // Set to -1 whenever any change flag is true, regardless of what the final status was
            // before.
            saveVehicleDetailRequest.setFinalStatus(-1);
        }
        // A key matching status of 2, combined with AuditKeyPresenter.keyStatus of 1, is reset to
        // -1 in the request.
        if (2 == saveVehicleDetailRequest.getKeyMatchingStatus() && 1 == AuditKeyPresenter.keyStatus) {
            saveVehicleDetailRequest.setKeyMatchingStatus(-1);
        }


    }

    public void setVehicleDetail(GetVehicleDetailResponse response) {
        // Wraps the response in a one-item Observable bound to the provider's lifecycle.
        // VehicleDetailObserver then handles it, and the emission is dropped once the lifecycle
        // disposes the binding.
        Observable.just(response).compose(provider.bindToLifecycle()).subscribe(new VehicleDetailObserver());
    }

    /**
     * Builds the upload request from cached values and the scan state. A new thread checks
     * connectivity: online uses the fence from Constants and ReportPicUseCase; offline sets the
     * fence to "?" and uses UploadPicUseCase. Any upstream error becomes a code-800 response
     * carrying the request as JSON, so the photo is still recorded locally with a "?" fence.
     */
    @Override
    public void uploadPic(String imagePath, int picType, String time) {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = [" + picType + "], uploadTime = [" + time + "]");
        auditPresenter.setEdited(true);
        String token = (String) CacheUtils.getInstance().get("token");

        // A fresh upload cancels the location clearing requested by deleteScanCarVinPic.
        isClearpd = false;
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.setPath(imagePath);

        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setReportid((String) CacheUtils.getInstance().get("reportId "));
        uploadPicRequest.setCreate_time(time);
        try {
            // If reading or setting the cached scan status throws, for example because it is not
            // an Integer, the scan status falls back to 2.
            uploadPicRequest.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
        } catch (Exception e) {
            uploadPicRequest.setScanStatus(2);
        }
        uploadPicRequest.setScanContent(scanContent);
        // vehicleDetail is dereferenced here without a check, so a vehicle detail must already be
        // loaded.
        uploadPicRequest.setVin(vehicleDetail.getVin());
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext())
                        .flatMap(connected -> {
                            // 只有在联网的情况下，才会访问服务去获取 pic fence
                            if (connected) {
                                uploadPicRequest.setPic_fence(Constants.getPicFence(picType));
                                uploadPicRequest.uploadThroughNetwork = true;
                                return new ReportPicUseCase().buildUseCaseObservable(new
                                        ReportPicUseCase.Params(uploadPicRequest, token));
                            } else {
                                // 在断网的状态下，将 pic fence 设置为 ？
                                uploadPicRequest.setPic_fence("?");
                                // 没有联网的情况下，将上传提交本地数据库
                                return new UploadPicUseCase().buildUseCaseObservable(
                                        UploadPicUseCase.Params.forUpload(uploadPicRequest, token));
                            }
                        })
                        .compose(RxUtils.applySchedulers())
                        .onErrorResumeNext(throwable -> {
                            // Code 800 marks a response built locally. Its body holds the request
                            // JSON, so onNext reads pic_id back the same way it reads a server
                            // reply.
                            UploadPicResponse uploadPicResponse = new UploadPicResponse();
                            Gson gson = new Gson();
                            uploadPicResponse.setCode(800);
                            uploadPicResponse.setBody(gson.toJson((uploadPicRequest)));
                            return Observable.just(uploadPicResponse);
                        })
                        .subscribeWith(new DefaultObserver<UploadPicResponse>() {
                            @Override
                            public void onNext(UploadPicResponse o) {
                                super.onNext(o);
                                LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + o + "], picType=" + picType + ", uploadTime=" + time);
                                boolean isCustomizedErrorResponse = false;
                                // A code-800 response closes loading at once and is then treated
                                // as a success, with the fence set to "?".
                                if (o.getCode() == 800) {
                                    isCustomizedErrorResponse = true;
                                    auditCarView.closeLoading();
                                }

                                // A non-OK server response shows its message and records nothing.
                                if (!o.isOk() && !isCustomizedErrorResponse) {
                                    auditCarView.showError(o.getMsg());
                                } else {
                                    String picId = null;
                                    try {
                                        Gson gson = new Gson();
                                        // The picture id is parsed from the body as an
                                        // UploadPicRequest. If parsing fails, picId stays null and
                                        // the photo is still recorded without an id.
                                        UploadPicRequest uploadPicRequest = gson.fromJson(o.getBody(), UploadPicRequest.class);
                                        picId = uploadPicRequest.getPic_id();
                                    } catch (Exception e) {

                                    }
                                    // Replaces any photo of the same type. deletePhoto stages that
                                    // type for deletion, and removeAll unstages it again so the
                                    // next save does not delete the new record from the local
                                    // store.
                                    deletePhoto(picType);
                                    willdeletePic.removeAll(Collections.singletonList(picType));

                                    // Types below 1000 are car photos. Types from 1000 upward are
                                    // VIN scans whose scan type is picType minus 1000, so 1000
                                    // gives scan type 0, the entry renderVehicleDetail reads back
                                    // as carVin.
                                    if (1000 > picType) {//WINDSHIELD photo
                                        VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                                        picInfo.setPicId(picId);
                                        picInfo.setUploadStatus(1);
                                        picInfo.setPicType(picType);
                                        picInfo.setUploadTime(time);
                                        if (isCustomizedErrorResponse) {
                                            picInfo.setPicFence("?");
                                        }
                                        picInfoList.add(picInfo);
                                        if (null != saveVehicleDetailRequest) {
                                            saveVehicleDetailRequest.AddPic(picInfo);
                                            auditPresenter.setEdited(true);
                                        }

                                        // The earlier deletePhoto decremented the count for a
                                        // replaced photo. For example, replacing an existing
                                        // type-3 photo takes a count of 3 down to 2 and back up to
                                        // 3, while a type with no prior photo raises the count by
                                        // one.
                                        switch (picType) {
                                            case 1://windshield photo
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                                windshieldCnt++;
                                                handleCarStatus();
                                                break;
                                        }

                                    } else {//carVin photo
                                        // Car status is re-evaluated before the scan record is
                                        // added, and here the scan status is read from the cache
                                        // without the fallback used above.
                                        handleCarStatus();
                                        VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                                        scanInfo.setType(picType - 1000);
                                        scanInfo.setScanPic(picId);
                                        scanInfo.setScanTime(time);
                                        scanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
                                        scanInfo.setScanContent(scanContent);
                                        if (isCustomizedErrorResponse) {
                                            scanInfo.setScanFence("?");
                                        }
                                        if (null != saveVehicleDetailRequest) {
                                            saveVehicleDetailRequest.getScanList().add(scanInfo);
                                            auditPresenter.setEdited(true);
                                        }
                                    }
                                }

                                // Loading closes only when this upload's flag was set and the base
                                // class is not also fetching a fence.
                                if (isUploadingPic) {//uploading finish
                                    isUploadingPic = false;
                                    if (!isGettingFence) {//cancel Loading
                                        auditCarView.closeLoading();
                                    }
                                }
                                LogUtils.d(TAG, "UploadPicObserver onNext: isUploadingPic=" + isUploadingPic + ", isGettingFence=" + isGettingFence);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtils.d(TAG, "UploadPicObserver onError: exception=" + e);
                                // Applies the same completion handling as onNext, so loading is
                                // not left open after an error reaches the observer.
                                if (isUploadingPic) {//uploading finish
                                    isUploadingPic = false;
                                    if (!isGettingFence) {//cancel Loading
                                        auditCarView.closeLoading();
                                    }
                                }
                            }
                        });
            }
        }).start();
        // The flag is set and loading is shown after the thread starts. Loading is shown when no
        // dialog exists yet, or when the existing one is not showing.
        isUploadingPic = true;
        if (null != auditCarView) {
            if (null == auditCarView.getLoadingDialog()) {
                auditCarView.showLoading();
            } else if (!auditCarView.isLoading()) {
                auditCarView.showLoading();
            }
        }

    }

    public void setMileage(Double mileage) {
        // The field always takes a differing value, but the edited mark and the request update
        // only happen when a parent presenter is attached.
        if (this.mileage != mileage) {
            this.mileage = mileage;
            if (this.auditPresenter != null) {
                auditPresenter.setEdited(true);
                if (null != saveVehicleDetailRequest) {
                    saveVehicleDetailRequest.setMileage(mileage);
                }
            }
        }
    }

    public int getKeyMatchingStatus() {
        return keyMatchingStatus;
    }

    public void setKeyMatchingStatus(int keyMatchingStatus) {
        // auditPresenter must be set before a differing value arrives. The change flag compares
        // against the rendered baseline: with a baseline of 1, setting 2 makes it true and setting
        // 1 again makes it false.
        LogUtils.d(TAG, "setKeyMatchingStatus() called with: status = [" + keyMatchingStatus + "], keyMatchingStatus=" + this.keyMatchingStatus);

        if (this.keyMatchingStatus != keyMatchingStatus) {
            auditPresenter.setEdited(true);
            this.keyMatchingStatus = keyMatchingStatus;
            if (null != saveVehicleDetailRequest) {
                saveVehicleDetailRequest.setKeyMatchingStatus(this.keyMatchingStatus);
            }
        }
        if (lastkeymatchstatus != keyMatchingStatus) {
            keyMatchStatuschange = true;
        } else keyMatchStatuschange = false;
    }

    public boolean setCarVin(String carVin) {
        // Stores the scanned VIN and re-evaluates the car status. Returns true only when a vehicle
        // detail is loaded and its VIN equals carVin.
        this.carVin = carVin;
        handleCarStatus();
        return null != vehicleDetail ? TextUtils.equals(vehicleDetail.getVin(), carVin) : false;
    }

    public boolean RellydeletePhoto(int picType) {
        // If the type's fence in Constants.picFenceMap is non-empty and passes isLegalAddress, the
        // fence count drops by one. The local record for this vin, report and type is then
        // deleted, and the method returns true in every case.
        String fence = Constants.picFenceMap.get(picType);
        LogUtils.d(TAG, "deletePhoto: fence=" + fence + ", picType=" + picType);
        if (!TextUtils.isEmpty(fence) && isLegalAddress(fence)) {
            vehiclePicFenceCnt--;
        }
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), picType);
        return true;
    }

    @Override
    public boolean deletePhoto(int picType) {
        // Delegates removal to the base class and reacts only when that succeeds. Every deleted
        // type is staged for the next save. Types 1 to 7 also lower the windshield count, never
        // below 0, and re-evaluate the car status.
        boolean isDeleted = super.deletePhoto(picType);
        if (isDeleted) {
            LogUtils.d(TAG, "deletePhoto: isDeleted picType=" + picType);
        }
        if (isDeleted) {
            switch (picType) {
                case 1://windshield photo
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    if (windshieldCnt > 0) {
                        windshieldCnt--;
                    }
                    willdeletePic.add(picType);
                    handleCarStatus();
                    break;
                case 1000:
                    willdeletePic.add(picType);
                    break;
                default:
                    willdeletePic.add(picType);
                    break;
            }

        }
        return isDeleted;
    }

    @Override
    protected void handleCarStatus() {
        if (auditCarView == null) {
            return;
        }
        String vin = vehicleDetail == null ? "" : vehicleDetail.getVin();
        LogUtils.d(TAG, "handleCarStatus: vin=" + vin + ", vehicleForceStatus=" + vehicleForceStatus + ", windshieldCnt=" + windshieldCnt + ", vehiclePicFenceCnt=" + vehiclePicFenceCnt + ", carVinPhotoInFence=" + carVinPhotoInFence + ", carVin=" + carVin);

        // Three or more windshield photos plus a scanned VIN mark the car found, whatever the VIN
        // comparison says. Otherwise the result is found only when the scanned carVin equals the
        // vehicle's VIN. With no vehicle detail loaded, vehicleStatus keeps its current value.
        if (3 <= windshieldCnt && null != auditCarView.getScanVin()) {
            auditPresenter.setEdited(true);
            auditCarView.setCarStatus(true);
            vehicleStatus = 2;
        } else if (null != vehicleDetail) {
            auditPresenter.setEdited(true);
            boolean isFound = TextUtils.equals(vin, carVin);
            auditCarView.setCarStatus(isFound);
            vehicleStatus = isFound ? 2 : 1;

        }
        // For a DEMO asset that is not found, a final status of 0 becomes -1. Once it is found, a
        // final status of 5 loses its previous-status photos and its demo force flag, and a done
        // status of 1 is reset to 0.
        if (zclx.equalsIgnoreCase("DEMO")) {
            if (vehicleStatus == 1) {//notfound
                if (0 == saveVehicleDetailRequest.getFinalStatus()) {
                    saveVehicleDetailRequest.setFinalStatus(-1);
                }
            } else if (vehicleStatus == 2) {//Found
                if (5 == saveVehicleDetailRequest.getFinalStatus()) {
                    new ReportApiImpl().deletePrevStatusPhoto(saveVehicleDetailRequest.getVin(), saveVehicleDetailRequest.getReportId(), saveVehicleDetailRequest);
                    saveVehicleDetailRequest.setDemoForceStatus(0);
                }
                if (1 == saveVehicleDetailRequest.getDoneStatus()) {
                    saveVehicleDetailRequest.setDoneStatus(0);
                }
            }
        }
        // The flag compares against the status from the last render, so returning to the rendered
        // status clears it again.
        if (lastcarstatus != vehicleStatus) {
            carStatuschange = true;
        } else carStatuschange = false;

    }

    public void deleteScanCarVinPic() {
        // The count is zeroed before the deletions so that their decrements stay at 0. Each
        // successful deletePhoto stages its type for the next save.
        windshieldCnt = 0;
        carVin = null;

        picInfoList.clear();
        for (int photoType = 1; photoType < 8; photoType++) {
            deletePhoto(photoType);
        }
        deletePhoto(1000);
        // Makes the next save write "-" as the location. The status check that follows sees no VIN
        // and no windshield photos, so with a vehicle detail loaded it marks the car not found.
        isClearpd = true;
        handleCarStatus();
    }

    /**
     * Copies a server body into the view and into the fields. It also sets the key and car
     * baselines that the change flags compare against. A null body leaves everything unchanged.
     */
    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (body == null) {
            return;
        }
        keyMatchingStatus = body.getKeyMatchingStatus();
        lastkeymatchstatus = keyMatchingStatus;
        auditCarView.renderGet(body);
        auditCarView.renderVin(body.getVin());
        auditCarView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditCarView.renderLocation(body.getLocationType(), body.getAddress(), false);

        // A server vehicle status of 2 is shown as found, and any other value as not found.
        auditCarView.setCarStatus(body.getVehicleStatus() == 2);
        vehicleStatus = body.getVehicleStatus();
        lastcarstatus = vehicleStatus;
        auditCarView.renderCarConfig(body.getModel(), body.getActivationDate(), body.getAssetCondition(), body.getLatestLocationType());
        zclx = body.getAssetCondition();

        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        if (scanMap != null) {
            //carVin
            VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanMap.get(0);
            if (scanInfo != null) {
                // carVin is restored from scan entry 0, so later status checks compare the loaded
                // VIN against the scan already saved on the server.
                carVin = scanInfo.getScanContent();
                auditCarView.renderWindshieldContent(scanInfo.getScanContent(), scanInfo.getScanPic(), scanInfo.getType(), scanInfo.getScanStatus());
            }
        }
        vehicleForceStatus = body.getVehicleForceStatus();
        auditCarView.renderVehicleForceStatus(
                1 == body.getVehicleForceStatus()
        );
        if (1 == body.getKeyMatchingForceStatus()) {
            auditCarView.renderKeyMatch(body.getKeyMatchingStatus());
        }
        // Mileage is loaded only when either odometer force flag is 1. Otherwise the presenter
        // keeps its current mileage.
        if (1 == body.getOdoForceStatus() || 1 == body.getOdoForceStatusFromFinalStatus()) {
            mileage = body.getMileage();
            auditCarView.renderMiles(body.getMileage());
        }
        auditCarView.renderOdoForceStatus(
                1 == body.getOdoForceStatus()
        );
        // The demo, used and damage markers are rendered only when their force flag is 1. No call
        // clears a marker when the flag is 0.
        if (1 == body.getDemoForceStatus()) {
            auditCarView.renderDemo();
        }
        if (1 == body.getUsedForceStatus()) {
            auditCarView.renderUsed();
        }
        if (1 == body.getDamageForceStatus()) {
            auditCarView.renderDamage();
        }
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = body.getPicMap();
        windshieldCnt = 0;
        if (picMap != null) {
            // windshieldCnt is reset above, so a second render counts the same photos once.
            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> entry : picMap.entrySet()) {
                VehicleListResponse.vehicleDetail.PicInfo picInfo = entry.getValue();
                if (picInfo.getPicType() >= 1 && picInfo.getPicType() <= 7) {
                    windshieldCnt++;
                }
            }

        }
        auditCarView.renderCarPhoto(body.getPicMap());

        auditCarView.updateSaveBtnStatus();
    }

    /**
     * Stores an OK body in vehicleDetail before rendering it, so that handleCarStatus and later
     * uploads see the loaded vehicle. A non-OK response shows its message, a missing view or body
     * is ignored, and errors are only logged.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {
        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);
            if (null == auditCarView) {
                return;
            }
            if (response.isOk()) {
                GetVehicleDetailResponse.Body body = response.getBody();
                if (body == null) {
                    return;

                }
                vehicleDetail = body;
                renderVehicleDetail(body);
            } else {
                auditCarView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }

    public void resetKeyMatching(SaveVehicleDetailRequest saveVehicleDetailRequest) {
        // Only re-renders the key matching status from the given request. It does not change
        // keyMatchingStatus or the change flag.
        auditCarView.renderKeyMatch(saveVehicleDetailRequest.getKeyMatchingStatus());
    }

    public boolean isMoterrad() {
        // Returns false when no vehicleInfo was cached at construction time.
        if (reportInfo != null) {
            return CarMake.isMotorrad(reportInfo.getMake());
        }
        return false;
    }

    /**
     * These flags are static, so one value is shared by every instance and kept until it is
     * reassigned. handleCarStatus and setKeyMatchingStatus write them, and saveVehicleDetail0
     * reads them.
     */
    public static boolean carStatuschange = false;
    public static boolean keyMatchStatuschange = false;

}
