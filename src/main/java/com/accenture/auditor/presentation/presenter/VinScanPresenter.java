/*
 * Searches vehicles by keyword. Each search builds a request from the keywords, a report id read
 * from the shared cache and the cached token, and runs GetVehicleListUseCase. On a successful
 * reply, VehicleListObserver has VehicleMapper split the result into completed and uncompleted
 * ReportItem lists and hands the view one combined list; on failure, it shows the server message.
 * handleSelectedFinalStatus currently only logs its arguments.
 */
package com.accenture.auditor.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.mapper.VehicleMapper;
import com.accenture.auditor.presentation.view.VinScanView;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

public class VinScanPresenter extends Presenter {

    private static final String TAG = "ReportSearchPresenter";

    static {
        // 本页面输出日志
        LogUtils.setDebug(TAG, true);
    }

    private final VinScanView vinScanView;


    public VinScanPresenter(VinScanView vinScanView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.vinScanView = vinScanView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    public void search(String keywords) {
        // search adds nothing of its own; it forwards the keywords to getVehicleList unchanged.
        getVehicleList(keywords);
    }

    public void getVehicleList(String key){
        VehicleListRequest request = new VehicleListRequest();
        //单独设置参数到对象中
        request.setKeywords(key);
        // The report id is read from the shared cache under the key string exactly as written, so
        // it must already be stored there under that key for the request to carry it.
        request.setReportId((String)CacheUtils.getInstance().get("reportId "));
        //构造UseCase框架的请求入参类型
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request,(String)CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(),params);
    }

    /**
     * Only logs the type and VIN; no request is sent and the view is not updated.
     */
    public void handleSelectedFinalStatus(int type, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: status = [" + type + "], vin = [" + vin + "]");
    }

    /**
     * 车辆列表订阅者
     */
    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onNext(VehicleListResponse response) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + response);
            // A failed reply shows the server message, while onError below only logs, so transport
            // errors leave the view unchanged.
            if(response.isOk()) {
                ArrayList<ReportItem> completedList = new ArrayList<>();
                ArrayList<ReportItem> uncompletedList = new ArrayList<>();
                // The mapper fills two lists. Completed entries are placed ahead of uncompleted
                // entries in the shown data.
                VehicleMapper.transform(response,vinScanView.context(),completedList,uncompletedList);
                // Order example: completed [A] and uncompleted [B, C] give the view [A, B, C].
                List<ReportItem> data = new ArrayList<>();
                data.addAll(completedList);
                data.addAll(uncompletedList);
                vinScanView.setScanReport(data);
            }else{
                vinScanView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }
}
