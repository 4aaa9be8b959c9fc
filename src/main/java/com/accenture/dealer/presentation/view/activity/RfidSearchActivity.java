/*
 * Searches RFID entries by keyword and lists the results; tapping a result opens a bind screen
 * picked by the search type. The type comes from the launch intent and goes with every query to
 * RfidSearchPresenter, which is also handed to RfidAdapter. Queries come from each change of the
 * input box and, once, from an optional keyword extra. Results return through renderRfidInfos,
 * which refills the items list the adapter shows.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse.AppRfidInfo;
import com.accenture.common.domain.entiry.response.GetRfidListResponse.AppRfidInfo.RfidDetails;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.RfidSearchPresenter;
import com.accenture.dealer.presentation.view.RfidView;
import com.accenture.dealer.presentation.view.adapter.RfidAdapter;
import com.accenture.osp.presentation.view.activity.BindKeyRfidActivity;
import com.jakewharton.rxbinding4.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 信号菜单检索Activity
 *
 */
public class RfidSearchActivity extends BaseActivity implements RfidView {

    private static final String TAG = "RfidSearchActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    // 区分检索信号种类
    public static final String EXTRA_TYPE = "extraType";
    // 关键字
    public static final String EXTRA_KEYWORDS = "extraKeywords";

    // Rfid列表数据类
    private final List<AppRfidInfo> items = new ArrayList<>();
    // 检索信号种类
    private int type;
    // 信号菜单检索Presenter
    private RfidSearchPresenter rfidSearchPresenter;
    // 信号列表适配器
    private RfidAdapter rfidAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_search_dealer);

        // The presenter must exist before init, because the text-change subscription there sends a
        // query as soon as it subscribes.
        rfidSearchPresenter = new RfidSearchPresenter(provider);
        rfidSearchPresenter.setRfidView(this);
        getLifecycle().addObserver(rfidSearchPresenter);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        final Intent intent = getIntent();
        if (intent != null) {
            // 获取信号类型
            type = intent.getIntExtra(EXTRA_TYPE, 0);
        }

        final RecyclerView rvSearch = findViewById(R.id.rv_rfid_search);

        // 设置布局管理器
        rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 添加分割线
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
        // Spaces list rows by the home_audit_plan_space dimension, reusing the decoration class
        // from HomeActivity.
        rvSearch.addItemDecoration(new HomeActivity.SpaceItemDecoration(spacingInPixels));

        // 适配器初始化
        rfidAdapter = new RfidAdapter(provider, items);
        // 设置Presenter
        rfidAdapter.setRfidPresenter(rfidSearchPresenter);
        // 设置适配器
        rvSearch.setAdapter(rfidAdapter);

        // 删除图标
        final ImageView ivDelete = findViewById(R.id.iv_rfid_search_delete);

        // 取消
        addDisposable(RxViewEx.clicks(findViewById(R.id.tv_rfid_search_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> finish())
        );
        // RxBinding's textChanges emits the current text on subscription, so an empty query is
        // sent once at startup. Each later edit, clearing included, sends a new one.
        final EditText etInput = findViewById(R.id.et_rfid_search_input);
        // 监听检索框输入文字变化
        addDisposable(RxTextView.textChanges(etInput)
                .compose(provider.bindToLifecycle())
                .subscribe((input) -> {
                    LogUtils.d(TAG, "init: input=" + input);
                    // Empty text hides the clear icon and any other text shows it; the query below
                    // is sent in both cases.
                    if (input == null || input.toString().isEmpty()) {
                        // 隐藏清空按钮
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        // 显示清空按钮
                        ivDelete.setVisibility(View.VISIBLE);
                    }
                    // 获取信号信息
                    rfidSearchPresenter.getRfidList(input.toString(), type);
                })
        );

        // 点击清空按钮，清除检索输入框
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindToLifecycle())
                .subscribe(o -> etInput.setText(""))
        );

        // Without an intent there is no keyword extra, so setup ends after the listeners are
        // attached.
        if (intent == null) {
            return;
        }
        // 关键字检索
        final String keywords = intent.getStringExtra(EXTRA_KEYWORDS);
        // A non-empty keyword extra sends one more query right after the startup one; the keyword
        // is not copied into the input box.
        if (!TextUtils.isEmpty(keywords)) {
            rfidSearchPresenter.getRfidList(keywords, type);
        }
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void renderRfidInfos(List<AppRfidInfo> infos) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        // A null list keeps the results on screen; an empty list clears them.
        if (infos == null) {
            return;
        }
        // Refills the list instance passed to RfidAdapter in init instead of assigning a new one,
        // then tells the adapter everything changed.
        items.clear();
        // 更新信号数据源
        items.addAll(infos);
        // 通知适配器更新视图
        rfidAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSelectDialog(List<RfidDetails> details) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }

    /**
     * 信号列表项点击回调
     *
     * @param info {@link AppRfidInfo}
     */
    @Override
    public void onItemClick(AppRfidInfo info) {
        LogUtils.d(TAG, "onItemClick: type=" + type);
        // Type 1 opens the document bind screen and type 2 the key bind screen; any other type
        // does nothing. The tapped info is not put into the intent.
        if (1 == type) {
            // 跳转到绑定/验证RFID标签页面-产合发动机号
            startActivity(new Intent(getApplicationContext(), BindDocRfidActivity.class));
        } else if (2 == type) {
            // 跳转到绑定/验证RFID标签页面-钥匙
            startActivity(new Intent(getApplicationContext(), BindKeyRfidActivity.class));
        }
    }
}
