/*
 * Runs the invoice step of an audit. It renders the vehicle detail and any stored invoice scan on
 * AuditInvoiceView, and sends a captured invoice image to ScanOcrUseCase. The OCR result is
 * accepted only when its VIN equals the cached vin; an accepted result becomes a type 4 ScanInfo
 * appended to the save request shared with AuditPresenter. A mismatch shows an error and offers a
 * date choice instead. Photo deletions are deferred: deletePhoto queues the type in willdeletePic,
 * and saveVehicleDetail0 later removes each queued type from the local report picture store.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.AuditInvoiceView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class AuditInvoicePresenter extends AuditBasePresenter {

    private static final String TAG = "AuditInvoicePresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private AuditInvoiceView auditInvoiceView;

    /**
     * Picture types deleted on screen but still present in the local store. A type deleted twice
     * is queued twice.
     */
    public List<Integer> willdeletePic = new ArrayList<>();

    public AuditInvoicePresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void saveVehicleDetail0(){
        // Deletes every queued type, then clears the list so a repeated call does nothing.
        // vehicleDetail must be set, because RellydeletePhoto reads its VIN.
        for (int i=0;i<willdeletePic.size();i++)
        {
            RellydeletePhoto(willdeletePic.get(i));
        }
        willdeletePic.clear();
    }

    @Override
    public boolean deletePhoto(int picType) {
        // Only successful base deletions are queued, so the local record stays until
        // saveVehicleDetail0 runs.
        boolean hasDeleted = super.deletePhoto(picType);
        if(hasDeleted)
        {
            willdeletePic.add(picType);
        }
        return hasDeleted;
    }

    public boolean RellydeletePhoto(int picType) {
        LogUtils.d(TAG, "deletePhoto: picType=" + picType);

        // Deletes by VIN, cached report id and picture type; the method returns true whatever this
        // call does.
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vehicleDetail.getVin(),(String) CacheUtils.getInstance().get("reportId "),picType);

        return true;
    }

    @Override
    public void uploadPic(String imagePath, int picType, String uploadTime) {
        LogUtils.d(TAG, "uploadPic: ");
    }

    public void setAuditInvoiceView(AuditInvoiceView auditInvoiceView) {
        this.auditInvoiceView = auditInvoiceView;
        setAuditBaseView(auditInvoiceView);
    }

    @Override
    public void setAuditPresenter(AuditPresenter auditPresenter) {
        // Uses the parent's save request directly, so scan records added here land in the object
        // AuditPresenter holds.
        this.auditPresenter = auditPresenter;
        saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
    }

    public void setVehicleDetail(GetVehicleDetailResponse response) {
        // Delivers the response to VehicleDetailObserver only while the lifecycle binding is
        // active.
        Observable.just(response)
                .compose(provider.bindToLifecycle())
                .subscribe(new VehicleDetailObserver());
    }

    public void setInvoiceContent(String scanContent, String scanContentDate, String scanPic, String scanTime, int scanStatus) {
        LogUtils.d(TAG, "setInvoiceContent() called " +
                "with: scanContentDate = [" + scanContentDate + "], " +
                "scanPicId = [" + scanPic + "], " +
                "scanTime = [" + scanTime + "], " +
                "scanStatus = [" + scanStatus +"]"+
                ", scanContent="+scanContent);
        VehicleListResponse.vehicleDetail.ScanInfo scanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
        scanInfo.setType(4);
        scanInfo.setScanPic(scanPic);
        scanInfo.setScanContentDate(scanContentDate);
        scanInfo.setScanTime(scanTime);
        scanInfo.setScanStatus(scanStatus);
        scanInfo.setScanContent(scanContent);
        // The earlier 1004 entry is removed through the base delete, not the queued override,
        // before the new record is appended. Without a save request, neither step happens.
        if (saveVehicleDetailRequest != null) {
            super.deletePhoto(1004);
            saveVehicleDetailRequest.getScanList().add(scanInfo);
        }
    }

    public void getVinFromInvoice(String imagePath) {
        ScanOcrRequest scanOcrRequest = new ScanOcrRequest();
        scanOcrRequest.setPath(imagePath);
        scanOcrRequest.setToken((String) CacheUtils.getInstance().get("token"));
        ScanOcrUseCase scanOcrUseCase = new ScanOcrUseCase();
        ScanOcrObserver observer = new ScanOcrObserver();
        observer.picPath = imagePath;
        // picPath is kept on the observer so a VIN mismatch can show the image. The dialog test
        // here uses dialog.isVisible().
        scanOcrUseCase.execute(observer, scanOcrRequest);
        isUploadingPic = true;
        if (auditInvoiceView != null) {
            BaseBottomDialog dialog = auditInvoiceView.getLoadingDialog();
            if (dialog == null || !dialog.isVisible()) {
                auditInvoiceView.showLoading();
            }
        }
    }

    public void renderVehicleDetail(GetVehicleDetailResponse.Body body) {
        LogUtils.d(TAG, "renderVehicleDetail() called with: body = [" + body + "]");
        if (body == null) {
            return;
        }

        auditInvoiceView.renderVin(body.getVin());
        auditInvoiceView.renderRemark(body.getRemark());
        auditInvoiceView.renderDealer(body.getDealerName(), body.getDealerCode());

        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
        if (scanMap != null) {
            // Key 4 holds the invoice scan, the same type setInvoiceContent writes.
            VehicleListResponse.vehicleDetail.ScanInfo invoinceScanInfo = scanMap.get(4);
            if (invoinceScanInfo != null) {
                auditInvoiceView.renderInvoiceContent(
                        invoinceScanInfo.getScanContent(),
                        invoinceScanInfo.getScanPic(),
                        invoinceScanInfo.getType(),
                        invoinceScanInfo.getScanStatus(),
                        invoinceScanInfo.getScanFence());
                // Parses the stored date with the MM/dd/yyyy HH:mm:ss pattern and renders it as an
                // eight-digit yyyyMMdd string.
                String date = DateFormatUtils.timeStamp2Date(
                        DateFormatUtils.date2TimeStamp(
                                invoinceScanInfo.getScanContentDate(),
                                "MM/dd/yyyy HH:mm:ss"),
                        "yyyyMMdd");
                auditInvoiceView.renderInvoiceDate(date);
            }
        }
    }

    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "VehicleDetailObserver onNext: response=" + response);
            // A missing view drops the response. A null body keeps the previous vehicleDetail;
            // otherwise the body is stored before rendering.
            if (auditInvoiceView == null) return;
            if (response.isOk()) {
                GetVehicleDetailResponse.Body body = response.getBody();
                if (body == null) return;
                vehicleDetail = body;
                renderVehicleDetail(body);
            } else {
                auditInvoiceView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }

    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {

        String picPath;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);
            ScanOcrResponse.Body body = response.getBody();
            if (body != null) {
                String vin = body.getVin();
                // The scan time uses the same pattern that renderVehicleDetail parses back.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                String time = sdf.format(new Date());
                String validVin = (String) CacheUtils.getInstance().get("vin");
                // Accepts only a non-empty VIN equal to the cached vin, and records it with scan
                // status 1. Otherwise the error and image are shown, showSelectDate gets the
                // picture id and time, and nothing is added here.
                if (!TextUtils.isEmpty(vin)
                        && TextUtils.equals(validVin, vin)
                ) {
                    auditInvoiceView.setVin(vin);
                    auditInvoiceView.renderInvoiceDate(body.getDate());
                    setInvoiceContent(vin, body.getDate(), body.getPicId(), time, 1);
                } else {
                    String content = auditInvoiceView.context().getString(R.string.vin_error);
                    auditInvoiceView.showErrorContent(content, picPath);
                    auditInvoiceView.showSelectDate(body.getPicId(), time);
                }
            }

            // Runs even when the body is null, so the dialog always closes once after a response.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditInvoiceView.closeLoading();
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            // Closes the dialog on failure as well, guarded so it closes only once.
            if (isUploadingPic) {
                isUploadingPic = false;
                auditInvoiceView.closeLoading();
            }
        }
    }
}
