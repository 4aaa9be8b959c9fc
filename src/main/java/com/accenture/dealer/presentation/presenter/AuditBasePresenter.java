/*
 * Holds the shared state and helpers for audit screens that edit the SaveVehicleDetailRequest
 * taken from an AuditPresenter. Picture types below 1000 address the picture list, and types of
 * 1000 or more address the scan list, offset by 1000. getFence asks the server for the fence at a
 * location fix, stores it in Constants.picFenceMap under the picture type, and updateSavedFence
 * copies that map into the request when saveVehicleDetail runs. isGettingFence and isUploadingPic
 * together decide when FenceObserver closes the loading dialog. Subclasses supply uploadPic and
 * react to fence results through handleCarStatus.
 */
package com.accenture.dealer.presentation.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DealerDownloadPicUseCase;
import com.accenture.common.domain.interactor.GetFenceUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.AuditBaseView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class AuditBasePresenter extends Presenter {

    private static final String TAG = "AuditBasePresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set through setAuditBaseView; FenceObserver.onNext returns early while it is null.
     */
    private AuditBaseView auditBaseView;
    protected AuditPresenter auditPresenter;
    /**
     * Taken from the AuditPresenter in setAuditPresenter; the photo, fence, remark and location
     * edits below all write to this object.
     */
    protected SaveVehicleDetailRequest saveVehicleDetailRequest;
    protected GetVehicleDetailResponse.Body vehicleDetail;
    protected String scanContent;
    protected String remark;
    /**
     * Set true by setGettingFence and set back to false when a FenceObserver receives a response
     * or an error.
     */
    protected boolean isGettingFence = false;
    /**
     * Becomes true when an address-mode fence result is legal; nothing in this class sets it back
     * to false.
     */
    protected boolean carVinPhotoInFence = false;

    protected AuditBasePresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setAuditBaseView(AuditBaseView auditBaseView) {
        this.auditBaseView = auditBaseView;
    }

    public void saveVehicleDetail() {
        if (auditPresenter != null) {
            //保存缓存的围栏值
            updateSavedFence();
            // The fence map is flushed into the request first, so the save goes out with the
            // latest fence values.
            auditPresenter.saveVehicleDetail();
        }
    }

    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        // auditPresenter is dereferenced here, so it must be non-null; from this point the photo
        // and fence methods have a request to work on.
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public SaveVehicleDetailRequest getSaveVehicleDetailRequest() {
        return saveVehicleDetailRequest;
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }

    //按类型从图片列表（<1000）或扫描列表（>=1000）中删除一项
    public boolean deletePhoto(int picType) {
        LogUtils.d(TAG, "deletePhoto: picType=" + picType);
        if (saveVehicleDetailRequest == null) {
            return false;
        }
        // Example: picType 5 goes to the picture list, and picType 1003 goes to the scan list as
        // scan type 3.
        if (1000 > picType) {
            if (handlePicList(picType)) return true;
        } else {
            if (handleScanList(picType)) return true;
        }
        return false;
    }

    /**
     * Removes only the first scan entry whose type equals picType minus 1000, so 1002 removes the
     * first entry of type 2; it returns false when nothing matches.
     */
    private boolean handleScanList(int picType) {
        List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = saveVehicleDetailRequest.getScanList();
        int count = scanList.size();
        int index = -1;
        int type = picType - 1000;
        for (int i = 0; i < count; i++) {
            VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanList.get(i);
            if (scanInfo.getType() == type) {
                index = i;
                LogUtils.d(TAG, "deletePhoto: ScanInfo index=" + index);
                break;
            }
        }
        if (-1 < index) {
            scanList.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Removes only the first PicInfo with a matching type; any later duplicates stay in the list.
     */
    private boolean handlePicList(int picType) {
        List<VehicleListResponse.vehicleDetail.PicInfo> picList = saveVehicleDetailRequest.getPicList();
        int count = picList.size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            VehicleListResponse.vehicleDetail.PicInfo picInfo = picList.get(i);
            if (picInfo.getPicType() == picType) {
                index = i;
                LogUtils.d(TAG, "deletePhoto: PicInfo index=" + index);
                break;
            }
        }
        if (-1 < index) {
            picList.remove(index);
            return true;
        }
        return false;
    }

    //遍历图片围栏map，跟新图片列表的围栏
    public void updateSavedFence() {
        LogUtils.d(TAG, "updateSavedFence: ");
        if (saveVehicleDetailRequest == null) {
            return;
        }
        // "?" is the fallback; after the loop it has been replaced by the last fence longer than
        // one character in map iteration order, or it stays "?" when there is none.
        saveVehicleDetailRequest.setRealLocation("?");
        // With no scheduler, fromIterable emits on the calling thread, so the request is fully
        // updated before this method returns, and saveVehicleDetail depends on that.
        Observable.fromIterable(Constants.picFenceMap.entrySet()).subscribe(new io.reactivex.rxjava3.observers.DefaultObserver<Map.Entry<Integer, String>>() {
            @Override
            public void onNext(Map.Entry<Integer, String> entry) {
                LogUtils.d(TAG, "updateSavedFence onNext() called with: entry = [" + entry + "]");
                int type = entry.getKey();
                String fence = entry.getValue();
                if (1000 > type) {
                    // A null fence from the map is also written, which clears that entry's fence.
                    updateFence4PicList(type, fence);
                } else {
                    updateFence4ScanList(type, fence);
                }
                // A missing value, or one of length 0 or 1 such as "?" or "-", leaves the real
                // location unchanged.
                if (fence != null && fence.length() > 1) {
                    saveVehicleDetailRequest.setRealLocation(fence);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "onError: ", e);
            }

            @Override
            public void onComplete() {
                LogUtils.d(TAG, "onComplete: ");
            }

            // Scan keys are offset by 1000, so key 1004 updates the first scan entry of type 4; a
            // key with no matching entry is ignored.
            private void updateFence4ScanList(int type, String fence) {
                List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = saveVehicleDetailRequest.getScanList();
                int count = scanList.size();
                int info_type = type - 1000;
                for (int i = 0; i < count; i++) {
                    VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanList.get(i);
                    if (scanInfo.getType() == info_type) {
                        int index = i;
                        LogUtils.d(TAG, "updateSavedFence: ScanInfo index=" + index + ", fence=" + fence);
                        scanInfo.setScanFence(fence);
                        break;
                    }
                }
            }

            // Only the first PicInfo of the matching type gets the fence.
            private void updateFence4PicList(int type, String fence) {
                List<VehicleListResponse.vehicleDetail.PicInfo> picList = saveVehicleDetailRequest.getPicList();
                int count = picList.size();
                for (int i = 0; i < count; i++) {
                    VehicleListResponse.vehicleDetail.PicInfo picInfo = picList.get(i);
                    if (picInfo.getPicType() == type) {
                        int index = i;
                        LogUtils.d(TAG, "updateSavedFence: PicInfo index=" + index + ", fence=" + fence);
                        picInfo.setPicFence(fence);
                        break;
                    }
                }
            }
        });
    }

    public void setRemark(String remark) {
        this.remark = remark;
        // The local field always keeps the value; it is copied into the request only once an
        // AuditPresenter and its request are present.
        if (auditPresenter != null && saveVehicleDetailRequest != null) {
            saveVehicleDetailRequest.setRemark(remark);
        }
    }

    /**
     * When a request exists, its remark overrides the local field; null is turned into "", so
     * callers never get null.
     */
    public String getRemark() {
        if (saveVehicleDetailRequest != null) {
            remark = saveVehicleDetailRequest.getRemark();
        }
        if (remark == null) {
            remark = "";
        }
        return remark;
    }

    public void setGettingFence() {
        LogUtils.d(TAG, "setGettingFence: ");
        this.isGettingFence = true;
        // Because isUploadingPic is also set, FenceObserver only clears isGettingFence and leaves
        // the dialog open.
        this.isUploadingPic = true;
        if (auditBaseView != null) {
            // When no dialog exists yet it is shown; an existing dialog that is already showing is
            // left alone so it is not shown twice.
            if (auditBaseView.getLoadingDialog() == null) {
                auditBaseView.showLoading();
            } else {
                if (auditBaseView.isLoading() == true) return;
                auditBaseView.showLoading();
            }
        }
    }

    //获取位置信息
    public void getFence(double lat, double lon, int locationStatus, TextView textView, int picType) {
        String vin = saveVehicleDetailRequest.getVin();
        LogUtils.d(TAG, "getFence() called with: lat = [" + lat + "], lon = [" + lon + "], locationStatus = [" + locationStatus + "]" + ", vin=" + vin);
        // An empty VIN returns before any request is made and changes neither loading flag.
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        GetFenceRequest request = new GetFenceRequest();
        request.setLat(lat);
        request.setLon(lon);
        request.setLocationStatus(locationStatus);
        request.setVin(vin);
        String token = (String) CacheUtils.getInstance().get("token");
        GetFenceUseCase.Params params = GetFenceUseCase.Params.forFence(request, token);
        GetFenceUseCase useCase = new GetFenceUseCase();
        // Each call gets its own observer that carries locationStatus, textView and picType, so
        // responses from overlapping calls update their own view and map entry.
        FenceObserver observer = new FenceObserver();
        observer.locationStatus = locationStatus;
        observer.textView = textView;
        observer.picType = picType;
        useCase.execute(observer, params);
    }

    /**
     * Null or empty counts as illegal; otherwise an address is illegal only when it exactly equals
     * one of the three placeholder strings, so "?" gives false and any other text gives true.
     */
    public boolean isLegalAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // The lambda can only capture effectively final locals, so the mutable flag lives inside
        // an object.
        class Wrapper {
            boolean isLegal = true;
        }
        Wrapper mw = new Wrapper();
        // fromIterable emits synchronously here, so mw.isLegal is final before the return below
        // reads it.
        Disposable disposable = Observable.fromIterable(new ArrayList<>(Arrays.asList("不在圈", "?", "-"))).filter(illegalStr -> illegalStr.equals(address)).subscribe(str -> {
            mw.isLegal = false;
        });
        addDisposable(disposable);
        return mw.isLegal;
    }

    final class FenceObserver extends com.accenture.common.domain.interactor.DefaultObserver<GetFenceResponse> {
        int locationStatus;
        TextView textView;
        int picType;

        @Override
        public void onNext(GetFenceResponse response) {
            LogUtils.d(TAG, "FenceObserver onNext() called with: response = [" + response + "], locationStatus=" + locationStatus + ", picType=" + picType);
            if (auditBaseView == null) {
                return;
            }
            if (response.isOk()) {
                GetFenceResponse.Body body = response.getBody();
                if (body == null) {
                    return;
                }
                // The vehicle-photo count is updated before the map entry is written.
                handleStatus4Car(body);
                // Keyed by picType, so a later fetch for the same type overwrites the earlier
                // fence; updateSavedFence reads these values.
                Constants.picFenceMap.put(picType, body.getFence());
                // A locationStatus of 1 renders the address; any other value only updates the
                // photo's text view.
                if (1 == locationStatus) {//地址状态
                    renderLocation(body, body.getFence());
                } else {//图片状态
                    updateFence4PicType(body);
                }
            } else {
                auditBaseView.showError(response.getMsg());
            }
            if (isGettingFence) {//如果后台在获取位置信息
                isGettingFence = false;
                // The dialog is closed only when no upload is still marked as running; if
                // isGettingFence was already false, the dialog is not touched.
                if (!isUploadingPic) {
                    auditBaseView.closeLoading();
                }
            }
            LogUtils.d(TAG, "FenceObserver onNext: isGettingFence=" + isGettingFence + ", isUploadingPic=" + isUploadingPic);
        }

        private void updateFence4PicType(GetFenceResponse.Body body) {
            // Types 13 to 15 never change the text view.
            switch (picType) {
                case 13:
                case 14:
                case 15:
                    LogUtils.d(TAG, "FenceObserver onNext: doc or key return");
                    return;
                default:
                    if (textView == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(body.getFence())) {
                        // INVISIBLE hides the text but keeps its space in the layout.
                        textView.setVisibility(View.INVISIBLE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(body.getFence());
                    }
            }
        }

        private void renderLocation(GetFenceResponse.Body body, String fence) {
            // Only a fence result that passes isLegalAddress sets carVinPhotoInFence and calls the
            // subclass hook.
            if (isLegalAddress(fence)) {
                carVinPhotoInFence = true;
                handleCarStatus();
            }
            if (saveVehicleDetailRequest != null) {
                saveVehicleDetailRequest.setLocationType(body.getLocationType());
                saveVehicleDetailRequest.setAddress(body.getAddress());
            }
            String address = body.getAddress();
            if (TextUtils.isEmpty(address)) {
                // The view always gets text; an empty address is shown as "-".
                address = "-";
            }
            auditBaseView.renderLocation(body.getLocationType(), address);
        }

        private void handleStatus4Car(GetFenceResponse.Body body) {
            // Only types 1 through 7 count; each response with a legal fence increments the count,
            // including a repeat for the same type.
            switch (picType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    String fence = body.getFence();
                    if (isLegalAddress(fence)) {
                        vehiclePicFenceCnt++;
                        handleCarStatus();
                    }
                    break;
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "FenceObserver onError: exception=" + exception);
            // Runs the same closing rule as onNext, so a failed request still clears
            // isGettingFence.
            if (isGettingFence) {//如果后台在获取位置信息
                isGettingFence = false;
                if (!isUploadingPic) {
                    auditBaseView.closeLoading();
                }
            }
        }
    }

    //统计所有车辆图片是否都在围栏内的图片数量
    protected int vehiclePicFenceCnt = 0;

    /**
     * Empty hook that subclasses override; it is called after carVinPhotoInFence is set or the
     * photo count rises.
     */
    protected void handleCarStatus() {
    }

    /**
     * FenceObserver reads this flag only to decide whether to close the loading dialog.
     */
    protected boolean isUploadingPic = false;

    public GetVehicleDetailResponse.Body getVehicleDetail() {
        return vehicleDetail;
    }

    public void downloadPic(String picId, int pic_type, String picfence, ImageView imageView) {
        DealDownloadPicRequest ddpr = new DealDownloadPicRequest();
        ddpr.setPicId(picId);
        ddpr.setPic_type(pic_type);
        ddpr.setPicFence(picfence);
        // The report id, VIN and token are read from the cache at call time, not from the request
        // field.
        ddpr.setReport_id((String) CacheUtils.getInstance().get("reportId "));
        ddpr.setVin((String) CacheUtils.getInstance().get("vin"));
        DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(ddpr, (String) CacheUtils.getInstance().get("token"));
        DealerDownloadPicUseCase ddpuc = new DealerDownloadPicUseCase();
        // Each call binds its own ImageView, so parallel downloads fill their own views.
        DownloadPicObserver dpo = new DownloadPicObserver();
        dpo.imageView = imageView;
        ddpuc.execute(dpo, params);
    }

    final class DownloadPicObserver extends com.accenture.common.domain.interactor.DefaultObserver<Bitmap> {
        ImageView imageView;

        @Override
        public void onNext(Bitmap response) {
            if (imageView != null) {
                // The bitmap is scaled to the view's current width and height, and the unscaled
                // bitmap is kept in the view's tag.
                imageView.setImageBitmap(BitmapUtils.zoomImg2(response, imageView.getWidth(), imageView.getHeight()));
                imageView.setTag(response);
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "DownloadPicObserver onError: exception=" + exception);
        }
    }

    /**
     * Subclasses implement the upload for a local file path, picture type and coordinate string.
     */
    public abstract void uploadPic(String path, int picType, String lonLat);

}
