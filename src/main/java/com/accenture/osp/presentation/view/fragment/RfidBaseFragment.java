/*
 * Base fragment for the RFID lists. It wires a search bar and a vertical RecyclerView over the
 * shared `items` list, which subclasses clear and refill before notifying `rfidAdapter`.
 * `onViewCreated` runs `initSearchBar` and then `initRecyclerView`. So a subclass must assign
 * `recyclerView` in `onCreateView`, and the presenter must already be set, or the list setup is
 * skipped or the adapter gets no presenter. When `type` is 1, the scan icon opens
 * `VinScanActivity` for a result. `onActivityResult` then matches the scanned VIN against the list
 * cached as JSON under "vin_list" and opens `BindDocRfidActivity` for the first match. Click
 * subscriptions are collected in `disposables` and released in `onDestroy`.
 */
package com.accenture.osp.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.RfidPresenter;
import com.accenture.osp.presentation.view.activity.BindDocRfidActivity;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.RfidSearchActivity;
import com.accenture.osp.presentation.view.activity.VinScanActivity;
import com.accenture.osp.presentation.view.adapter.RfidAdapter;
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

import java.util.ArrayList;
import java.util.List;

// 用户RFID列表管理基类Fragment
public abstract class RfidBaseFragment extends Fragment {
    private static final String TAG = "RfidBaseFragment";
    /**
     * Links the scan click's `startActivityForResult` to the only case handled in
     * `onActivityResult`.
     */
    private static final int REQUEST_CODE_SCAN_VIN = 1000;
    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    // 传入的数据
    protected int type = 1;

    // 当前类的数据
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Bound to this fragment's lifecycle. Subclasses pass it to their presenters, and it is also
     * handed to `RfidAdapter`, so it must exist before either is built.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider =
            AndroidLifecycle.createLifecycleProvider(this);
    /**
     * Refilled in place by subclasses rather than reassigned, so the same list object handed to
     * `RfidAdapter` in `initRecyclerView` is the one that changes.
     */
    protected List<GetRfidListResponse.AppRfidInfo> items = new ArrayList<>();

    // 当前类的view
    protected RecyclerView recyclerView;

    // Presenter
    protected RfidPresenter rfidPresenter;

    // Adapter
    protected RfidAdapter rfidAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // `getView()` is already set when `onViewCreated` runs, which `initSearchBar` needs to
        // find its views.
        initSearchBar();

