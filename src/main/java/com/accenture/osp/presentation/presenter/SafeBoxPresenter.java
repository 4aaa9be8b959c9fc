/*
 * Drives the opening of a safe box from a scanned QR code. getSafeBoxDesc looks up the box, and
 * OpenByQrObserver keeps its code and dealer id in fields and caches the dealer id for other
 * screens. checkDoor maintains the list of chosen doors and publishes it to an optional subject,
 * and openDoor sends that list with the stored box code. A successful open returns a message id
 * that pollingDoorStatus uses to ask for the door status up to three times, reporting success or
 * failure to the view as an activity result.
 */
package com.accenture.osp.presentation.presenter;

import android.app.Activity;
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
import com.accenture.osp.presentation.model.SafeBoxModel;
import com.accenture.osp.presentation.view.SafeBoxView;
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

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Number of status polls; with the 5-second interval the last poll fires about 15 seconds
     * after the open request succeeds.
     */
    private final static int MAX_POLLING_CNT = 3;

    private final SafeBoxView safeBoxView;
    /**
     * Receives the live doorIndices list itself on every change, not a copy.
     */
    private PublishSubject<List<Integer>> openSubject;
    private Disposable pollingDisposable;
    /**
     * Door numbers currently selected; openDoor sends this list as it is. Selecting the same door
     * twice adds it twice.
     */
    private final List<Integer> doorIndices = new ArrayList<>();

    /**
     * Filled from the QR lookup response and sent by openDoor, so getSafeBoxDesc must succeed
     * before a door is opened; otherwise the request carries null.
     */
    private String safeBoxCode;
    private int dealerId = 0;
    /**
     * Message id returned by a successful open request; every status poll sends it to identify
     * that request.
     */
    private String msgId;

    public SafeBoxPresenter(SafeBoxView safeBoxView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.safeBoxView = safeBoxView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    public void getSafeBoxDesc(String content) {
        LogUtils.d(TAG, "getSafeBoxDesc: qrCode=" + content);

        OpenByQrRequest request = new OpenByQrRequest();
        request.setData(content);
        OpenByQrUseCase.Params params = OpenByQrUseCase.Params.forOpenByQr(request, (String)CacheUtils.getInstance().get("token"));
        new OpenByQrUseCase().execute(new OpenByQrObserver(), params);
    }

    public void setOpenSubject(PublishSubject<List<Integer>> openSubject) {
        this.openSubject = openSubject;
    }

    public void checkDoor(Integer index, boolean isCheck) {
        LogUtils.d(TAG, "checkDoor() called with: index = [" + index + "], isChecked = [" + isCheck + "]");
        if (isCheck) {
            doorIndices.add(index);
        } else {
            // Because index is an Integer, List.remove(Object) is chosen: the first entry equal to
            // the door number is removed, not the element at that position, so unselecting door 2
            // from [5, 2] leaves [5].
            doorIndices.remove(index);
        }

        if (openSubject != null) {
            openSubject.onNext(doorIndices);
        }
    }

    public void openDoor() {
        LogUtils.d(TAG, "openDoor: ");

        // The loading indicator is closed in OpenDoorObserver's failure paths or by the polling
        // callbacks.
        safeBoxView.showLoading();

        OpenSafeBoxDoorRequest request = new OpenSafeBoxDoorRequest();
        request.setDoorNumberList(doorIndices);
        request.setSafeBoxCode(safeBoxCode);
        OpenSafeBoxDoorUseCase.Params params = OpenSafeBoxDoorUseCase.Params.forOpenDoor(request, (String)CacheUtils.getInstance().get("token"));
        new OpenSafeBoxDoorUseCase().execute(new OpenDoorObserver(), params);
    }

    final class OpenDoorObserver extends DefaultObserver<OpenSafeBoxDoorResponse> {

        @Override
        public void onNext(OpenSafeBoxDoorResponse openSafeBoxDoorResponse) {
            LogUtils.d(TAG, "OpenDoorObserver onNext: openSafeBoxDoorResponse=" + openSafeBoxDoorResponse);
            if (openSafeBoxDoorResponse.isOk()) {
                msgId = openSafeBoxDoorResponse.getBody();
                pollingDoorStatus();
            } else {
                int code = openSafeBoxDoorResponse.getCode();
                // Codes 343–346 and 362 suppress the error message because they end the screen
                // with a cancelled result; any other failure code shows the server message and
                // leaves the screen open.
                if (343 != code && 344 != code && 345 != code && 346 != code && 362 != code) {
                    safeBoxView.showError(openSafeBoxDoorResponse.getMsg());
                }

                // Loading closes 2 seconds after the failure response, on the main thread; binding
                // to the lifecycle drops the callback if the screen's lifecycle ends first.
                Disposable disposable = Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(provider.bindToLifecycle())
                        .subscribe(aLong -> {
                            safeBoxView.closeLoading();
                            if (343 == code || 344 == code ||
                                    345 == code || 346 == code || 362 == code) {
                                Intent intent = new Intent();
                                // The result carries 200 under the error-code key together with
                                // the server message, as the other cancel paths here do.
                                intent.putExtra("SafeBoxErrCodeResult", 200);
                                intent.putExtra("SafeBoxErrMsgResult", openSafeBoxDoorResponse.getMsg());
                                safeBoxView.setOpenResult(Activity.RESULT_CANCELED, intent);
                            }
                        });
                addDisposable(disposable);

            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "OpenDoorObserver onError: exception=" + exception);
            safeBoxView.closeLoading();
        }
    }

    protected void pollingDoorStatus() {
        LogUtils.d(TAG, "pollingDoorStatus: ");
        // take() ends the stream after three ticks, at 5, 10 and 15 seconds; each tick starts its
        // own status request without waiting for the previous response.
        pollingDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .take(MAX_POLLING_CNT)
                .subscribe(aLong -> {
                    LogUtils.d(TAG, "pollingDoorStatus: interval=" + aLong);
                    PollingDoorStatusRequest request = new PollingDoorStatusRequest();
                    request.setDealerId(dealerId);
                    request.setMsgId(msgId);
                    PollingDoorStatusUseCase.Params params = PollingDoorStatusUseCase.Params.forPolling(request, (String)CacheUtils.getInstance().get("token"));
                    new PollingDoorStatusUseCase().execute(new DefaultObserver<PollingDoorStatusResponse>() {
                        @Override
                        public void onNext(PollingDoorStatusResponse pollingDoorStatusResponse) {
                            LogUtils.d(TAG, "onNext: pollingDoorStatusResponse=" + pollingDoorStatusResponse);
                            if (pollingDoorStatusResponse.isOk()) {
                                // Disposing stops later ticks; pollingDisposable is already
                                // assigned here because the first tick comes only after 5 seconds.
                                pollingDisposable.dispose();
                                safeBoxView.closeLoading();
                                Intent intent = new Intent();
                                intent.putExtra("SafeBoxResult", pollingDoorStatusResponse.getBody());
                                safeBoxView.setOpenResult(Activity.RESULT_OK, intent);
                            } else {
                                int code = pollingDoorStatusResponse.getCode();
                                // interval ticks start at 0, so the last poll is MAX_POLLING_CNT - 1
                                if (343 == code || 344 == code ||
                                        345 == code || 346 == code || 347 == code ||
                                        348 == code || MAX_POLLING_CNT - 1 == aLong) {
                                    // Codes 343–348, or any failure on the last tick, end polling
                                    // with a cancelled result; a failure with another code on tick
                                    // 0 or 1 waits for the next tick.
                                    pollingDisposable.dispose();
                                    Intent intent = new Intent();
                                    intent.putExtra("SafeBoxErrCodeResult", 200);
                                    intent.putExtra("SafeBoxErrMsgResult", pollingDoorStatusResponse.getMsg());
                                    safeBoxView.setOpenResult(Activity.RESULT_CANCELED, intent);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            super.onError(exception);
                            LogUtils.d(TAG, "PollingDoorStatus onError: exception=" + exception);
                            // Request errors on earlier ticks are only logged and the next tick
                            // tries again; only an error on tick 2 reports a cancelled result with
                            // the exception message.
                            if (MAX_POLLING_CNT - 1 == aLong) {
                                safeBoxView.closeLoading();
                                Intent intent = new Intent();
                                intent.putExtra("SafeBoxErrCodeResult", 200);
                                intent.putExtra("SafeBoxErrMsgResult", exception.getMessage());
                                safeBoxView.setOpenResult(Activity.RESULT_CANCELED, intent);
                            }
                        }
                    }, params);
                });
        addDisposable(pollingDisposable);
    }

    final class OpenByQrObserver extends DefaultObserver<OpenByQrResponse> {

        @Override
        public void onNext(OpenByQrResponse openByQrResponse) {
            if (openByQrResponse.isOk()) {
                SafeBoxModel safeBoxModel = new SafeBoxModel();
                OpenByQrResponse.Body body = openByQrResponse.getBody();
                LogUtils.d(TAG, "OpenByQrObserver onNext: body=" + body);
                if (body != null) {
                    // The box code serves both as the displayed title and as the key that openDoor
                    // sends.
                    safeBoxModel.title = body.getSafeBoxCode();
                    safeBoxCode = body.getSafeBoxCode();
                    safeBoxModel.loc = body.getDealerName();
                    dealerId = body.getDealerId();
                    // Stored as a String because RfidPresenter reads "dealerId" from the cache and
                    // casts it to String.
                    CacheUtils.getInstance().put("dealerId", String.valueOf(dealerId));
                }

                // An OK response with a null body still renders an empty model, and the stored
                // code and dealer id keep their earlier values.
                safeBoxView.render(safeBoxModel);
            } else if (349 == openByQrResponse.getCode()) {
                Intent intent = new Intent();
                intent.putExtra("SafeBoxErrCodeResult", 200);
                intent.putExtra("SafeBoxErrMsgResult", openByQrResponse.getMsg());
                safeBoxView.setOpenResult(Activity.RESULT_CANCELED, intent);
            } else {
                safeBoxView.showError(openByQrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "OpenByQrObserver onError: exception=" + exception);
        }
    }
}
