/*
 * Vehicle-key RFID list (`type` 2), so the base search bar hides its scan icon. The
 * `RfidKeyPresenter` comes from `newInstance` or, failing that, from `onCreate`. It is registered
 * as a lifecycle observer in `onCreate`, then asked for the list on each resume. `renderRfidInfos`
 * refills the shared `items`. The presenter can call `showSelectDialog` with second-level
 * `RfidDetails`, which opens a bottom dialog holding a cancel button and a list of those details.
 */
package com.accenture.osp.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.RfidKeyPresenter;
import com.accenture.osp.presentation.view.RfidView;
import com.accenture.osp.presentation.view.activity.BindKeyRfidActivity;
import com.accenture.osp.presentation.view.adapter.RfidSelectKeyAdapter;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

// 用户RFID车钥匙列表
public class RfidKeyFragment extends RfidBaseFragment implements RfidView {
    private static final String TAG = "RfidKeyFragment";
    static {
        // Enables debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    private RfidKeyPresenter rfidKeyPresenter;
    /**
     * Unlike the setter in `RfidDocFragment`, this does not register a lifecycle observer.
     * `onCreate` does that for both creation paths.
     */
    public void setRfidKeyPresenter(RfidKeyPresenter presenter) {
        rfidKeyPresenter = presenter;
        super.setRfidPresenter(presenter);
    }

    public RfidKeyFragment() {
        // Type 2 makes the base search bar hide the scan icon. The base scan handling is therefore
        // never triggered from here.
        type = 2;
    }

    /**
     * Builds the presenter with this fragment's provider and sets the fragment as its view before
     * `onCreate` runs.
     */
    public static RfidKeyFragment newInstance() {
        RfidKeyFragment fragment = new RfidKeyFragment();
        RfidKeyPresenter presenter = new RfidKeyPresenter(fragment.provider);
        presenter.setRfidView(fragment);
        fragment.setRfidKeyPresenter(presenter);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Covers instances made without `newInstance`, such as ones the framework recreates
        // through the no-arg constructor. It runs before `onViewCreated`, so the adapter still
        // gets the presenter.
        if (null == rfidKeyPresenter) {
            RfidKeyPresenter presenter = new RfidKeyPresenter(provider);
            presenter.setRfidView(this);
            setRfidKeyPresenter(presenter);
        }

        // 绑定生命周期
        getLifecycle().addObserver(rfidKeyPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rfid_key_osp, container, false);
        // Assigned before the base `onViewCreated`, so `initRecyclerView` can build the adapter.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_rfid_key);
        return view;
    }

    // 每次恢复时去请求数据
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != rfidKeyPresenter) {
            // Requests the key list with this fragment's `type` each time it resumes.
            rfidKeyPresenter.getRfidList(null, type);
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> appRfidInfos) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        // A null list leaves the rows as they are. Unlike the vehicle list, nothing is cached for
        // scanning.
        if (null == appRfidInfos) {
            return;
        }
        items.clear();
        items.addAll(appRfidInfos);
        rfidAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo item){
        // The clicked item is only logged before `BindKeyRfidActivity` is opened, and no extra is
        // set.
        LogUtils.d(TAG, "onItemClick: item=" + item);
        Context context = getContext();
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, BindKeyRfidActivity.class);
        startActivity(intent);
    }


    // 弹出底部弹窗选择二级RFID列表
    private BaseBottomDialog selectKeyDialog;
    /**
     * The dialog is kept in a field so the cancel click can dismiss it. Each call replaces the
     * reference with the newest dialog.
     */
    private void showSelectKeyDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> list) {
        // The listener captures `list` and hands the dialog's inflated view to
        // `initSelectKeyDialog`.
        selectKeyDialog = BottomDialog.create(getChildFragmentManager())
                .setViewListener(view -> initSelectKeyDialog(view, list))
                .setLayoutRes(R.layout.dialog_rfid_key_select_osp)
                .setDimAmount(0.5f)
                .setTag("SelectKeyDialog")
                .show();
    }

    private void initSelectKeyDialog(View container, List<GetRfidListResponse.AppRfidInfo.RfidDetails> list) {
        // With no view, neither the cancel button nor the list is set up.
        if (null == container) {
            LogUtils.d(TAG, "initSelectKeyDialog: null == container");
            return;
        }
        LogUtils.d(TAG, "initSelectKeyDialog: ");

        ImageView dialogCancel = (ImageView) container.findViewById(R.id.iv_key_select_cancel);
        if (null != dialogCancel) {
            // Bound to the fragment's lifecycle and also added to `disposables`. It dismisses
            // whichever dialog `selectKeyDialog` refers to at click time.
            Disposable disposable = RxViewEx.clicks(dialogCancel).compose(
                    provider.bindToLifecycle()
            ).subscribe(o -> selectKeyDialog.dismiss());
            addDisposable(disposable);
        }

        RecyclerView keyList = (RecyclerView) container.findViewById(R.id.rv_key_select);
        if (null != keyList) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            keyList.setLayoutManager(layoutManager);
            // Shows the details in a vertical list. No selection handling is attached here.
            RfidSelectKeyAdapter adapter = new RfidSelectKeyAdapter(list);
            keyList.setAdapter(adapter);
        }
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> details) {
        LogUtils.d(TAG, "showSelectDialog: ");
        // Called by the presenter when a second-level choice is needed.
        showSelectKeyDialog(details);
    }
}
