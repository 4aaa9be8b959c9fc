package com.accenture.osp.presentation.presenter;

import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.BindKeyRfidRequest;
import com.accenture.common.domain.entiry.request.GetKeyRfidDetailRequest;
import com.accenture.common.domain.entiry.response.BindKeyRfidResponse;
import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.domain.interactor.BindKeyRfidUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetKeyRfidDetailUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.view.KeyRfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two maps keyed by slot "0", "1" and "2": what the server already has bound, and what the
 * user has entered since, and builds the bind request from the difference.
 */
public class KeyRfidPresenter extends Presenter {
    private static final String TAG = "KeyRfidPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private KeyRfidView keyRfidView;
    /**
     * Slot key to RFID as last known on the server; filled from the detail response and updated
     * after a successful bind.
     */
    private Map<String, String> bindRfid = new HashMap<>();//存储已经绑定的信息
    /**
     * Slot key to pending entry; a null value means the user cleared that slot, which bind() uses
     * to block submission.
     */
    private Map<String, BindKeyRfidRequest.RfidsDTO> requestBindRfid = new HashMap<>();//存储要绑定的数据
    /**
     * Reused for every bind call, so its rfid list and VIN must be rebuilt whenever
     * requestBindRfid changes.
     */
    private final BindKeyRfidRequest bindKeyRfidRequest = new BindKeyRfidRequest();
    private GetKeyRfidDetailResponse.AppKeyRfidInfo keyRfidInfo;

    public KeyRfidPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    public void setKeyRfidView(KeyRfidView keyRfidView) {
        this.keyRfidView = keyRfidView;
    }

    /**
     * Only the focus case refreshes the bind view, so input from an unfocused field updates the
     * request without touching the view.
     */
    public void setKeyRfid(boolean isFoucs, @IdRes int viewId, String rfid) {
        LogUtils.d(TAG, "setKeyRfid() called with: rfidInputId = [" + viewId + "], scannedRfid = [" + rfid + "]");
        setKeyRfid4Other(viewId, rfid);
        if (isFoucs)
            handleBindView();
    }

    // status: 0 = unchanged, 1 = newly added, 2 = replaced
    public BindKeyRfidRequest.RfidsDTO saveNewAdd(String rfid, int status, int sort) {
        // Sort is the slot index, matching the map keys; for example, a new RFID typed into the
        // second field gives flag 1, sort 1.
        BindKeyRfidRequest.RfidsDTO rfidsDTO = new BindKeyRfidRequest.RfidsDTO();
        rfidsDTO.setFlag(status);
        rfidsDTO.setSort(sort);
        rfidsDTO.setRfid(rfid);
        return rfidsDTO;
    }

