/*
 * Base for the RFID list fragments. onViewCreated wires the search bar clicks and a vertical
 * RecyclerView whose adapter shows the shared items list, so subclasses must set recyclerView in
 * onCreateView and set type and the presenter before the view is created. When type is 1, a scan
 * button opens VinScanActivity for a result; onActivityResult then reads the scanned VIN and a
 * JSON list of entries from CacheUtils, caches the matching entry as "RfidInfo" and opens
 * BindDocRfidActivity. Click subscriptions are collected in one CompositeDisposable that onDestroy
 * disposes.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.RfidPresenter;
import com.accenture.dealer.presentation.view.activity.BindDocRfidActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.RfidSearchActivity;
import com.accenture.dealer.presentation.view.activity.VinScanActivity;
import com.accenture.dealer.presentation.view.adapter.RfidAdapter;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class RfidBaseFragment extends Fragment {
    private static final String TAG = "RfidBaseFragment";
    /**
     * Ties the scan launch in scanClickConsumer to the branch in onActivityResult that handles it.
     */
    private static final int REQUEST_CODE_SCAN_VIN = 1000;

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * 1 enables the scan button and any other value hides it; the value is also sent to
     * RfidSearchActivity as "extraType". Subclass constructors set it, and they run before
     * onViewCreated reads it.
     */
    protected int type = 1;
    /**
     * Holds the click subscriptions; once disposed, RxJava disposes anything added later at once
     * instead of keeping it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Lifecycle source for this fragment, shared with the presenters and the adapter and used to
     * end click streams at ON_DESTROY.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    protected RfidPresenter rfidPresenter;
    protected RecyclerView recyclerView;
    protected RfidAdapter rfidAdapter;
    /**
     * Backs the adapter by reference, so subclasses replace its contents in place rather than
     * assigning a new list.
     */
    protected List<GetRfidListResponse.AppRfidInfo> items = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecyclerView returns early if recyclerView is still null, so subclasses must assign
        // it in onCreateView, which runs before this method.
        initSearchBar();
        initRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only scan results are handled here; every other request code goes straight to super.
        if (REQUEST_CODE_SCAN_VIN == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 处理扫描的vin档案
                Context context = getContext();
                // getContext is null once the fragment is detached, and then neither a toast nor
                // an activity can be shown.
                if (null == context) {
                    return;
                }
                try {
                    Object object = CacheUtils.getInstance().get("vin");
                    // currentVin may be null if no VIN was cached; equals then matches no entry
                    // and the not-found toast is shown.
                    String currentVin = (String) object;
                    object = CacheUtils.getInstance().get("vin_list");
                    String json = (String) object;
                    // An absent or empty cached list ends with the not-found toast, before any
                    // parsing happens.
                    if (TextUtils.isEmpty(json)) {
                        showToastMessage("未找到数据");
                        return;
                    }
                    List<GetRfidListResponse.AppRfidInfo> appRfidInfos = new ArrayList<>();
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    // The cached JSON is read as a top-level array and each element is
                    // deserialized on its own.
                    JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();
                    for(JsonElement element : jsonArray) {
                        GetRfidListResponse.AppRfidInfo appRfidInfo = gson.fromJson(element, GetRfidListResponse.AppRfidInfo.class);
                        appRfidInfos.add(appRfidInfo);
                    }
                    for (GetRfidListResponse.AppRfidInfo appRfidInfo : appRfidInfos) {
                        // Entries without a VIN are skipped, so equals is never called on null.
                        if (null == appRfidInfo.getVin()) {
                            continue;
                        }
                        // The first entry whose VIN matches wins, and later duplicates are
                        // ignored; the entry is cached under "RfidInfo" for BindDocRfidActivity to
                        // read.
                        if (appRfidInfo.getVin().equals(currentVin)) {
                            CacheUtils.getInstance().put("RfidInfo", appRfidInfo);
                            startActivity(new Intent(context, BindDocRfidActivity.class));
                            return;
                        }
                    }
                    showToastMessage("未找到数据");
                    return;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    showToastMessage("未找到数据");
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void initSearchBar() {
        // Null only if the view is not created yet; from onViewCreated it is always present.
        View view = getView();
        if (null == view) {
            return;
        }
        addDisposable(
                RxViewEx.clicks(view.findViewById(R.id.et_rfid_search_input))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(inputClickConsumer)
        );
        // With type 1 the scan icon is clickable; otherwise it is made INVISIBLE, which keeps its
        // space in the layout.
        if (1 == type) {
            addDisposable(
                    RxViewEx.clicks(view.findViewById(R.id.iv_rfid_search_scan))
                            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                            .subscribe(scanClickConsumer)
            );
        } else {
            view.findViewById(R.id.iv_rfid_search_scan).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called before initRecyclerView, because the adapter receives the presenter only when
     * it is built there; a later call does not reach the adapter.
     */
    public void setRfidPresenter(RfidPresenter rfidPresenter) {
        LogUtils.d(TAG, "setRfidPresenter: ");
        this.rfidPresenter = rfidPresenter;
    }

    protected void initRecyclerView() {
        if (null == recyclerView) {
            return;
        }
        LogUtils.d(TAG, "initRecyclerView: ");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.report_space);
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        // The adapter gets the shared items list, so the later clear and addAll calls in
        // subclasses followed by notifyDataSetChanged show the new data.
        rfidAdapter = new RfidAdapter(provider, items);
        rfidAdapter.setRfidPresenter(rfidPresenter);
        recyclerView.setAdapter(rfidAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the click subscriptions before the adapter releases its own.
        dispose();
        if (null != rfidAdapter) {
            rfidAdapter.dispose();
        }
    }

    protected void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(@NonNull Disposable disposable) {
        // Throws a NullPointerException for a null disposable rather than adding it.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        // No toast is shown while the response layer reports that a new login is required.
        if (BaseResponse.needRelogin()) {
            return;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /*--------- 事件处理 --------*/
    private final Consumer<Object> scanClickConsumer = new Consumer<Object>() {
        // Opens VinScanActivity in RFID VIN mode; its result comes back to onActivityResult under
        // REQUEST_CODE_SCAN_VIN.
        @Override
        public void accept(Object o) {
            LogUtils.d(TAG, "initSearchBar: click scan");
            Context context = getContext();
            if (null == context) {
                return;
            }
            Intent intent = new Intent(context, VinScanActivity.class);
            intent.putExtra("extraScanType", VinScanActivity.SCAN_RFID_VIN);
            startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
        }
    };

    /**
     * Opens RfidSearchActivity and passes the current type, so the search screen knows which list
     * it serves.
     */
    private final Consumer<Object> inputClickConsumer = new Consumer<Object>() {
        @Override
        public void accept(Object o) {
            LogUtils.d(TAG, "initSearchBar: click input");
            Context context = getContext();
            if (null == context) {
                return;
            }
            Intent intent = new Intent(context, RfidSearchActivity.class);
            intent.putExtra("extraType", type);
            startActivity(intent);
        }
    };
}
