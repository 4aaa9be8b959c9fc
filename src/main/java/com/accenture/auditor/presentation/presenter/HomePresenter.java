/*
 * Runs the home screen of an auditing app. It checks the stored token, copies the user, dealer id
 * and token into CacheUtils, and then loads the report list. It also turns taps on a plan item
 * into report generation, a role commit, report submission or an audit-mode request. Each request
 * reads the token from CacheUtils, runs a use case, and hands the reply to an inner observer,
 * which calls HomeView to render, open a dialog, navigate or show an error. Steps share state
 * through the CacheUtils keys "token", "reportInfo", "reportId " (with a trailing space) and
 * "role", so onPlanClicked and chooseRole must run before the confirm methods that read those
 * keys.
 */
package com.accenture.auditor.presentation.presenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.mapper.ReportMapper;
import com.accenture.auditor.presentation.view.HomeView;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.request.VerifyTokenRequest;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.VerifyTokenResponse;
import com.accenture.common.domain.interactor.CommitAuditorTypeUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GenerateReportUseCase;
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
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 首页逻辑
 */
@SuppressWarnings ({"UnusedParameters", "FieldCanBeLocal", "unused", "ResultOfMethodCallIgnored"})
public class HomePresenter extends Presenter {
    private static final String TAG = "HomePresenter";
    private final HomeView homeView;
    
    static {LogUtils.setDebug (TAG, true);}
    
    // The lifecycle provider goes to the base Presenter. init later uses it to tie the delayed
    // list load to ON_DESTROY.
    public HomePresenter (HomeView homeView, LifecycleProvider<Lifecycle.Event> provider) {
        super (provider);
        this.homeView = homeView;
    }
    
    /**
     * 按当前小时选择问候图片：早上、中午、下午、晚上
     */
    public int getGreetingDrawableId () {
        // Calendar.getInstance uses the device's default time zone. Hours 0–9 give morning, 10–13
        // noon, 14–17 afternoon and 18–23 night. For example, 13:59 gives hour 13 and the noon
        // image, while 14:00 gives afternoon.
        int hour = Calendar.getInstance ().get (Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            return R.drawable.morning;
        } else if (hour < 14) {
            return R.drawable.noon;
        } else if (hour < 18) {
            return R.drawable.afternoon;
        }
        return R.drawable.night;
    }
    
    
    // Handles the token check. An ok reply seeds the cache and starts the list load. A reply that
    // is not ok, or an error, sends the user to the login screen.
    public final class VerifyTokenObserver extends DefaultObserver<VerifyTokenResponse> {
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (VerifyTokenResponse verifyTokenResponse) {
            if (homeView == null) {
                return;
            }
            if (verifyTokenResponse.isOk ()) {
                LogUtils.d (TAG, "onNext: verifyTokenResponse=" + verifyTokenResponse);
                CacheUtils.getInstance ();
                // The user comes from shared preferences, not from the reply. If none is stored,
                // nothing is cached, init never runs, and the list stays empty with no navigation.
                LoginResponse.Body.User user = Utils.getUserFromSharePre ();
                if (user != null) {
                    CacheUtils.getInstance ().put ("user", user);
                    CacheUtils.getInstance ().put ("dealerId", user != null ? user.getDealerId () : null);
                    // The token is copied from the "sp_token" preference into the cache because
                    // every later request in this presenter reads it from the cache key "token".
                    CacheUtils.getInstance ().put ("token", SharedPreferencesUtil.getInstance (ContextUtils.getInstance ().getContext ()).getSP ("sp_token"));
                    // init runs only after the cache holds "token", since getReportList reads that
                    // key when it builds its request.
                    init ();
                }
            } else {
                Constants.closetoastDialog ();
                LogUtils.d (TAG, "onNext: verifyTokenResponse= token expired");
                if (homeView == null) {
                    return;
                }
                homeView.gotoLogin ();
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            Constants.cloneDialog ();
            LogUtils.d (TAG, "onNext: verifyTokenResponse= failed");
            if (homeView == null) {
                return;
            }
            homeView.gotoLogin ();
        }
    }
    
    
    // Does anything only when the network is connected and Constants.needshowload is true.
    // Otherwise no token check runs, and the list is never loaded from this entry point.
    public void initialWithTokenVerification () {
        if (NetworkUtils.isNetworkConnected (homeView.context ())) {
            if(Constants.needshowload)
            {
                Constants.showToastDialog ();
                VerifyTokenRequest request = new VerifyTokenRequest ();
                String token = SharedPreferencesUtil.getInstance (ContextUtils.getInstance ().getContext ()).getSP ("sp_token");
                TokenUseCase.Params params = new TokenUseCase.Params (request, token);
                // The observer is an inner class, so its callbacks reach this presenter's homeView
                // and can call init and getReportList.
                new TokenUseCase (new LoginApiImpl (), JobExecutor.getInstance (), UIThread.getInstance ()).execute (new VerifyTokenObserver (), params);
            }
        }
    }
    
