/*
 * Logs the current user out. logout sends an empty LoginOutRequest with the token from
 * CacheUtils.getToken through a new LogoutUseCase. On a successful response LogoutObserver blanks
 * the sp_token and sp_user entries that LoginPresenter persists, then calls profileView.logout().
 * Any other response shows the server message. The in-memory CacheUtils entries are not touched
 * here.
 */
package com.accenture.main.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.domain.entiry.request.LoginOutRequest;
import com.accenture.common.domain.entiry.response.LoginOutResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.LogoutUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.presentation.view.ProfileView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * Unlike the other presenters here, there is no static block, so this tag's debug setting is left
 * as LogUtils has it.
 */
public class ProfilePresenter extends Presenter{

    private static final String TAG = "ProfilePresenter";

    private final ProfileView profileView;

    public ProfilePresenter(ProfileView profileView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.profileView = profileView;
    }

    public void logout(){
        LoginOutRequest loginOutRequest =  new LoginOutRequest();
        // The token is read through CacheUtils.getToken rather than the "token" key used by the
        // other presenters.
        String token = CacheUtils.getInstance().getToken();
        LogoutUseCase.Params params = LogoutUseCase.Params.forLogout(loginOutRequest, token);
        LogoutUseCase logoutUseCase =new LogoutUseCase();
        // A new use case is created per logout and is not kept for disposal.
        logoutUseCase.execute(new LogoutObserver(), params);
    }

    final class LogoutObserver extends DefaultObserver<LoginOutResponse> {
        @Override
        public void onNext(LoginOutResponse response){
            LogUtils.d(TAG, "LogoutObserver onNext() called with: response = ["+response+"]");
            if (profileView==null) return;
            if (response.isOk()){
                // The entries are overwritten with empty strings rather than removed, and this
                // happens before the view's logout callback runs.
                SharedPreferencesUtil
                        .getInstance(ContextUtils.getInstance().getContext())
                        .putSP("sp_token","");
                SharedPreferencesUtil
                        .getInstance(ContextUtils.getInstance().getContext())
                        .putSP("sp_user","");
                profileView.logout();
            }
            else {
                // A failed logout leaves both stored entries unchanged.
                profileView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // After the base handling the error is only logged; the view gets no callback.
            super.onError(e);
            LogUtils.d(TAG, "LogoutObserver onError: exception="+e);
        }
    }
}
