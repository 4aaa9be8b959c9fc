/*
 * Searches RFID records by keyword and opens a binding screen for the item picked. The type extra,
 * read once in init, is sent with every query to RfidSearchPresenter.getRfidList, and results come
 * back through renderRfidInfos into the items list shown by RfidAdapter. A keyword extra starts an
 * extra search, and onItemClick opens the document or key binding screen for type 1 or 2.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.RfidSearchPresenter;
import com.accenture.osp.presentation.view.RfidView;
import com.accenture.osp.presentation.view.adapter.RfidAdapter;
import com.jakewharton.rxbinding4.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于RFID搜索
 */
public class RfidSearchActivity extends BaseActivity implements RfidView {
    private static final String TAG = "RfidSearchActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Intent extras read in init: the search type as an int, defaulting to 0, and optional
     * starting keywords.
     */
    public static final String EXTRA_TYPE = "extraType";
    public static final String EXTRA_KEYWORDS = "extraKeywords";

    /**
     * Stays 0 when no intent or extra gives a value; onItemClick then opens nothing.
     */
    private int type;
    private RfidSearchPresenter rfidSearchPresenter;
    private RfidAdapter rfidAdapter;
    private final List<GetRfidListResponse.AppRfidInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_search_osp);
        rfidSearchPresenter = new RfidSearchPresenter(provider);
        // The view is set before the presenter is registered as a lifecycle observer.
        rfidSearchPresenter.setRfidView(this);
        getLifecycle().addObserver(rfidSearchPresenter);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(EXTRA_TYPE, 0);
        }

        RecyclerView rv = findViewById(R.id.rv_rfid_search);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
        rv.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        rfidAdapter = new RfidAdapter(provider, items);
        rfidAdapter.setRfidPresenter(rfidSearchPresenter);
        rv.setAdapter(rfidAdapter);

        TextView cancelTv = findViewById(R.id.tv_rfid_search_cancel);
        ImageView deleteIv = findViewById(R.id.iv_rfid_search_delete);
        addDisposable(RxViewEx.clicks(cancelTv)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> finish())
        );

        EditText searchEt = findViewById(R.id.et_rfid_search_input);
        // Every change queries the presenter, the empty string included, so clearing the box also
        // fetches; textChanges emits the current text on subscription, so a query for "" runs at
        // once.
        addDisposable(RxTextView.textChanges(searchEt)
                .compose(provider.bindToLifecycle())
                .subscribe(input -> {
                    LogUtils.d(TAG, "init: input=" + input);
                    String inputStr = input.toString();
                    if (inputStr != null && !inputStr.isEmpty()) {
                        deleteIv.setVisibility(View.VISIBLE);
                    } else {
                        // GONE rather than INVISIBLE, so the hidden icon takes up no space.
                        deleteIv.setVisibility(View.GONE);
                    }
                    rfidSearchPresenter.getRfidList(input.toString(), type);
                })
        );

        addDisposable(RxViewEx.clicks(deleteIv)
                .compose(provider.bindToLifecycle())
                .subscribe(v -> searchEt.setText(""))
        );

        // Runs after the text subscription, so with keywords set two queries go out, first "" and
        // then the keywords, while the box itself stays empty.
        if (intent != null) {
            String keywords = intent.getStringExtra(EXTRA_KEYWORDS);
            if (!TextUtils.isEmpty(keywords)) {
                rfidSearchPresenter.getRfidList(keywords, type);
            }
        }
    }

    @Override
    public Context context() {
        return this.getApplicationContext();
    }

    @Override
    public void showError(String err) {
        showToastMessage(err);
    }

    @Override
    public void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> appRfidInfos) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        // A null list is ignored; an empty one clears the results.
        if (appRfidInfos == null) {
            return;
        }
        items.clear();
        items.addAll(appRfidInfos);
        rfidAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails) {
        // Only logs; no dialog is shown for the details.
        LogUtils.d(TAG, "showSelectDialog: ");
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo rfidInfo) {
        LogUtils.d(TAG, "onItemClick: type=" + type);
        // Type 1 opens the document binding screen and 2 the key binding screen; the picked
        // rfidInfo is not put in either intent.
        if (1 == type) {
            startActivity(new Intent(getApplicationContext(), BindDocRfidActivity.class));
        } else if (2 == type) {
            startActivity(new Intent(getApplicationContext(), BindKeyRfidActivity.class));
        }
    }
}
