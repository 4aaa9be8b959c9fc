/*
 * Drives the home screen: it verifies the stored token, then loads the report list and the message
 * red-point state, and turns the user's dialog choices into report, role and audit-mode requests.
 * Each action builds a use case and passes the result to an inner observer, which updates the
 * HomeView or starts a follow-up request such as reloading the list. Steps share state through the
 * CacheUtils singleton: token, user, dealerId, the selected report and its id, the chosen role and
 * the location list. Token verification has to succeed first, because it fills the cached token
 * that the later requests read, and only then is init called.
 */
package com.accenture.osp.presentation.presenter;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.request.VerifyTokenRequest;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.VerifyTokenResponse;
import com.accenture.common.domain.interactor.CommitAuditorTypeUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GenerateReportUseCase;
import com.accenture.common.domain.interactor.GetMsgRedPointUseCase;
import com.accenture.common.domain.interactor.GetReportListUseCase;
import com.accenture.common.domain.interactor.SubmitAuditPatternUseCase;
import com.accenture.common.domain.interactor.SubmitReportUseCase;
import com.accenture.common.domain.interactor.TokenUseCase;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.mapper.ReportMapper;
import com.accenture.osp.presentation.view.HomeView;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomePresenter extends Presenter {
    private static final String TAG = "HomePresenter";

    static {
        // Turns on debug logging for this tag once, when the class is loaded, so every LogUtils.d
        // call below produces output.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * The view that all observers and dialog handlers drive. It is set once in the constructor and
     * never reassigned.
     */
    private final HomeView homeView;

    public HomePresenter(HomeView view, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.homeView = view;
    }

    /**
     * Buckets the device's local hour into four greetings: 0–9 morning, 10–13 noon, 14–17
     * afternoon, 18–23 night. For example, 13:59 returns noon and 14:00 returns afternoon.
     */
    public int getGreetingDrawableId() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            return R.drawable.morning;
        } else if (hour < 14) {
            return R.drawable.noon;
        } else if (hour < 18) {
            return R.drawable.afternoon;
        }
        return R.drawable.night;
    }

    public void initialWithTokenVerification() {
        // Verification runs only when the device is online and Constants.needshowload is set.
        // Otherwise nothing is requested, and init is never reached from here.
        if (NetworkUtils.isNetworkConnected(homeView.context())&&Constants.needshowload) {
            Constants.showToastDialog();
            VerifyTokenRequest r = new VerifyTokenRequest();
            // The token is read from shared preferences, not from CacheUtils. The cached "token"
            // entry is only written after this verification succeeds.
            String token = SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_token");
            TokenUseCase.Params verifyTokenParams = new TokenUseCase.Params(r,token);
            new TokenUseCase(new LoginApiImpl(), JobExecutor.getInstance(), UIThread.getInstance()).execute(new VerifyTokenObserver(), verifyTokenParams);
        }
    }

    /**
     * Called only from VerifyTokenObserver, after the user, dealerId and token have been cached.
     * Both requests below read that cached token.
     */
    private void init() {
        Preconditions.checkNotNull(homeView);
        Preconditions.checkNotNull(provider);
        // Loads the report list from the server after a 500 ms delay. The binding drops the timer
        // if the screen reaches ON_DESTROY first. The red-point request, by contrast, starts at
        // once.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .doOnNext(unused -> getReportList(true))
                .subscribe();
        getRedPointStatus();
    }

    /**
     * Does nothing on resume. This class reloads the list only through init and the result
     * observers.
     */
    @Override
    protected void resume() {

    }

    public void getReportList(boolean fromServer) {
        LogUtils.d(TAG, "getReportList: ");
        // Null until token verification has cached it, so calls made before then send no token.
        String token = (String) CacheUtils.getInstance().get("token");
        ReportListRequest request = new ReportListRequest();
        GetReportListUseCase useCase = new GetReportListUseCase();
        // fromServer is passed through to the use case. Success paths in this class pass true, and
        // failure paths pass false.
        GetReportListUseCase.Params params = GetReportListUseCase.Params.forGetReportList(request, fromServer, token);
        useCase.execute(new ReportListObserver(), params);
    }

    @Override
    protected void create() {
        super.create();
        // The same verification as initialWithTokenVerification, but it does not show the loading
        // dialog first.
        if (NetworkUtils.isNetworkConnected(homeView.context())&& Constants.needshowload) {
            VerifyTokenRequest r = new VerifyTokenRequest();
            String token = SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_token");
            TokenUseCase.Params verifyTokenParams = new TokenUseCase.Params(r,token);
            new TokenUseCase(new LoginApiImpl(), JobExecutor.getInstance(), UIThread.getInstance()).execute(new VerifyTokenObserver(), verifyTokenParams);
        }
    }

    public void onCommitClicked(ReportListResponse.Body.AppReportInfo appReportInfo) {
        LogUtils.d(TAG, "onCommitClicked() called with: reportInfo = [" + appReportInfo + "]");
        CacheUtils.getInstance().put("reportInfo", appReportInfo);
        // The key ends with a space. Every read and write of the report id in this class uses
        // exactly "reportId " with that space, so a new reader must too.
        CacheUtils.getInstance().put("reportId ", appReportInfo.getReportId());
        SubmitReportRequest request = new SubmitReportRequest();
        request.setReportId(appReportInfo.getReportId());
        SubmitReportUseCase.Params params = SubmitReportUseCase.Params.forSubmitReport(request, (String) CacheUtils.getInstance().get("token"));
        new SubmitReportUseCase().execute(new SubmitReportObserver(), params);
    }

    public void onPlanClicked(ReportListResponse.Body.AppReportInfo appReportInfo) {
        LogUtils.d(TAG, "onPlanClicked: reportInfo=" + appReportInfo);
        CacheUtils.getInstance().put("reportInfo", appReportInfo);
        CacheUtils.getInstance().put("reportId ", appReportInfo.getReportId());
        // Collects each location's type into a list and caches it as "locationList". With no
        // schedulers applied, this runs on the calling thread before the status check below.
        Observable.fromIterable(appReportInfo.getLocationList())
                .map(location -> location.getLocationType())
                .toList()
                .subscribe(strings -> {
                    // One fixed extra entry is always appended after the real location types, so a
                    // report with two locations caches three strings.
                    strings.add("不在圈");
                    CacheUtils.getInstance().put("locationList", strings);
                });
        addDisposable(Observable.just(appReportInfo)
                .filter(reportInfo -> {
                            boolean isFinish = true;
                            int status = reportInfo.getReportStatus();

                            if (status == 1 || status == 3 || status==2) {
                                int type = reportInfo.getMyRoleType();
                                // Records the status in a shared static field before opening the
                                // report or the role chooser.
                                Constants.CurrreportStatus=reportInfo.getReportStatus();
                                isFinish=false;
                                // A role type of 0 means no role is assigned yet, so the user must
                                // pick one before the report opens.
                                if (type == 0) {                            // 角色为空，需要选择角色
                                    homeView.showChooseRoleDialog();
                                } else {
                                    homeView.goReport();
                                }
                            }
                            LogUtils.d(TAG, "onPlanClicked: ReportStatus=" + status);
                            return isFinish;
                        }
                )
                .subscribe(reportInfo -> {
                    // Reached only for statuses other than 1–3. With 0 or 1 auditors the plain
                    // create dialog is shown; with more, the role-based dialog is shown. For
                    // example, status 0 with 2 auditors opens showRoleReportDialog.
                    int removeNum = 1;
                    int roleCount = reportInfo.getAuditorInfoList().size();
                    if (roleCount == removeNum || roleCount == 0) {
                        homeView.showCreateReportDialog();
                    } else {                       //角色超过一个
                        homeView.showRoleReportDialog();
                    }

                })
        );
    }

    public void closeSafeBoxFailDialog(){
        homeView.closeOpenSafeBoxFailDialog();
    }

    public void cancelReport() {
        homeView.closeCreateReportDialog();
    }

    public void confirmReport() {
        LogUtils.d(TAG, "confirmReport: ");
        homeView.closeCreateReportDialog();
        // The dialog is closed before the network check, so when offline the user sees only the
        // network error.
        if (!NetworkUtils.isNetworkConnected(homeView.context())) {
            homeView.showNetworkErrorDialog();
            return;
        }
        ReportListResponse.Body.AppReportInfo appReportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        // Changes the cached report object in place to role type 1, matching the type sent in the
        // request below.
        if (appReportInfo != null) {
            appReportInfo.setMyRoleType(1);
        }
        GenerateReportUseCase useCase = new GenerateReportUseCase();
        GenerateRequest params = new GenerateRequest();
        // Uses the id cached by onPlanClicked or onCommitClicked, or replaced by a successful
        // generate.
        params.setId((String) CacheUtils.getInstance().get("reportId "));
        params.setType(1);
        GenerateReportUseCase.Params params1 = GenerateReportUseCase.Params.forGenerateReport(params,
                (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new GenerateReportObserver(), params1);
    }

    public void cancelRoleReport() {
        homeView.closeRoleReportDialog();
    }

    public void confirmRoleReport() {
        homeView.closeRoleReportDialog();
        if (!NetworkUtils.isNetworkConnected(homeView.context())) {
            homeView.showNetworkErrorDialog();
            return;
        }
        GenerateReportUseCase useCase = new GenerateReportUseCase();
        GenerateRequest params = new GenerateRequest();
        params.setId((String) CacheUtils.getInstance().get("reportId "));
        int type = 0;
        // The cached role is unboxed as an int. If it is missing or not an Integer, the exception
        // is swallowed and type stays 0.
        try {
            type = (int) CacheUtils.getInstance().get("role");
        } catch (Exception e) {
        }
        // A type of 0 means chooseRole was never called, so an error is shown and no request is
        // sent.
        if (type == 0) {
            homeView.showError("请选择角色");
            return;
        }
        // The cached report takes the chosen role (1 or 2), so later screens reading it see the
        // same role that was sent.
        ReportListResponse.Body.AppReportInfo appReportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        if (appReportInfo != null) {
            appReportInfo.setMyRoleType(type);
        }
        params.setType(type);
        GenerateReportUseCase.Params params1 = GenerateReportUseCase.Params.forGenerateReport(params,
                (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new GenerateReportObserver(), params1);
    }

    public void cancelRole() {
        homeView.closeChooseRoleDialog();
    }

    public void confirmRole() {
        LogUtils.d(TAG, "confirmRole: ");
        homeView.closeChooseRoleDialog();
        CommitAuditorTypeUseCase useCase = new CommitAuditorTypeUseCase();
        AuditorTypeRequest request = new AuditorTypeRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        int type = 0;
        // Same read as in confirmRoleReport. Here a missing role is not rejected, and type 0 is
        // sent as is.
        try {
            type = (int) CacheUtils.getInstance().get("role");
        } catch (Exception e) {
        }
        request.setType(type);

        CommitAuditorTypeUseCase.Params params = CommitAuditorTypeUseCase.Params.forAuditorType(request
                , (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new AuditorTypeObserver(), params);
    }

    public void cancelOpenAudit() {
        homeView.closeOpenAuditModeDialog();
    }

    public void confirmOpenAudit() {
        homeView.closeOpenAuditModeDialog();
        AuditPatternRequest map = new AuditPatternRequest();
        Object dealerId = CacheUtils.getInstance().get("dealerId");
        LogUtils.d(TAG, "confirmOpenAudit: dealerId=" + dealerId);
        // dealerId is set only when the cached value is a String. A null or other type leaves the
        // request without one.
        if (dealerId instanceof String) {
            map.setDealerId((String) dealerId);
        }
        map.setType(1);
        SubmitAuditPatternUseCase.Params params = SubmitAuditPatternUseCase.Params.forSubmit(map, (String) CacheUtils.getInstance().get("token"));
        SubmitAuditPatternUseCase useCase = new SubmitAuditPatternUseCase();
        useCase.execute(new AuditPatternObserver(), params);
    }

    public void cancelAuditTip() {
        homeView.closeOpenAuditTipDialog();
    }

    public void confirmAuditTip() {
        homeView.closeOpenAuditTipDialog();
    }

    /**
     * Shows the first image and hides the second, a toggle between two role markers. It caches
     * role 1 when isMyRole is true and 2 otherwise; this is the value that confirmRole and
     * confirmRoleReport read.
     */
    public void chooseRole(ImageView view, ImageView view2, boolean isMyRole) {
        view.getVisibility();
        view.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        CacheUtils.getInstance().put("role", isMyRole ? 1 : 2);
    }

    /**
     * Asks for the message badge state. Its result is handled by RedPointObserver.
     */
    public void getRedPointStatus() {
        RedPointRequest map = new RedPointRequest();
        GetMsgRedPointUseCase.Params params = GetMsgRedPointUseCase.Params.forRedPoint(map, (String) CacheUtils.getInstance().get("token"));
        new GetMsgRedPointUseCase().execute(new RedPointObserver(), params);
    }

    final class AuditPatternObserver extends DefaultObserver<AuditPatternResponse> {
        @Override
        public void onNext(AuditPatternResponse response) {
            LogUtils.d(TAG, "AuditPatternObserver onNext: response=" + response);
            // Guards against a missing view before touching any dialog.
            if (homeView == null) return;
            if (response.isOk()) {
                homeView.showOpenAuditTipDialog();
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "AuditPatternObserver onError: exception=" + e);
        }
    }

    final class SubmitReportObserver extends DefaultObserver<SubmitReportResponse> {
        @Override
        public void onNext(SubmitReportResponse response) {
            LogUtils.d(TAG, "SubmitReportObserver onNext: response=" + response);
            if (response.isOk()) {
                homeView.showSubmitSuccessDialog();
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "SubmitReportObserver onError: exception=" + e);
        }
    }

    final class GenerateReportObserver extends DefaultObserver<GenerateResponse> {
        @Override
        public void onNext(GenerateResponse generateResponse) {
            LogUtils.d(TAG, "GenerateReportObserver onNext: generateResponse=" + generateResponse);
            if (generateResponse.isOk()) {
                // On success the response body replaces the cached report id. The view then opens
                // the report and the list is reloaded from the server.
                CacheUtils.getInstance().put("reportId ", generateResponse.getBody());
                homeView.goReport();
                getReportList(true);
            } else {
                homeView.showError(generateResponse.getMsg());
                // On failure the list is still refreshed, but with fromServer set to false.
                getReportList(false);
            }

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "GenerateReportObserver onError: exception=" + e);
        }
    }

    final class AuditorTypeObserver extends DefaultObserver<AuditorTypeResponse> {
        @Override
        public void onNext(AuditorTypeResponse auditorTypeResponse) {
            LogUtils.d(TAG, "AuditorTypeObserver onNext: auditorTypeResponse=" + auditorTypeResponse);
            if (auditorTypeResponse.isOk()) {
                // Defaults to status 0 when no report is cached. Status 0 opens the create-report
                // dialog; any other status goes straight to the report.
                int reportStatus = 0;
                Object reportInfo = CacheUtils.getInstance().get("reportInfo");
                if (reportInfo != null) {
                    reportStatus = ((ReportListResponse.Body.AppReportInfo) reportInfo).getReportStatus();
                    LogUtils.d(TAG, "AuditorTypeObserver onNext: reportStatus=" + reportStatus);
                }
                if (reportStatus == 0) {
                    homeView.showCreateReportDialog();
                } else {
                    homeView.goReport();
                }

            } else {
                homeView.showError(auditorTypeResponse.getMsg());
                // After a failed role commit the list is refreshed without forcing a server fetch.
                getReportList(false);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "AuditorTypeObserver onError: exception=" + e);
        }
    }

    final class ReportListObserver extends DefaultObserver<ReportListResponse> {
        @Override
        public void onNext(ReportListResponse reportListResponse) {
            if (reportListResponse.isOk()) {
                // Maps the response to home items with the view's context before rendering.
                List<HomeAuditItem> planList = new ReportMapper().transform(reportListResponse,homeView.context());

                CacheUtils instance = CacheUtils.getInstance();
                ReportListResponse.Body body = reportListResponse.getBody();
                // Caches the safe-box binding flag taken from the response body for other screens
                // to read.
                instance.put("hasbindsafebox", body.getBindSafeBox());

                homeView.renderPlan(planList);
            } else {
                // Closes the loading dialog on a failed response. onError below closes it as well.
                Constants.cloneDialog();
                homeView.showError(reportListResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Constants.cloneDialog();
            LogUtils.d(TAG, "ReportListObserver onError: exception=" + e);
        }
    }

    final class RedPointObserver extends DefaultObserver<RedPointResponse> {
        @Override
        public void onNext(RedPointResponse response) {
            LogUtils.d(TAG, "onNext() called with: response = [" + response + "]");
            // Checks for a missing view before rendering the badge.
            if (homeView == null) return;
            if (response.isOk()) {
                RedPointResponse.AppRedPointInfo body = response.getBody();
                if (body != null) {
                    int reminderStatus = body.getReminderStatus();
                    int warningStatus = body.getWarningStatus();
                    // The view receives the sum of the two statuses. For example, reminder 1 plus
                    // warning 1 gives 2, and 0 plus 0 gives 0. A null body leaves the badge
                    // unchanged.
                    homeView.showRedPoint(reminderStatus + warningStatus);
                }
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Unlike the other observers, this one does not call super.onError. It only logs the
            // failure.
            LogUtils.d(TAG, "RedPointObserver onError: exception" + e);
        }
    }

    /**
     * Checks the stored token; on success caches the user and loads the home data, otherwise goes to login.
     */
    public final class VerifyTokenObserver extends DefaultObserver<VerifyTokenResponse> {
        @Override
        public void onNext(VerifyTokenResponse verifyTokenResponse) {
            if (homeView == null) return;
            if (verifyTokenResponse.isOk()) {
                LogUtils.d(TAG, "onNext: verifyTokenResponse=" + verifyTokenResponse);
                CacheUtils.getInstance();
                // The user comes from shared preferences. If none is stored, nothing is cached and
                // init is never called, even though the token was valid.
                LoginResponse.Body.User user = Utils.getUserFromSharePre();
                if (user != null) {
                    CacheUtils.getInstance().put("user", user);
                    CacheUtils.getInstance().put("dealerId", user != null ? user.getDealerId() : null);
                    // The token must be cached before init, because getReportList and
                    // getRedPointStatus read it from CacheUtils.
                    CacheUtils.getInstance().put("token", SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_token"));
                    init();
                }
            } else {
                LogUtils.d(TAG, "onNext: verifyTokenResponse= token expired");
                // On an expired token the loading dialog is closed before the view moves to login.
                Constants.cloneDialog();
                if (homeView == null) return;
               homeView.gotoLogin();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed verification call is handled like an expired token: the dialog is closed
            // and the view goes to login if it still exists.
            super.onError(e);
            LogUtils.d(TAG, "onNext: verifyTokenResponse= failed");
            // to login
            Constants.cloneDialog();
            if (homeView == null) return;
            homeView.gotoLogin();
        }
    }
}
