/*
 * Submits a vehicle migration request with a date range, a reason and a list of vehicles. Both
 * dates are reformatted before sending, and the token comes from the cache. The anonymous observer
 * shows a success dialog or the server message, and the subscription is registered with the base
 * Presenter through addDisposable.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.SubmitMigrationRequest;
import com.accenture.common.domain.entiry.response.SubmitMigrationResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.SubmitMigrationUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MigrationSubmitView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

public class MigrationSubmitPresenter extends Presenter{

    private static final String TAG = "MigrationSubmitPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }
    /**
     * Set once in the constructor; the observer below reads it when the response arrives.
     */
    private MigrationSubmitView migrationSubmitView;

    public MigrationSubmitPresenter(MigrationSubmitView migrationSubmitView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {

        super(lifecycleProvider);
        this.migrationSubmitView = migrationSubmitView;

    }

    /**
     *
     * @param startTime 需要转换为MM/dd/yyyy HH:mm:ss
     * @param endTime 需要转换为MM/dd/yyyy HH:mm:ss
     * @param reason 转出原因
     * @param vehicleList 车架号列表
     */
    public void submit(String startTime, String endTime, String reason, List<String> vehicleList) {

        LogUtils.d(TAG, "submit() called with: startTime = [" + startTime + "], endTime = [" + endTime + "], reason = [" + reason + "], vins = [" + vehicleList + "]");

        SubmitMigrationRequest request = new SubmitMigrationRequest();
        // Both dates are expected in yyyy-MM-dd form and are rewritten with the same pattern pair
        // into the MM/dd/yyyy HH:mm:ss form the request carries.
        request.setStartTime(DateFormatUtils.transform(startTime, "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss"));
        request.setEndTime(DateFormatUtils.transform(endTime, "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss"));
        request.setReason(reason);
        // The vehicle list is passed to the request without changes.
        request.setVehicleList(vehicleList);

        SubmitMigrationUseCase.Params params = SubmitMigrationUseCase.Params.forSubmit(request, CacheUtils.getInstance().getToken());
        SubmitMigrationUseCase submitMigrationUseCase = new SubmitMigrationUseCase();
        // The anonymous observer reads the view field when the response arrives, not when submit
        // is called.
        Disposable disposable = submitMigrationUseCase.execute(new DefaultObserver<SubmitMigrationResponse>() {
            @Override
            public void onNext(SubmitMigrationResponse response) {
                LogUtils.d(TAG, "onNext() called with: response = [" + response + "]");
                if (migrationSubmitView == null) {
                    return;
                }
                // An OK response only opens the success dialog; any other response shows the
                // server message.
                if (response.isOk()) {
                    migrationSubmitView.showSuccessDialog();
                } else {
                    migrationSubmitView.showError(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable exception) {
                // Defers to DefaultObserver's handling and then logs; no dialog or error is shown
                // here.
                super.onError(exception);
                LogUtils.d(TAG, "submit onError: exception=" + exception);

            }
        },params);
        // Registers this subscription with the base Presenter; each submit call adds its own.
        this.addDisposable(disposable);
    }
}
