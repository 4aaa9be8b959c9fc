/*
 * Drives opening doors of a box identified by a scanned QR code, in steps that must run in order.
 * getSafeBoxDesc looks the code up, and OpenByQrObserver stores the box code and dealer id and
 * renders the model. checkDoor builds the list of chosen doors and pushes it to an optional
 * subject. openDoor sends that list, and OpenDoorObserver keeps the returned message id and starts
 * pollingDoorStatus. Polling asks for the door status every five seconds, up to three times, and
 * the outcome reaches safeBoxView.setOpenResult as RESULT_OK or RESULT_CANCELED with extras.
 */
package com.accenture.dealer.presentation.presenter;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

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
import com.accenture.dealer.presentation.model.SafeBoxModel;
import com.accenture.dealer.presentation.view.SafeBoxView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class SafeBoxPresenter extends Presenter {
    private static final String TAG = "SafeBoxPresenter";
    /**
     * Number of status polls; the last poll has tick value MAX_POLLING_CNT - 1, that is 2, which
     * the polling callbacks compare against to detect the final attempt.
     */
    private static final int MAX_POLLING_CNT = 3;
    /**
     * Door numbers chosen so far, in the order they were checked; this list object itself is
     * pushed to openSubject on every change and handed to the open request.
     */
    private final List<Integer> doorIndices = new ArrayList<>();
    private final SafeBoxView safeBoxView;
    /**
     * Set from the QR lookup response and sent with each status poll; it stays 0 until a lookup
     * succeeds with a body.
     */
    private int dealerId = 0;
    private PublishSubject<List<Integer>> openSubject;
    /**
     * Box code from the QR lookup; openDoor sends it, so it is null if openDoor runs before a
     * successful lookup.
     */
    private String safeBoxCode;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public SafeBoxPresenter(SafeBoxView safeBoxView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.safeBoxView = safeBoxView;
        init();
    }


    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * Starts the lookup that fills safeBoxCode and dealerId; the token is read from the cache at
     * call time.
     */
    public void getSafeBoxDesc(String qrCode) {
        LogUtils.d(TAG, "getSafeBoxDesc: qrCode=" + qrCode);
        OpenByQrRequest request = new OpenByQrRequest();
        request.setData(qrCode);
        OpenByQrUseCase.Params params =
                OpenByQrUseCase.Params.forOpenByQr(request, (String) CacheUtils.getInstance().get("token"));
        new OpenByQrUseCase().execute(new OpenByQrObserver(), params);
    }

    public void setOpenSubject(PublishSubject<List<Integer>> openSubject) {
        this.openSubject = openSubject;
    }

    /**
     * Because i is an Integer, remove(Object) is chosen, so unchecking removes the first element
     * equal to the door number, not the element at that position: with [5, 2], unchecking 2 leaves
     * [5]. Checking the same door twice adds it twice.
     */
    public void checkDoor(Integer i, boolean isChecked) {
        LogUtils.d(TAG, "checkDoor() called with: index = [" + i + "], isChecked = [" + isChecked + "]");
        if (isChecked) {
            doorIndices.add(i);
        } else {
            doorIndices.remove(i);
        }
        // Subscribers receive the live list, so later checks change the list they already hold.
        if (null != openSubject) {
            openSubject.onNext(doorIndices);
        }
    }

    public void openDoor() {
        LogUtils.d(TAG, "openDoor: ");
        // Loading is closed by the open observer's failure paths or by the polling callbacks on
        // success or on the final attempt.
        safeBoxView.showLoading();
        OpenSafeBoxDoorRequest request = new OpenSafeBoxDoorRequest();
        request.setDoorNumberList(doorIndices);
        request.setSafeBoxCode(safeBoxCode);
        OpenSafeBoxDoorUseCase.Params params =
                OpenSafeBoxDoorUseCase.Params.forOpenDoor(request, (String) CacheUtils.getInstance().get("token"));
        new OpenSafeBoxDoorUseCase().execute(new OpenDoorObserver(), params);
    }

    /**
     * Message id taken from a successful open response and sent with every status poll.
     */
    private String msgId;
    /**
     * Handle of the current polling chain; the response callbacks dispose it to stop the remaining
     * polls.
     */
    private Disposable pollingDisposable;

    protected void pollingDoorStatus() {
        LogUtils.d(TAG, "pollingDoorStatus: ");
        // Emits ticks 0, 1 and 2 at about 5, 10 and 15 seconds, and each tick sends one status
        // request.
        pollingDisposable = Observable.interval(5L, TimeUnit.SECONDS)
                .take(MAX_POLLING_CNT)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtils.d(TAG, "pollingDoorStatus: interval=" + aLong);
                        PollingDoorStatusRequest request = new PollingDoorStatusRequest();
                        request.setDealerId(dealerId);
                        request.setMsgId(msgId);
                        PollingDoorStatusUseCase.Params params =
                                PollingDoorStatusUseCase.Params.forPolling(request
                                        , (String) CacheUtils.getInstance().get("token"));
                        new PollingDoorStatusUseCase().execute(
                                new DefaultObserver<PollingDoorStatusResponse>() {
                                    @Override
                                    public void onNext(PollingDoorStatusResponse pollingDoorStatusResponse) {
                                        LogUtils.d(TAG, "onNext: pollingDoorStatusResponse=" + pollingDoorStatusResponse);
                                        if (pollingDoorStatusResponse.isOk()) {
                                            // Stops the remaining ticks as soon as a poll reports
                                            // success.
                                            pollingDisposable.dispose();
                                            safeBoxView.closeLoading();
                                            Intent intent = new Intent();
                                            // The response body becomes the "SafeBoxResult" extra
                                            // returned with RESULT_OK.
                                            intent.putExtra("SafeBoxResult"
                                                    , pollingDoorStatusResponse.getBody()
                                            );
                                            safeBoxView.setOpenResult(RESULT_OK, intent);
                                        } else {
                                            // these codes end polling at once; otherwise give up after the last poll
                                            List<Integer> breakErrCodes = Arrays.asList(343, 344, 345, 346, 347, 348);
                                            int code = pollingDoorStatusResponse.getCode();
                                            // A code from this list ends polling at once; any
                                            // other failure ends it only on the last tick. For
                                            // example, a code not in the list on tick 1 lets tick
                                            // 2 run.
                                            if (breakErrCodes.contains(code) || (MAX_POLLING_CNT - 1L == aLong)) {
                                                pollingDisposable.dispose();
                                                Intent intent = new Intent();
                                                intent.putExtra("SafeBoxErrCodeResult", 200);
                                                intent.putExtra("SafeBoxErrMsgResult", pollingDoorStatusResponse.getMsg());
                                                safeBoxView.setOpenResult(RESULT_CANCELED, intent);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable exception) {
                                        super.onError(exception);
                                        LogUtils.d(TAG, "PollingDoorStatus onError: exception=" + exception);
                                        // An error on an earlier tick is ignored so the next tick
                                        // can try again; only the last tick closes loading and
                                        // reports RESULT_CANCELED with the exception message.
                                        if (MAX_POLLING_CNT - 1L == aLong) {
                                            safeBoxView.closeLoading();
                                            Intent intent = new Intent();
                                            intent.putExtra("SafeBoxErrCodeResult", 200);
                                            intent.putExtra("SafeBoxErrMsgResult", exception.getMessage());
                                            safeBoxView.setOpenResult(RESULT_CANCELED, intent);
                                        }
                                    }
                                }, params);
                    }
                });
        addDisposable(pollingDisposable);
    }

    /**
     * Handles the QR lookup result: success stores the box data, code 349 ends the flow with
     * RESULT_CANCELED, and other failures only show the message.
     */
    final class OpenByQrObserver extends DefaultObserver<OpenByQrResponse> {
        @Override
        public void onNext(OpenByQrResponse response) {
            if (response.isOk()) {
                SafeBoxModel safeBoxModel = new SafeBoxModel();
                OpenByQrResponse.Body body = response.getBody();
                LogUtils.d(TAG, "OpenByQrObserver onNext: body=" + body);
                // With a null body the view still gets an empty model, and safeBoxCode and
                // dealerId keep their earlier values.
                if (null != body) {
                    safeBoxModel.title = body.getSafeBoxCode();
                    safeBoxCode = body.getSafeBoxCode();
                    safeBoxModel.loc = body.getDealerName();
                    dealerId = body.getDealerId();
                    // Cached as a string under "dealerId", the key RfidPresenter reads when it
                    // builds its list request.
                    CacheUtils.getInstance().put("dealerId", String.valueOf(dealerId));
                }
                safeBoxView.render(safeBoxModel);
            } else {
                if (349 == response.getCode()) {
                    Intent intent = new Intent();
                    intent.putExtra("SafeBoxErrCodeResult", 200);
                    intent.putExtra("SafeBoxErrMsgResult", response.getMsg());
                    safeBoxView.setOpenResult(RESULT_CANCELED, intent);
                } else {
                    safeBoxView.showError(response.getMsg());
                }
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "OpenByQrObserver onError: exception=" + exception);
        }
    }

    /**
     * Handles the open request: success starts polling, and failure waits two seconds before
     * closing loading.
     */
    final class OpenDoorObserver extends DefaultObserver<OpenSafeBoxDoorResponse> {
        @Override
        public void onNext(OpenSafeBoxDoorResponse response) {
            LogUtils.d(TAG, "OpenDoorObserver onNext: openSafeBoxDoorResponse=" + response);
            if (response.isOk()) {
                msgId = response.getBody();
                pollingDoorStatus();
            } else {
                int code = response.getCode();
                // Codes 343 to 346 and 362 show no error here; for them the flow instead ends with
                // RESULT_CANCELED after the delay below.
                if (343 != code && 344 != code && 345 != code && 346 != code && 362 != code) {
                    safeBoxView.showError(response.getMsg());
                }
                // The two-second timer delivers on the main thread and is bound to the lifecycle
                // provider, so it stops once that lifecycle ends; loading is closed for every
                // failure code.
                Disposable disposable = Observable.timer(2L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(provider.bindToLifecycle())
                        .subscribe(aLong -> {
                            safeBoxView.closeLoading();
                            if (343 == code || 344 == code || 345 == code || 346 == code || 362 == code) {
                                Intent intent = new Intent();
                                intent.putExtra("SafeBoxErrCodeResult", 200);
                                intent.putExtra("SafeBoxErrMsgResult", response.getMsg());
                                safeBoxView.setOpenResult(RESULT_CANCELED, intent);
                            }
                        });
                addDisposable(disposable);
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "OpenDoorObserver onError: exception=" + exception);
            // A failed open request only closes loading; no result is set on the view.
            safeBoxView.closeLoading();
        }
    }

}
