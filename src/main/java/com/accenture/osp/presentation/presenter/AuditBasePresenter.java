/*
 * Abstract base presenter for audit screens that edits a vehicle-detail save request obtained from
 * an AuditPresenter: it removes photo or scan entries by type, copies fences cached in
 * Constants.picFenceMap onto matching entries before saving, and keeps the remark. getFence sends
 * coordinates and VIN to the fence use case, and FenceObserver caches the returned fence per photo
 * type, counts in-fence vehicle photos, and either renders the location or labels a TextView. The
 * loading dialog opened by setGettingFence closes only when neither a fence lookup nor an upload
 * is pending. setAuditPresenter must run before getFence, because getFence reads the request
 * without a null check. downloadPic shows a locally recorded file when one exists, and otherwise
 * downloads, stores, records and shows the picture.
 */
package com.accenture.osp.presentation.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.data.net.SyncDataApiImpl;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.DownloadPicResponse;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetFenceUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.rx.RxUtils;
import com.accenture.osp.presentation.view.AuditBaseView;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AuditBasePresenter extends Presenter {

    static {
        // Turns on debug logging for this tag when the class loads; TAG is a compile-time
        // constant, so it can be used here although it is declared below.
        LogUtils.setDebug(AuditBasePresenter.TAG, true);
    }

    private static final String TAG = "AuditBasePresenter";
    /**
     * Receives loading, error and location callbacks; while it is null, FenceObserver ignores
     * every result.
     */
    private AuditBaseView auditBaseView;
    protected AuditPresenter auditPresenter;
    /**
     * Taken from auditPresenter in setAuditPresenter; every list and field edit in this class goes
     * through this reference.
     */
    protected SaveVehicleDetailRequest saveVehicleDetailRequest;
    protected GetVehicleDetailResponse.Body vehicleDetail;
    /**
     * isGettingFence and isUploadingPic together decide closing: the observer closes the loading
     * dialog only when a fence lookup was pending and isUploadingPic is false.
     */
    protected boolean isGettingFence = false;
    protected boolean carVinPhotoInFence = false;
    /**
     * Incremented once per legal fence result for photo types 1 to 7; repeated results for the
     * same type count again.
     */
    protected int vehiclePicFenceCnt = 0;
    protected boolean isUploadingPic = false;
    protected String remark;
    protected String scanContent;

    protected AuditBasePresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    public void setAuditBaseView(AuditBaseView auditBaseView) {
        this.auditBaseView = auditBaseView;
    }

    public void saveVehicleDetail() {
        if (auditPresenter != null) {
            // Runs first so that cached fences are on the entries before the request is submitted.
            updateSavedFence();
            auditPresenter.saveVehicleDetail();
        }
    }

    public void setAuditPresenter(AuditPresenter auditPresenter) {
        this.auditPresenter = auditPresenter;
        // Precondition: auditPresenter is non-null, otherwise this dereference throws.
        this.saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public AuditPresenter getAuditPresenter() {
        return auditPresenter;
    }

    public SaveVehicleDetailRequest getSaveVehicleDetailRequest() {
        return saveVehicleDetailRequest;
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }

    /**
     * Returns true only when an entry was removed, but marks the audit as edited even when nothing
     * matches.
     */
    public boolean deletePhoto(int photoType) {
        LogUtils.d(TAG, "deletePhoto: picType=" + photoType);
        if (saveVehicleDetailRequest == null) {
            return false;
        }
        // Safe to call only because auditPresenter and saveVehicleDetailRequest are set together
        // in setAuditPresenter.
        auditPresenter.setEdited(true);
        // types below 1000 are photos, the rest are scans offset by 1000
        if (1000 > photoType) {
            if (handlePicList(photoType)) {
                return true;
            }
        } else {
            if (handleScanList(photoType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first scan entry whose type equals photoType minus 1000 or photoType
     * itself; for example 1003 matches a stored type of 3 or 1003.
     */
    private boolean handleScanList(int photoType) {
        List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = saveVehicleDetailRequest.getScanList();
        int size = scanList.size();
        int index = -1;
        int type = photoType - 1000;
        VehicleListResponse.vehicleDetail.ScanInfo scanInfo;
        for (int i = 0; i < size; i++) {
            scanInfo = scanList.get(i);
            if (scanInfo.getType() == type || scanInfo.getType() == photoType) {
                LogUtils.d(TAG, "deletePhoto: ScanInfo index=" + i);
                index = i;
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
     * Removes only the first picture entry whose picType equals photoType exactly.
     */
    private boolean handlePicList(int photoType) {
        List<VehicleListResponse.vehicleDetail.PicInfo> picList = saveVehicleDetailRequest.getPicList();
        int size = picList.size();
        int index = -1;
        VehicleListResponse.vehicleDetail.PicInfo picInfo;
        for (int i = 0; i < size; i++) {
            picInfo = picList.get(i);
            if (picInfo.getPicType() == photoType) {
                LogUtils.d(TAG, "deletePhoto: PicInfo index=" + i);
                index = i;
                break;
            }
        }
        if (-1 < index) {
            picList.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Applies each cached fence using the same below-1000 split as deletePhoto. On API 24 and
     * above it then recomputes the real location from the request and writes it to both the real
     * and the selected location.
     */
    public void updateSavedFence() {
        LogUtils.d(TAG, "updateSavedFence: ");
        if (saveVehicleDetailRequest == null) {
            return;
        }
        Iterator<Map.Entry<Integer, String>> iterator = Constants.picFenceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> next = iterator.next();
            System.out.println("key = " + next.getKey() + ", value = " + next.getValue());
            int photoType = next.getKey();
            String fence = next.getValue();
            if (1000 > photoType) {
                updateFence4PicList(photoType, fence);
            } else {
                updateFence4ScanList(photoType, fence);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String realLocation = SyncDataApiImpl.getRLocation2(saveVehicleDetailRequest);
            saveVehicleDetailRequest.setRealLocation(realLocation);
            saveVehicleDetailRequest.setSelectedLocation(realLocation);
        }
    }

    /**
     * Unlike handleScanList, this matches only photoType minus 1000, and it sets the fence on the
     * first match alone.
     */
    private void updateFence4ScanList(int photoType, String fence) {
        List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = saveVehicleDetailRequest.getScanList();
        int size = scanList.size();
        int type = photoType - 1000;
        VehicleListResponse.vehicleDetail.ScanInfo scanInfo;
        for (int i = 0; i < size; i++) {
            scanInfo = scanList.get(i);
            if (scanInfo.getType() == type) {
                LogUtils.d(TAG, "updateSavedFence: ScanInfo index=" + i + ", fence=" + fence);
                scanInfo.setScanFence(fence);
                break;
            }
        }
    }

    private void updateFence4PicList(int photoType, String fence) {
        List<VehicleListResponse.vehicleDetail.PicInfo> picList = saveVehicleDetailRequest.getPicList();
        int size = picList.size();
        VehicleListResponse.vehicleDetail.PicInfo picInfo;
        for (int i = 0; i < size; i++) {
            picInfo = picList.get(i);
            if (picInfo.getPicType() == photoType) {
                LogUtils.d(TAG, "updateSavedFence: PicInfo index=" + i + ", fence=" + fence);
                picInfo.setPicFence(fence);
                break;
            }
        }
    }

    /**
     * The field keeps the remark even without auditPresenter; the edited flag and the request are
     * updated only once auditPresenter is set.
     */
    public void setRemark(String remark) {
        this.remark = remark;
        if (auditPresenter != null) {
            auditPresenter.setEdited(true);
            if (saveVehicleDetailRequest != null) {
                saveVehicleDetailRequest.setRemark(remark);
            }
        }
    }

    /**
     * The request's remark wins and overwrites the cached field; null becomes "", so callers never
     * get null.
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

    /**
     * Sets both flags, so the dialog opened here stays until the fence response arrives and the
     * upload is no longer marked. Loading is shown when no dialog exists yet or when the existing
     * one is not showing.
     */
    public void setGettingFence() {
        LogUtils.d(TAG, "setGettingFence: ");
        isGettingFence = true;
        isUploadingPic = true;
        if (auditBaseView != null) {
            if (auditBaseView.getLoadingDialog() == null) {
                auditBaseView.showLoading();
            } else {
                if (!auditBaseView.isLoading()) {
                    auditBaseView.showLoading();
                }
            }
        }
    }

    /**
     * Last coordinates passed to the full getFence; being static, they are shared by all instances
     * and reused by getFence(int, int).
     */
    private static double curlat, curlon;

    public void getFence(double lat, double lon, int type, TextView tv, int photoType) {
        String vin = saveVehicleDetailRequest.getVin();
        LogUtils.d(TAG, "getFence() called with: lat = [" + lat + "], lon = [" + lon + "], locationStatus = [" + type + "], vin=" + vin + ", picType=" + photoType);

        // Stored before the VIN check, so the coordinates are remembered even when no request is
        // sent.
        curlat = lat;
        curlon = lon;

        if (TextUtils.isEmpty(vin)) {
            return;
        }
        GetFenceRequest getFenceRequest = new GetFenceRequest();
        getFenceRequest.setLat(lat);
        getFenceRequest.setLon(lon);
        getFenceRequest.setLocationStatus(type);
        getFenceRequest.setVin(vin);
        String token = (String) CacheUtils.getInstance().get("token");
        // The response does not say which call it answers, so the location status, label and photo
        // type travel on the observer.
        FenceObserver fenceObserver = new FenceObserver();
        fenceObserver.type = type;
        fenceObserver.tv = tv;
        fenceObserver.photoType = photoType;
        GetFenceUseCase.Params params = GetFenceUseCase.Params.forFence(getFenceRequest, token);
        GetFenceUseCase getFenceUseCase = new GetFenceUseCase();
        getFenceUseCase.execute(fenceObserver, params);
    }

    /**
     * Reuses the last coordinates with no label, so for non-location types only the cache, the
     * counter and the loading state change.
     */
    public void getFence(int type, int photoType) {
        getFence(curlat, curlon, type, null, photoType);
    }

    /**
     * Inner, non-static class, so it reads and writes the presenter's fields and view directly.
     */
    final class FenceObserver extends DefaultObserver<GetFenceResponse> {

        int type;
        TextView tv;
        int photoType;

        @Override
        public void onNext(GetFenceResponse getFenceResponse) {
            LogUtils.d(TAG, "FenceObserver onNext() called with: response = [" + getFenceResponse + "], locationStatus=" + type + ", picType=" + photoType);
            if (auditBaseView == null) {
                return;
            }
            // Status -1 returns before the loading bookkeeping, so a pending dialog is not closed
            // by this response.
            if (-1 == type) {
                return;
            }
            if (getFenceResponse.isOk()) {
                GetFenceResponse.Body body = getFenceResponse.getBody();
                if (body == null) {
                    return;
                }
                handleStatus4Car(body);
                // Cached under the photo type so that updateSavedFence later copies it onto the
                // matching entry.
                Constants.picFenceMap.put(photoType, body.getFence());
                if (1 == type) {
                    renderLocation(body);
                } else {
                    updateFence4PicType(body);
                }
            } else {
                auditBaseView.showError(getFenceResponse.getMsg());
            }
            // Only the lookup that follows setGettingFence clears the flag; the dialog stays open
            // while isUploadingPic is true.
            if (isGettingFence) {
                isGettingFence = false;
                if (!isUploadingPic) {
                    auditBaseView.closeLoading();
                }
            }
            LogUtils.d(TAG, "FenceObserver onNext: isGettingFence=" + isGettingFence + ", isUploadingPic=" + isUploadingPic);
        }

        // 只处理整车相关的照片
        private void handleStatus4Car(GetFenceResponse.Body body) {
            // Each call with a legal fence raises the counter and runs the handleCarStatus hook.
            switch (photoType) {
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
                default:
                    break;
            }
        }

        /**
         * Location status 1: a legal fence marks the VIN photo as in the fence, and the location
         * type, the fence as real location and the address go into the request. An empty address
         * is shown as "-".
         */
        private void renderLocation(GetFenceResponse.Body body) {
            String fence = body.getFence();
            if (isLegalAddress(fence)) {
                carVinPhotoInFence = true;
                handleCarStatus();
            }
            if (saveVehicleDetailRequest != null) {
                saveVehicleDetailRequest.setLocationType(body.getLocationType());
                saveVehicleDetailRequest.setRealLocation(body.getFence());
                saveVehicleDetailRequest.setAddress(body.getAddress());
            }
            String address = body.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = "-";
            }
            auditBaseView.renderLocation(body.getLocationType(), address, true);
        }

        /**
         * Types 13 to 15 never get a label. Otherwise the label is made INVISIBLE, keeping its
         * layout space, when the fence is empty.
         */
        private void updateFence4PicType(GetFenceResponse.Body body) {
            switch (photoType) {
                case 13:
                case 14:
                case 15:
                    LogUtils.d(TAG, "FenceObserver onNext: doc or key return");
                    return;
                default:
                    break;
            }
            if (tv == null) {
                return;
            }
            if (TextUtils.isEmpty(body.getFence())) {
                tv.setVisibility(View.INVISIBLE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(body.getFence());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "FenceObserver onError: exception=" + exception);
            if (isGettingFence) {
                isGettingFence = false;
                if (!isUploadingPic) {
                    auditBaseView.closeLoading();
                }
            }
        }

    }

    /**
     * Hook with an empty default, called when vehiclePicFenceCnt rises or carVinPhotoInFence is
     * set.
     */
    protected void handleCarStatus() {

    }

    /**
     * Returns false for an empty fence or one equal to any of the three marker strings, and true
     * otherwise; for example "-" gives false and "Zone A" gives true. The stream has no scheduler,
     * so it runs synchronously and wrapper.result is final before the return.
     */
    public boolean isLegalAddress(String fence) {
        if (TextUtils.isEmpty(fence)) {
            return false;
        }
        // A holder object is needed because the anonymous Consumer cannot assign a local variable.
        class Wrapper {
            boolean result = true;
        }
        final Wrapper wrapper = new Wrapper();
        addDisposable(Observable
                .fromIterable(new ArrayList<String>(Arrays.asList("不在圈", "?", "-")))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        return s.equals(fence);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        wrapper.result = false;
                    }
                }));
        return wrapper.result;
    }

    public abstract void uploadPic(String scanCode, int photoType, String target);

    public GetVehicleDetailResponse.Body getVehicleDetail() {
        return vehicleDetail;
    }

    /**
     * Looks up a recorded file by picture id, type, VIN and report id; if that file exists, it is
     * tagged on the view and shown without any network call.
     */
    public void downloadPic(String picId, int pic_type, ImageView imageView, Context context) {
        DownloadPicRequest downloadPicRequest = new DownloadPicRequest();
        downloadPicRequest.setPicId(picId);
        downloadPicRequest.setPic_type(pic_type);
        downloadPicRequest.setReport_id((String) CacheUtils.getInstance().get("reportId "));
        downloadPicRequest.setVin((String) CacheUtils.getInstance().get("vin"));
        String token = (String) CacheUtils.getInstance().get("token");
        String path = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameByPicIDOrType(downloadPicRequest.getPicId(), downloadPicRequest.getPic_type(), downloadPicRequest.getVin(), downloadPicRequest.getReport_id());
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                imageView.setTag(path);
                Picasso.get().load(file).fit().centerCrop().into(imageView);
                return;
            }
        }
        // Only responses with code 200 and a non-empty body pass; any other response completes
        // without a callback or an error.
        addDisposable(new ReportApiImpl().downloadPic(downloadPicRequest, token)
                .compose(RxUtils.applySchedulers())
                .filter(new Predicate<DownloadPicResponse>() {
                    @Override
                    public boolean test(DownloadPicResponse downloadPicResponse) throws Exception {
                        return 200 == downloadPicResponse.getCode() && !TextUtils.isEmpty(downloadPicResponse.getBody());
                    }
                })
                .flatMap(new Function<DownloadPicResponse, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(DownloadPicResponse downloadPicResponse) throws Exception {
                        // The body is Base64 image data. It is decoded to a bitmap and saved as
                        // the picture id plus ".jpg" in the app files directory, then recorded in
                        // the database so the next call finds it locally.
                        byte[] decode = Base64.decode(downloadPicResponse.getBody(), Base64.DEFAULT);
                        Bitmap bitmapDownload = BitmapUtils.decodeImageByteArray(decode, 0, decode.length);
                        String s = ContextUtils.getInstance().getContext().getFilesDir() + "/" + downloadPicRequest.getPicId() + ".jpg";
                        FileProviderUtils.saveBitmapFileNoRecycle(bitmapDownload, s);
                        LogUtils.d("api.downloadPic", "downloadPic: json=" + downloadPicRequest.toString() + " path=" + s);
                        Date date = new Date();
                        // One timestamp in MM/dd/yyyy HH:mm:ss fills both time columns of the
                        // inserted record.
                        String createTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date);
                        CacheUtils.mBmwInfoDB.mReportPIC.insertReportPic(downloadPicRequest.getReport_id(), downloadPicRequest.getVin(), 2, downloadPicRequest.getPicId(), downloadPicRequest.getPic_type(), createTime, downloadPicRequest.getScanFence(), "", createTime, downloadPicRequest.getScanTime(), 0, 1, s, downloadPicRequest.getScanStatus(), downloadPicRequest.getScanContent(), null);
                        imageView.setTag(s);
                        Picasso.get().load(new File(s)).fit().centerCrop().into(imageView);
                        // Everything useful happens as side effects, so an empty source ends the
                        // chain.
                        return Observable.empty();
                    }
                })
                .subscribe(o -> { }, throwable -> LogUtils.d(TAG, "downloadPic: error=" + throwable)));
    }

}
