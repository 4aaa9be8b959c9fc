/*
 * Uploads an image file for OCR and parses the reply. The request is never serialized: only its
 * path and token are read and passed to ApiConnection.postFile. Unlike the other network classes,
 * its body never signals onError.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

public class OcrApiImpl implements OcrApi {

    private static final String TAG = "OcrApiImpl";

    static {
        LogUtils.setDebug(TAG, false);
    }

    public static final String SCAN_OCR = BaseUrl.API_BASE_URL + "/dcm-audit/app/ocr/scan";

    @Override
    public Observable<ScanOcrResponse> scanOcr(ScanOcrRequest request) {
        return Observable.create(emitter -> {
            try {
                // Only the file path is logged, not the whole request object.
                LogUtils.d(TAG, "scanOcr: request=" + request.getPath());
                Gson gson = new Gson();
                String responseStr = scanOcrFromApi(request.getPath(), request.getToken());
                LogUtils.d(TAG, "scanOcr: responseStr=" + responseStr);
                ScanOcrResponse response = gson.fromJson(responseStr, ScanOcrResponse.class);
                LogUtils.d(TAG, "scanOcr: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a parse error, becomes a normal response with code 800
                // and a fixed retry message. Subscribers must therefore check the code rather than
                // rely on onError.
                ScanOcrResponse response = new ScanOcrResponse();
                response.setCode(800);
                response.setMsg("上传失败，请重新上传");
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }

    private String scanOcrFromApi(String filePath, String token) throws IOException {
        return ApiConnection.postFile(SCAN_OCR, filePath, token);
    }

}
