/*
 * RFID list screen for type 2, which hides the scan button. It sets up its presenter like the doc
 * variant, builds it in newInstance or in onCreate after recreation, and reloads the list on each
 * onResume. renderRfidInfos replaces the shared items without caching them. When the presenter
 * calls showSelectDialog, a bottom dialog lists the given key details and offers a cancel button.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.RfidKeyPresenter;
import com.accenture.dealer.presentation.view.RfidView;
import com.accenture.osp.presentation.view.activity.BindKeyRfidActivity;
import com.accenture.dealer.presentation.view.adapter.RfidSelectKeyAdapter;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class RfidKeyFragment extends RfidBaseFragment implements RfidView {
    private static final String TAG = "RfidKeyFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private RfidKeyPresenter rfidKeyPresenter;
    /**
     * The most recently shown selection dialog; its cancel button dismisses whatever this field
     * holds at click time.
     */
    private BaseBottomDialog selectKeyDialog;

    public void setRfidKeyPresenter(RfidKeyPresenter rfidKeyPresenter) {
        this.rfidKeyPresenter = rfidKeyPresenter;
        super.setRfidPresenter(rfidKeyPresenter);
    }

    public RfidKeyFragment() {
        // Type 2 hides the scan icon and is sent to RfidSearchActivity.
        type = 2;
    }

    public static RfidKeyFragment newInstance() {
        RfidKeyFragment fragment = new RfidKeyFragment();
        RfidKeyPresenter rfidKeyPresenter = new RfidKeyPresenter(fragment.provider);
        rfidKeyPresenter.setRfidView(fragment);
        fragment.setRfidKeyPresenter(rfidKeyPresenter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null only when the system recreated the fragment without going through newInstance.
        if (null == rfidKeyPresenter) {
            RfidKeyPresenter presenter = new RfidKeyPresenter(provider);
            presenter.setRfidView(this);
            setRfidKeyPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
        // setRfidKeyPresenter does not register the observer, so this is its only registration;
        // the presenter is set by newInstance, or above when the system recreates the fragment.
        this.getLifecycle().addObserver(rfidKeyPresenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //获取Fragment视图
        View view = inflater.inflate(
                R.layout.fragment_rfid_key_dealer, container, false);
        // Assigned before onViewCreated so that initRecyclerView can attach the adapter.
        this.recyclerView = view.findViewById(R.id.rv_rfid_key);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != rfidKeyPresenter) {
            // Fetches the key list on every resume, passing null and type 2.
            rfidKeyPresenter.getRfidList(null, type);
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String errorMessage) {
        this.showToastMessage(errorMessage);
    }

    @Override
    public void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> appRfidInfoList) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        // A null list keeps the items that are currently shown.
        if (null == appRfidInfoList) {
            return;
        }
        items.clear();
        items.addAll(appRfidInfoList);
        rfidAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo position) {
        LogUtils.d(TAG, "onItemClick: item=" + position);
        Context context = getContext();
        if (null == context) {
            return;
        }
        startActivity(new Intent(context, BindKeyRfidActivity.class));
    }

    private void showSelectKeyDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> detailsList) {
        // Uses the child fragment manager so the dialog belongs to this fragment; the view
        // listener runs once the dialog layout is inflated and fills it through
        // initSelectKeyDialog.
        selectKeyDialog = BottomDialog.create(getChildFragmentManager())
                .setViewListener(v -> initSelectKeyDialog(v, detailsList))
                .setLayoutRes(R.layout.dialog_rfid_key_select_dealer)
                .setDimAmount(0.5F)
                .setTag("SelectKeyDialog")
                .show();
    }

    private void initSelectKeyDialog(View view, List<GetRfidListResponse.AppRfidInfo.RfidDetails> details) {
        if (null == view) {
            LogUtils.d(TAG, "initSelectKeyDialog: null == container");
            return;
        }
        LogUtils.d(TAG, "initSelectKeyDialog: ");
        ImageView ivCancel = view.findViewById(R.id.iv_key_select_cancel);
        if (null != ivCancel) {
            // The cancel subscription joins the base disposables, so onDestroy ends it too, and
            // each dialog opening adds one more.
            addDisposable(RxViewEx.clicks(ivCancel)
                    .compose(provider.bindToLifecycle())
                    .subscribe(o -> selectKeyDialog.dismiss()));
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_key_select);
        if (null != recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // A fresh adapter over the supplied details is made for each dialog; nothing is shared
            // with the main list.
            RfidSelectKeyAdapter adapter = new RfidSelectKeyAdapter(details);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> details) {
        LogUtils.d(TAG, "showSelectDialog: ");
        showSelectKeyDialog(details);
    }
}
