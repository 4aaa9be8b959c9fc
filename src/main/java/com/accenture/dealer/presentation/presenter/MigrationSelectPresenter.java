/*
 * Loads the list of vehicles available for migration and hands it to the view. The request carries
 * no fields of its own; only the cached token goes into the use-case parameters. An anonymous
 * observer renders the body on success or shows the server message otherwise.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetMigrationVehicleListRequest;
import com.accenture.common.domain.entiry.response.GetMigrationVehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetMigrationVehicleListUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MigrationSelectView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class MigrationSelectPresenter extends Presenter{
    private static final String TAG = "MigrationSelectPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final MigrationSelectView migrationSelectView;

    public MigrationSelectPresenter(MigrationSelectView migrationSelectView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {

        super(lifecycleProvider);

        this.migrationSelectView = migrationSelectView;
    }

    /**
     * Builds an empty request, so the same list is asked for on every call.
     */
    public void getVehicleList() {
        GetMigrationVehicleListRequest request = new GetMigrationVehicleListRequest();

        GetMigrationVehicleListUseCase.Params params = GetMigrationVehicleListUseCase.Params.forMigrationVehicleList(request, CacheUtils.getInstance().getToken());
        GetMigrationVehicleListUseCase getMigrationVehicleListUseCase = new GetMigrationVehicleListUseCase();

        // The observer is anonymous and captures the presenter's view field, so it reports to the
        // view given in the constructor.
        getMigrationVehicleListUseCase.execute(new DefaultObserver<GetMigrationVehicleListResponse>() {
            @Override
            public void onNext(GetMigrationVehicleListResponse response) {
                LogUtils.d(TAG, "getVehicleList onNext() called with: response = [" + response + "]");
                // Skips the response when the presenter was built with a null view.
                if (migrationSelectView == null) {
                    return;
                }
                // An OK response renders its body as the vehicle list; any other response shows
                // its message.
                if (response.isOk()) {
                    migrationSelectView.renderVehicleList(response.getBody());
                } else {
                    migrationSelectView.showError(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable exception) {
                // Defers to DefaultObserver's handling and then logs; the view is not called here.
                super.onError(exception);
                LogUtils.d(TAG, "getVehicleList onError: exception=" + exception);

            }
        },params);
    }
}
