/*
 * Asks the server to recover a password for an account and an email and reports the result to a
 * ForgetPwdView. findPassword builds a ForgetPasswordRequest, attaches the token cached in
 * CacheUtils, and runs a new ForgetPasswordUseCase. ForgetPasswordObserver turns a successful
 * response into findPwd(true) and any other response into showError with the server message.
 * Network failures only reach the base observer and the log.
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
import com.accenture.main.presentation.view.ForgetPwdView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class ForgetPwdPresenter extends Presenter {
    private static final String TAG = "ForgetPwdPresenter";

    static{
        // Debug logging is off for this tag, so the calls to LogUtils.d in this class are
        // silenced.
        LogUtils.setDebug(TAG, false);
    }

    private final ForgetPwdView forgetPwdView;

    public ForgetPwdPresenter(ForgetPwdView forgetPwdView,
                              LifecycleProvider<Lifecycle.Event> lifecycle)
    {
        super(lifecycle);
        this.forgetPwdView = forgetPwdView;
    }

    public void findPassword(String account, String email) {
        LogUtils.d(TAG, "findPassword() called with: account = [" + account + "]");
        ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest();
        forgetPasswordRequest.setAccount(account);
        // The email is sent in the request's codeOrEmail field.
        forgetPasswordRequest.setCodeOrEmail(email);

        Object value = CacheUtils.getInstance().get("token");
        // A missing or non-string token falls back to an empty string.
        String token = value instanceof String ? (String)value : "";

        ForgetPasswordUseCase.Params params = ForgetPasswordUseCase.Params.forForget(forgetPasswordRequest,token);
        ForgetPasswordUseCase useCase = new ForgetPasswordUseCase();
        // Each call creates and executes a fresh use case.
        useCase.execute(new ForgetPasswordObserver(), params);
    }

    final class ForgetPasswordObserver extends DefaultObserver<ForgetPasswordResponse> {
        @Override
        public void onNext(ForgetPasswordResponse response) {
            LogUtils.d(TAG, "ForgetPasswordObserver onNext() called with: response = ["+response+"]");
            // With a null view the response is ignored after logging.
            if (forgetPwdView==null) return;
            if (response.isOk()){
                forgetPwdView.findPwd(true);
            }
            else {
                forgetPwdView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Keeps the base DefaultObserver error handling, then logs; the view gets no error
            // message from this path.
            super.onError(e);
            LogUtils.d(TAG, "ForgetPasswordObserver onError: exception="+e);
        }
    }
}
