/*
 * Requests report generation by passing a GenerateRequest and token to a ReportApi, and returns
 * its Observable of GenerateResponse as-is. One constructor forwards a ThreadExecutor and
 * PostExecutionThread to UseCase; the other relies on UseCase's no-argument constructor.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;

import io.reactivex.rxjava3.core.Observable;

public class GenerateReportUseCase extends UseCase<GenerateResponse, GenerateReportUseCase.Params> {

    /**
     * The field initializer runs before either constructor body, so the API is present however the
     * use case is built.
     */
    private ReportApi generateApi = new ReportApiImpl();

    public GenerateReportUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread) {
        super(threadExecutor, postExecutionThread);
    }

    public GenerateReportUseCase() {
    }

    @Override
    Observable<GenerateResponse> buildUseCaseObservable(Params params) {
        return generateApi.generate(params.request,params.token);

    }

    public static final class Params {
        private GenerateRequest request;
        private String token;

        private Params(GenerateRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Stores the request and token without validation.
         */
        public static Params forGenerateReport(GenerateRequest request, String token) {
            return new Params(request,token);
        }
    }
}