    private void init () {
        // Both checks throw NullPointerException before anything is scheduled if the view or the
        // provider is missing.
        Preconditions.checkNotNull (homeView);
        Preconditions.checkNotNull (provider);
        // Waits 500 ms and then loads the list once. bindUntilEvent ends the timer if the screen
        // is destroyed first, so getReportList is not called for a dead view. The callback runs on
        // RxJava's computation scheduler, the default for timer.
        Observable.timer (500, TimeUnit.MILLISECONDS)
                .compose (provider.bindUntilEvent (Lifecycle.Event.ON_DESTROY))
                .doOnNext (aLong -> getReportList (true)) // 注意是 doOnNext，不可以忘了括号
                .subscribe ();
    }
    
    /******订阅**********************************************************************************************************************/
    public final class ReportListObserver extends DefaultObserver<ReportListResponse> {
        /**
         * Maps an ok reply through ReportMapper, using the view's context, into HomeAuditItem rows
         * for renderPlan. A reply that is not ok shows its message. onError only logs, so the view
         * shows nothing for a failed request.
         */
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (ReportListResponse reportListResponse) {
            if (homeView == null) {
                return;
            }
            if (reportListResponse.isOk ()) {
                LogUtils.d (TAG, "onNext: reportListResponse=" + reportListResponse);
                ReportMapper reportMapper = new ReportMapper ();
                List<HomeAuditItem> data = reportMapper.transform (reportListResponse, homeView.context ());
                homeView.renderPlan (data);
            } else {
                Constants.cloneDialog ();
                homeView.showError (reportListResponse.getMsg ());
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            Constants.cloneDialog ();
            LogUtils.d (TAG, "ReportListObserver onError: exception=" + exception);
        }
    }
    
    /******订阅**********************************************************************************************************************/
    public void getReportList (boolean show) {
        LogUtils.d (TAG, "getReportList: ");
        String token = (String) CacheUtils.getInstance ().get ("token");
        ReportListRequest listRequest = new ReportListRequest ();
        GetReportListUseCase grluc = new GetReportListUseCase ();
        GetReportListUseCase.Params params = GetReportListUseCase.Params.forGetReportList (listRequest, show, token);
        grluc.execute (new ReportListObserver (), params);
    }
    
    @Override
    protected void create () {
        super.create ();
    }
    
    @Override
    protected void resume () {
    }
    
    /******点击操作列表的 上报 或者 审核*************************************************************************************************/
    final class SubmitReportObserver extends DefaultObserver<SubmitReportResponse> {
        /**
         * On an ok submit reply, shows the success dialog. This observer does not reload the list.
         */
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (SubmitReportResponse response) {
            LogUtils.d (TAG, "SubmitReportObserver onNext: response=" + response);
            if (response.isOk ()) {
                homeView.showSubmitSuccessDialog ();
            } else {
                homeView.showError (response.getMsg ());
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            LogUtils.d (TAG, "SubmitReportObserver onError: exception=" + exception);
        }
    }
    // Caches the tapped report and its id under "reportId " with a trailing space. Every later
    // read of the id uses that exact key. The submit request carries only the report id.
    public void onCommitClicked (ReportListResponse.Body.AppReportInfo reportInfo) {
        LogUtils.d (TAG, "onCommitClicked() called with: reportInfo = [" + reportInfo + "]");
        CacheUtils.getInstance ().put ("reportInfo", reportInfo);
        CacheUtils.getInstance ().put ("reportId ", reportInfo.getReportId ());
        SubmitReportRequest srr = new SubmitReportRequest ();
        srr.setReportId (reportInfo.getReportId ());
        String token = (String) CacheUtils.getInstance ().get ("token");
        SubmitReportUseCase.Params params = SubmitReportUseCase.Params.forSubmitReport (srr, token);
        new SubmitReportUseCase ()
                .execute (new SubmitReportObserver (), params);
    }
    /******点击操作列表的 上报 或者 审核*************************************************************************************************/
    
