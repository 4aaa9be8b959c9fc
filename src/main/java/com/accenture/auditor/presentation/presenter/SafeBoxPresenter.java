/*
 * Drives a safe-box door-opening flow in three steps that must run in order. First, a scanned QR
 * code is sent through OpenByQrUseCase, and OpenByQrObserver stores the box code and dealer id and
 * renders the model. Next, the user toggles door indices through checkDoor, which republishes the
 * selection to an optional subject. Finally, openDoor sends the selection with the stored box
 * code; on success, OpenDoorObserver keeps the returned message id and starts pollingDoorStatus.
 * Polling asks every 5 seconds, up to 3 times, and the outcome goes back to the view as an
 * activity result.
 */
package com.accenture.auditor.presentation.presenter;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.model.SafeBoxModel;
import com.accenture.auditor.presentation.view.SafeBoxView;
import com.accenture.common.domain.entiry.request.OpenByQrRequest;
import com.accenture.common.domain.entiry.request.OpenSafeBoxDoorRequest;
import com.accenture.common.domain.entiry.request.PollingDoorStatusRequest;
import com.accenture.common.domain.entiry.response.OpenByQrResponse;
import com.accenture.common.domain.entiry.response.OpenSafeBoxDoorResponse;
import com.accenture.common.domain.entiry.response.PollingDoorStatusResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.OpenByQrUseCase;
import com.accenture.common.domain.interactor.OpenSafeBoxDoorUseCase;
import com.accenture.common.domain.interactor.PollingDoorStatusUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SafeBoxPresenter extends Presenter {

    private static final String TAG = "SafeBoxPresenter";
    /**
     * Number of polling ticks; with the 5-second interval, checks fire about 5, 10 and 15 seconds
     * after the door request succeeds, and tick index MAX_POLLING_CNT - 1 (that is, 2) is treated
     * as the last chance.
     */
    private static final int MAX_POLLING_CNT = 3;

    static {
        // 本页面输出日志
        LogUtils.setDebug(TAG, true);
    }

    /**
     * View that receives every loading, error, render and activity-result call of the flow; it is
     * the only channel back to the screen.
     */
    private final SafeBoxView safeBoxView;
    /**
     * 保险柜订单中，用户最终勾选的柜号列表
     */
    private final List<Integer> doorIndices = new ArrayList<>();
    /**
     * 开门请求后台返回的编号，用于轮询开门状态
     */
    private String msgId;
    /**
     * 扫码返回的开发商ID，用于轮询开门状态
     */
    private int dealerId = 0;
    /**
     * 保险柜编号
     */
    private String safeBoxCode;

    /**
     * 轮询开门状态订阅
     */
    private Disposable pollingDisposable;


    /**
     * Optional subject; when it has been set through setOpenSubject, each checkDoor call pushes
     * the current selection to it, and otherwise selection changes are not published.
     */
    private PublishSubject<List<Integer>> openSubject;

    /**
     * The provider handed to the base class is the one OpenDoorObserver reads when it binds its
     * delayed timer to the lifecycle.
     */
    public SafeBoxPresenter(SafeBoxView safeBoxView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.safeBoxView = safeBoxView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * 扫描二维码
     */
    public void getSafeBoxDesc(String qrCode) {
        LogUtils.d(TAG, "getSafeBoxDesc: qrCode=" + qrCode);
        // The scanned text goes in as request data together with the cached token;
        // OpenByQrObserver fills safeBoxCode and dealerId, which openDoor and polling read later,
        // so this reply must arrive first.
        OpenByQrRequest request = new OpenByQrRequest();
        request.setData(qrCode);
        String token = (String) CacheUtils.getInstance().get("token");
        OpenByQrUseCase.Params params = OpenByQrUseCase.Params.forOpenByQr(request, token);
        new OpenByQrUseCase().execute(new OpenByQrObserver(), params);
    }

    public void setOpenSubject(PublishSubject<List<Integer>> openSubject) {
        this.openSubject = openSubject;
    }

    /**
     * 勾选和取消勾选事件处理
     */
    public void checkDoor(Integer index, boolean isChecked) {
        // Because index is an Integer object, remove resolves to List.remove(Object) and deletes
        // by value rather than by position: with [3, 7], unchecking 7 leaves [3]. Checking the
        // same index twice adds it twice, and one uncheck removes only the first copy.
        LogUtils.d(TAG, "checkDoor() called with: index = [" + index + "], isChecked = [" + isChecked + "]");
        if (isChecked) {
            doorIndices.add(index);
        } else {
            doorIndices.remove(index);
        }
        // The same list instance is published each time, so subscribers hold a live list that
        // later checks keep changing.
        if (null != this.openSubject) {
            openSubject.onNext(doorIndices);
        }
    }

    public void openDoor() {
        LogUtils.d(TAG, "openDoor: ");
        // The loading indicator stays up until a success or a final failure path calls
        // closeLoading, which can be as late as the last polling tick.
        safeBoxView.showLoading();
        OpenSafeBoxDoorRequest request = new OpenSafeBoxDoorRequest();
        // Sends the live selection list and the box code captured from the QR reply; if that reply
        // never arrived, safeBoxCode is still unset.
        request.setDoorNumberList(doorIndices);
        request.setSafeBoxCode(safeBoxCode);
        String token = (String) CacheUtils.getInstance().get("token");
        OpenSafeBoxDoorUseCase.Params params = OpenSafeBoxDoorUseCase.Params.forOpenDoor(request, token);
        new OpenSafeBoxDoorUseCase().execute(new OpenDoorObserver(), params);
    }


    protected void pollingDoorStatus() {
        LogUtils.d(TAG, "pollingDoorStatus: ");
        // interval emits 0, 1 and 2 five seconds apart, and take stops after three. Each tick
        // fires its own status request, so a slow reply can overlap a later tick. The subscription
        // is kept in a field so the reply handlers can dispose it and cancel the ticks that
        // remain.
        pollingDisposable = Observable.interval(5, TimeUnit.SECONDS).take(MAX_POLLING_CNT)
                .subscribe(interval -> {
                    LogUtils.d(TAG, "pollingDoorStatus: interval=" + interval);
                    // 轮询开锁是否成功
                    PollingDoorStatusRequest request = new PollingDoorStatusRequest();
                    // dealerId comes from the QR reply and msgId from the open-door reply, so both
                    // earlier steps must have succeeded.
                    request.setDealerId(dealerId);
                    request.setMsgId(msgId);
                    String token = (String) CacheUtils.getInstance().get("token");
                    PollingDoorStatusUseCase.Params params = PollingDoorStatusUseCase.Params.forPolling(request, token);
                    PollingDoorStatusUseCase pollingDoorStatusUseCase = new PollingDoorStatusUseCase();
                    pollingDoorStatusUseCase.execute(new DefaultObserver<PollingDoorStatusResponse>() {

                        @Override
                        public void onNext(PollingDoorStatusResponse pollingDoorStatusResponse) {
                            LogUtils.d(TAG, "onNext: pollingDoorStatusResponse=" + pollingDoorStatusResponse);
                            if (pollingDoorStatusResponse.isOk()) {
                                // Disposing the interval cancels the ticks not yet fired, so no
                                // further status requests are sent after a success.
                                pollingDisposable.dispose();
                                safeBoxView.closeLoading();
                                Intent data = new Intent();
                                // On success, the reply body and the dealer id go back to the view
                                // as a RESULT_OK intent.
                                data.putExtra("SafeBoxResult", pollingDoorStatusResponse.getBody());
                                data.putExtra("dealerId", dealerId);
                                safeBoxView.setOpenResult(Activity.RESULT_OK, data);
                            } else {
                                int code = pollingDoorStatusResponse.getCode();
                                switch (code) {
                                    // These codes end the flow at once with a cancelled result
                                    // and stop the remaining ticks.
                                    case 343:
                                    case 344:
                                    case 345:
                                    case 346:
                                    case 347:
                                    case 348:
                                        // 以上异常返回码，直接返回错误结果
                                        pollingDisposable.dispose();
                                        Intent data = new Intent();
                                        data.putExtra("SafeBoxErrCodeResult", 200);
                                        data.putExtra("SafeBoxErrMsgResult", pollingDoorStatusResponse.getMsg());
                                        safeBoxView.setOpenResult(Activity.RESULT_CANCELED, data);
                                        break;
                                    default:
                                        // 最后一次轮询仍未成功
                                        if (MAX_POLLING_CNT - 1 == interval) {
                                            pollingDisposable.dispose();
                                            data = new Intent();
                                            data.putExtra("SafeBoxErrCodeResult", 200);
                                            data.putExtra("SafeBoxErrMsgResult", pollingDoorStatusResponse.getMsg());
                                            safeBoxView.setOpenResult(Activity.RESULT_CANCELED, data);
                                        }
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            super.onError(exception);
                            LogUtils.d(TAG, "PollingDoorStatus onError: exception=" + exception);
                            // A failed request on tick 0 or 1 is only logged, leaving the next
                            // tick to retry; on tick 2 the loading is closed and the exception
                            // message is returned as a cancelled result.
                            if (MAX_POLLING_CNT - 1 == interval) {
                                safeBoxView.closeLoading();
                                Intent data = new Intent();
                                data.putExtra("SafeBoxErrCodeResult", 200);
                                data.putExtra("SafeBoxErrMsgResult", exception.getMessage());
                                safeBoxView.setOpenResult(Activity.RESULT_CANCELED, data);
                            }
                        }

                    }, params);
                });
        // 加到订阅列表，生命周期结束时，能被释放掉
        addDisposable(pollingDisposable);
    }

    /**
     * 开门请求订阅者
     */
    final class OpenDoorObserver extends DefaultObserver<OpenSafeBoxDoorResponse> {

        @Override
        public void onNext(OpenSafeBoxDoorResponse openSafeBoxDoorResponse) {
            LogUtils.d(TAG, "OpenDoorObserver onNext: openSafeBoxDoorResponse=" + openSafeBoxDoorResponse);
            // A successful reply's body is the message id that polling sends, so it is stored
            // before pollingDoorStatus starts.
            if (openSafeBoxDoorResponse.isOk()) {
                msgId = openSafeBoxDoorResponse.getBody();
                pollingDoorStatus();
            } else {
                int code = openSafeBoxDoorResponse.getCode();
                // The listed codes skip the immediate error message because they end the screen
                // with a cancelled result after the delay; any other code shows its message now,
                // and its loading is closed only when the timer fires.
                switch (code) {
                    case 343:
                    case 344:
                    case 345:
                    case 346:
                    case 362:
                        // 以上异常返回码，稍后直接返回错误结果
                        break;
                    default:
                        safeBoxView.showError(openSafeBoxDoorResponse.getMsg());
                        break;
                }

                // The two-second timer is observed on the main thread and bound to the lifecycle,
                // so it is dropped if the screen ends first. When it fires, it closes the loading
                // for every failure code and returns a cancelled result only for the listed ones.
                Disposable timerDispose = Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(provider.bindToLifecycle())
                        .subscribe(aLong -> {
                            safeBoxView.closeLoading();
                            switch (code) {
                                case 343:
                                case 344:
                                case 345:
                                case 346:
                                case 362:
                                    // 以上异常返回码，直接返回错误结果
                                    Intent data = new Intent();
                                    data.putExtra("SafeBoxErrCodeResult", 200);
                                    data.putExtra("SafeBoxErrMsgResult", openSafeBoxDoorResponse.getMsg());
                                    safeBoxView.setOpenResult(Activity.RESULT_CANCELED, data);
                                    break;
                            }
                        });
                addDisposable(timerDispose);
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "OpenDoorObserver onError: exception=" + exception);
            // Transport errors only close the loading; no message or result reaches the view.
            safeBoxView.closeLoading();
        }
    }

    /**
     * 扫描保险柜订单Qr码返回
     */
    final class OpenByQrObserver extends DefaultObserver<OpenByQrResponse> {

        @Override
        public void onNext(OpenByQrResponse openByQrResponse) {
            // On success, a null body still renders an empty model and leaves safeBoxCode and
            // dealerId with their previous values.
            if (openByQrResponse.isOk()) {
                // 成功
                SafeBoxModel safeBoxModel = new SafeBoxModel();
                OpenByQrResponse.Body body = openByQrResponse.getBody();
                LogUtils.d(TAG, "OpenByQrObserver onNext: body=" + body);
                if (null != body) {
                    safeBoxModel.title = body.getSafeBoxCode();
                    safeBoxCode = body.getSafeBoxCode();
                    safeBoxModel.loc = body.getDealerName();
                    dealerId = body.getDealerId();
                    // Besides the field that polling reads, the dealer id is also cached as a
                    // string under "dealerId".
                    CacheUtils.getInstance().put("dealerId", String.valueOf(dealerId));
                }
                safeBoxView.render(safeBoxModel);
            } else {
                // Code 349 ends the screen with a cancelled result carrying the server message;
                // any other failure only shows the message.
                if (349 == openByQrResponse.getCode()) {
                    Intent data = new Intent();
                    data.putExtra("SafeBoxErrCodeResult", 200);
                    data.putExtra("SafeBoxErrMsgResult", openByQrResponse.getMsg());
                    safeBoxView.setOpenResult(Activity.RESULT_CANCELED, data);
                } else {
                    //不成功
                    safeBoxView.showError(openByQrResponse.getMsg());
                }
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Errors go only to the base observer and the log; the view is not told.
            super.onError(exception);
            LogUtils.d(TAG, "OpenByQrObserver onError: exception=" + exception);
        }
    }
}
