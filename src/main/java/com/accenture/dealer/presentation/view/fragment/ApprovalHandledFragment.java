/*
 * Lists handled vehicle check records and opens a detail screen for a tapped one. newInstance
 * wires in an ApprovalHandledPresenter. onViewCreated builds the adapter over the shared items
 * list and subscribes to the click subject the adapter publishes to. Each onResume asks the
 * presenter to reload, and renderDataList, from the view interface, takes the loaded list. The
 * adapter and this fragment share both the list and the subject, so updates are made in place
 * rather than by replacing either.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ApprovalHandledPresenter;
import com.accenture.dealer.presentation.view.ApprovalHandledView;
import com.accenture.dealer.presentation.view.activity.InvoiceHandleActivity;
import com.accenture.dealer.presentation.view.activity.LongTimeHandleActivity;
import com.accenture.dealer.presentation.view.adapter.ApprovalHandledAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class ApprovalHandledFragment extends ApprovalBaseFragment<ApprovalHandledPresenter> implements ApprovalHandledView {
    private static final String TAG = "ApprovalHandledFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }


    /**
     * Handed to the adapter by reference; renderDataList refills this same instance.
     */
    private final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items = new ArrayList<>();
    /**
     * The adapter emits the tapped record here, and handleAction turns each emission into an
     * activity launch.
     */
    private final PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> vehicleCheckInfoBeanPublishSubject = PublishSubject.create();

    private ApprovalHandledAdapter approvalHandledAdapter;
    private Disposable actionDisposable;

    public ApprovalHandledFragment() {
    }

    public static ApprovalHandledFragment newInstance() {
        ApprovalHandledFragment approvalHandledFragment = new ApprovalHandledFragment();
        // The presenter is set here, before the fragment is attached, so
        // ApprovalBaseFragment.onCreate can register it; the no-argument constructor alone leaves
        // it null.
        approvalHandledFragment.presenter = new ApprovalHandledPresenter(approvalHandledFragment, approvalHandledFragment.provider);
        return approvalHandledFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval_handled, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        approvalHandledAdapter = new ApprovalHandledAdapter(vehicleCheckInfoBeanPublishSubject, items);
        initRecyclerView(R.id.rv_fah, approvalHandledAdapter);
        handleAction();
    }

    private void handleAction() {
        // onViewCreated can run again on the same instance when its view is rebuilt, and the
        // subject outlives the view, so the earlier subscription is dropped to keep one launch per
        // tap.
        if (actionDisposable != null) {
            actionDisposable.dispose();
        }
        actionDisposable = vehicleCheckInfoBeanPublishSubject
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    LogUtils.d(TAG, "handleAction: item=" + item);
                    final Intent intent;
                    // Types 1 and 2 both open LongTimeHandleActivity and differ only in the title
                    // passed as extraName; type 3 opens InvoiceHandleActivity with no title; any
                    // other type opens nothing. For example, a record with info type 2 launches
                    // LongTimeHandleActivity with the long_gps_title string.
                    switch (item.getInfoType()) {
                        case 1: {
                            intent = new Intent(getContext(), LongTimeHandleActivity.class);
                            intent.putExtra("extraName", getString(R.string.no_signal_title));
                            intent.putExtra("extraData", item);
                            break;
                        }
                        case 2: {
                            intent = new Intent(getContext(), LongTimeHandleActivity.class);
                            intent.putExtra("extraName", getString(R.string.long_gps_title));
                            intent.putExtra("extraData", item);
                            break;
                        }
                        case 3: {
                            intent = new Intent(getContext(), InvoiceHandleActivity.class);
                            intent.putExtra("extraData", item);
                            break;
                        }
                        default: {
                            intent = null;
                            break;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                });
        addDisposable(actionDisposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the list is fetched again each time the fragment returns
        // to the foreground, including after a detail screen closes.
        if (presenter != null) {
            presenter.getDataList();
        }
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
        // Results can arrive after the view is gone, so a missing view or child view just drops
        // the update.
        if (view == null) {
            return;
        }
        final View emptyView = view.findViewById(R.id.ll_fah_empty);
        final View recyclerView = view.findViewById(R.id.rv_fah);
        if (emptyView == null || recyclerView == null) {
            return;
        }
        // An empty list only swaps visibility and leaves items as they were. A list of 3 records
        // replaces items with those 3, and notifyDataSetChanged redraws all rows.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            {
                items.clear();
                items.addAll(list);
                approvalHandledAdapter.notifyDataSetChanged();
            }
        }
    }
}