    /******计划列表项的点击事件**********************************************************************************************************/
    public void onPlanClicked (ReportListResponse.Body.AppReportInfo reportInfo) {
        LogUtils.d (TAG, "onPlanClicked: reportInfo=" + reportInfo);
        CacheUtils.getInstance ().put ("reportInfo", reportInfo);
        CacheUtils.getInstance ().put ("reportId ", reportInfo.getReportId ());
        
        // Collects each location's type, appends "不在圈" as the last choice, and caches the list
        // under "locationList". With no locations, the cached list holds only that entry.
        // fromIterable emits synchronously, so the list is cached before this method returns.
        Observable.fromIterable (reportInfo.getLocationList ())
                .map (location -> location.getLocationType ())
                .toList ()
                .subscribe (strings -> {
                    strings.add ("不在圈");
                    CacheUtils.getInstance ().put ("locationList", strings);
                });
        
        // The filter does the work for statuses 1, 2 and 3 and then drops them. Role 0 opens the
        // choose-role dialog, and any other role goes straight to the report. Only other statuses
        // reach subscribe. For example, status 3 with role 2 calls goReport and stops, while
        // status 0 goes on to the auditor-count check.
        addDisposable (Observable.just (reportInfo)
                .filter (report -> {
                    
                    int reportStatus = report.getReportStatus ();
                    boolean needReport = reportStatus == 1 || reportStatus == 3 || reportStatus == 2;
                    if (needReport) {
                        int role = report.getMyRoleType ();
                        // Records the status of the report being opened in the shared Constants
                        // field before any dialog or navigation happens.
                        Constants.CurrreportStatus = report.getReportStatus ();
                        if (role == 0) {
                            homeView.showChooseRoleDialog ();
                        } else {
                            homeView.goReport ();
                        }
                    }
                    LogUtils.d (TAG, "onPlanClicked: ReportStatus=" + reportStatus);
                    return !needReport;
                    
                })
                .subscribe (report -> {
                    // Zero or one auditor leads to the create-report dialog, which confirms with a
                    // fixed type 1. Two or more lead to the role-report dialog, where the user
                    // must pick a role first.
                    int size = report.getAuditorInfoList ().size ();
                    if (size == 1 || size == 0) {
                        homeView.showCreateReportDialog ();
                    } else {
                        homeView.showRoleReportDialog ();
                    }
                }));
    }
    /******计划列表项的点击事件**********************************************************************************************************/
    
    
    /******创建报告Dialog的事件**********************************************************************************************************/
    final class GenerateReportObserver extends DefaultObserver<GenerateResponse> {
        /**
         * On success, caches the reply body as the new "reportId ", replacing the tapped plan's
         * id, then opens the report. On failure, shows the message and reloads the list with show
         * false.
         */
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (GenerateResponse generateResponse) {
            LogUtils.d (TAG, "GenerateReportObserver onNext: generateResponse=" + generateResponse);
            if (generateResponse.isOk ()) {
                CacheUtils.getInstance ().put ("reportId ", generateResponse.getBody ());
                homeView.goReport ();
                // new Handler() binds to the calling thread's Looper, so this relies on onNext
                // running on a thread that has one. The list is reloaded 500 ms after navigating
                // away.
                new Handler ().postDelayed (new Runnable () {
                    @Override
                    public void run () {
                        getReportList (true);
                    }
                }, 500);
            } else {
                homeView.showError (generateResponse.getMsg ());
                getReportList (false);
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            LogUtils.d (TAG, "GenerateReportObserver onError: exception=" + exception);
        }
    }
    @SuppressLint ("LongLogTag")
    public void closeSafeBoxFailDialog(){
        homeView.closeOpenSafeBoxFailDialog();
    }
    @SuppressLint ("LongLogTag")
    public void cancelReport () {
        homeView.closeCreateReportDialog ();
    }
    
