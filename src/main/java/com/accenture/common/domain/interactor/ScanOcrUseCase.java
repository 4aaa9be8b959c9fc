/*
 * Runs OCR recognition by passing a ScanOcrRequest straight to OcrApi.scanOcr. No Params wrapper
 * is used and no token is sent.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.OcrApi;
import com.accenture.common.data.net.OcrApiImpl;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 调用OCR识别用例类
 */
public class ScanOcrUseCase extends UseCase<ScanOcrResponse, ScanOcrRequest> {

    private OcrApi api;

    public ScanOcrUseCase() {
        this.api = new OcrApiImpl();
    }

    @Override
    Observable<ScanOcrResponse> buildUseCaseObservable(ScanOcrRequest scanOcrRequest) {
        // The request is forwarded without a null check.
        return api.scanOcr(scanOcrRequest);
    }
}
