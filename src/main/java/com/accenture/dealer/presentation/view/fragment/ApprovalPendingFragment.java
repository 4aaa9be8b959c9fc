/*
 * Lists pending vehicle check records, opens a submission screen for a tapped one and reacts to
 * that screen's result. newInstance attaches an ApprovalPendingPresenter. onViewCreated builds the
 * adapter and subscribes to its click subject, onResume reloads through the presenter, and
 * renderDataList refills the shared items list. Launches use startActivityForResult with one of
 * two request codes, and onActivityResult maps an OK result for either code to the same success
 * dialog.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ApprovalPendingPresenter;
import com.accenture.dealer.presentation.view.ApprovalPendingView;
import com.accenture.dealer.presentation.view.activity.InvoiceSubmitActivity;
import com.accenture.dealer.presentation.view.activity.LongTimeWithoutGpsActivity;
import com.accenture.dealer.presentation.view.adapter.ApprovalPendingAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class ApprovalPendingFragment extends ApprovalBaseFragment<ApprovalPendingPresenter> implements ApprovalPendingView {
    private static final String TAG = "ApprovalPendingFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }


    /**
     * These codes let onActivityResult tell the launched screens apart: info types 1 and 2 share
     * 256, and type 3 uses 257.
     */
    private static final int REQUEST_CODE_GPS_UNCHANGED = 256;
    private static final int REQUEST_CODE_GPS_INVOICE = 257;

    /**
     * Shared with the adapter by reference, so it is refilled in place and never reassigned.
     */
    private final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items = new ArrayList<>();
    private final PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> vehicleCheckInfoBeanPublishSubject = PublishSubject.create();
    private ApprovalPendingAdapter approvalPendingAdapter;
    private Disposable actionDisposable;

    public ApprovalPendingFragment() {
    }

    public static ApprovalPendingFragment newInstance() {
        ApprovalPendingFragment approvalPendingFragment = new ApprovalPendingFragment();
        // Set here before attachment so the base onCreate can register it as a lifecycle observer;
        // an instance made only with the no-argument constructor has no presenter and loads
        // nothing on resume.
        approvalPendingFragment.presenter = new ApprovalPendingPresenter(approvalPendingFragment, approvalPendingFragment.provider);
        return approvalPendingFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval_pending, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        approvalPendingAdapter = new ApprovalPendingAdapter(vehicleCheckInfoBeanPublishSubject, items);
        initRecyclerView(R.id.rv_fap, approvalPendingAdapter);
        handleAction();
    }

    private void handleAction() {
        LogUtils.d(TAG, "handleAction: ");
        // Drops any subscription from an earlier view of this same instance, so a tap launches one
        // screen rather than one per past onViewCreated.
        if (actionDisposable != null) {
            actionDisposable.dispose();
        }
        actionDisposable = vehicleCheckInfoBeanPublishSubject
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    LogUtils.d(TAG, "handleAction: item=" + item);
                    final Intent intent;
                    final int requestCode;
                    // Types 1 and 2 open LongTimeWithoutGpsActivity with different titles under
                    // extraTitle and request code 256; type 3 opens InvoiceSubmitActivity with
                    // 257; other types set requestCode to -1 and launch nothing. For example, info
                    // type 3 starts InvoiceSubmitActivity, and its result later returns here with
                    // requestCode 257.
                    switch (item.getInfoType()) {
                        case 1: {//noSignal
                            intent = new Intent(getContext(), LongTimeWithoutGpsActivity.class);
                            intent.putExtra("extraTitle", getString(R.string.no_signal_title));
                            intent.putExtra("extraData", item);
                            requestCode = REQUEST_CODE_GPS_UNCHANGED;
                            break;
                        }
                        case 2: { //LongTimeNoGps
                            intent = new Intent(getContext(), LongTimeWithoutGpsActivity.class);
                            intent.putExtra("extraTitle", getString(R.string.long_gps_title));
                            intent.putExtra("extraData", item);
                            requestCode = REQUEST_CODE_GPS_UNCHANGED;
                            break;
                        }
                        case 3: {//InvoiceSubmit
                            intent = new Intent(getContext(), InvoiceSubmitActivity.class);
                            intent.putExtra("extraData", item);
                            requestCode = REQUEST_CODE_GPS_INVOICE;
                            break;
                        }
                        default: {
                            intent = null;
                            requestCode = -1;
                            break;
                        }
                    }
                    if (intent != null) {
                        startActivityForResult(intent, requestCode);
                    }
                });
        addDisposable(actionDisposable);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.getDataList();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored here and only passed on to super.
        if (REQUEST_CODE_GPS_UNCHANGED == requestCode) {
            onActivityResult4Gps(resultCode);
        } else if (REQUEST_CODE_GPS_INVOICE == requestCode) {
            onActivityResult4Invoice(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void onActivityResult4Gps(int resultCode) {
        LogUtils.d(TAG, "onActivityResult4Gps() called with: resultCode = [" + resultCode + "]");
        // Only RESULT_OK shows the dialog; a cancelled screen changes nothing here.
        if (Activity.RESULT_OK == resultCode) {
            showSubmitSuccessDialog();
        }
    }


    private void onActivityResult4Invoice(int resultCode) {
        LogUtils.d(TAG, "onActivityResult4Invoice() called with: resultCode = [" + resultCode + "]");
        // Same handling as the location case: only RESULT_OK leads to the dialog.
        if (Activity.RESULT_OK == resultCode) {
            showSubmitSuccessDialog();
        }
    }


    private void showSubmitSuccessDialog() {
        // Sets the static Constants.needshowload flag to true before the dialog appears, so any
        // other code that reads it sees the change.
        Constants.needshowload = true;
        // The child fragment manager ties the dialog to this fragment, the tag names it within
        // that manager, and 0.5 dims the screen behind it halfway.
        CenterDialog.create(getChildFragmentManager())
                .setLayoutRes(R.layout.dialog_submit_report_dealer)
                .setDimAmount(0.5f)
                .setTag("SubmitSuccessDialog")
                .show();
    }


    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void renderDataList(List<QueryNoSignalListResponse.VehicleCheckInfoBean> list) {
        LogUtils.d(TAG, "renderDataList: ");
        final View view = getView();
        // A late result after the view is destroyed, or a layout missing either view, ends here
        // without change.
        if (view == null) {
            return;
        }
        final View emptyView = view.findViewById(R.id.ll_fap_empty);
        final View recyclerView = view.findViewById(R.id.rv_fap);
        if (emptyView == null || recyclerView == null) {
            return;
        }
        // An empty result only shows the empty layout and hides the list, leaving items unchanged;
        // a non-empty one replaces items, and notifyDataSetChanged rebinds every row.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            {
                items.clear();
                items.addAll(list);
                approvalPendingAdapter.notifyDataSetChanged();
            }
        }
    }
}
