/*
 * Returns a report picture as a Bitmap. It reads the picture from disk when the report-picture
 * table in CacheUtils already points at an existing file, and downloads it otherwise. A download
 * goes through ReportApi, is Base64-decoded, saved as <picId>.jpg under the app's files directory
 * and inserted into that table with the current time. A later call with the same id, type, vin and
 * report id can then hit the cache.
 */
package com.accenture.common.domain.interactor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadPicUseCase extends UseCase<Bitmap, DownloadPicUseCase.Params> {
    /**
     * True until a download starts. It is set false on the network path and back to true only
     * after the file is saved and the row inserted; a cache hit does not touch it.
     */
    public boolean isSuccessDownload = true;
    private ReportApi api;

    public DownloadPicUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    public Observable<Bitmap> buildUseCaseObservable(DownloadPicUseCase.Params params) {
        String filePath = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameByPicIDOrType(params.request.getPicId(),params.request.getPic_type()
                ,params.request.getVin(),params.request.getReport_id());
        // A lookup miss, an empty path or a non-regular file all fall through to the download.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return Observable.just(BitmapUtils.decodeImageFile(filePath));
            }
        }
        isSuccessDownload = false;
        return api.downloadPic(params.request, params.token)
                .filter(new Predicate<DownloadPicResponse>() {
                    @Override
                    public boolean test(DownloadPicResponse downloadPicResponse) throws Exception {
                        return (200 ==downloadPicResponse.getCode() && !TextUtils.isEmpty(downloadPicResponse.getBody()));
                    }
                })
                .flatMap(new Function<DownloadPicResponse, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> apply(DownloadPicResponse response) throws Exception {
                        // Malformed Base64 throws from decode and surfaces as onError.
                        byte[] imgByte = Base64.decode(response.getBody(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapUtils.decodeImageByteArray(imgByte,0,imgByte.length);
                        String path = ContextUtils.getInstance().getContext().getFilesDir() + "/" + params.request.getPicId() + ".jpg";
                        FileProviderUtils.saveBitmapFileNoRecycle(bitmap, path);
                        LogUtils.d("api.downloadPic", "downloadPic: json=" + params.request.toString() + " path=" + path);

                        Date date = new Date();
                        // The pattern gives month/day/four-digit year and a 24-hour time, and the
                        // fixed locale keeps the output independent of the device default. A new
                        // SimpleDateFormat per call avoids sharing a formatter that is not
                        // thread-safe.
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                        String upLoadTime = format.format(date);
                        // Both strings come from the same Date, so the stored scan time and upload
                        // time are identical. The request's own scan time is passed separately
                        // further down.
                        String scanTime = format.format(date);
                        CacheUtils.mBmwInfoDB.mReportPIC.insertReportPic(params.request.getReport_id(),
                                params.request.getVin(),
                                2,
                                params.request.getPicId(),
                                params.request.getPic_type(),
                                scanTime,
                                params.request.getScanFence(),
                                "",
                                upLoadTime,
                                params.request.getScanTime(),
                                0,
                                1,
                                path,params.request.getScanStatus(),params.request.getScanContent(),null);

                        // Reached only after the save and insert succeed; an exception before this
                        // leaves the flag false.
                        isSuccessDownload = true;
                        return Observable.just(bitmap);
                    }
                });

    }

    public static final class Params {
        private DownloadPicRequest request;
        private String token;

        private Params(DownloadPicRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forDownload(DownloadPicRequest request, String token) {
            return new Params(request, token);
        }
    }
}