        // Needs `recyclerView` from the subclass's `onCreateView` and `rfidPresenter` from its
        // setter. The adapter only receives the presenter here.
        initRecyclerView();
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        LogUtils.d(TAG, "onActivityResult: " +
                "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Any other request code skips straight to `super.onActivityResult`.
        switch (requestCode) {
            case REQUEST_CODE_SCAN_VIN:
                if (Activity.RESULT_OK == resultCode) {
                    Context context = getContext();
                    if (null == context) {
                        // This return, and those after a toast or a launch below, leave without
                        // calling `super.onActivityResult`.
                        return;
                    }
                    try {
                        // "vin_list" is written by `RfidDocFragment.renderRfidInfos`. Before any
                        // list has been rendered, it is absent and the empty branch shows a toast.
                        String vin = (String) CacheUtils.getInstance().get("vin");
                        String vinListStr = (String)CacheUtils.getInstance().get("vin_list");
                        if (TextUtils.isEmpty(vinListStr)) {
                            showToastMessage("未找到数据");
                            return;
                        } else {
                            List<GetRfidListResponse.AppRfidInfo> vinList = new ArrayList<>();
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            // Each array element is converted separately into an `AppRfidInfo`,
                            // mirroring the Gson serialization of the list.
                            JsonArray jsonArray = parser.parse(vinListStr).getAsJsonArray();
                            for (JsonElement element : jsonArray) {
                                vinList.add(gson.fromJson(element, GetRfidListResponse.AppRfidInfo.class));
                            }

                            // Only the first match counts. With cached VINs [A, B, A] and scanned
                            // A, the item at index 0 is cached.
                            boolean vinMatch = false;
                            for (GetRfidListResponse.AppRfidInfo item : vinList) {
                                // Items without a VIN are skipped. A null scanned `vin` never
                                // matches, because `equals(null)` is false.
                                if (null != item.getVin() && item.getVin().equals(vin)) {
                                    vinMatch = true;
                                    // Cached before the launch, so `BindDocRfidActivity` can read
                                    // the matched item under "RfidInfo".
                                    CacheUtils.getInstance().put("RfidInfo", item);
                                    break;
                                }
                            }

                            if (vinMatch) {
                                Intent intent = new Intent(context, BindDocRfidActivity.class);
                                startActivity(intent);
                            } else {
                                showToastMessage("未找到数据");
                            }
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                        // A malformed cached string is reported to the user the same way as a
                        // missing list.
                        e.printStackTrace();
                        showToastMessage("未找到数据");
                    }
                } else {
                    LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
                }
                break;
        }
        // Reached for other request codes, for results that are not OK, and after a JSON syntax
        // error.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 初始化搜索栏
    protected void initSearchBar() {
        // Without a view, neither click handler is wired.
        View view = getView();
        if (null == view) {
            return;
        }

        // 搜索输入框点击
        View input = view.findViewById(R.id.et_rfid_search_input);
        // Bound until ON_DESTROY and also added to `disposables`, so the subscription ends by
        // whichever comes first.
        Disposable disposable = RxViewEx.clicks(input).compose(
                provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)
        ).subscribe(o -> {
            LogUtils.d(TAG, "initSearchBar: click input");
            Context context = getContext();
            if (null == context) {
                return;
            }
            Intent intent = new Intent(context, RfidSearchActivity.class);
            // Passes this list's `type` so the search screen receives which list it was opened
            // from.
            intent.putExtra("extraType", type);
            startActivity(intent);
        });
        addDisposable(disposable);

        // 如果是整车RFID列表,则扫码图标可以点击,否则隐藏
        if (1 == type) {
            // 扫码图标点击
            View scan = view.findViewById(R.id.iv_rfid_search_scan);
            // Reuses the local variable. The first subscription is already held by `disposables`.
            disposable = RxViewEx.clicks(scan).compose(
                    provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)
            ).subscribe(o -> {
                LogUtils.d(TAG, "initSearchBar: click scan");
                Context context = getContext();
                if (null == context) {
                    return;
                }
                Intent intent = new Intent(context, VinScanActivity.class);
                intent.putExtra("extraScanType", VinScanActivity.SCAN_RFID_VIN);
                // The result comes back to `onActivityResult` under `REQUEST_CODE_SCAN_VIN`.
                startActivityForResult(intent, REQUEST_CODE_SCAN_VIN);
            });
            addDisposable(disposable);
        } else {
            // INVISIBLE hides the icon but keeps its layout space.
            view.findViewById(R.id.iv_rfid_search_scan).setVisibility(View.INVISIBLE);
        }

    }

    // 设置Presenter
    public void setRfidPresenter(RfidPresenter presenter) {
        LogUtils.d(TAG, "setRfidPresenter: ");
        // Only stores the presenter. It reaches the adapter only if this runs before
        // `initRecyclerView`.
        rfidPresenter = presenter;
    }

    // 初始化RecyclerView
    protected void initRecyclerView() {
        // Null when a subclass has not assigned it by the time `onViewCreated` runs. In that case
        // no adapter is created.
        if (null == recyclerView) {
            return;
        }
        LogUtils.d(TAG, "initRecyclerView: ");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int space = getResources().getDimensionPixelSize(R.dimen.report_space);
        // Adds spacing between rows, using a size taken from the `report_space` dimension.
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        // The adapter gets the lifecycle provider and the same `items` list the subclasses refill.
        rfidAdapter = new RfidAdapter(provider, items);
        rfidAdapter.setRfidPresenter(rfidPresenter);
        recyclerView.setAdapter(rfidAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fragment subscriptions are released first, then the adapter's own.
        dispose();
        if (null != rfidAdapter) {
            rfidAdapter.dispose();
        }
    }

    protected void dispose() {
        // Once disposed, `CompositeDisposable` disposes at once any disposable later passed to
        // `addDisposable` instead of holding it.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(Disposable disposable) {
        // A null disposable fails here, before it can be added.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        // No toast is shown while a re-login is pending.
        if (BaseResponse.needRelogin()) {
            return;
        }
        final Context context = getActivity();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
