/*
 * RFID list screen for type 1, which shows the scan button. The presenter is built in newInstance,
 * or in onCreate when the system recreates the fragment through the no-argument constructor, and
 * is registered as a lifecycle observer. Each onResume asks the presenter for the list, which
 * comes back through renderRfidInfos. That method caches the list as JSON under "vin_list" for the
 * base onActivityResult to search by VIN, then refreshes the shared items.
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
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.RfidDocPresenter;
import com.accenture.dealer.presentation.view.RfidView;
import com.accenture.dealer.presentation.view.activity.BindDocRfidActivity;
import com.google.gson.Gson;

import java.util.List;

public class RfidDocFragment extends RfidBaseFragment implements RfidView {
    private static final String TAG = "RfidDocFragment";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private RfidDocPresenter rfidDocPresenter;

    /**
     * Registers the presenter as a lifecycle observer and hands it to the base class; onCreate
     * adds it again, which LifecycleRegistry ignores for an observer it already holds.
     */
    public void setRfidDocPresenter(RfidDocPresenter rfidDocPresenter) {
        this.rfidDocPresenter = rfidDocPresenter;
        this.getLifecycle().addObserver(rfidDocPresenter);
        super.setRfidPresenter(rfidDocPresenter);
    }

    public RfidDocFragment() {
        // Type 1 turns on the scan button in initSearchBar.
        type = 1;
    }

    public static RfidDocFragment newInstance() {
        RfidDocFragment fragment = new RfidDocFragment();
        RfidDocPresenter rfidDocPresenter = new RfidDocPresenter(fragment.provider);
        rfidDocPresenter.setRfidView(fragment);
        fragment.setRfidDocPresenter(rfidDocPresenter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only null after the system recreates the fragment, because newInstance is not called
        // then.
        if (null == rfidDocPresenter) {
            RfidDocPresenter presenter = new RfidDocPresenter(provider);
            presenter.setRfidView(this);
            setRfidDocPresenter(presenter);
        }
        super.onCreate(savedInstanceState);
        this.getLifecycle().addObserver(rfidDocPresenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //获取Fragment视图
        View view = inflater.inflate(
                R.layout.fragment_rfid_doc_dealer, container, false);
        // Assigned here so that initRecyclerView, which runs later from onViewCreated, finds it.
        this.recyclerView = view.findViewById(R.id.rv_rfid_doc);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != rfidDocPresenter) {
            // Reloads on every resume, for example after returning from BindDocRfidActivity, with
            // null as the first argument and this fragment's type.
            rfidDocPresenter.getRfidList(null, type);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != rfidAdapter) {
            rfidAdapter.dispose();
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
        // A null list leaves both the cached JSON and the shown items unchanged.
        if (null == appRfidInfoList) {
            return;
        }
        // 缓存列表，扫码结果在onActivityResult中按vin查找
        Gson json = new Gson();
        // Overwrites the previous "vin_list" each time, so a scan is matched against the most
        // recently rendered list.
        CacheUtils.getInstance().put("vin_list", json.toJson(appRfidInfoList));
        items.clear();
        items.addAll(appRfidInfoList);
        // rfidAdapter was built in initRecyclerView over the same items list.
        rfidAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo position) {
        LogUtils.d(TAG, "onItemClick: item=" + position);
        Context context = getContext();
        if (null == context) {
            return;
        }
        startActivity(new Intent(context, BindDocRfidActivity.class));
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> details) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }
}
