/*
 * Drives a dealer home screen by running use cases and turning their results into calls on a
 * HomeView. After the token check succeeds, it caches the user, dealer id and token in CacheUtils
 * and then starts loading the screen. Loading fetches the report list, the pending list and the
 * migration list, and merges the first two into one plan list through two subjects. The dialog
 * confirm and cancel handlers share state only through CacheUtils keys such as "reportInfo",
 * "reportId ", "role" and "token", so a later step reads what an earlier click or response stored
 * there.
 */
package com.accenture.dealer.presentation.presenter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.request.MigrationApplyListRequest;
import com.accenture.common.domain.entiry.request.QueryNoSignalListRequest;
import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.request.VerifyTokenRequest;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.VerifyTokenResponse;
import com.accenture.common.domain.interactor.CommitAuditorTypeUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GenerateReportUseCase;
import com.accenture.common.domain.interactor.GetMsgRedPointUseCase;
import com.accenture.common.domain.interactor.GetReportListUseCase;
import com.accenture.common.domain.interactor.MigrationApplyListUseCase;
import com.accenture.common.domain.interactor.QueryNoSignalListUseCase;
import com.accenture.common.domain.interactor.SubmitAuditPatternUseCase;
import com.accenture.common.domain.interactor.SubmitReportUseCase;
import com.accenture.common.domain.interactor.TokenUseCase;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.mapper.ReportMapper;
import com.accenture.dealer.presentation.view.HomeView;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomePresenter extends Presenter {
    static {
        // Runs once when the class loads and turns on debug logging for this class's tag before
        // any instance logs.
        LogUtils.setDebug(HomePresenter.class.getSimpleName(), true);
    }

    private static final String TAG = HomePresenter.class.getSimpleName();

    private final HomeView homeView;
    /**
     * Carries the report-list part of the plan list; each report-list response, success or
     * failure, emits one list here.
     */
    private PublishSubject<List<HomeAuditItem>> auditItemListSubject = PublishSubject.create();
    /**
     * Carries the pending-list part of the plan list; like the report subject, it gets an empty
     * list on failure so the merged stream is never left waiting on it.
     */
    private PublishSubject<List<HomeAuditItem>> pendingListSubject = PublishSubject.create();

    public HomePresenter(HomeView homeView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.homeView = homeView;
    }

    /**
     * Picks a greeting image from the current local hour: 0–9 gives morning, 10–13 noon, 14–17
     * afternoon and 18–23 night. For example, hour 10 fails the first test and passes hour < 14,
     * so it returns noon.
     */
    @DrawableRes
    public int getGreetingDrawableId() {
        Calendar calendar = Calendar.getInstance(); //日历对象
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        return hour < 10 ? R.drawable.morning : hour < 14 ? R.drawable.noon :
                hour < 18 ? R.drawable.afternoon : R.drawable.night;
    }

    /**
     * Does nothing unless the network is up and Constants.needshowload is set, so init is not
     * reached through this path otherwise. The token is read from the "sp_token" shared
     * preference, the same key VerifyTokenObserver later copies into the cache.
     */
    public void initialWithTokenVerification() {
        if (NetworkUtils.isNetworkConnected(homeView.context()) && Constants.needshowload) {
            Constants.showToastDialog();
            VerifyTokenRequest request = new VerifyTokenRequest();
            String token = SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_token");
            TokenUseCase.Params params = new TokenUseCase.Params(request, token);//验证token
            //使用TokenUseCase来 验证token
            new TokenUseCase(new LoginApiImpl(), JobExecutor.getInstance(),
                    UIThread.getInstance()).execute(new VerifyTokenObserver(), params);
        }
    }
    /**
     * Expects the cache to already hold "token", because every request below reads it from there;
     * VerifyTokenObserver stores it before calling this.
     */
    public void init() {
        Preconditions.checkNotNull(homeView);
        Preconditions.checkNotNull(provider);

        // Waits 500 ms and binds the wait to ON_DESTROY, so nothing in the doOnNext runs if the
        // screen is destroyed first.
        Disposable disposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .doOnNext(time -> {
                    getReportList(true);
                    getPendingList();
                    getMigrationAppListData();

                    // Both subjects are PublishSubjects and do not replay, so only lists emitted
                    // after this subscription reach the view. Nothing renders until each subject
                    // has emitted at least once. After that, a new emission from either side
                    // re-renders using the latest list from the other. Report items always come
                    // first: 2 report items and 3 pending items render as 5, with the reports on
                    // top.
                    Disposable auditDisposable = Observable.combineLatest(auditItemListSubject, pendingListSubject, (homeAuditItems, beanList) -> {
                        List<HomeAuditItem> itemList = new ArrayList<>();
                        itemList.addAll(homeAuditItems);
                        itemList.addAll(beanList);
                        return itemList;
                    }).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                            .subscribe(homeItems -> homeView.renderPlan(homeItems));

                    addDisposable(auditDisposable);
                })
                .subscribe();
        addDisposable(disposable);
        // Runs right away, outside the timer, so the red-point request does not wait the 500 ms.
        getRedPointStatus();
    }

    /**
     * The updatefromServer flag goes unchanged into the use case params. Every response, including
     * a failure, ends in ReportListObserver, which feeds auditItemListSubject.
     */
    public void getReportList(boolean updatefromServer) {
        // 获取报告列表
        LogUtils.d(TAG, "getReportList: ");
        // The cast expects the cached "token" value to be a String.
        String token = (String)CacheUtils.getInstance().get("token");
        ReportListRequest request = new ReportListRequest();
        GetReportListUseCase getReportListUseCase = new GetReportListUseCase();
        GetReportListUseCase.Params params = GetReportListUseCase.Params.forGetReportList(request, updatefromServer, token);
        getReportListUseCase.execute(new ReportListObserver(), params);

    }

    @Override
    protected void create() {
        super.create();
    }

    /**
     * Caches the report and its id before submitting, so the other handlers can read them later.
     */
    public void onCommitClicked(ReportListResponse.Body.AppReportInfo reportInfo) {
        LogUtils.d(TAG, "onCommitClicked() called with: reportInfo = [" + reportInfo + "]");

        CacheUtils.getInstance().put("reportInfo", reportInfo);
        // The key has a trailing space, and every other read or write of the report id uses the
        // same spelled key, so any change must match it exactly.
        CacheUtils.getInstance().put("reportId ", reportInfo.getReportId());

        SubmitReportRequest request = new SubmitReportRequest();
        request.setReportId(reportInfo.getReportId());
        SubmitReportUseCase.Params params = SubmitReportUseCase.Params.forSubmitReport(request, (String) CacheUtils.getInstance().get("token"));
        SubmitReportUseCase useCase = new SubmitReportUseCase();
        useCase.execute(new SubmitReportObserver(), params);
    }

    /**
     * Caches the report, its id and its audit type for the later steps. Only a report with status
     * 4 navigates straight to the report page; any other status just updates the cache.
     */
    public void onPlanClicked(ReportListResponse.Body.AppReportInfo reportInfo) {
        LogUtils.d(TAG, "onPlanClicked: reportInfo=" + reportInfo);
        CacheUtils.getInstance().put("reportInfo", reportInfo);
        CacheUtils.getInstance().put("reportId ", reportInfo.getReportId());
        CacheUtils.getInstance().put("auditType", reportInfo.getAuditType());
        // Nothing here moves work to another thread, so the chain completes inside subscribe. That
        // means "locationList" is cached before the status check below. The stored list holds
        // every location type from the report followed by one fixed extra entry.
        Observable.fromIterable(reportInfo.getLocationList())
                .map(location -> location.getLocationType())
                .toList()
                .subscribe(locations -> {
                    locations.add("不在圈");
                    CacheUtils.getInstance().put("locationList", locations);
                });
        if (4 == reportInfo.getReportStatus() && null != homeView) {
            homeView.goReport();
        }
    }

    public void closeSafeBoxFailDialog() {
        homeView.closeOpenSafeBoxFailDialog();
    }

    public void cancelReport() {
        //关闭生成审计报告
        homeView.closeCreateReportDialog();
    }

    /**
     * Always generates with type 1, while confirmRoleReport uses the cached "role" instead. The id
     * comes from the "reportId " key written by the click handlers.
     */
    public void confirmReport() {
        LogUtils.d(TAG, "confirmReport: ");
        //关闭生成审计报告dialog
        homeView.closeCreateReportDialog();
        //生成审计报告
        GenerateReportUseCase useCase = new GenerateReportUseCase();
        GenerateRequest request = new GenerateRequest();
        request.setId((String)CacheUtils.getInstance().get("reportId "));
        request.setType(1);
        GenerateReportUseCase.Params params = GenerateReportUseCase.Params.forGenerateReport(request, (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new GenerateReportObserver(), params);
    }

    public void cancelRoleReport() {
        //关闭确认生成审计报告
        homeView.closeRoleReportDialog();
    }

    /**
     * Expects chooseRole to have stored "role" earlier; the Integer cast reads whatever value sits
     * under that key.
     */
    public void confirmRoleReport() {
        //关闭确认生成审计报告的dialog
        homeView.closeRoleReportDialog();
        GenerateReportUseCase useCase = new GenerateReportUseCase();
        GenerateRequest request = new GenerateRequest();
        request.setId((String)CacheUtils.getInstance().get("reportId "));
        request.setType((Integer)CacheUtils.getInstance().get("role"));
        GenerateReportUseCase.Params params = GenerateReportUseCase.Params.forGenerateReport(request, (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new GenerateReportObserver(), params);
    }

    public void cancelRole() {
        homeView.closeChooseRoleDialog();
    }

    /**
     * Sends the cached report id and the cached role (1 or 2, from chooseRole).
     * AuditorTypeObserver then decides between the create dialog and the report page.
     */
    public void confirmRole() {
        LogUtils.d(TAG, "confirmRole: ");
        //隐藏选择角色dialog
        homeView.closeChooseRoleDialog();
        //确认角色
        CommitAuditorTypeUseCase useCase = new CommitAuditorTypeUseCase();
        AuditorTypeRequest auditorTypeRequest = new AuditorTypeRequest();
        auditorTypeRequest.setReportId((String)CacheUtils.getInstance().get("reportId "));
        auditorTypeRequest.setType((Integer) CacheUtils.getInstance().get("role"));

        CommitAuditorTypeUseCase.Params params = CommitAuditorTypeUseCase.Params.forAuditorType(auditorTypeRequest, (String) CacheUtils.getInstance().get("token"));
        useCase.execute(new AuditorTypeObserver(), params);
    }

    public void cancelOpenAudit() {
        homeView.closeOpenAuditModeDialog();
    }

    /**
     * The request carries a dealer id only when the cached "dealerId" is a String. Any other
     * cached value leaves the request without one, and it is still sent with type 1.
     */
    public void confirmOpenAudit() {
        homeView.closeOpenAuditModeDialog();
        AuditPatternRequest request = new AuditPatternRequest();
        Object did = CacheUtils.getInstance().get("dealerId");
        LogUtils.d(TAG, "confirmOpenAudit: dealerId="+did);
        if (did instanceof String){
            request.setDealerId((String) did);
        }
        request.setType(1);
        SubmitAuditPatternUseCase.Params params = SubmitAuditPatternUseCase.Params.forSubmit(request, (String) CacheUtils.getInstance().get("token"));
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
     * Flips the first image and gives the second image the first one's old visibility. If the
     * first was GONE, it becomes VISIBLE and the second becomes GONE. If it was VISIBLE, it
     * becomes GONE and the second becomes VISIBLE. The role is stored as 1 when whichSelect is
     * true and 2 otherwise.
     */
    public void chooseRole(ImageView firstSelected, ImageView secondSelected, boolean whichSelect) {
        int visibility = firstSelected.getVisibility();
        firstSelected.setVisibility((View.GONE == visibility) ? View.VISIBLE : View.GONE);
        secondSelected.setVisibility(visibility);
        CacheUtils.getInstance().put("role", whichSelect ? 1 : 2);
    }


    /**
     * Reads the token from the cache; the observer passes the summed status to the view.
     */
    public void getRedPointStatus() {
        RedPointRequest request = new RedPointRequest();
        GetMsgRedPointUseCase.Params params = GetMsgRedPointUseCase.Params.forRedPoint(request, (String) CacheUtils.getInstance().get("token"));
        GetMsgRedPointUseCase useCase = new GetMsgRedPointUseCase();
        useCase.execute(new RedPointObserver(), params);
    }

    /**
     * Asks for records with info statuses 0 through 4. The disposable is tracked through
     * addDisposable, unlike the report-list request.
     */
    public void getPendingList() {
        QueryNoSignalListRequest request = new QueryNoSignalListRequest();
        request.setInfoStatuses(Arrays.asList(0, 1, 2, 3, 4));
        QueryNoSignalListUseCase.Params params = QueryNoSignalListUseCase.Params.forQuery(request, CacheUtils.getInstance().getToken());
        addDisposable(new QueryNoSignalListUseCase().execute(new QueryNoSignalListObserver(), params));
    }

    /**
     * The request carries no fields beyond the token, and its disposable is tracked like the
     * pending list's.
     */
    public void getMigrationAppListData() {
        LogUtils.d(TAG, "getDataList: MigrationApplyListRequest");
        MigrationApplyListUseCase.Params params = MigrationApplyListUseCase.Params.forQuery(new MigrationApplyListRequest(), CacheUtils.getInstance().getToken());
        MigrationApplyListObserver observer = new MigrationApplyListObserver();
        addDisposable(new MigrationApplyListUseCase().execute(observer, params));
    }

    /**
     * Logs each response; nothing from the migration list reaches the view or the subjects.
     */
    final class MigrationApplyListObserver extends DefaultObserver<MigrationApplyListResponse> {

        @Override
        public void onNext(MigrationApplyListResponse response) {
            LogUtils.d(TAG, "MigrationApplyListObserver onNext() called with: response = [" + response + "]");
            response.isOk();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "MigrationApplyListObserver onError: exception=" + exception);
        }
    }

    final class QueryNoSignalListObserver extends DefaultObserver<QueryNoSignalListResponse> {

        /**
         * The early return on a missing view skips emitting to pendingListSubject. On every other
         * path, the subject gets a list: the mapped body on success, or an empty list on a failed
         * response.
         */
        @Override
        public void onNext(QueryNoSignalListResponse response) {
            LogUtils.d(TAG, "QueryNoSignalListObserver onNext() called with: response = [" + response + "]");
            if (homeView == null) return;
            if (response.isOk()) {
                ReportMapper mapper = new ReportMapper();
                pendingListSubject.onNext(mapper.transform(response.getBody()));
            } else {
                homeView.showError(response.getMsg());
                pendingListSubject.onNext(new ArrayList<>());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Emits an empty list after an error so the merged plan list can still render the
            // report items.
            super.onError(exception);
            LogUtils.d(TAG, "QueryNoSignalListObserver onError: exception=" + exception);
            pendingListSubject.onNext(new ArrayList<>());
        }
    }

    final class AuditPatternObserver extends DefaultObserver<AuditPatternResponse> {

        /**
         * On success, the tip dialog follows the open-audit request; on failure, the server
         * message is shown instead.
         */
        @Override
        public void onNext(AuditPatternResponse response) {
            LogUtils.d(TAG, "AuditPatternObserver onNext: response=" + response);
            if (homeView == null) return;
            if (response.isOk()) {
                homeView.showOpenAuditTipDialog();
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "AuditPatternObserver onError: exception=" + exception);
        }
    }

    final class SubmitReportObserver extends DefaultObserver<SubmitReportResponse> {

        /**
         * Unlike most observers here, there is no null check on homeView before using it.
         */
        @Override
        public void onNext(SubmitReportResponse response) {
            LogUtils.d(TAG, "SubmitReportObserver onNext: response=" + response);
            if (response.isOk()){
                homeView.showSubmitSuccessDialog();
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "SubmitReportObserver onError: exception=" + exception);
        }
    }

    final class GenerateReportObserver extends DefaultObserver<GenerateResponse> {
        @Override
        public void onNext(GenerateResponse generateResponse) {
            LogUtils.d(TAG, "GenerateReportObserver onNext: generateResponse=" + generateResponse);
            // On success, the cached "reportId " is replaced with the response body, so later
            // steps use the id returned by generation. The list is then refreshed with
            // updatefromServer true.
            if (generateResponse.isOk()) {
                CacheUtils.getInstance().put("reportId ", generateResponse.getBody());

                //生成报告成功后导航到报告页面
                homeView.goReport();

                getReportList(true);

            } else {
                homeView.showError(generateResponse.getMsg());
                // On failure, the list is refreshed with updatefromServer false.
                getReportList(false);
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GenerateReportObserver onError: exception=" + exception);
        }
    }

    final class AuditorTypeObserver extends DefaultObserver<AuditorTypeResponse> {
        @Override
        public void onNext(AuditorTypeResponse auditorTypeResponse) {
            LogUtils.d(TAG, "AuditorTypeObserver onNext: auditorTypeResponse=" + auditorTypeResponse);
            if (auditorTypeResponse.isOk()) {
                // Defaults to status 0 when no report has been cached yet, which sends that case
                // to the create dialog. The cached value is set by onCommitClicked or
                // onPlanClicked and is cast back to AppReportInfo.
                int reportStatus = 0;
                Object cachedReportInfo = CacheUtils.getInstance().get("reportInfo");
                if (cachedReportInfo != null) {
                    reportStatus = ((ReportListResponse.Body.AppReportInfo) cachedReportInfo).getReportStatus();
                    LogUtils.d(TAG, "AuditorTypeObserver onNext: reportStatus=" + reportStatus);
                }
                // A report that has not been created yet needs the create dialog first
                if (reportStatus == 0) {
                    homeView.showCreateReportDialog();
                } else {
                    homeView.goReport();
                }
            } else {
                homeView.showError(auditorTypeResponse.getMsg());
                // Refreshes the list with updatefromServer false after showing the error.
                getReportList(false);
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "AuditorTypeObserver onError: exception=" + exception);
        }
    }

    final class ReportListObserver extends DefaultObserver<ReportListResponse> {
        @Override
        public void onNext(ReportListResponse reportListResponse) {
            if (reportListResponse.isOk()) {
                LogUtils.d(TAG, "dealer ReportListObserver onNext: reportListResponse=" + reportListResponse);
                // Maps the whole response using the view's context, then caches the body's
                // safe-box binding flag under "hasbindsafebox" before emitting.
                List<HomeAuditItem> auditItemList = new ReportMapper().transform(reportListResponse, homeView.context());
                CacheUtils.getInstance().put("hasbindsafebox",reportListResponse.getBody().getBindSafeBox());
                auditItemListSubject.onNext(auditItemList);
            } else {
                // Both failure paths call Constants.cloneDialog and emit an empty list. The empty
                // list keeps the merged plan list going, so pending items can still show.
                Constants.cloneDialog();
                homeView.showError(reportListResponse.getMsg());
                auditItemListSubject.onNext(new ArrayList<>());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            // Calls Constants.cloneDialog here as well, matching the failed-response branch above.
            Constants.cloneDialog();
            LogUtils.d(TAG, "ReportListObserver onError: exception=" + exception);
            auditItemListSubject.onNext(new ArrayList<>());
        }
    }

    final class RedPointObserver extends DefaultObserver<RedPointResponse> {

        @Override
        public void onNext(RedPointResponse response) {
            LogUtils.d(TAG, "onNext() called with: response = [" + response + "]");
            if (homeView == null) return;
            if (response.isOk()) {
                RedPointResponse.AppRedPointInfo appRedPointInfo = response.getBody();
                if (null != appRedPointInfo) {
                    int reminderStatus = appRedPointInfo.getReminderStatus();
                    int warningStatus = appRedPointInfo.getWarningStatus();
                    homeView.showRedPoint(reminderStatus + warningStatus);
                }
            } else {
                homeView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "RedPointObserver onError: exception" + exception);
        }
    }
    public final class VerifyTokenObserver extends DefaultObserver<VerifyTokenResponse> {
        @Override
        public void onNext(VerifyTokenResponse verifyTokenResponse) {
            if (homeView==null)return;
            // A valid token with no saved user does nothing: no cache writes, no init and no login
            // redirect.
            if (verifyTokenResponse.isOk()) {
                LogUtils.d(TAG, "onNext: verifyTokenResponse=" + verifyTokenResponse);
                LoginResponse.Body.User userBean = Utils.getUserFromSharePre();
                if(userBean!=null) {
                    CacheUtils.getInstance().put("user", userBean);
                    // Copies the user, dealer id and token into the cache in this order before
                    // init, because init and the confirm handlers read these keys.
                    CacheUtils.getInstance().put("dealerId", userBean != null ? userBean.getDealerId() : null);
                    String tokenStr = SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_token");
                    CacheUtils.getInstance().put("token", tokenStr);
                    init();
                }
            } else {
                LogUtils.d(TAG, "onNext: verifyTokenResponse= token expired");
                // Calls Constants.cloneDialog and then sends the user to login when the token is
                // rejected.
                Constants.cloneDialog();
                if (homeView==null)return;
                homeView.gotoLogin();
            }
        }
        @Override
        public void onError(Throwable exception) {
            // Handles a failed verification the same way as a rejected token:
            // Constants.cloneDialog, then login.
            super.onError(exception);
            LogUtils.d(TAG, "onNext: verifyTokenResponse= failed");
            Constants.cloneDialog();
            if (homeView==null)return;
            homeView.gotoLogin();
        }
    }

}