    @SuppressLint ("LongLogTag")
    public void confirmReport () {
        LogUtils.d (TAG, "confirmReport: ");
        // The dialog is closed before the network check, so it closes even when the device is
        // offline.
        homeView.closeCreateReportDialog ();
        if (!NetworkUtils.isNetworkConnected (homeView.context ())) {
            homeView.showNetworkErrorDialog ();
            return;
        }
        // reportInfo is the object cached by onPlanClicked. Setting its role to 1 changes that
        // cached instance in place, and later readers of "reportInfo" see role 1.
        ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance ().get ("reportInfo");
        
        if (reportInfo!=null){
            reportInfo.setMyRoleType (1);
        }
        GenerateReportUseCase gruc = new GenerateReportUseCase ();
        GenerateRequest generateRequest = new GenerateRequest ();
        // The id comes from "reportId ", set by onPlanClicked or by an earlier successful
        // generate. It is null if neither has run.
        generateRequest.setId ((String) CacheUtils.getInstance ().get ("reportId "));
        generateRequest.setType (1);
        GenerateReportUseCase.Params params = GenerateReportUseCase.Params.forGenerateReport (generateRequest, (String) CacheUtils.getInstance ().get ("token"));
        gruc.execute (new GenerateReportObserver (), params);
    }
    /******创建报告Dialog的事件**********************************************************************************************************/
    
    
    /******选择角色并且进入报告的事件**********************************************************************************************************/
    @SuppressLint ("LongLogTag")
    public void cancelRoleReport () {
        homeView.closeRoleReportDialog ();
    }
    
    @SuppressLint ("LongLogTag")
    public void confirmRoleReport () {
        
        homeView.closeRoleReportDialog ();
        // When offline, only the network error dialog appears, and no role is checked or sent.
        if (!NetworkUtils.isNetworkConnected (homeView.context ())) {
            homeView.showNetworkErrorDialog ();
            return;
        }
        GenerateReportUseCase gruc = new GenerateReportUseCase ();
        GenerateRequest generateRequest = new GenerateRequest ();
        generateRequest.setId ((String) CacheUtils.getInstance ().get ("reportId "));
        int type = 0;
        // A missing "role" fails to unbox into int. The caught exception leaves type at 0, which
        // is rejected just below with a prompt to choose a role.
        try {
            type = (int) CacheUtils.getInstance ().get ("role");
        } catch (Exception e) { }
        if(type == 0){
            homeView.showError("请选择角色");
            return;
        }
        ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance ().get ("reportInfo");
        if (reportInfo!=null){
            // Copies the chosen role into the cached report, so later readers of "reportInfo" see
            // 1 or 2 instead of 0.
            reportInfo.setMyRoleType (type);
        }
        
        
        // The server receives the user's role as the generate type. For example, chooseRole with
        // role1 false caches 2, which is sent here as type 2.
        generateRequest.setType (type);
        GenerateReportUseCase.Params params = GenerateReportUseCase.Params.forGenerateReport (generateRequest, (String) CacheUtils.getInstance ().get ("token"));
        gruc.execute (new GenerateReportObserver (), params);
        
    }
    
    @SuppressLint ("LongLogTag")
    public void chooseRole (ImageView imageView1, ImageView imageView2, boolean role1) {
        // Shows the first image and hides the second, so the caller must pass the pair in the
        // order that matches role1.
        int visibility = imageView1.getVisibility ();
        imageView1.setVisibility (View.VISIBLE);
        imageView2.setVisibility (View.GONE);
        // true maps to 1 and false to 2. The value stays cached under "role", and nothing in this
        // presenter removes it, so a later dialog reuses the last choice unless the user picks
        // again.
        int type = role1 ? 1 : 2;
        CacheUtils.getInstance ().put ("role", type);
    }
    
    /******选择角色并且进入报告的事件**********************************************************************************************************/
    
