/*
 * Lists submitted migration applications and opens MigrationApprovalActivity for a tapped one.
 * newInstance attaches an ApprovalSubmittedPresenter. onViewCreated builds the adapter over the
 * shared items list and click subject, then subscribes to that subject. Each onResume asks the
 * presenter to reload, and renderDataList, from the view interface, takes the loaded list. Every
 * tap opens the same screen, with the record as extraData and no branching on its type.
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

import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ApprovalSubmittedPresenter;
import com.accenture.dealer.presentation.view.ApprovalSubmittedView;
import com.accenture.dealer.presentation.view.activity.MigrationApprovalActivity;
import com.accenture.dealer.presentation.view.adapter.ApprovalSubmittedAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSubmittedFragment extends ApprovalBaseFragment<ApprovalSubmittedPresenter> implements ApprovalSubmittedView {
    private static final String TAG = "ApprovalSubmittedFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * The adapter reads this list by reference, so renderDataList changes it in place.
     */
    private final List<MigrationApplyListResponse.MigrationApplyInfo> items = new ArrayList<>();
    /**
     * The adapter pushes the tapped application here; the subscription lasts until ON_DESTROY or
     * until a rebuilt view replaces it.
     */
    private final PublishSubject<MigrationApplyListResponse.MigrationApplyInfo> publishSubject = PublishSubject.create();
    private ApprovalSubmittedAdapter submittedAdapter;
    private Disposable actionDisposable;

    public ApprovalSubmittedFragment() {
    }

    public static ApprovalSubmittedFragment newInstance() {
        ApprovalSubmittedFragment approvalSubmittedFragment = new ApprovalSubmittedFragment();
        // The presenter is attached before the fragment is added, so the base onCreate registers
        // it; without newInstance it stays null.
        approvalSubmittedFragment.presenter = new ApprovalSubmittedPresenter(approvalSubmittedFragment, approvalSubmittedFragment.provider);
        return approvalSubmittedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval_submited, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submittedAdapter = new ApprovalSubmittedAdapter(publishSubject, items);
        initRecyclerView(R.id.rv_fas, submittedAdapter);
        handleAction();
    }

    private void handleAction() {
        // A second onViewCreated on this instance would otherwise leave two live subscriptions and
        // open the screen twice per tap.
        if (actionDisposable != null) {
            actionDisposable.dispose();
        }
        actionDisposable = publishSubject
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(item -> {
                    LogUtils.d(TAG, "handleAction: item=" + item);
                    final Intent intent = new Intent(getContext(), MigrationApprovalActivity.class);
                    // The item is stored as an Intent extra, so MigrationApplyInfo must be
                    // Serializable or Parcelable for a putExtra overload to accept it.
                    intent.putExtra("extraData", item);
                    startActivity(intent);
                });
        addDisposable(actionDisposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the list is fetched again each time.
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
    public void renderDataList(List<MigrationApplyListResponse.MigrationApplyInfo> list) {
        LogUtils.d(TAG, "renderDataList: ");
        final View view = getView();
        // Returns quietly when the view or either child is missing, for example when a response
        // arrives after the view is destroyed.
        if (view == null) {
            return;
        }
        final View emptyView = view.findViewById(R.id.ll_fas_empty);
        final View recyclerView = view.findViewById(R.id.rv_fas);
        if (emptyView == null || recyclerView == null) {
            return;
        }
        // With 0 entries only the empty layout shows, and items keeps its old contents; with
        // entries, items is cleared and refilled and the adapter is notified so all rows rebind.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            {
                items.clear();
                items.addAll(list);
                submittedAdapter.notifyDataSetChanged();
            }
        }
    }
}
