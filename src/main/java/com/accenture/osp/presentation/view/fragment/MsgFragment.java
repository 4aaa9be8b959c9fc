/*
 * Shows one kind of app message, reminders or warnings, in a vertical list and reloads it from a
 * presenter each time the fragment resumes. newInstance builds the fragment and wires a
 * MsgPresenter to it, and the presenter answers through renderAppMessageInfos. That method refills
 * infoList, the same list object the MsgAdapter receives in initRecyclerView, so the adapter must
 * already exist. This holds because loading starts only in onResume, after the view is created. On
 * tab type 3 the first message is also opened in its detail screen, once per fragment instance.
 */
package com.accenture.osp.presentation.view.fragment;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.MsgPresenter;
import com.accenture.osp.presentation.view.MsgView;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.MsgDetailActivity;
import com.accenture.osp.presentation.view.adapter.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知和预警实现类.
 *
 */
public class MsgFragment extends BaseFragment implements MsgView {
    private static final String TAG = "MsgFragment";
    private static final String ARG_TYPE = "type";

    private RecyclerView recyclerView;

    /**
     * Starts true and is cleared after the first automatic jump to the detail screen, so later
     * reloads on resume do not open it again.
     */
    private boolean isJump = true;

    public static final int TYPE_REMINDER = 0;
    public static final int TYPE_WARNING = 1;
    /**
     * Read from the arguments in onCreate; it is passed to the adapter and to the detail screen as
     * "extraType".
     */
    private int type;

    /**
     * One list instance shared with the adapter for the fragment's lifetime; it is refilled in
     * place and never reassigned, so the adapter keeps seeing the current data.
     */
    private final List<MsgPageResponse.Body.AppMessageInfo> infoList = new ArrayList<>();

    private MsgPresenter msgPresenter;
    private MsgAdapter msgAdapter;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public MsgFragment() {
    }

    public void setMsgPresenter(MsgPresenter mWorkGroupListPresenter) {
        msgPresenter = mWorkGroupListPresenter;
    }

    /**
     * The presenter lives only in a field and not in the arguments, so a fragment the system
     * recreates through the no-argument constructor has a null msgPresenter, and onResume then
     * loads nothing.
     */
    public static MsgFragment newInstance(int type,int tab_type) {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt("TAB_Type",tab_type);
        fragment.setArguments(args);
        MsgPresenter presenter = new MsgPresenter(fragment.provider);
        presenter.setMsgView(fragment);
        presenter.setType(type);
        fragment.setMsgPresenter(presenter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_msg_osp, container, false);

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
        // Without a presenter no request is made and the list keeps whatever it already shows.
        if(null != msgPresenter){
            msgPresenter.getPageInfo();
        }
    }

    protected void initRecyclerView() {
        if(recyclerView == null){
            return;
        }
        LogUtils.d(TAG, "initRecyclerView: ");
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Spacing between rows comes from a dimension resource and is applied by the shared
        // decoration from HomeActivity.
        int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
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

        // Assumes the fragment was built by newInstance; "TAB_Type" is the tab type stored there.
        Bundle bundle = getArguments();
        int tabType = bundle.getInt("TAB_Type");
        // The jump needs tab type 3, the flag still set, at least one message and an attached
        // context; the first message is handed to MsgDetailActivity through the cache under
        // "msgData".
        if (3 == tabType && isJump && !appMessageInfos.isEmpty() && getContext() != null) {
            CacheUtils.getInstance().put("msgData", appMessageInfos.get(0));
            Intent it = new Intent(getContext(), MsgDetailActivity.class);
            it.putExtra("extraType", type);
            getContext().startActivity(it);
            isJump = false;
        }

        View mParentView =  getView();
        if(null != mParentView){
            // The empty placeholder is shown only for an empty list and hidden otherwise, so an
            // empty page from the presenter leaves a visible hint and no rows.
            View llEmpty = mParentView.findViewById(R.id.ll_empty);
            llEmpty.setVisibility(appMessageInfos.isEmpty() ? View.VISIBLE : View.GONE);
        }

        infoList.clear();
        infoList.addAll(appMessageInfos);
        msgAdapter.notifyDataSetChanged();
    }
}
