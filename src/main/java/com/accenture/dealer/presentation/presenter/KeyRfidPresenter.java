/*
 * Tracks RFID tags for a vehicle's keys across three input slots and sends the bind request.
 * getKeyRfidDetail loads the bound tags into bindRfid, keyed by each detail's sort value. Each
 * setKeyRfid call turns one input into a flagged RfidsDTO in requestBindRfid by comparing it with
 * the bound value, then rebuilds bindKeyRfidRequest from the non-null entries. bind refuses to
 * send while a bound slot has no pending entry. On success both maps are aligned with what was
 * sent. The setters and both observers all read and write these maps on the same presenter
 * instance.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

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
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.KeyRfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyRfidPresenter extends Presenter{
    private static final String TAG = "KeyRfidPresenter";

    static {
        LogUtils.setDebug(TAG, true);

    }

    /**
     * Body of the last successful detail response; its VIN and first detail row feed the view's
     * header.
     */
    private GetKeyRfidDetailResponse.AppKeyRfidInfo keyRfidInfo;

    private KeyRfidView keyRfidView;
    /**
     * Slot key ("0", "1", "2" for the inputs) to the RFID the server reports as bound. It is
     * filled from the detail response and updated after each successful bind.
     */
    private Map<String, String> bindRfid = new HashMap<>();
    /**
     * Slot key to the pending DTO for that slot. A null value means the input was cleared; an
     * absent key means the slot was never entered; bind treats both the same way.
     */
    private Map<String, BindKeyRfidRequest.RfidsDTO> requestBindRfid = new HashMap<>();
    /**
     * One request object reused for every bind. Its rfids list and VIN are overwritten on each
     * input change and again after a successful bind.
     */
    private final BindKeyRfidRequest bindKeyRfidRequest;

    public KeyRfidPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        bindKeyRfidRequest = new BindKeyRfidRequest();
    }

    public void setKeyRfidView(KeyRfidView keyRfidView) {
        this.keyRfidView = keyRfidView;
    }

    /**
     * Records the input before handleBindView runs, so the view check sees the updated slot "0"
     * entry when visible is true.
     */
    public void setKeyRfid(boolean visible, int id, String rfid){
        LogUtils.d(TAG, "setKeyRfid() called with: rfidInputId = [" + id + "], scannedRfid = [" + rfid + "]");
        setKeyRfid4Other( id, rfid);
        if (visible) {
            handleBindView();
        }
    }

    /**
     * Builds a DTO holding the RFID, its change flag and its slot index. setKeyRfid4Other passes
     * flag 1 when the slot had nothing bound, 0 when the RFID is unchanged, and 2 when it differs
     * from the bound one.
     */
    public BindKeyRfidRequest.RfidsDTO saveNewAdd(String rfid, int flag, int sort) {
        BindKeyRfidRequest.RfidsDTO rfidsDTO = new BindKeyRfidRequest.RfidsDTO();
        rfidsDTO.setFlag(flag);
        rfidsDTO.setSort(sort);
        rfidsDTO.setRfid(rfid);
        return rfidsDTO;
    }

    /**
     * Maps the input view id to slot 0, 1 or 2 and stores a DTO for it. Example: slot "1" bound to
     * A; entering A stores flag 0 with sort 1, entering B stores flag 2, and clearing the input
     * stores null. An id matching no input leaves the map as it is, but still rebuilds the list
     * and resets the VIN.
     */
    private void setKeyRfid4Other( int id, String rfid) {
        String scannedRfid;
        if (R.id.et_kr_rfid_input == id) {
            scannedRfid = bindRfid.get("0");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(scannedRfid)) {
                    requestBindRfid.put("0", saveNewAdd(rfid, 1, 0));
                } else if (scannedRfid.equals(rfid)) {
                    requestBindRfid.put("0", saveNewAdd(rfid, 0, 0));
                } else {
                    requestBindRfid.put("0", saveNewAdd(rfid, 2, 0));
                }
            } else {
                // The null entry is kept so bind can see that a bound slot was cleared. The
                // rebuild below skips it, so nothing is sent for that slot.
                requestBindRfid.put("0", null);
            }
        } else if (R.id.et_kr_rfid_input_2 == id) {
            scannedRfid = bindRfid.get("1");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(scannedRfid)) {
                    requestBindRfid.put("1", saveNewAdd(rfid, 1, 1));
                } else if (scannedRfid.equals(rfid)) {
                    requestBindRfid.put("1", saveNewAdd(rfid, 0, 1));
                } else {
                    requestBindRfid.put("1", saveNewAdd(rfid, 2, 1));
                }
            } else {
                requestBindRfid.put("1", null);
            }
        } else if (R.id.et_kr_rfid_input_3 == id) {
            scannedRfid = bindRfid.get("2");
            if (!TextUtils.isEmpty(rfid)) {
                if (TextUtils.isEmpty(scannedRfid)) {
                    requestBindRfid.put("2", saveNewAdd(rfid, 1, 2));
                } else if (scannedRfid.equals(rfid)) {
                    requestBindRfid.put("2", saveNewAdd(rfid, 0, 2));
                } else {
                    requestBindRfid.put("2", saveNewAdd(rfid, 2, 2));
                }
            } else {
                requestBindRfid.put("2", null);
            }
        }
        // Collects every non-null pending DTO into a new list. The order follows HashMap
        // iteration, and each DTO carries its own sort, so the list position does not identify the
        // slot.
        List<BindKeyRfidRequest.RfidsDTO> rfids = new ArrayList<>();
        Iterator<String> iterator = requestBindRfid.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (requestBindRfid.get(key) != null) {
                rfids.add(requestBindRfid.get(key));
            }
        }
        bindKeyRfidRequest.setRfids(rfids);
        // The VIN comes from the cached "RfidInfo" entry, which must already hold an AppRfidInfo
        // before any input is set. This overrides any VIN taken from the detail response.
        GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
        bindKeyRfidRequest.setVin(rfidInfo.getVin());
    }

    /**
     * Shows the bind view only while slot "0" has a non-null pending entry and closes it
     * otherwise. It does nothing when no view has been attached.
     */
    private void handleBindView() {
        if (keyRfidView != null) {
            if (requestBindRfid.get("0") != null) {
                keyRfidView.handleBindView();
            } else {
                keyRfidView.closeBindView();
            }
        }
    }

    /**
     * Requests the RFID details for the VIN using the cached "token". The result reaches
     * GetKeyRfidDetailOberver, which fills bindRfid and renders the view.
     */
    public void getKeyRfidDetail(String vin) {

        GetKeyRfidDetailRequest keyRfidDetailRequest = new GetKeyRfidDetailRequest();

        keyRfidDetailRequest.setVin(vin);

        GetKeyRfidDetailUseCase.Params params = GetKeyRfidDetailUseCase.Params.forKeyRfidDetail(keyRfidDetailRequest, (String) CacheUtils.getInstance().get("token"));

        GetKeyRfidDetailUseCase getKeyRfidDetailUseCase = new GetKeyRfidDetailUseCase();

        getKeyRfidDetailUseCase.execute(new GetKeyRfidDetailOberver(), params);

    }

    /**
     * Guard: for slots "0" to "2", if an RFID is bound but the pending entry is null or absent, it
     * shows an error and sends nothing. Example: bindRfid has "2"→X and the slot-2 input was
     * cleared, so bind stops at i = 2.
     */
    public void bind() {
        for (int i = 0; i < 3; i++) {
            if (!TextUtils.isEmpty(bindRfid.get(Integer.toString(i))) && requestBindRfid.get(Integer.toString(i)) == null) {
                keyRfidView.showError("被删除的RFID请重新绑定");
                return;
            }
        }

        String token = (String) CacheUtils.getInstance().get("token");

        // Sends the shared request exactly as the last setKeyRfid4Other call left it, so callers
        // must set the inputs before calling bind.
        BindKeyRfidUseCase.Params params = BindKeyRfidUseCase.Params.forBindKeyRfid(bindKeyRfidRequest, token);
        BindKeyRfidUseCase bindKeyRfidUseCase = new BindKeyRfidUseCase();

        bindKeyRfidUseCase.execute(new BindKeyRfidObserver(), params);
    }

    /**
     * Handles the detail response. It records the bound RFIDs per slot and passes the VIN, the
     * first row's status, model and activation date, and the full list to the view.
     */
    final class GetKeyRfidDetailOberver extends DefaultObserver<GetKeyRfidDetailResponse> {

        @Override
        public void onNext(GetKeyRfidDetailResponse detailInfo) {
            LogUtils.d(TAG, "GetKeyRfidDetailOberver onNext: response=" + detailInfo);
            if (keyRfidView == null) {
                return;
            }
            if (detailInfo.isOk()) {
                keyRfidInfo = detailInfo.getBody();

                if (keyRfidInfo == null) {
                    return;
                }
                // Takes the VIN from the response until the next input change replaces it with the
                // cached one.
                bindKeyRfidRequest.setVin(keyRfidInfo.getVin());

                List<GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails> list = keyRfidInfo.getRfidDetails();
                // An empty detail list leaves bindRfid untouched and renders nothing, although the
                // VIN above is already set.
                if (list == null || list.isEmpty()) {
                    return;
                }

                for (GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails rfidDetails : list) {
                    // getSort is used directly as the map key, so a server row lines up with an
                    // input slot only when its sort is "0", "1" or "2".
                    bindRfid.put(rfidDetails.getSort(), rfidDetails.getRfid());
                }
                GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails rfidDetails = keyRfidInfo.getRfidDetails().get(0);
                keyRfidView.renderBasicInfo(keyRfidInfo.getVin(), rfidDetails.getBindingStatus(), rfidDetails.getModel(), rfidDetails.getActivationDate());
                keyRfidView.setKeyRfid(keyRfidInfo.getRfidDetails());
            } else {
                keyRfidView.showError(detailInfo.getMsg());
            }

        }

        /**
         * Defers to DefaultObserver's handling and then logs; the view is not told here.
         */
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GetKeyRfidDetailOberver onError: exception=" + exception);

        }
    }

    /**
     * On a successful bind, it turns the sent RFIDs into the bound set and marks them unchanged.
     */
    final class BindKeyRfidObserver extends DefaultObserver<BindKeyRfidResponse> {

        @Override
        public void onNext(BindKeyRfidResponse response) {
            LogUtils.d(TAG, "BindKeyRfidObserver onNext: response=" + response);
            if (keyRfidView == null) {
                return;
            }
            if (response.isOk()) {
                keyRfidView.showBindSuccessDialog();

                // Each sent DTO becomes the bound value for its slot and its flag is reset to 0. A
                // repeat bind without edits therefore sends the same RFIDs as unchanged. Slots
                // whose pending value is null are not touched here.
                for (BindKeyRfidRequest.RfidsDTO rfidsDTO : bindKeyRfidRequest.getRfids()) {
                    bindRfid.put(Integer.toString(rfidsDTO.getSort()), rfidsDTO.getRfid());
                    rfidsDTO.setFlag(0);
                    requestBindRfid.put(Integer.toString(rfidsDTO.getSort()), rfidsDTO);
                }

                // Rebuilds the request list from the updated map, the same way setKeyRfid4Other
                // does.
                List<BindKeyRfidRequest.RfidsDTO> rfids = new ArrayList<>();
                Iterator<String> iterator = requestBindRfid.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (requestBindRfid.get(key) != null) {
                        rfids.add(requestBindRfid.get(key));
                    }
                }
                bindKeyRfidRequest.setRfids(rfids);
                // The same cached "RfidInfo" entry is required here as for input changes.
                GetRfidListResponse.AppRfidInfo rfidInfo = (GetRfidListResponse.AppRfidInfo) CacheUtils.getInstance().get("RfidInfo");
                bindKeyRfidRequest.setVin(rfidInfo.getVin());
            } else {
                keyRfidView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "BindKeyRfidObserver onError: exception=" + exception);

        }
    }


}
