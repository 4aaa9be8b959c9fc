/*
 * Shows the messages of one type in a vertical list and reloads them through a presenter each time
 * the fragment resumes. newInstance puts the type and tab type into the arguments and connects a
 * presenter that reports back through renderAppMessageInfos. onCreate registers that presenter as
 * a lifecycle observer and reads the type, and onViewCreated builds the adapter over infoList.
 * Each render refills infoList in place and notifies the adapter. For tab type 3, the first
 * non-empty render also caches the first message and opens the detail screen, and it does this
 * only once per instance.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MsgPresenter;
import com.accenture.dealer.presentation.view.MsgView;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.MsgDetailActivity;
import com.accenture.dealer.presentation.view.adapter.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分类Fragment
 *
 */
public class MsgFragment extends BaseFragment implements MsgView {

    private static final String                               TAG          = "MsgFragment";
    public static final  int                                  TYPE_REMINDER = 0;
    public static final  int                                  TYPE_WARNING  = 1;
    private static final String                               ARG_TYPE     = "type";
    /**
     * Starts true and is cleared after the first automatic jump to MsgDetailActivity, so later
     * renders of this instance only refresh the list.
     */
    private              boolean                              isJump       = true;
    private              int                                  type;
    private              RecyclerView                         recyclerView;
    /**
     * Passed to the adapter once in initRecyclerView; this instance never changes, and renders
     * clear and refill it before notifying the adapter.
     */
    private final        List<MsgPageResponse.Body.AppMessageInfo> infoList     = new ArrayList<>();
    private              MsgAdapter                           msgAdapter;
    private              MsgPresenter                         msgPresenter;

    static {
        LogUtils.setDebug(TAG, true);
    }


    public MsgFragment() {
        // Required empty public constructor
    }

    public void setMsgPresenter(MsgPresenter msgPresenter) {
        this.msgPresenter = msgPresenter;
    }

    /**
     * type is stored under ARG_TYPE and also handed to the presenter; tab_type is stored under
     * "ISType" and read back only in renderAppMessageInfos.
     */
    public static MsgFragment newInstance(int type,int tab_type) {
        MsgFragment fragment = new MsgFragment();
        Bundle bundle        = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        bundle.putInt("ISType",tab_type);
        fragment.setArguments(bundle);
        // The presenter is wired here rather than in onCreate, so a fragment recreated by the
        // system through the empty constructor has no presenter; onCreate then registers an
        // observer only when one is set, and onResume skips loading.
        MsgPresenter presenter = new MsgPresenter(fragment.provider);
        presenter.setMsgView(fragment);
        presenter.setType(type);
        fragment.setMsgPresenter(presenter);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (msgPresenter != null) {
            getLifecycle().addObserver(msgPresenter);
        }
        // Without arguments, type keeps its default 0, the value of TYPE_REMINDER.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_msg_dealer, container, false);
        recyclerView = view.findViewById(R.id.rv_msg);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (msgPresenter != null) {
            // Runs on every resume, so coming back from the detail screen triggers a fresh load.
            msgPresenter.getPageInfo();
        }
    }

    protected void initRecyclerView() {
        // Returns early if onCreateView has not yet located the list view.
        if (recyclerView == null) {
            return;
        }
        LogUtils.d(TAG, "initRecyclerView: ");
        // 设置分割线
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        // 创建Adapter
        msgAdapter = new MsgAdapter(provider, infoList, type);
        recyclerView.setAdapter(msgAdapter);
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
    public void renderAppMessageInfos(List<MsgPageResponse.Body.AppMessageInfo> appMessageInfos) {
        LogUtils.d(TAG, "renderRfidInfos: ");
        if (appMessageInfos == null) {
            return;
        }
        int tab_type = getArguments().getInt("ISType");
        // The automatic jump needs all four conditions: tab type 3, isJump still true, at least
        // one message, and an attached context. For example, a first render of two messages caches
        // the first one and opens the detail screen, while a second render only refreshes the
        // list.
        if (tab_type==3&&isJump&&!appMessageInfos.isEmpty()&&getContext()!=null){
            // The message travels through the cache under "msgData"; the intent carries only the
            // type.
            CacheUtils.getInstance().put("msgData", appMessageInfos.get(0));
            Intent intent = new Intent(getContext(),MsgDetailActivity.class);
            intent.putExtra("extraType", type);
            getContext().startActivity(intent);
            isJump = false;
        }
        View view = getView();
        if (view != null) {
            // The empty-state view is shown for an empty result and hidden otherwise, before the
            // list contents are replaced.
            view.findViewById(R.id.ll_empty).setVisibility(appMessageInfos.isEmpty() ? View.VISIBLE : View.GONE);
        }
        infoList.clear();
        infoList.addAll(appMessageInfos);
        // The whole list is replaced, so a full data-set refresh is signalled.
        msgAdapter.notifyDataSetChanged();

    }
}
