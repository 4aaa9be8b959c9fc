/*
 * Runs the car section of an audit. It loads vehicle details into the view, tracks VIN photos and
 * scans, and decides whether the car check passes. setVehicleDetail passes the response through
 * VehicleDetailObserver to renderVehicleDetail, which records baseline car and key-match statuses
 * and counts the VIN photos already present. uploadPic sends a photo online or stores it offline,
 * adds the result to the save request shared with the parent presenter, and re-runs
 * handleCarStatus. deletePhoto queues types in willdeletePic, and saveVehicleDetail0 later deletes
 * them before writing statuses into the request. setAuditPresenter must run before saving, since
 * it supplies that request.
 */
package com.accenture.auditor.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.AuditCarView;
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
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuditCarPresenter extends AuditBasePresenter{

  /**
   * Static, so every instance shares it, and saveVehicleDetail0 reads it together with the doc and
   * key presenters' flags. handleCarStatus sets it when vehicleStatus differs from the loaded
   * baseline lastcarstatus.
   */
  public static boolean carStatuschange = false;
  /**
   * setKeyMatchingStatus sets this when the new status differs from lastkeymatchstatus, not merely
   * from the previous value.
   */
  public static boolean keyMatchStatuschange = false;
  /**
   * Baselines copied from the server response in renderVehicleDetail. Both static change flags
   * compare against these.
   */
  int lastkeymatchstatus = 0;
  int lastcarstatus = 0;
  private static final String TAG = "AuditCarPresenter";

  static {
    LogUtils.setDebug(TAG, true);
  }

  private AuditCarView auditCarView;

  public AuditCarPresenter(LifecycleProvider<Lifecycle.Event> provider) {
    super(provider);
  }

  /**
   * Registers the view here and in the base presenter, so base-class code drives the same view.
   */
  public void setAuditCarView(AuditCarView auditCarView) {
    this.auditCarView = auditCarView;
    super.setAuditBaseView(auditCarView);
  }

  @Override
  public void setAuditPresenter(AuditPresenter auditPresenter) {
    this.auditPresenter = auditPresenter;
    // Takes the parent presenter's request object, so edits made here end up in the request the
    // parent saves.
    saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
  }
  /**
   * Photo types deleted since loading. saveVehicleDetail0 removes their stored records. A
   * successful re-upload of a type takes it back off this list.
   */
  public List<Integer> willdeletePic = new ArrayList<>();
  private String carVin;
  /**
   * 1 means pending review and 2 means approved. saveVehicleDetail0 copies it into the request.
   */
  private int vehicleStatus = 1;//1：待审核 2：审核通过
  private int keyMatchingStatus;
  private final List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = new ArrayList<>();
  private int vehicleForceStatus;

  /**
   * Read once from the cache when the presenter is built; isMoterrad checks its make.
   */
  private VehicleListResponse.vehicleDetail reportInfo = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
  private Double mileage = 0.0;//edit mileage

  //车架号拍照照片数量达到3则可以通过
  private int windshieldCnt = 0;
  /**
   * Set by deleteScanCarVinPic and cleared by uploadPic. If it is still set at save time, the real
   * location is sent as "-".
   */
  private boolean isClearpd = false;
  public String zclx = "";



  /**
   * Applies pending changes before a save. It first deletes the queued photo records, then sets
   * the location and car status. If any section's status changed, it resets the final and done
   * statuses.
   */
  public void saveVehicleDetail0() {

    for (int i = 0; i < willdeletePic.size(); i++) {
      RellydeletePhoto(willdeletePic.get(i));
    }
    willdeletePic.clear();

    if(isClearpd){
      saveVehicleDetailRequest.setRealLocation("-");
    }
    saveVehicleDetailRequest.setVehicleStatus(vehicleStatus);
    // Example: final status 11 plus a changed car status clears the damage force status, deletes
    // the photos tied to the previous status, and then sets the final status to -1.
    if(carStatuschange || keyMatchStatuschange ||
        AuditDocPresenter.docStatuschange ||AuditKeyPresenter.keyStatuschange){
      if(Utils.isFinalStatusWithAdditionalValidation(saveVehicleDetailRequest.getFinalStatus())){
        switch (saveVehicleDetailRequest.getFinalStatus()){
          case 5:
            saveVehicleDetailRequest.setDemoForceStatus(0);
            break;
          case 11:
            saveVehicleDetailRequest.setDamageForceStatus(0);
            break;
          case 14:
            saveVehicleDetailRequest.setInvoiceForceStatus(0);
            break;
          case 12:
            saveVehicleDetailRequest.setOdoForceStatusFromFinalStatus(0);
            break;
        }
        ReportApiImpl reportApi = new ReportApiImpl();
        reportApi.deletePrevStatusPhoto(saveVehicleDetailRequest.getVin(),saveVehicleDetailRequest.getReportId(),saveVehicleDetailRequest);
      }

      // Only a done status of 1 is dropped to 0 here; other values stay as they are.
      if(1 == saveVehicleDetailRequest.getDoneStatus()){
        saveVehicleDetailRequest.setDoneStatus(0);
      }
      saveVehicleDetailRequest.setFinalStatus(-1);
    }
    // Key-match status 2 is sent as -1 while the key presenter's static keyStatus is 1.
    if(saveVehicleDetailRequest.getKeyMatchingStatus() == 2){
      if(AuditKeyPresenter.keyStatus == 1) saveVehicleDetailRequest.setKeyMatchingStatus(-1);
    }
  }

  public void setVehicleDetail(GetVehicleDetailResponse response) {
    // Wraps an already fetched response in an Observable bound to the lifecycle, so the
    // subscription is disposed with the provider and VehicleDetailObserver does the rendering.
    Observable.just(response)
        .compose(provider.bindToLifecycle())
        .subscribe(new VehicleDetailObserver());
  }



  @Override
  public void uploadPic(String filePath, int picType, String createTime) {

    LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + filePath + "], picType = [" + picType + "], uploadTime = [" + createTime + "]");
    auditPresenter.setEdited(true);
    String token = (String) CacheUtils.getInstance().get("token");
    isClearpd = false;
    final UploadPicRequest request = new UploadPicRequest();
    request.setPath(filePath);
    request.setPic_type(picType);
    request.setReportid((String) CacheUtils.getInstance().get("reportId "));
    request.setCreate_time(createTime);
    // Any exception while reading or setting the cached scan status is swallowed, so the upload
    // goes ahead without it.
    try{
      request.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
    }catch (Exception e){}

    request.setScanContent(scanContent);
    request.setVin(vehicleDetail.getVin());

    new Thread(new Runnable() {
      @Override
      public void run() {

        NetworkUtils.rxNetworkConnected(ContextUtils.getInstance().getContext())
            .flatMap(isConnected ->
            {
              // When connected, the fence comes from Constants.getPicFence and ReportPicUseCase
              // uploads the photo. When offline, the fence is "?" and UploadPicUseCase handles it.
              if (isConnected) {
                String fence = Constants.getPicFence(picType);
                request.setPic_fence(fence);
                request.uploadThroughNetwork = true;
                return new ReportPicUseCase().buildUseCaseObservable(new ReportPicUseCase.Params(request, token));
              } else {
                request.setPic_fence("?");
                return new UploadPicUseCase().buildUseCaseObservable(UploadPicUseCase.Params.forUpload(request, token));
              }
            })
            .compose(RxUtils.applySchedulers())
            .onErrorResumeNext(throwable -> {
          // Any error in the chain becomes a code 800 response whose body is the request as JSON.
          // onNext then treats it like an offline save and can still read the pic id from that
          // body.
          UploadPicResponse uploadPicResponse = new UploadPicResponse();
          Gson gson = new Gson();
          String imgJson = gson.toJson(request);
          uploadPicResponse.setCode(800);
          uploadPicResponse.setBody(imgJson);
          return Observable.just(uploadPicResponse);
        }).subscribeWith(new DefaultObserver<UploadPicResponse>() {
          @Override
          public void onNext(UploadPicResponse response) {
            super.onNext(response);
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "], picType="
                + picType + ", uploadTime=" + createTime);
            boolean offlineMode = false;
            // Code 800 is produced by the error fallback above, so it marks the offline path.
            if (response.getCode() == 800) {
              offlineMode = true;
              auditCarView.closeLoading();
            }
            if (response.isOk() || offlineMode) {
              String picId = null;
              try{
                // The body is parsed as UploadPicRequest only to get the pic id. If parsing fails,
                // picId stays null and the photo is still recorded.
                UploadPicRequest uploadPicRequest = new Gson().fromJson(response.getBody(), UploadPicRequest.class);
                picId = uploadPicRequest.getPic_id();
              }catch (Exception e){}

              // Removes any earlier photo of this type first, keeping one record per type. When
              // that delete succeeds, it queues the type in willdeletePic; the next line unqueues
              // it because the type has just been replaced. For VIN types, the drop in
              // windshieldCnt there and the increment below net out to one count per type.
              deletePhoto(picType);
              willdeletePic.removeAll(Collections.singletonList(picType));

              // picType below 1000 is a photo, 1000 and above is a scan
              if (1000 > picType) {
                VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                picInfo.setPicId(picId);
                picInfo.setUploadStatus(1);
                picInfo.setPicType(picType);
                picInfo.setUploadTime(createTime);

                if (offlineMode) {
                  picInfo.setPicFence("?");
                }

                picInfoList.add(picInfo);
                if (saveVehicleDetailRequest != null) {
                  saveVehicleDetailRequest.AddPic(picInfo);
                  auditPresenter.setEdited(true);
                }

                switch (picType) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                    // Types 1 to 7 are the VIN photos. handleCarStatus only accepts the car
                    // without a matching scan once windshieldCnt is at least 3.
                    windshieldCnt++;
                    handleCarStatus();
                    break;
                }
              }else{
                // For scans, the status is re-evaluated before the scan info is added. The scan
                // type is picType minus 1000, so 1000 becomes type 0.
                handleCarStatus();
                VehicleListResponse.vehicleDetail.ScanInfo barscanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                barscanInfo.setType(picType - 1000);
                barscanInfo.setScanPic(picId);
                barscanInfo.setScanTime(createTime);
                barscanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("vehicleVinScanStatus"));
                barscanInfo.setScanContent(scanContent);

                if (offlineMode) {
                  barscanInfo.setScanFence("?");
                }
                if (saveVehicleDetailRequest != null) {
                  saveVehicleDetailRequest.getScanList().add(barscanInfo);
                  auditPresenter.setEdited(true);
                }
              }
            } else {
              auditCarView.showError(response.getMsg());
            }
            // The dialog closes only if an upload was marked in progress and no fence lookup is
            // running.
            closeLoading();
          }

          @Override
          public void onError(Throwable t) {
            super.onError(t);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + t);
            // Same closing rule as closeLoading, applied when the observer itself fails.
            if (isUploadingPic) {
              isUploadingPic = false;
              if (!isGettingFence) {
                auditCarView.closeLoading();
              }
            }
          }

          @Override
          public void onComplete() {
            super.onComplete();
          }
        });
      }

    }).start();

    // closeLoading and onError only close the dialog while this flag is set.
    isUploadingPic = true;
    if (auditCarView != null &&
        (auditCarView.getLoadingDialog() == null || !auditCarView.isLoading())) {
      auditCarView.showLoading();
    }
  }


  public void setMileage(Double mileage) {
    // The request and edited flag are updated only when the value changes and a parent presenter
    // is set.
    if(this.mileage != mileage){
      this.mileage = mileage;
      if(auditPresenter != null){
        auditPresenter.setEdited(true);
        if (saveVehicleDetailRequest != null) {
          saveVehicleDetailRequest.setMileage(mileage);
        }
      }
    }


  }

  public int getKeyMatchingStatus() {
    return keyMatchingStatus;
  }

  public void setKeyMatchingStatus(int keyMatchingStatus) {
    LogUtils.d(TAG, "setKeyMatchingStatus() called with: status = ["
        + keyMatchingStatus + "], keyMatchingStatus=" + this.keyMatchingStatus);
    // Edited is marked only on a real change. The change flag, however, is computed against the
    // loaded baseline, so setting the loaded value back clears keyMatchStatuschange.
    if(this.keyMatchingStatus != keyMatchingStatus){
      auditPresenter.setEdited(true);
      this.keyMatchingStatus = keyMatchingStatus;
      if (saveVehicleDetailRequest != null) {
        saveVehicleDetailRequest.setKeyMatchingStatus(this.keyMatchingStatus);
      }
    }
    if(lastkeymatchstatus != keyMatchingStatus){
      keyMatchStatuschange = true;
    }else keyMatchStatuschange = false;
  }

  public boolean setCarVin(String carVin) {
    // Stores the scanned VIN and re-evaluates the car status. It returns whether the scan matches
    // the loaded vehicle VIN, and false before details load.
    this.carVin = carVin;
    handleCarStatus();
    return vehicleDetail == null ? false : TextUtils.equals(vehicleDetail.getVin(), carVin);
  }

  public boolean RellydeletePhoto(int type) {
    // Removes the stored record for this type from the local database for the current VIN and
    // report. vehiclePicFenceCnt drops only when the type's fence is non-empty and passes
    // isLegalAddress. saveVehicleDetail0 calls this for each queued type.
    String fence = Constants.picFenceMap.get(type);
    LogUtils.d(TAG, "deletePhoto: fence=" + fence + ", picType=" + type);
    if (!TextUtils.isEmpty(fence) && isLegalAddress(fence)) {
      vehiclePicFenceCnt--;
    }
    CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(), (String) CacheUtils.getInstance().get("reportId "), type);
    return true;
  }

  @Override
  public boolean deletePhoto(int type) {
    // Queues the type only when the base class reports a deletion. VIN types 1 to 7 also lower
    // windshieldCnt, which never goes below 0, and re-evaluate the car status.
    boolean delete = super.deletePhoto(type);
    if (delete) {
      LogUtils.d(TAG, "deletePhoto: isDeleted picType=" + type);
      switch (type) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if (windshieldCnt > 0) windshieldCnt--;
          willdeletePic.add(type);
          handleCarStatus();
          break;
        case 1000:
          willdeletePic.add(type);
          break;
        default:
          willdeletePic.add(type);
          break;
      }
    }
    return delete;
  }


  @Override
  protected void handleCarStatus() {
    if (auditCarView == null) return;
    //carVin：扫描的VIN

    String vin = vehicleDetail == null ? "" : vehicleDetail.getVin();
    LogUtils.d(TAG, "handleCarStatus: vin=" + vin + ", vehicleForceStatus="
        + vehicleForceStatus + ", windshieldCnt=" + windshieldCnt + ", vehiclePicFenceCnt=" + vehiclePicFenceCnt
        + ", carVinPhotoInFence=" + carVinPhotoInFence + ", carVin=" + carVin);
    // Without a forced status, a scanned VIN equal to the vehicle VIN passes the car on its own.
    // Otherwise at least 3 VIN photos plus a scanned VIN on the view are required. With force
    // status 1, only the photo rule applies.
    if (vehicleDetail == null || vehicleDetail.getVehicleForceStatus() != 1) {
      boolean equalsCarVin = TextUtils.equals(vin, carVin);
      if (equalsCarVin) {
          auditCarView.setCarStatus(equalsCarVin);
          vehicleStatus = equalsCarVin ? 2 : 1;
      } else {
        // The check is at least 3, so further photo types still pass. deletePhoto
        // keeps the count at one per type, though.
        if (3 <= windshieldCnt && auditCarView.getScanVin() != null) {
          auditPresenter.setEdited(true);
          auditCarView.setCarStatus(true);
          vehicleStatus = 2;
        }else{
          auditCarView.setCarStatus(false);
          vehicleStatus = 1;
        }
      }
    }else {
      if (3 <= windshieldCnt && auditCarView.getScanVin() != null) {
        auditPresenter.setEdited(true);
        auditCarView.setCarStatus(true);
        vehicleStatus = 2;
      }else{
        auditCarView.setCarStatus(false);
        vehicleStatus = 1;
      }
    }

    // DEMO assets only. A pending car with final status 0 gets -1. An approved car with final
    // status 5 deletes the previous status photos and clears the demo force status. Done status 1
    // drops to 0.
    if(zclx.equalsIgnoreCase("DEMO")){
      if(vehicleStatus == 1){
        if(saveVehicleDetailRequest.getFinalStatus() == 0)
          saveVehicleDetailRequest.setFinalStatus(-1);
      }else if(vehicleStatus == 2){
        if(saveVehicleDetailRequest.getFinalStatus() == 5){
          ReportApiImpl reportApi = new ReportApiImpl();
          reportApi.deletePrevStatusPhoto(saveVehicleDetailRequest.getVin(),saveVehicleDetailRequest.getReportId(),saveVehicleDetailRequest);
          saveVehicleDetailRequest.setDemoForceStatus(0);
        }
        if(saveVehicleDetailRequest.getDoneStatus() == 1) saveVehicleDetailRequest.setDoneStatus(0);
      }
    }
    if(lastcarstatus != vehicleStatus){
      carStatuschange = true;
    }else carStatuschange = false;
  }

  /**
   * Clears all VIN evidence by resetting the count and the scanned VIN, then deleting and queuing
   * photo types 1 to 7 and scan 1000. It flags the location to be cleared at save, then
   * re-evaluates the status.
   */
  public void deleteScanCarVinPic() {
    windshieldCnt = 0;
    carVin = null;
    picInfoList.clear();
    for (int type = 1; type<8; type++){
      deletePhoto(type);
    }

    deletePhoto(1000);
    isClearpd = true;
    handleCarStatus();
  }

  private void closeLoading() {
    if (isUploadingPic) {
      isUploadingPic = false;
      if (!isGettingFence) {
        auditCarView.closeLoading();
      }
    }
    LogUtils.d(TAG, "closeLoading: isUploadingPic=" + isUploadingPic + ", isGettingFence=" + isGettingFence);
  }

  /**
   * Copies a loaded body into the view and resets state. It sets the key and car baselines and the
   * asset condition, takes the scanned VIN from scan map key 0, and applies the force-status
   * renders. It then recounts VIN photos before updating the save button.
   */
  public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
    LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
    if(body == null) return;
    keyMatchingStatus = body.getKeyMatchingStatus();
    lastkeymatchstatus = keyMatchingStatus;
    auditCarView.renderGet(body);
    auditCarView.renderVin(body.getVin());
    auditCarView.renderDealer(body.getDealerName(), body.getDealerCode());
    auditCarView.renderLocation(body.getLocationType(), body.getAddress(), false);
    auditCarView.setCarStatus(body.getVehicleStatus() == 2);  // 2：审核通过
    auditCarView.renderCarConfig(body.getModel(), body.getActivationDate(), body.getAssetCondition(),body.getLatestLocationType());
    vehicleStatus = body.getVehicleStatus();
    lastcarstatus = vehicleStatus;
    zclx = body.getAssetCondition();
    Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
    if (scanMap != null) {
      VehicleListResponse.vehicleDetail.ScanInfo barInfo = scanMap.get(0);
      if (barInfo != null) {
        carVin = barInfo.getScanContent();
        auditCarView.renderWindshieldContent(barInfo.getScanContent(), barInfo.getScanPic(), barInfo.getType(), barInfo.getScanStatus());
      }
    }
    vehicleForceStatus = body.getVehicleForceStatus();
    auditCarView.renderVehicleForceStatus(1 == body.getVehicleForceStatus());
    if (1 == body.getKeyMatchingForceStatus()) {
      auditCarView.renderKeyMatch(body.getKeyMatchingStatus());
    }
    // Mileage is kept and shown only when either odometer force status is 1.
    if (1 == body.getOdoForceStatus() || 1 == body.getOdoForceStatusFromFinalStatus()) {
      mileage = body.getMileage();
      auditCarView.renderMiles(body.getMileage());
    }
    auditCarView.renderOdoForceStatus(1 == body.getOdoForceStatus());
    if (1 == body.getDemoForceStatus()){
      auditCarView.renderDemo();
    }
    if (1 == body.getUsedForceStatus()){
      auditCarView.renderUsed();
    }
    if (1 == body.getDamageForceStatus()){
      auditCarView.renderDamage();
    }
    Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = body.getPicMap();
    windshieldCnt = 0;
    if (picMap != null) {
      for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> picInfoEntry : picMap.entrySet()) {
        VehicleListResponse.vehicleDetail.PicInfo picInfo = picInfoEntry.getValue();
        // windshieldCnt is reset above, so rendering twice counts the same photos once.
        if (picInfo.getPicType() >= 1 && picInfo.getPicType() <= 7) {
          windshieldCnt++;
        }
      }
    }
    auditCarView.renderCarPhoto(body.getPicMap());
    auditCarView.updateSaveBtnStatus();
  }

  /**
   * Stores the body in the outer presenter's vehicleDetail before rendering, so handleCarStatus,
   * setCarVin and uploads read the loaded VIN.
   */
  final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

    @Override
    public void onNext(GetVehicleDetailResponse response) {
      LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);
      // Once the view is detached, the response is ignored.
      if (auditCarView == null) return;
      if (response.isOk()) {
        GetVehicleDetailResponse.Body vehicleDetail = response.getBody();
        AuditCarPresenter.this.vehicleDetail = vehicleDetail;
        renderVehicleDetail(vehicleDetail);

      } else {
        auditCarView.showError(response.getMsg());
      }
    }

    @Override
    public void onError(Throwable t) {
      super.onError(t);
      LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + t);
    }
  }

  /**
   * Redraws the key-match state from the given request without changing any presenter state.
   */
  public void resetKeyMatching(SaveVehicleDetailRequest request){
    auditCarView.renderKeyMatch(request.getKeyMatchingStatus());
  }

  /**
   * 是否为摩托车
   */
  public boolean isMoterrad() {
    // Returns false when no vehicle info was cached at construction.
    return reportInfo != null ? CarMake.isMotorrad(reportInfo.getMake()) : false;
  }
}
