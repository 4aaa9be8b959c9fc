/*
 * Declares the reactive contract for report-related server calls: each method takes a request
 * object plus the caller's jwt as its last argument and returns an RxJava Observable of the
 * matching response type. getReportList alone takes an extra argument, an offline flag. uploadPic
 * is overloaded to accept either a request object or a file path. Callers receive results only by
 * subscribing to the returned Observable.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.ApproveReportRequest;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.DealerListRequest;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.FinalAllRequest;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.request.GetMigrationVehicleListRequest;
import com.accenture.common.domain.entiry.request.GetVehicleAmountRequest;
import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.MigrationApplyMsgRequest;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.SelectStatusRequest;
import com.accenture.common.domain.entiry.request.SubmitMigrationRequest;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.request.UpdateFinalStatusRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.request.VehicleSearchRequest;
import com.accenture.common.domain.entiry.response.ApproveReportResponse;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.entiry.response.DownloadPicResponse;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.GetMigrationVehicleListResponse;
import com.accenture.common.domain.entiry.response.GetVehicleAmountResponse;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SelectStatusResponse;
import com.accenture.common.domain.entiry.response.SubmitMigrationResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.UpdateFinalStatusResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Rest API for basic data management for report.
 */
public interface ReportApi extends BaseApi {

    /**
     * Get the report list.
     *
     * @return ReportListResponse
     */
    Observable<ReportListResponse> getReportList(ReportListRequest request, boolean offlineFlag, String jwt);

    /**
     * Commit auditor type.
     *
     * @return AuditorTypeResponse
     */
    Observable<AuditorTypeResponse> commitAuditorType(AuditorTypeRequest request, String jwt);

    /**
     * Get dealer list.
     *
     * @return Dealer list.
     */
    Observable<DealerListResponse> getDealerList(DealerListRequest request, String jwt);

    /**
     * @return SelectStatusResponse
     */
    Observable<SelectStatusResponse> selectVehicleStatus(SelectStatusRequest request, String jwt);

    Observable<SubmitReportResponse> submitReport(SubmitReportRequest request, String jwt);

    Observable<VehicleListResponse> getVehicleList(VehicleListRequest request, String jwt);

    Observable<ApproveReportResponse> approveReport(ApproveReportRequest request, String jwt);

    /**
     * Same signature as ReportPicApi.uploadPic, so a class implementing both interfaces satisfies
     * both with one method.
     */
    Observable<UploadPicResponse> uploadPic(UploadPicRequest request, String jwt);

    /**
     * Overload taking a String path instead of an UploadPicRequest. Since both overloads end in a
     * String jwt, a null first argument must be cast to one of the two types for the call to
     * compile.
     */
    Observable<UploadPicResponse> uploadPic(String realpath, String jwt);

    Observable<VehicleSearchResponse> searchVehicle(VehicleSearchRequest request, String jwt);

    Observable<GetVehicleAmountResponse> getVehicleAmount(GetVehicleAmountRequest request, String jwt);

    Observable<GetVehicleDetailResponse> getVehicleDetail(GetVehicleDetailRequest request, String jwt);

    Observable<SaveVehicleDetailResponse> saveVehicleDetail(SaveVehicleDetailRequest request, String jwt);

    Observable<GenerateResponse> generate(GenerateRequest request, String jwt);

    Observable<GetFinalStatusResponse> getFinalStatus(GetFinalStatusRequest request, String jwt);

    Observable<UpdateFinalStatusResponse> updateFinalStatus(UpdateFinalStatusRequest request, String jwt);

    Observable<FinalAllResponse> getFinalAll(FinalAllRequest request, String jwt);

    Observable<GetMigrationVehicleListResponse> getMigrationVehicleList(GetMigrationVehicleListRequest request, String jwt);

    /**
     * Returns DownloadPicResponse, the same response type as DealdownloadPic, which differs only
     * in taking a DealDownloadPicRequest.
     */
    Observable<DownloadPicResponse> downloadPic(DownloadPicRequest request, String jwt);

    /**
     * Get migration apply message.
     */
    Observable<MigrationApplyMsgResponse> getMigrationApplyMsg(MigrationApplyMsgRequest request, String jwt);

    Observable<SubmitMigrationResponse> submitMigration(SubmitMigrationRequest request, String jwt);

    Observable<AuditPatternResponse> submitAuditPattern(AuditPatternRequest request, String jwt);
    /**
     * 获取围栏
     */
    Observable<GetFenceResponse> getFence(GetFenceRequest request, String jwt);

    /**
     * Shares DownloadPicResponse with downloadPic, so callers handle both download paths with the
     * same response type.
     */
    Observable<DownloadPicResponse> DealdownloadPic(DealDownloadPicRequest request, String jwt);
}
