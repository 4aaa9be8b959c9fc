/*
 * Produces a dealer picture as a Bitmap, preferring a locally cached file and otherwise
 * downloading it. The cached path comes from the report-picture table in CacheUtils, looked up by
 * picture id, type, vin and report id. On a miss the picture is fetched through ReportApi, decoded
 * from Base64, written under the app's files directory and recorded in that table, so the next
 * lookup finds it. The public isSuccessDownload flag shows whether the latest network attempt
 * reached the save step.
 */
package com.accenture.common.domain.interactor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.response.DownloadPicResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.io.File;

public class DealerDownloadPicUseCase extends UseCase<Bitmap, DealerDownloadPicUseCase.Params> {
    /**
     * Set false when a download is started and true only after the picture is saved and recorded.
     * A cache hit leaves it unchanged, so it keeps the value from the previous call.
     */
    public boolean isSuccessDownload = true;
    private ReportApi api;

    public DealerDownloadPicUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<Bitmap> buildUseCaseObservable(DealerDownloadPicUseCase.Params params) {
        String filePath = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameForDealer(params.request.getPicId(),params.request.getPic_type()
                ,params.request.getVin(),params.request.getReport_id());
        // An empty path, or one whose file is missing or is a directory, falls through to the
        // network path.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return Observable.just(BitmapUtils.decodeImageFile(filePath));
            }
        }
        // Cleared when the Observable is built, not when it is subscribed. It stays false from
        // here until the flatMap step finishes.
        isSuccessDownload = false;
        return api.DealdownloadPic(params.request, params.token)
                .filter(new Predicate<DownloadPicResponse>() {
                    @Override
                    public boolean test(DownloadPicResponse downloadPicResponse) throws Exception {
                        return (200 ==downloadPicResponse.getCode() && !TextUtils.isEmpty(downloadPicResponse.getBody()));
                    }
                })
                .flatMap(new Function<DownloadPicResponse, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> apply(DownloadPicResponse response) throws Exception {
                        // The body holds Base64 image bytes; malformed Base64 makes decode throw,
                        // and that reaches the subscriber as onError.
                        byte[] imgByte = Base64.decode(response.getBody(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapUtils.decodeImageByteArray(imgByte,0,imgByte.length);
                        // For example, picId "A1" gives "<files dir>/A1.jpg", so a repeat download
                        // of the same id overwrites the earlier file.
                        String path = ContextUtils.getInstance().getContext().getFilesDir() + "/" + params.request.getPicId() + ".jpg";
                        FileProviderUtils.saveBitmapFileNoRecycle(bitmap, path);
                        LogUtils.d("api.downloadPic", "DealerDownloadPicUseCase: json=" + params.request.toString() + " path=" + path);

                        if (params.request.getPic_type() == 1000 || params.request.getPic_type() == 0) {
                            params.request.getCreateTime();
                        }
                        // A null or empty upload time is stored as "".
                        String mUploadTime = TextUtils.isEmpty(params.request.getUploadTime()) ? "" : params.request.getUploadTime();
                        CacheUtils.mBmwInfoDB.mReportPIC.dealerinsertReportPic(params.request.getReport_id(),
                                params.request.getVin(),
                                2,
                                params.request.getPicId(),
                                params.request.getPic_type(),
                                mUploadTime,
                                params.request.getPicFence(),
                                "",
                                "",
                                "",
                                0,
                                1,
                                path,params.request.getScanStatus(),"","");

                        // Set only after both the save and the insert, so an exception in either
                        // leaves it false.
                        isSuccessDownload = true;
                        return Observable.just(bitmap);
                    }
                });

    }

    public static final class Params {
        private DealDownloadPicRequest request;
        private String token;

        private Params(DealDownloadPicRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forDownload(DealDownloadPicRequest request, String token) {
            return new Params(request, token);
        }
    }
}