    final class AuditorTypeObserver extends DefaultObserver<AuditorTypeResponse> {
        /**
         * Handles the reply to a committed role. A missing cached report counts as status 0.
         */
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (AuditorTypeResponse auditorTypeResponse) {
            LogUtils.d (TAG, "AuditorTypeObserver onNext: auditorTypeResponse=" + auditorTypeResponse);
            if (auditorTypeResponse.isOk ()) {
                Object reportInfoO = CacheUtils.getInstance ().get ("reportInfo");
                int reportStatus = 0;
                if (reportInfoO != null) {
                    ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) reportInfoO;
                    reportStatus = reportInfo.getReportStatus ();
                    LogUtils.d (TAG, "AuditorTypeObserver onNext: reportStatus=" + reportStatus);
                }
                
                // Status 0 opens the create-report dialog, whose confirmReport generates with type
                // 1. Any other status opens the report at once and refreshes the list.
                if (reportStatus == 0) {
                    homeView.showCreateReportDialog ();
                } else {
                    homeView.goReport ();
                    getReportList (true);
                }
            } else {
                homeView.showError (auditorTypeResponse.getMsg ());
                getReportList (false);
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            LogUtils.d (TAG, "AuditorTypeObserver onError: exception=" + exception);
        }
    }
    
    @SuppressLint ("LongLogTag")
    public void cancelRole () {
        homeView.closeChooseRoleDialog ();
    }
    
    // Commits the role cached by chooseRole for the report id cached by onPlanClicked. It has no
    // network check.
    @SuppressLint ("LongLogTag")
    public void confirmRole () {
        LogUtils.d (TAG, "confirmRole: ");
        homeView.closeChooseRoleDialog ();
        CommitAuditorTypeUseCase catuc = new CommitAuditorTypeUseCase ();
        AuditorTypeRequest auditorTypeRequest = new AuditorTypeRequest ();
        auditorTypeRequest.setReportId ((String) CacheUtils.getInstance ().get ("reportId "));
        int type = 0;
        try {
            // If no role is cached, unboxing fails, type stays 0, and 0 is sent as it is.
            type = (int) CacheUtils.getInstance ().get ("role");
        } catch (Exception e) { }
        auditorTypeRequest.setType (type);
        CommitAuditorTypeUseCase.Params params = CommitAuditorTypeUseCase.Params.forAuditorType (auditorTypeRequest, (String) CacheUtils.getInstance ().get ("token"));
        catuc.execute (new AuditorTypeObserver (), params);
    }
    
    
    /******点击开启审核Dialog的 取消 和 确认**********************************************************************************************************************/
    @SuppressLint ("LongLogTag")
    public void cancelOpenAudit () {
        homeView.closeOpenAuditModeDialog ();
    }
    
    // An ok reply opens the tip dialog, and both its cancel and confirm only close it. A reply
    // that is not ok shows its message, and onError only logs.
    final class AuditPatternObserver extends DefaultObserver<AuditPatternResponse> {
        @SuppressLint ("LongLogTag")
        @Override
        public void onNext (AuditPatternResponse response) {
            LogUtils.d (TAG, "AuditPatternObserver onNext: response=" + response);
            if (homeView == null) return;
            if (response.isOk ()) {
                homeView.showOpenAuditTipDialog ();
            } else {
                homeView.showError (response.getMsg ());
            }
        }
        
        @Override
        public void onError (Throwable exception) {
            super.onError (exception);
            LogUtils.d (TAG, "AuditPatternObserver onError: exception=" + exception);
        }
    }
    
    @SuppressLint ("LongLogTag")
    public void confirmOpenAudit (int currentDealerId) {
        homeView.closeOpenAuditModeDialog ();
        AuditPatternRequest auditPatternRequest = new AuditPatternRequest ();
        // The dealer id is sent as text, so a dealer id of 1024 becomes "1024". The token comes
        // from the cache like every other request here.
        auditPatternRequest.setType (1); // 审核模式
        auditPatternRequest.setDealerId(String.valueOf(currentDealerId));
        
        SubmitAuditPatternUseCase.Params params = SubmitAuditPatternUseCase.Params.forSubmit (auditPatternRequest, (String) CacheUtils.getInstance ().get ("token"));
        new SubmitAuditPatternUseCase ().execute (new AuditPatternObserver (), params);
    }
    /******点击开启审核Dialog的 取消 和 确认**********************************************************************************************************************/
    
    /******记录开启审核状态的 取消 和 确认**********************************************************************************************************************/
    @SuppressLint ("LongLogTag")
    public void cancelAuditTip () {
        homeView.closeOpenAuditTipDialog ();
    }
    
    @SuppressLint ("LongLogTag")
    public void confirmAuditTip () {
        homeView.closeOpenAuditTipDialog ();
    }
    /******记录开启审核状态的 取消 和 确认**********************************************************************************************************************/
}
