/*
 * Screen step where an invoice is photographed, the VIN and invoice date read from it are shown,
 * and the date can be picked by hand. A click on the scan icon asks for camera, storage and
 * location permissions, then opens the camera with a file or MediaStore URI as output.
 * onActivityResult passes the picture to handleInvoicePhoto. When a date is already cached under
 * "OcrDate", it compares the cached invoice VIN with the cached "vin", renders a match or the
 * vin_error state, and uploads the result; otherwise it hands the photo path to the presenter. The
 * presenter reports back through the AuditInvoiceView methods. State is shared through CacheUtils
 * keys and through invoicePicPath and invoiceFileUri, which openPhoto must set before the camera
 * result arrives.
 */
package com.accenture.auditor.presentation.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditInvoicePresenter;
import com.accenture.auditor.presentation.view.AuditInvoiceView;
import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AuditInvoiceFragment extends BaseFragment implements AuditInvoiceView {

    /**
     * Request code that onActivityResult matches to recognise the invoice camera result; other
     * codes go straight to the superclass call.
     */
    public static final int REQUEST_CODE_INVOICE_PHOTO = 0x02bc;
    private static final String TAG = "AuditInvoiceFragment";
    private TextView invoiceDate;
    private TextView showSelectedDate;
    private ImageView photo;
    private EditText input;
    private View photoGroup;
    protected Uri invoiceFileUri;
    private int type;
    private String picId;
    private String scanTime;
    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Absolute path chosen by openPhoto for the captured image. From Android Q on,
     * onActivityResult first copies the MediaStore bitmap here; handleInvoicePhoto then passes
     * this path to the presenter.
     */
    private String invoicePicPath;
    /**
     * Kept as a field so the picker's confirm and cancel handlers can reach the dialog that
     * showDateDialog builds.
     */
    private TimePickerView dateDialog;
    private AuditInvoicePresenter auditInvoicePresenter;
    /**
     * Registers the same instance as the base presenter as well, so BaseFragment's shared handling
     * and this screen use one presenter.
     */
    public void setAuditInvoicePresenter(AuditInvoicePresenter auditInvoicePresenter) {
        this.auditInvoicePresenter = auditInvoicePresenter;
        setAuditBasePresenter(auditInvoicePresenter);
    }
    public AuditInvoicePresenter getAuditInvoicePresenter(){
        return auditInvoicePresenter;
    }
    /**
     * Wires fragment and presenter both ways. The presenter gets the same provider that this
     * fragment uses to bind its click streams to ON_DESTROY.
     */
    public static AuditInvoiceFragment newInstance(int type) {
        AuditInvoiceFragment auditInvoiceFragment = new AuditInvoiceFragment();
        auditInvoiceFragment.type = type;
        AuditInvoicePresenter auditInvoicePresenter = new AuditInvoicePresenter(auditInvoiceFragment.provider);
        auditInvoicePresenter.setAuditInvoiceView(auditInvoiceFragment);
        auditInvoiceFragment.setAuditInvoicePresenter(auditInvoicePresenter);
        return auditInvoiceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment restored by the system skips newInstance, so its presenter is built here,
        // before BaseFragment registers it as a lifecycle observer.
        if (null == auditInvoicePresenter) {
            AuditInvoicePresenter presenter = new AuditInvoicePresenter(provider);
            presenter.setAuditInvoiceView(this);
            setAuditInvoicePresenter(presenter);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audit_invoice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The date row and the date text start hidden. They appear only after a scan, through
     * showSelectDate or renderInvoiceDate.
     */
    private void init() {
        final View container = getView();
        if (null == container) {
            return;
        }
        View selectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        selectDate.setVisibility(View.GONE);
        invoiceDate = container.findViewById(R.id.tv_ai_audit_invoice_date);
        invoiceDate.setVisibility(View.GONE);
        showSelectedDate = container.findViewById(R.id.tv_ai_audit_key_show_date);
        // Clicking the date row opens the picker, which writes its result into invoiceDate. The
        // subscription ends at ON_DESTROY.
        addDisposable(RxViewEx.clicks(selectDate).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe((a)->{
                    showDateDialog(invoiceDate);
                }));
        initInvoice(container);
        initRemark();
    }

    /**
     * Must run before any render method is useful, since those methods test input, photo and
     * photoGroup for null to see whether the view is ready.
     */
    private void initInvoice(View container) {
        if (null == container) {
            return;
        }
        input = container.findViewById(R.id.et_ai_audit_photo_input);
        ImageView iconDelete = container.findViewById(R.id.iv_ai_audit_photo_delete);
        // Clearing restores the normal border and text colour, empties the VIN, and hides the date
        // and photo. It then asks the presenter to delete the photo of type 1004, the same type
        // used for uploads.
        addDisposable(RxViewEx.clicks(iconDelete).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe((a)->{
                    Context context = getContext();
                    if(null == context){
                        return;
                    }
                    View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);
                    Drawable rect = context.getDrawable(R.drawable.bg_rect_input);
                    int color = context.getColor(R.color.font_black);
                    photoLayout.setBackground(rect);
                    input.setTextColor(color);
                    input.setText("");
                    hideDateContainer();
                    cleanInvoiceDate();
                    photo.setImageDrawable(null);
                    photoGroup.setVisibility(View.GONE);
                    if(null != auditInvoicePresenter){
                        auditInvoicePresenter.deletePhoto(1004);
                    }
                }));

        // The delete icon shows only while the VIN field has text, so clearing through the icon
        // also hides the icon.
        addDisposable(RxTextView.textChanges(input).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe((text)->iconDelete.setVisibility(TextUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE)));

        ImageView iconScan = container.findViewById(R.id.iv_ai_audit_photo_scan);
        addDisposable(RxViewEx.clicks(iconScan).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe((a)->{
                    // Permissions are requested on every click, and openPhoto runs only when all
                    // five are granted.
                    addDisposable(new RxPermissions(this)
                            .request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(granted -> {
                                if (granted) {
                                    // Blanks the invoice VIN and date left by an earlier scan. An
                                    // empty "OcrDate" makes handleInvoicePhoto hand the new photo
                                    // to the presenter instead of reusing stale values.
                                    CacheUtils.getInstance().put("vinInvoice", "");
                                    CacheUtils.getInstance().put("OcrDate", "");
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));


        // The photo preview starts hidden. Its own delete icon and label are hidden too, which
        // leaves the VIN delete icon as the only way to clear it.
        photoGroup = container.findViewById(R.id.cl_ai_audit_photo);
        photoGroup.setVisibility(View.GONE);
        View photoConstraint = photoGroup.findViewById(R.id.layout_ai_audit_photo_1);
        photo = photoConstraint.findViewById(R.id.iv_audit_photo);
        photoConstraint.findViewById(R.id.iv_audit_photo_delete).setVisibility(View.GONE);
        photoConstraint.findViewById(R.id.tv_audit_photo).setVisibility(View.GONE);
    }

    /**
     * Does nothing until initInvoice has found the field.
     */
    @Override
    public void setVin(String vin) {
        if (null != input) {
            input.setText(vin);
        }
    }

    /**
     * Fills the VIN row of the header part of the layout. A call made before the view exists is
     * logged and dropped.
     */
    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }
        TextView vinValue = container.findViewById(R.id.tv_aib_vin_value);
        vinValue.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView dealerValue = container.findViewById(R.id.tv_aib_dealer_value);
        TextView dealerCodeValue = container.findViewById(R.id.tv_aib_dealer_code_value);
        dealerValue.setText(dealerName);
        dealerCodeValue.setText(dealerCode);

    }

    /**
     * A result counts as an error when its content equals the vin_error string or scanStatus is 2.
     * An error gets the red border and red text, and the vin_error text replaces the scanned
     * content.
     */
    @Override
    public void renderInvoiceContent(String scanContent, String scanPicId, int pic_type, int scanStatus) {
        LogUtils.d(TAG, "renderInvoiceContent() called with: scanContent = [" + scanContent + "], scanPicId = [" + scanPicId + "], scanStatus = [" + scanStatus + "]");
        boolean error = TextUtils.equals(getString(R.string.vin_error), scanContent) || (2 == scanStatus);
        if (null != input) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);

            Drawable rect = error ? context.getDrawable(R.drawable.bg_second_label_red) : context.getDrawable(R.drawable.bg_rect_input);
            int color = error ? context.getColor(R.color.product_red) : context.getColor(R.color.font_black);
            photoLayout.setBackground(rect);
            input.setText(error ? getString(R.string.vin_error) : scanContent);
            input.setTextColor(color);
        }
        // Only an error result shows the photo, downloaded by picture id through the presenter; a
        // good result leaves the preview hidden.
        if (null != photo && error) {
            photoGroup.setVisibility(View.VISIBLE);
            // picture types up to 1000 are shifted into the cover range
            pic_type = pic_type > 1000 ? pic_type : (pic_type + 1000);
            // By this point a pic_type of 4 has become 1004, while a pic_type of 1004 stays 1004.
            auditInvoicePresenter.downloadPic(scanPicId, pic_type, photo, getContext());
        }
    }

    /**
     * Expects an eight-digit yyyyMMdd string and shows it reformatted as yyyy-MM-dd inside the
     * audit_invoice_date_format text.
     */
    @Override
    public void renderInvoiceDate(String invoiceDate) {
        LogUtils.d(TAG, "renderInvoiceDate() called with: dateStr = [" + invoiceDate + "]");
        if (null != this.invoiceDate) {
            View container = getView();
            if (null == container) {
                LogUtils.d(TAG, "renderDealer: null == container");
                return;
            }
            container.findViewById(R.id.cl_ai_audit_invoice_select_date).setVisibility(View.VISIBLE);
            container.findViewById(R.id.tv_ai_audit_key_date).setVisibility(View.VISIBLE);
            // Shows the date row and its key label. The placeholder becomes INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            container.findViewById(R.id.tv_ai_audit_key_show_date).setVisibility(View.INVISIBLE);
            this.invoiceDate.setVisibility(View.VISIBLE);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String dateStr;
                // An empty date leaves the current text untouched. A string that does not parse
                // throws, and the exception is only logged.
                if (!TextUtils.isEmpty(invoiceDate)) {
                    Date date = sdf.parse(invoiceDate);
                    dateStr = format.format(date);
                    this.invoiceDate.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), dateStr)));
                }

            } catch (Exception e) {
                LogUtils.d(TAG, "renderInvoiceDate: e="+e);
            }
        }
    }

    /**
     * Reveals the date row so the date can be set by hand, and keeps the scan's picture id and
     * time.
     */
    @Override
    public void showSelectDate(String picId, String scanTime) {
        View container = getView();
        if (null == container) {
            return;
        }
        View selectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        selectDate.setVisibility(View.VISIBLE);
        this.picId = picId;
        this.scanTime = scanTime;
    }

    /**
     * With no network the activity's network error dialog is shown and the camera does not open.
     */
    private void openPhoto() {
        if(!NetworkUtils.isNetworkConnected(context())){
            ((BaseActivity)getContext()).showNetworkErrorDialog();
            return;
        }
        // From Android Q on, the camera writes into a new MediaStore URI and onActivityResult
        // later copies the bitmap to invoicePicPath. On older versions the camera writes straight
        // to that file through a FileProvider URI.
        boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        // The file name comes from the current time, to the second.
        String picName = format.format(new Date()) + ".jpgg";
        File imgPhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picName);
        invoicePicPath = imgPhoto.getAbsolutePath();
        LogUtils.d(TAG, "openPhoto: invoicePicPath=" + invoicePicPath);
        if (useMediaStore) {
            invoiceFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            invoiceFileUri = FileProviderUtils.getUriForFile(getContext(), imgPhoto);
        }
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, invoiceFileUri);
        // The result comes back to onActivityResult under REQUEST_CODE_INVOICE_PHOTO.
        startActivityForResult(imageCaptureIntent, REQUEST_CODE_INVOICE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request code only reaches the superclass call.
        if (REQUEST_CODE_INVOICE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (useMediaStore && null != invoiceFileUri) {
                try {
                    // Reads the bitmap on the calling thread and writes it to invoicePicPath on
                    // the JobExecutor pool. handleInvoicePhoto then runs on the UI thread once the
                    // file exists. A failed save is only logged, and handleInvoicePhoto is
                    // skipped.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), invoiceFileUri);
                    addDisposable(Observable.just(invoicePicPath)
                            .map(path -> {
                                return FileProviderUtils.saveBitmapFile4Invoice(bitmap, invoicePicPath);
                            }).subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                            .observeOn(UIThread.getInstance().getScheduler())
                            .subscribe(path -> {
                                LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                handleInvoicePhoto();
                            }, e -> LogUtils.d(TAG, "onActivityResult: save bitmap e=" + e)));

                } catch (Exception e) {
                    LogUtils.e(TAG, "onActivityResult: ", e);
                }
            } else {
                // Before Q the camera has already written to invoicePicPath, so the photo is
                // handled at once.
                handleInvoicePhoto();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks its path by the cached "OcrDate". When it is empty, as the scan click leaves it, the
     * presenter reads the VIN from the photo at invoicePicPath. Otherwise the cached values decide
     * the outcome without a new read.
     */
    private void handleInvoicePhoto() {
        String OCRDate = (String) CacheUtils.getInstance().get("OcrDate");
        cleanInvoiceDate();
        if(TextUtils.isEmpty(OCRDate)){
            if(null != auditInvoicePresenter){
                auditInvoicePresenter.getVinFromInvoice(invoicePicPath);
            }
        }else {
            String vinInvoice = (String) CacheUtils.getInstance().get("vinInvoice");
            String vin = (String) CacheUtils.getInstance().get("vin");
            String picId = (String) CacheUtils.getInstance().get("OcrPicId");
            SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String scanTime = newFormat.format(new Date());
            LogUtils.d(TAG, "handleInvoicePhoto: vinInvoice=" + vinInvoice + ", vin=" + vin + ", picId=" + picId + ", scanTime=" + scanTime);
            // Without a String cached under "invoicePicPath", nothing is rendered or uploaded.
            Object obj = CacheUtils.getInstance().get("invoicePicPath");
            if (!(obj instanceof String)) {
                return;
            }
            // On a VIN mismatch, shows the vin_error text with the cached photo and opens the date
            // row for manual entry. It then uploads with status 2 and the vin_error text as the
            // scan name.
            if (!TextUtils.equals(vinInvoice, vin)) {
                String invoicePicPathArg = (String) obj;
                LogUtils.d(TAG, "handleInvoicePhoto: invoicePicPathArg=" + invoicePicPathArg);
                showErrorContent(getString(R.string.vin_error), invoicePicPathArg);
                showSelectDate(picId, scanTime);
                saveData(picId, invoicePicPathArg, 1004, getString(R.string.vin_error), 2, DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(OCRDate, "yyyyMMdd"), "MM/dd/yyyy HH:mm:ss"), scanTime);
                return;
            }
            // On a match, fills in the VIN and the date. It then stores the content with status 1
            // and uploads it as type 1004.
            String invoicePicPathArg = (String) obj;
            setVin(vin);
            renderInvoiceDate(OCRDate);
            if (null != auditInvoicePresenter) {
                // Turns the yyyyMMdd date into a timestamp and back into MM/dd/yyyy HH:mm:ss, the
                // form that setInvoiceContent and the upload receive.
                String scanDate = DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(OCRDate, "yyyyMMdd"), "MM/dd/yyyy HH:mm:ss");
                auditInvoicePresenter.setInvoiceContent(vinInvoice, scanDate, picId, scanTime, 1);
                saveData(picId,invoicePicPathArg,  1004, vinInvoice, 1, scanDate, scanTime);
            }
        }
    }

    /**
     * Uses the presenter without a null check, so one must already be set.
     */
    public void saveData(String picId, String invoicePicPathArg, int scan_type, String scan_name, int scan_status, String scanDate, String scanTime) {
        auditInvoicePresenter.uploadInvoicePic(picId, invoicePicPathArg, scan_type, scan_name, scan_status, scanDate, scanTime);
    }

    /**
     * Builds a new picker on each call, starting at the current date. The custom layout's confirm
     * button goes through handleDateSubmit, which triggers the select callback below.
     */
    private void showDateDialog(TextView invoiceDate) {

        Calendar selectedDate = Calendar.getInstance();
        dateDialog = new TimePickerBuilder(getContext(), (date, v) -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String dateStr = sdf.format(date);
            invoiceDate.setVisibility(View.VISIBLE);

            invoiceDate.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), dateStr)));
            // Stores the picked date with status 2 against the existing invoice scan entry's
            // content and picture, and writes the same date into the local report record of type
            // 1004.
            if (null != auditInvoicePresenter) {
                SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                String scanDate = newFormat.format(date);
                SimpleDateFormat newFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                String scanTime = newFormat2.format(new Date());

                VehicleListResponse.vehicleDetail.ScanInfo invoiceScanInfo = getInvoiceScanInfo();
                auditInvoicePresenter.setInvoiceContent(invoiceScanInfo.getScanContent(), scanDate, invoiceScanInfo.getScanPic(),
                        scanTime, 2);
                invoiceDate.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), dateStr)));
                String curVin = (String) CacheUtils.getInstance().get("vin");
                String curReportId = (String) CacheUtils.getInstance().get("reportId ");
                CacheUtils.mBmwInfoDB.mReportPIC.updateInvoiceScanDataDate(curVin,curReportId, 1004, scanDate);
            }
        })
                .setDate(selectedDate)
                .setLayoutRes(R.layout.dialog_pick_time, v -> {
                    TextView tvSubmit = v.findViewById(R.id.tv_pick_time_confirm);
                    addDisposable(RxViewEx.clicks(tvSubmit).subscribe((a)->handleDateSubmit()));
                    TextView tvCancel = v.findViewById(R.id.tv_pick_time_cancel);
                    addDisposable(RxViewEx.clicks(tvCancel).subscribe((a)->dateDialog.dismiss()));
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(0xFFE6E8EB)
                .setItemVisibleCount(5)
                .build();
        dateDialog.show();

    }

    /**
     * Walks the whole list and keeps the last entry whose type is 4 or 1004, so a later entry wins
     * over an earlier one. It returns null when no entry matches.
     */
    private VehicleListResponse.vehicleDetail.ScanInfo getInvoiceScanInfo() {
        VehicleListResponse.vehicleDetail.ScanInfo invoiceScanInfo = null;
        List<VehicleListResponse.vehicleDetail.ScanInfo> scanList = auditInvoicePresenter.getSaveVehicleDetailRequest().getScanList();
        for (VehicleListResponse.vehicleDetail.ScanInfo scanInfo : scanList) {
            if ((scanInfo.getType() == 4 || scanInfo.getType() == 1004)) {
                invoiceScanInfo = scanInfo;
            }
        }
        return invoiceScanInfo;
    }

    /**
     * returnData makes the picker hand its current wheel value to the select callback before the
     * dialog closes.
     */
    private void handleDateSubmit() {
        if (null != dateDialog) {
            dateDialog.returnData();
            dateDialog.dismiss();
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String msg) {
        LogUtils.d(TAG, "showError: msg=" + msg);
        showToastMessage(msg);
    }

    /**
     * Only the vin_error message gets the red border and text; any other message is shown in
     * normal colours. The photo is shown afterwards unless the method returned early for a missing
     * view or context.
     */
    @Override
    public void showErrorContent(String msg,String picPath) {
        LogUtils.d(TAG, "showErrorContent() called with: msg = [" + msg + "], picPath = [" + picPath + "]");
        if (null != input) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);

            Drawable rect;
            int color;
            if(TextUtils.equals(getString(R.string.vin_error),msg)){
                rect = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            }else {
                rect = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            photoLayout.setBackground(rect);
            input.setText(msg);
            input.setTextColor(color);
        }
        renderInvoicePic(picPath);
    }

    /**
     * Loads the local file, scaled to fill the preview. An empty path leaves the preview as it is.
     */
    @Override
    public void renderInvoicePic(String picPath) {
        if (null != photo&&!TextUtils.isEmpty(picPath)) {
            photoGroup.setVisibility(View.VISIBLE);
            File photoFile = new File(picPath);
            Picasso.get().load(photoFile).fit().centerCrop().into(photo);
        }
    }

    /**
     * Restores the normal colours and hides the photo, but keeps the VIN text.
     */
    @Override
    public void resetErrorContent() {
        if (null != input) {
            input.setTextColor(getContext().getColor(R.color.font_black));
        }
        if (null != photoGroup) {
            photoGroup.setVisibility(View.GONE);
        }
        View container = getView();
        View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);
        if (null != photoLayout) {
            photoLayout.setBackground(getContext().getDrawable(R.drawable.bg_rect_input));
        }
    }

    /**
     * Looks the date view up again by the same id as the invoiceDate field, so it clears the same
     * view while the layout exists.
     */
    private void cleanInvoiceDate() {
        View container = getView();
        if (null == container) {
            return;
        }
        TextView temInvoiceDate = container.findViewById(R.id.tv_ai_audit_invoice_date);
        temInvoiceDate.setText("");
        temInvoiceDate.setVisibility(View.GONE);
    }

    /**
     * Hides the whole date row, including the area that opens the picker.
     */
    private void hideDateContainer() {
        View container = getView();
        if (null == container) {
            return;
        }
        View dateContainer = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        dateContainer.setVisibility(View.GONE);
    }
}