    /**
     * Each of the three fields maps to a fixed slot; an empty input stores null rather than
     * removing the key, so a cleared slot stays visible to bind().
     */
    private void setKeyRfid4Other(@IdRes int viewId, String rfid) {
        if (R.id.et_kr_rfid_input == viewId) {
            // Flag is chosen against the server value: nothing bound gives 1, the same RFID gives
            // 0, a different one gives 2.
            String existKeyRfid = bindRfid.get("0");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(existKeyRfid))
                    requestBindRfid.put("0", saveNewAdd(rfid, 1, 0));
                else if (existKeyRfid.equals(rfid))
                    requestBindRfid.put("0", saveNewAdd(rfid, 0, 0));
                else
                    requestBindRfid.put("0", saveNewAdd(rfid, 2, 0));
            } else {
                requestBindRfid.put("0", null);
            }

        } else if (R.id.et_kr_rfid_input_2 == viewId) {
            String existKeyRfid2 = bindRfid.get("1");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(existKeyRfid2))
                    requestBindRfid.put("1", saveNewAdd(rfid, 1, 1));
                else if (existKeyRfid2.equals(rfid))
                    requestBindRfid.put("1", saveNewAdd(rfid, 0, 1));
                else
                    requestBindRfid.put("1", saveNewAdd(rfid, 2, 1));
            } else {
                requestBindRfid.put("1", null);
            }
        } else if (R.id.et_kr_rfid_input_3 == viewId) {
            String existKeyRfid3 = bindRfid.get("2");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(existKeyRfid3))
                    requestBindRfid.put("2", saveNewAdd(rfid, 1, 2));
                else if (existKeyRfid3.equals(rfid))
                    requestBindRfid.put("2", saveNewAdd(rfid, 0, 2));
                else
                    requestBindRfid.put("2", saveNewAdd(rfid, 2, 2));
            } else {
                requestBindRfid.put("2", null);
            }
        }

        // Null slots are skipped, so a cleared slot is sent as absent rather than as an empty
        // entry; the order follows HashMap key iteration, and each entry still carries its sort.
        List<BindKeyRfidRequest.RfidsDTO> rfidsDTOS = new ArrayList<>();
        for (String key : requestBindRfid.keySet()) {
            if (requestBindRfid.get(key) != null)
                rfidsDTOS.add(requestBindRfid.get(key));
        }
        bindKeyRfidRequest.setRfids(rfidsDTOS);

        // The VIN comes from the cached "RfidInfo" entry, which must already be present or this
        // throws NullPointerException.
        GetRfidListResponse.AppRfidInfo appRfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        bindKeyRfidRequest.setVin(appRfidInfo.getVin());
    }

    /**
     * The bind view depends only on slot "0", the first key field; the other slots never open or
     * close it.
     */
    private void handleBindView() {
        if (null != keyRfidView)
            if (null != requestBindRfid.get("0"))
                keyRfidView.handleBindView();
            else
                keyRfidView.closeBindView();
    }

    public void getKeyRfidDetail(String VIN) {
        GetKeyRfidDetailRequest request = new GetKeyRfidDetailRequest();
        request.setVin(VIN);
        String token = (String) CacheUtils.getInstance().get("token");
        GetKeyRfidDetailUseCase.Params params = GetKeyRfidDetailUseCase.Params.forKeyRfidDetail(request, token);
        new GetKeyRfidDetailUseCase().execute(new GetKeyRfidDetailOberver(), params);
    }

    public void bind() {
        // Refuses to submit if any slot that has a server RFID was cleared, because dropping it
        // from the list would not tell the server to unbind it.
        for (int x = 0; x < 3; x++) {
            if (!TextUtils.isEmpty(bindRfid.get(Integer.toString(x)))
                    && null == requestBindRfid.get(Integer.toString(x))) {
                keyRfidView.showError("被删除的RFID请重新绑定");
                return;
            }
        }
        String token = (String) CacheUtils.getInstance().get("token");
        BindKeyRfidUseCase.Params params = BindKeyRfidUseCase.Params.forBindKeyRfid(bindKeyRfidRequest, token);
        new BindKeyRfidUseCase().execute(new BindKeyRfidObserver(), params);
    }


    /**
     * Loads the server's current bindings into bindRfid, keyed by each detail's sort value, which
     * must be "0", "1" or "2" to line up with the input slots.
     */
    final class GetKeyRfidDetailOberver extends DefaultObserver<GetKeyRfidDetailResponse> {
        @Override
        public void onNext(GetKeyRfidDetailResponse response) {
            LogUtils.d(TAG, "GetKeyRfidDetailOberver onNext: response=" + response);
            if (null == keyRfidView)
                return;
            if (response.isOk()) {
                keyRfidInfo = response.getBody();
                if (null == keyRfidInfo)
                    return;
                // The VIN is set here too, so a request is complete even before any field is
                // edited.
                bindKeyRfidRequest.setVin(keyRfidInfo.getVin());
                List<GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails> keyRfids = keyRfidInfo.getRfidDetails();
                if (null == keyRfids || keyRfids.isEmpty())
                    return;
                for (GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails rfidDetail : keyRfids) {
                    bindRfid.put(rfidDetail.getSort(), rfidDetail.getRfid());
                }
                // Basic info shown comes from the first detail only; the list was checked to be
                // non-empty just above.
                GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails keyRfidDetail = keyRfidInfo.getRfidDetails().get(0);
                keyRfidView.renderBasicInfo(keyRfidInfo.getVin(), keyRfidDetail.getBindingStatus(), keyRfidDetail.getModel(), keyRfidDetail.getActivationDate());
                keyRfidView.setKeyRfid(keyRfidInfo.getRfidDetails());
            } else
                keyRfidView.showError(response.getMsg());
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GetKeyRfidDetailOberver onError: exception=" + exception);
        }
    }

    /**
     * After a successful bind the submitted entries become the new baseline: flags reset to 0 so a
     * resubmit without edits reports every slot as unchanged.
     */
    final class BindKeyRfidObserver extends DefaultObserver<BindKeyRfidResponse> {
        @Override
        public void onNext(BindKeyRfidResponse response) {
            LogUtils.d(TAG, "BindKeyRfidObserver onNext: response=" + response);
            if (null == keyRfidView)
                return;
            if (response.isOk()) {
                GetRfidListResponse.AppRfidInfo appRfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
                keyRfidView.showBindSuccessDialog(appRfidInfo.getVin());

                for (BindKeyRfidRequest.RfidsDTO rfidsDTO : bindKeyRfidRequest.getRfids()) {
                    bindRfid.put(Integer.toString(rfidsDTO.getSort()), rfidsDTO.getRfid());
                    rfidsDTO.setFlag(0);
                    requestBindRfid.put(Integer.toString(rfidsDTO.getSort()), rfidsDTO);
                }
                // Rebuilt from the map rather than reusing getRfids(), so slots left cleared still
                // stay out of the next request.
                List<BindKeyRfidRequest.RfidsDTO> rfidsDTOS = new ArrayList<>();
                for (String key : requestBindRfid.keySet()) {
                    if (requestBindRfid.get(key) != null)
                        rfidsDTOS.add(requestBindRfid.get(key));
                }
                bindKeyRfidRequest.setRfids(rfidsDTOS);
                bindKeyRfidRequest.setVin(appRfidInfo.getVin());
            } else
                keyRfidView.showError(response.getMsg());
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "BindKeyRfidObserver onError: exception=" + exception);
        }
    }
}
