/*
 * Whole-vehicle RFID list (`type` 1), which has the scan icon enabled. `newInstance` builds a
 * `RfidDocPresenter` on this fragment's lifecycle provider, links it to the fragment as its view,
 * and registers it as a lifecycle observer. Each resume asks the presenter for the list.
 * `renderRfidInfos` both refreshes `items` and caches the list as JSON under "vin_list", which the
 * base class's scan result parses.
 */
package com.accenture.osp.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.RfidDocPresenter;
import com.accenture.osp.presentation.view.RfidView;
import com.accenture.osp.presentation.view.activity.BindDocRfidActivity;
import com.google.gson.Gson;

import java.util.List;

// 整车RFID列表
public class RfidDocFragment extends RfidBaseFragment implements RfidView {
    private static final String TAG = "RfidDocFragment";
    static {
        // Enables debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    private RfidDocPresenter rfidDocPresenter;
    /**
     * Must run before the view is created, so that the base `initRecyclerView` passes this
     * presenter to the adapter.
     */
    public void setRfidDocPresenter(RfidDocPresenter presenter) {
        rfidDocPresenter = presenter;

        // 绑定生命周期
        getLifecycle().addObserver(rfidDocPresenter);

        // Also stores it as the base `rfidPresenter` used by the adapter.
        super.setRfidPresenter(presenter);
    }

    public RfidDocFragment() {
        // Type 1 makes the base search bar wire the scan icon instead of hiding it.
        type = 1;
    }

    /**
     * An instance made with the bare constructor has no presenter, and its `onResume` then loads
     * nothing.
     */
    public static RfidDocFragment newInstance() {
        RfidDocFragment fragment = new RfidDocFragment();
        RfidDocPresenter presenter = new RfidDocPresenter(fragment.provider);
        presenter.setRfidView(fragment);
        fragment.setRfidDocPresenter(presenter);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rfid_doc_osp, container, false);
        // Assigned here so it is set before the base `onViewCreated` calls `initRecyclerView`.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_rfid_doc);
        return view;
    }

    // 每次恢复时去请求数据
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != rfidDocPresenter) {
            // Reloads on every resume, including after returning from the search, scan or bind
            // screens.
            rfidDocPresenter.getRfidList(null, type);
        }
    }

    @Override
    public void onDestroy() {
        // The base `onDestroy` has already called `rfidAdapter.dispose()`, so for this class it
        // runs a second time.
        super.onDestroy();
        if (null != rfidAdapter) {
            rfidAdapter.dispose();
        }
    }

    @Override
    public Context context() {
        // The presenter gets the context through this view interface method.
        return getContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> appRfidInfos) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        // A null list leaves the current rows unchanged. An empty list clears them.
        if (null == appRfidInfos) {
            return;
        }

        // 将整车RFID列表数据进行缓存，提供给扫码时启用
        Gson gson = new Gson();
        // Serialized with Gson so the base `onActivityResult` can parse it back into `AppRfidInfo`
        // objects.
        String vinList = gson.toJson(appRfidInfos);
        CacheUtils.getInstance().put("vin_list", vinList);
        items.clear();
        items.addAll(appRfidInfos);
        // `rfidAdapter` is created in the base `initRecyclerView` from `recyclerView`.
        rfidAdapter.notifyDataSetChanged();
    }

    // 点击启动详情页
    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo item){
        // The clicked item is only logged. No extra is put on the intent.
        LogUtils.d(TAG, "onItemClick: item=" + item);
        Context context = getContext();
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, BindDocRfidActivity.class);
        startActivity(intent);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> details) {
        // 整车列表无需实现
        LogUtils.d(TAG, "showSelectDialog: ");
    }
}
