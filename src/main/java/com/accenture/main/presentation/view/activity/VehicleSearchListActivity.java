/*
 * Filters a cached list of vehicles by VIN as the user types and shows the matches in a list. The
 * full list is read once from the cache into vehicleInfos. Each text change rebuilds
 * adapterVehicleInfos, the list the adapter holds, and refreshes the adapter. The search box is
 * prefilled from a cached selected vehicle, and clearing the box resets that cached entry to an
 * empty string.
 */
package com.accenture.main.presentation.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.view.adapter.VehicleVinAdapter;
import com.jakewharton.rxbinding4.widget.RxTextView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Description: 搜索车辆列表界面
 * <pre>
 */
public class VehicleSearchListActivity extends BaseActivity {
    private static final String TAG = "VehicleSearchListActivi";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Shares adapterVehicleInfos by reference, so edits to that list appear once
     * notifyDataSetChanged is called.
     */
    VehicleVinAdapter vehicleVinAdapter;
    /**
     * Full search source, filled once from the cached "searchVehicleInfos" entry and not changed
     * afterwards.
     */
    private final List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos = new ArrayList<>();
    /**
     * Current matches. It is handed to the adapter itself, so it is cleared and refilled in place
     * rather than replaced.
     */
    final List<VehicleSearchResponse.Body.VehicleInfo> adapterVehicleInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_search_list);
        init();
    }

    private void init() {
        Object object = CacheUtils.getInstance().get("searchVehicleInfos");
        // Anything other than a List in the cache leaves the source empty, so every search finds
        // nothing. The raw cast takes the list's items as VehicleInfo.
        if (object instanceof List) {
            vehicleInfos.addAll((List) object);
        }

        // Prefills the box before the text listener is subscribed. RxBinding's textChanges emits
        // the current text on subscription, so the cached VIN is searched right away.
        initEditTextWithCache();

        RecyclerView recyclerView = findViewById(R.id.rv_vs_search);
        final TextView addressNullText = findViewById(R.id.tv_rs_address_null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.second_label_padding);
        // Spacing comes from a dimension resource and reuses the item decoration declared in
        // another activity.
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(spacingInPixels));

        recyclerView.setAdapter(vehicleVinAdapter = new VehicleVinAdapter(adapterVehicleInfos));

        //搜索界面 取消 监听
        addDisposable(
                RxViewEx
                        .clicks((TextView) findViewById(R.id.tv_vs_search_cancel))
                        .compose(provider.bindToLifecycle())
                        .subscribe(v -> finish())
        );

        //搜索界面 输入框监听
        EditText et_main_search = findViewById(R.id.et_vs_search_input);
        addDisposable(
                RxTextView
                        .textChanges(et_main_search)
                        .compose(provider.bindToLifecycle())
                        .subscribe(
                                input -> {
                                    LogUtils.d(TAG, "init: input=" + input);
                                    // Empty input clears the shown matches and resets the cached
                                    // selected vehicle to an empty string, so a later visit starts
                                    // with a blank box.
                                    if (TextUtils.isEmpty(input)) {
                                        if (vehicleVinAdapter != null) {
                                            adapterVehicleInfos.clear();
                                            vehicleVinAdapter.notifyDataSetChanged();
                                        }
                                        CacheUtils.getInstance().put("searchVehicleInfo", "");
                                        return;
                                    }

                                    findViewById(R.id.iv_vs_search_delete).setVisibility(View.VISIBLE);

                                    // Gives the adapter the typed text before the list is rebuilt.
                                    vehicleVinAdapter.setKeyword(input.toString());

                                    // fromIterable with no scheduler runs the whole filter
                                    // synchronously on this thread, so the list is rebuilt before
                                    // the next text change is handled.
                                    Observable.fromIterable(vehicleInfos)
                                            .filter(new Predicate<VehicleSearchResponse.Body.VehicleInfo>() {
                                                @Override
                                                public boolean test(VehicleSearchResponse.Body.VehicleInfo vehicleInfo) throws Throwable {
                                                    // Plain case-sensitive substring match on the VIN.
                                                    // With VINs "ABC123" and "XYZ123", input "123" keeps
                                                    // both and "abc" keeps none.
                                                    return vehicleInfo.getVin().contains(input);
                                                }
                                            })
                                            .subscribe(new DefaultObserver<VehicleSearchResponse.Body.VehicleInfo>() {
                                                @Override
                                                protected void onStart() {
                                                    super.onStart();
                                                    // Emptied at the start of each search so matches
                                                    // from the previous input do not remain.
                                                    adapterVehicleInfos.clear();
                                                }

                                                @Override
                                                public void onNext(VehicleSearchResponse.Body.VehicleInfo vehicleInfo) {
                                                    super.onNext(vehicleInfo);
                                                    adapterVehicleInfos.add(vehicleInfo);
                                                }

                                                @Override
                                                public void onComplete() {
                                                    super.onComplete();
                                                    // Zero matches swaps the list for the empty-result
                                                    // text. For example, input "Q" against the two VINs
                                                    // above shows the text and hides the list.
                                                    if (adapterVehicleInfos.size() == 0) {
                                                        addressNullText.setVisibility(View.VISIBLE);
                                                        recyclerView.setVisibility(View.GONE);
                                                    } else {
                                                        addressNullText.setVisibility(View.GONE);
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                    }
                                                    vehicleVinAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onError(Throwable exception) {
                                                    super.onError(exception);
                                                    LogUtils.d(TAG, "onError: exception=" + exception);
                                                }
                                            });
                                }));

        //搜索界面 删除图片 监听
        addDisposable(
                RxViewEx
                        .clicks((ImageView) findViewById(R.id.iv_vs_search_delete))
                        .compose(provider.bindToLifecycle())
                        .subscribe(o -> {
                            // Setting the text to "" goes through the empty-input branch of the
                            // watcher, which clears the shown matches.
                            findViewById(R.id.iv_vs_search_delete).setVisibility(View.INVISIBLE);
                            et_main_search.setText("");
                            CacheUtils.getInstance().put("searchVehicleInfo", "");
                        })
        );


        try {
            // After all listeners exist, the cached VIN is set again and the box is focused. The
            // text watcher runs the search once more for it.
            Object vehicleInfo = CacheUtils.getInstance().get("searchVehicleInfo");
            if (vehicleInfo instanceof VehicleSearchResponse.Body.VehicleInfo) {
                VehicleSearchResponse.Body.VehicleInfo info = (VehicleSearchResponse.Body.VehicleInfo) vehicleInfo;
                LogUtils.d(TAG, "vehicleInfo=" + info);
                et_main_search.setText(info.getVin());
            }
            et_main_search.requestFocus();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only a cached VehicleInfo prefills the box; the empty string stored on clearing leaves it
     * blank.
     */
    private void initEditTextWithCache() {
        Object vehicleInfo = CacheUtils.getInstance().get("searchVehicleInfo");
        if (vehicleInfo instanceof VehicleSearchResponse.Body.VehicleInfo) {
            VehicleSearchResponse.Body.VehicleInfo info = (VehicleSearchResponse.Body.VehicleInfo) vehicleInfo;
            EditText editText = findViewById(R.id.et_vs_search_input);
            editText.setText(info.getVin());
        }
    }
}
