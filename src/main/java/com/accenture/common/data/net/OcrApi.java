/*
 * Declares the OCR scan call, whose single request object carries both the file path and the
 * token.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;

import io.reactivex.rxjava3.core.Observable;

public interface OcrApi extends BaseApi {

    Observable<ScanOcrResponse> scanOcr(ScanOcrRequest request);
}
