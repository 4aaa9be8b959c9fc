/*
 * Checks whether a newer app version is available and, if so, asks a LoginView to show an update
 * dialog with the download URL. Update stores its argument as the type of a reused UpdateRequest
 * and runs mUpdateUseCase. UpdateObserver compares the current version name, minus its prefix,
 * with the server version using Utils.needUpdateApp. A response that is not ok and any error
 * produce no dialog. destroy disposes both use cases the presenter creates.
 */
package com.accenture.main.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.data.net.UpdateApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.UpdateRequest;
import com.accenture.common.domain.entiry.response.UpdateResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.LoginUseCase;
import com.accenture.common.domain.interactor.UpdateUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.BuildConfig;
import com.accenture.main.presentation.view.LoginView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class UpdatePresenter extends Presenter {
    private static final String TAG = "UpdatePresenter";

    static {
        // Debug logging for this tag is turned on when the class loads, so the version comparison
        // is logged.
        LogUtils.setDebug(TAG, true);
    }

    private final LoginUseCase loginUseCase =
            new LoginUseCase(new LoginApiImpl(), JobExecutor.getInstance(), UIThread.getInstance());
    /**
     * A single update use case serves every call and is disposed in destroy.
     */
    UpdateUseCase mUpdateUseCase = new UpdateUseCase(new UpdateApiImpl(),
            JobExecutor.getInstance(), UIThread.getInstance());
    private final LoginView loginView;
    /**
     * One request object is reused, and each call overwrites its type before executing.
     */
    UpdateRequest mUpdateRequest = new UpdateRequest();

    public UpdatePresenter(LoginView loginView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.loginView = loginView;
    }

    /**
     * The account argument is sent as the request's type, not as an account field.
     */
    public void Update(String account) {
        mUpdateRequest.setType(account);
        mUpdateUseCase.execute(new UpdateObserver(), mUpdateRequest);
    }

    final class UpdateObserver extends DefaultObserver<UpdateResponse> {
        @Override
        public void onNext(UpdateResponse updateResponse) {
            // A response that is not ok is dropped without any message to the view.
            if (updateResponse.isOk()) {
                // strip the 4-character build prefix to get the version number
                String Curversion = BuildConfig.VERSION_NAME.substring(4);
                LogUtils.d(TAG, "onNext: Curversion=" + Curversion + " updateResponse version=" +
                        updateResponse.getBody().getVersion());
                // The dialog appears only when Utils.needUpdateApp decides the server version is
                // newer than the current one; its comparison rules are defined there.
                if (Utils.needUpdateApp(Curversion, updateResponse.getBody().getVersion())) {
                    loginView.showUpdateDlg(updateResponse.getBody().getDownloadUrl());
                }
            }
        }


        /**
         * Unlike the other observers here, this does not call super.onError; it only logs, and no
         * dialog is shown.
         */
        @Override
        public void onError(Throwable e) {
            LogUtils.d(TAG, "onError: exception=" + e);
        }
    }

    /**
     * Both use cases are disposed after the base cleanup, including loginUseCase, which this class
     * creates but does not execute.
     */
    @Override
    protected void destroy() {
        super.destroy();
        loginUseCase.dispose();
        mUpdateUseCase.dispose();
    }
}
