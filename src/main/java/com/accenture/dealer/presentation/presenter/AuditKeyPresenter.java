/*
 * Drives the key-check step of a vehicle audit: it renders a loaded vehicle detail into the key
 * view, compares a scanned RFID with the vehicle's key RFIDs, uploads key photos and scan
 * pictures, and records the outcome in the save request it shares with AuditPresenter.
 * setAuditPresenter must run before any key status or upload result can reach that request, and a
 * detail with a body must arrive through setVehicleDetail before setKeyRfid does anything. A
 * private photo counter is raised by a key photo (map key 15) or RFID scan (map key 3) found in
 * the detail and by each successful upload, and lowered by each reported deletion. When that
 * counter equals 2, the key counts as done even without a manual check.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse.vehicleDetail.PicInfo;
import com.accenture.common.domain.entiry.response.VehicleListResponse.vehicleDetail.ScanInfo;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.AuditKeyView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

@SuppressWarnings("ALL")
public class AuditKeyPresenter
        extends AuditBasePresenter
{
    private static final String TAG = "AuditKeyPresenter";

    /**
     * Set through setAuditKeyView; renderVehicleDetail and UploadPicObserver call it without a
     * null check, so it must be set before a detail is rendered or an upload answers.
     */
    private AuditKeyView auditKeyView;
    /**
     * Running count of key evidence items; setKeyStatus(boolean) treats exactly 2 as done.
     */
    private int photoCnt = 0;

    public AuditKeyPresenter(LifecycleProvider<Lifecycle.Event> provider)
    {
        super(provider);
    }

    /**
     * 上传图片
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void uploadPic(String imagePath, int picType, String uploadTime)
    {
        LogUtils.d(TAG, "uploadPic() called with: imagePath = [" + imagePath + "], picType = ["
                + picType + "], uploadTime = [" + uploadTime + "]");
        // Request fields come straight from the arguments; the scan status is filled in next.
        UploadPicRequest keyPhoto = new UploadPicRequest();
        keyPhoto.setPath(imagePath);
        keyPhoto.setPic_type(picType);
        keyPhoto.setCreate_time(uploadTime);
        // Any exception while reading, casting or setting the cached scan status leaves the
        // request with status 2.
        try {
            keyPhoto.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
        }
        catch (Exception e) {
            keyPhoto.setScanStatus(2);
        }

        UploadPicUseCase.Params params
                = UploadPicUseCase.Params.forUpload(keyPhoto, (String) CacheUtils.getInstance().get("token"));

        // Type, time and the current scanContent are copied into the observer now, so the answer
        // is handled with the values of this call.
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        uploadPicObserver.picType = picType;
        uploadPicObserver.uploadTime = uploadTime;
        uploadPicObserver.scanContent = scanContent;
        UploadPicUseCase uploadPicUseCase = new UploadPicUseCase();
        uploadPicUseCase.execute(uploadPicObserver, params);
        // The observer clears this flag and closes the loading dialog once, on success, failure or
        // error alike.
        isUploadingPic = true;
        if (null != auditKeyView) {
            BaseBottomDialog dialog = auditKeyView.getLoadingDialog();
            // Loading is shown only when no dialog exists or it is hidden, so a running upload
            // does not open it twice.
            if (null == dialog || !dialog.isVisible()) {
                auditKeyView.showLoading();
            }
        }

    }

    public void setKeyRfid(String keyRfid)
    {
        // Without a view or a loaded detail the scan is ignored, and the key status is left
        // unchanged.
        if (null != auditKeyView && null != vehicleDetail) {
            boolean isMatch = isKeyMatch(keyRfid);
            setKeyStatus(isMatch);
        }
    }

    /**
     * rfid扫描码与钥匙卡序列号进行对比
     */
    @SuppressWarnings("ConstantConditions")
    private boolean isKeyMatch(String keyRfid)
    {
        // Maps each key RFID to an equality test and keeps the first true; blockingFirst(false)
        // yields false when no RFID matches or the list is empty. Example: key RFIDs [A, B] with
        // scan B give false, true, so the result is true.
        boolean isMatch = Observable.fromIterable(vehicleDetail.getKeyRfids())

                .map(new Function<String, Boolean>()
                {
                    @Override
                    public Boolean apply(@NonNull String s) throws Throwable
                    {
                        return TextUtils.equals(keyRfid, s);
                    }
                })
                .filter(new Predicate<Boolean>()
                {
                    @Override
                    public boolean test(@NonNull Boolean s) throws Throwable
                    {
                        return s;
                    }
                })
                .blockingFirst(false);

        LogUtils.d(TAG, "isKeyMatch: isMatch=" + isMatch);
        return isMatch;
    }

    public void setAuditKeyView(AuditKeyView auditKeyView)
    {
        this.auditKeyView = auditKeyView;

        setAuditBaseView(auditKeyView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter)
    {
        // The parent's request object itself is stored, so every later key status or upload entry
        // written here lands in what AuditPresenter saves.
        this.auditPresenter = auditPresenter;
        this.saveVehicleDetailRequest = this.auditPresenter.getSaveVehicleDetailRequest();
    }

    public void setVehicleDetail(GetVehicleDetailResponse response)
    {
        // Observable.just emits while subscribe runs, so VehicleDetailObserver handles the
        // response before this method returns, unless the lifecycle binding has already ended the
        // stream.
        Observable.just(response).compose(provider.<GetVehicleDetailResponse> bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }

    /**
     * 将是否手动修改完成钥匙
     */
    public void setKeyStatus(boolean keyStatus)
    {
        LogUtils.d(TAG, "setKeyStatus() called with: isChecked = [" + keyStatus + ", photoCnt=" + photoCnt + "]");
        // Done if checked by hand or if two evidence items exist. Example: keyStatus false with
        // photoCnt 2 gives done, and the request gets status 2.
        boolean isDone = keyStatus || 2 == photoCnt;

        if (null != auditKeyView) {
            auditKeyView.setKeyStatus(isDone);
        }
        if (null != saveVehicleDetailRequest) {
            int realStatus = isDone ? 2 : 1;

            // The request is written only when the status actually changes.
            if (realStatus != saveVehicleDetailRequest.getKeyStatus()) {
                saveVehicleDetailRequest.setKeyStatus(realStatus);
            }
        }
    }

    /**
     * Writes the raw status into the request without updating the view or consulting photoCnt.
     */
    public void setKeyStatus(int keyStatus)
    {
        if (null != saveVehicleDetailRequest) {
            saveVehicleDetailRequest.setKeyStatus(keyStatus);
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body)
    {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (null == body) {
            return;
        }
        // Called from VehicleDetailObserver after its null check on the view; a direct caller must
        // have set the view.
        auditKeyView.renderVin(body.getVin());
        auditKeyView.renderRemark(body.getRemark());
        auditKeyView.renderDealer(body.getDealerName(), body.getDealerCode());
        auditKeyView.renderKeyStatus(body.getKeyStatus());

        Map<Integer, PicInfo> picInfoMap = body.getPicMap();
        auditKeyView.renderKeyPhoto(picInfoMap);

        if (null != picInfoMap) {
            // Map keys are unique, so the key photo under 15 raises the count at most once.
            Observable.fromIterable(picInfoMap.entrySet())
                    .subscribe(new Consumer<Map.Entry<Integer, PicInfo>>()
                    {
                        @Override
                        public void accept(@NonNull Map.Entry<Integer, PicInfo> picInfo) throws Throwable
                        {

                            if (15 == picInfo.getKey()) {
                                photoCnt++;
                            }
                        }
                    });
        }


        Map<Integer, ScanInfo> scanInfoMap = body.getScanMap();
        if (null != scanInfoMap) {
            // Only the scan stored under key 3 counts and is shown as the RFID content.
            ScanInfo scanInfo = scanInfoMap.get(3);
            if (null != scanInfo) {
                photoCnt++;
                auditKeyView.renderRfidContent(scanInfo.getScanContent(), scanInfo.getType(),
                        scanInfo.getScanPic(), scanInfo.getScanFence());
            }
        }

        // The cached audit type is unboxed to int; for any type other than 2 the safe box binding
        // is shown.
        if ((int) CacheUtils.getInstance().get("auditType") != 2) {
            auditKeyView.setSafeBoxBindStatus(body.getSafeBoxBindStatus());
        }


    }

    @Override
    public boolean deletePhoto(int picType)
    {
        // The count falls only when the base class reports that something was actually removed.
        boolean isDeleted = super.deletePhoto(picType);
        if(isDeleted){
            LogUtils.d(TAG, "deletePhoto: isDeleted");
            photoCnt -= 1;
        }

        return isDeleted;
    }

    /**
     * Carries the type, time and scan content of one upload so its answer can be stored in the
     * shared request.
     */
    final class UploadPicObserver
            extends DefaultObserver<UploadPicResponse>
    {
        String uploadTime;
        int picType;
        String scanContent;

        @Override
        public void onNext(UploadPicResponse uploadPicResponse)
        {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + uploadPicResponse + "], picType=" + picType
                    + ", uploadTime=" + uploadTime);
            if (uploadPicResponse.isOk()) {
                String picId = uploadPicResponse.getBody();
                // Counts the new item, then removes any earlier entry of the same type. Example:
                // count 1, replacing an existing photo gives 2, and the reported deletion brings
                // it back to 1.
                photoCnt++;
                deletePhoto(picType);
                // Types below 1000 are photos; 1000 and above are scan pictures.
                if (1000 > picType) {
                    PicInfo picInfo = new PicInfo();
                    picInfo.setPicId(picId);
                    picInfo.setUploadStatus(1);
                    picInfo.setPicType(picType);
                    picInfo.setUploadTime(uploadTime);
                    // A successful photo upload marks the key done in the view and the request.
                    setKeyStatus(true);
                    if (null != saveVehicleDetailRequest) {
                        saveVehicleDetailRequest.getPicList().add(picInfo);
                    }
                }
                else {

                    ScanInfo scanInfo = new ScanInfo();
                    // The scan type is the upload type minus 1000. Example: 1003 gives scan type
                    // 3.
                    scanInfo.setType(picType - 1000);
                    scanInfo.setScanPic(picId);
                    scanInfo.setScanTime(uploadTime);
                    // As for the upload request, a missing or non-Integer cache value falls back to 2.
                    try {
                        scanInfo.setScanStatus((Integer) CacheUtils.getInstance().get("keyRfidScanStatus"));
                    } catch (Exception e) {
                        scanInfo.setScanStatus(2);
                    }
                    scanInfo.setScanContent(scanContent);
                    if (null != saveVehicleDetailRequest) {
                        saveVehicleDetailRequest.getScanList().add(scanInfo);
                    }
                }
            }
            else {
                // A rejected upload only shows the server message; nothing is added to the
                // request.
                auditKeyView.showError(uploadPicResponse.getMsg());
            }
            // The flag check makes sure the dialog is closed only once per upload started.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditKeyView.closeLoading();
            }

        }

        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            LogUtils.d(TAG, "UploadPicObserver onError: exception=" + e);
            // Errors also release the loading state so the dialog does not stay open.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditKeyView.closeLoading();
            }
        }
    }

    final class VehicleDetailObserver
            extends DefaultObserver<GetVehicleDetailResponse>
    {
        @Override
        public void onNext(GetVehicleDetailResponse vehicleDetailResponse)
        {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + vehicleDetailResponse);
            // Without a view nothing is stored, so vehicleDetail stays as it was.
            if (null == auditKeyView) {
                return;
            }
            if (vehicleDetailResponse.isOk()) {
                GetVehicleDetailResponse.Body body = vehicleDetailResponse.getBody();

                if (null == body) {
                    return;
                }

                // Storing the body first lets setKeyRfid compare against this detail's key RFIDs.
                vehicleDetail = body;
                renderVehicleDetail(body);
            }
            else {
                auditKeyView.showError(vehicleDetailResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }

    static {
        // Turns on debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }
}
