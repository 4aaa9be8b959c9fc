/*
 * Sends a forgot-password request made of an account and an email and reports the result to an
 * ExpireView. sendMail builds a ForgetPasswordRequest, adds the cached token, and runs a new
 * ForgetPasswordUseCase. ForgetPasswordObserver turns a successful response into sendMail(true) on
 * the view and any other response into showError with the server message. The flow matches
 * ForgetPwdPresenter; only the view and its success callback differ.
 */
package com.accenture.main.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ForgetPasswordRequest;
import com.accenture.common.domain.entiry.response.ForgetPasswordResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ForgetPasswordUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.presentation.view.ExpireView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class ExpirePresenter extends Presenter {
    private static final String TAG = "ExpirePresenter";

    static{
        // Debug logging is off for this tag, so the LogUtils.d calls below are silenced.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Not final, yet in this class it is assigned only in the constructor.
     */
    private ExpireView expireView;

    public ExpirePresenter(ExpireView expireView,
                           LifecycleProvider<Lifecycle.Event> lifecycle)
    {
        super(lifecycle);
        this.expireView = expireView;
    }

    public void sendMail(String account,String email) {
        LogUtils.d(TAG, "sendMail() called with: account = [" + account + "]");
        ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest();
        forgetPasswordRequest.setAccount(account);
        // The email goes into the request's codeOrEmail field.
        forgetPasswordRequest.setCodeOrEmail(email);

        Object value = CacheUtils.getInstance().get("token");
        // A missing or non-string cached token becomes an empty string.
        String token = value instanceof String ? (String)value : "";

        ForgetPasswordUseCase.Params params = ForgetPasswordUseCase.Params.forForget(forgetPasswordRequest,token);
        ForgetPasswordUseCase useCase = new ForgetPasswordUseCase();
        // A new use case is created for each call.
        useCase.execute(new ForgetPasswordObserver(), params);
    }

    final class ForgetPasswordObserver extends DefaultObserver<ForgetPasswordResponse> {
        @Override
        public void onNext(ForgetPasswordResponse response) {
            LogUtils.d(TAG, "ForgetPasswordObserver onNext() called with: response = ["+response+"]");
            // If the view is null, the response is logged and then dropped.
            if (expireView==null) return;
            if (response.isOk()){
                expireView.sendMail(true);
            }
            else {
                expireView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Runs the base DefaultObserver handling first, then only logs; the view is not told
            // about the failure.
            super.onError(e);
            LogUtils.d(TAG, "ForgetPasswordObserver onError: exception="+e);
        }
    }
}
