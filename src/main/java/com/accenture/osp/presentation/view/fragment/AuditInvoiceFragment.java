/*
 * Runs an invoice-audit screen. The user photographs an invoice with the camera app, the result is
 * checked against a cached VIN, and the picture is uploaded through AuditInvoicePresenter. Click
 * and text streams are RxJava subscriptions bound to ON_DESTROY, and the presenter fills in the
 * view through the AuditInvoiceView callbacks. After a capture, onActivityResult first copies the
 * image to invoicePicPath on Android Q and later, then handleInvoicePhoto reads OCR values from
 * CacheUtils. If the VINs match it uploads the invoice; if not, it shows a red error state and
 * lets the user pick the date by hand. For the camera path, openPhoto must set invoicePicPath and
 * invoiceFileUri before its result is handled.
 */
package com.accenture.osp.presentation.view.fragment;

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

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.AuditInvoicePresenter;
import com.accenture.osp.presentation.view.AuditInvoiceView;
import com.accenture.osp.presentation.view.activity.BaseActivity;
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
import java.util.Locale;

public class AuditInvoiceFragment extends BaseFragment implements AuditInvoiceView {

    /**
     * Also used as the key for the static block that turns on debug logging for this class.
     */
    private static final String TAG = "AuditInvoiceFragment";

    private AuditInvoicePresenter auditInvoicePresenter;

    private EditText input;
    private TextView invoiceDate;
    private View photoGroup;
    private ImageView photo;
    /**
     * Kept in a field so the confirm and cancel clicks in the custom picker layout, and
     * handleDateSubmit, can reach the open dialog.
     */
    private TimePickerView dateDialog;
    /**
     * picId and scanTime are stored by showSelectDate and later passed to setInvoiceContent when
     * the user picks a date by hand.
     */
    private String picId;
    private String scanTime;


    /**
     * Absolute path under the public Pictures directory, chosen in openPhoto; on Android Q and
     * later the captured bitmap is copied here before OCR or upload.
     */
    private String invoicePicPath;
    /**
     * Where the camera app writes the picture: a MediaStore image URI on Q and later, otherwise a
     * FileProvider URI for the file at invoicePicPath.
     */
    protected Uri invoiceFileUri;
    /**
     * Ensures the type 3 replay in onResume runs once, not again each time the fragment resumes.
     */
    private boolean invoiceResultReplayed;

    /**
     * Set only by newInstance; it is not written to arguments or saved state, so a fragment
     * rebuilt by the system keeps the default 0.
     */
    private int type;

    /**
     * Ties startActivityForResult in openPhoto to onActivityResult, and is also used by the type 3
     * replay in onResume.
     */
    public static final int REQUEST_CODE_INVOICE_PHOTO = 700;

    /**
     * Keeps this fragment's typed reference and BaseFragment's reference to the same presenter.
     */
    public void setAuditInvoicePresenter(AuditInvoicePresenter auditInvoicePresenter) {
        this.auditInvoicePresenter = auditInvoicePresenter;
        setAuditBasePresenter(auditInvoicePresenter);
    }

    public AuditInvoicePresenter getAuditInvoicePresenter() {
        return auditInvoicePresenter;
    }

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * 初始化audit invoice 页面
     * */
    public static AuditInvoiceFragment newInstance(int type) {
        // Wires the presenter and the fragment to each other before the fragment is attached, so
        // both sides are ready by onCreate.
        AuditInvoiceFragment auditInvoiceFragment = new AuditInvoiceFragment();
        auditInvoiceFragment.type = type;
        // The provider read here is the lifecycle provider that BaseFragment already holds right
        // after construction.
        AuditInvoicePresenter presenter = new AuditInvoicePresenter(auditInvoiceFragment.provider);
        presenter.setAuditInvoiceView(auditInvoiceFragment);
        auditInvoiceFragment.setAuditInvoicePresenter(presenter);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audit_invoice_osp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs after super so that getView returns the inflated layout it searches.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // type为3时，恢复页面后处理拍照结果
        if (3 == type) {
            // Type 3 replays, once, the invoice photo taken and read on the report screen, with no
            // intent, so the cached OCR date, VIN and picture path decide what happens.
            if (!invoiceResultReplayed) {
                invoiceResultReplayed = true;
                onActivityResult(REQUEST_CODE_INVOICE_PHOTO, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Stops quietly if there is no view. Both the key-date icon and its text open the same picker,
     * which writes into invoiceDate.
     */
    private void init() {
        View container = getView();
        if (null == container) {
            return;
        }

        // The date section stays hidden until renderInvoiceDate or showSelectDate shows it.
        container.findViewById(R.id.cl_ai_audit_invoice_select_date).setVisibility(View.GONE);
        invoiceDate = container.findViewById(R.id.tv_ai_audit_invoice_date);
        invoiceDate.setVisibility(View.GONE);


        ImageView ivKeyDate = container.findViewById(R.id.iv_ai_audit_key_date);
        TextView tvKeyDate = container.findViewById(R.id.tv_ai_audit_key_show_date);

        addDisposable(RxViewEx.clicks(ivKeyDate)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(invoiceDate)));
        addDisposable(RxViewEx.clicks(tvKeyDate)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(invoiceDate)));

        initInvoice(container);

        initRemark();
    }

    /**
     * Sets up the VIN input with its delete and scan icons, plus the single photo slot that shows
     * a failed invoice.
     */
    private void initInvoice(View container) {
        if (null == container) {
            return;
        }
        input = container.findViewById(R.id.et_ai_audit_photo_input);
        ImageView delete = container.findViewById(R.id.iv_ai_audit_photo_delete);
        // Delete puts the input back to the normal black style, clears the text and date, hides
        // the date section and photo, then asks the presenter to delete the photo with the same
        // code 1004 used for uploads.
        addDisposable(RxViewEx.clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    Context context = getContext();
                    if (null == context) {
                        return;
                    }
                    View bg = container.findViewById(R.id.ll_ai_audit_photo);
                    Drawable drawable = context.getDrawable(R.drawable.bg_rect_input);
                    int color = context.getColor(R.color.font_black);
                    bg.setBackground(drawable);
                    input.setTextColor(color);
                    input.setText("");
                    hideDateContainer();
                    cleanInvoiceDate();
                    photo.setImageDrawable(null);
                    photoGroup.setVisibility(View.GONE);

                    if (null != auditInvoicePresenter) {
                        auditInvoicePresenter.deletePhoto(1004);
                    }
                }));

        // The delete icon shows only while the input has text, so clearing the text through delete
        // also hides the icon.
        addDisposable(RxTextView.textChanges(input)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(charSequence -> {
                    delete.setVisibility(TextUtils.isEmpty(charSequence.toString()) ? View.GONE : View.VISIBLE);
                }));

        // Scan asks for camera, storage and location permissions in one request; RxPermissions
        // emits true only when every one of them is granted.
        ImageView scan = container.findViewById(R.id.iv_ai_audit_photo_scan);
        addDisposable(RxViewEx.clicks(scan)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    addDisposable(rxPermissions
                            .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(granted -> {
                                // On grant, the cached OCR VIN and date are emptied first. Then
                                // handleInvoicePhoto for this capture finds no date and asks the
                                // presenter to read the new picture, not an old result.
                                if (Boolean.TRUE.equals(granted)) {
                                    // 清理cache
                                    CacheUtils.getInstance().put("vinInvoice", "");
                                    CacheUtils.getInstance().put("OcrDate", "");
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        // Only the first item in the photo group is used, with its own delete icon and caption
        // hidden, so the photo is removed only through the input's delete icon.
        photoGroup = container.findViewById(R.id.cl_ai_audit_photo);
        photoGroup.setVisibility(View.GONE);
        View item = photoGroup.findViewById(R.id.layout_ai_audit_photo_1);
        photo = item.findViewById(R.id.iv_audit_photo);
        ImageView deletePhoto = item.findViewById(R.id.iv_audit_photo_delete);
        deletePhoto.setVisibility(View.GONE);
        TextView tvPhoto = item.findViewById(R.id.tv_audit_photo);
        tvPhoto.setVisibility(View.GONE);
    }

    @Override
    public void setVin(String vin) {
        if (null != input) {
            input.setText(vin);
        }
    }

    @Override
    public void renderVin(String vin) {
        LogUtils.d(TAG, "renderVin() called with: vin = [" + vin + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderVin: null == container");
            return;
        }
        TextView tvVin = container.findViewById(R.id.tv_aib_vin_value);
        tvVin.setText(vin);
    }

    @Override
    public void renderDealer(String dealer, String dealerId) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealer + "], dealerCode = [" + dealerId + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView dealerName = container.findViewById(R.id.tv_aib_dealer_value);
        TextView dealerCode = container.findViewById(R.id.tv_aib_dealer_code_value);
        dealerName.setText(dealer);
        dealerCode.setText(dealerId);
    }

    @Override
    public void renderInvoiceContent(String text, String picId, int picType, int ocrResult) {
        boolean isNegative = getString(R.string.vin_error).equals(text) || 2 == ocrResult;
        if (null != input) {
            View bg = getView();
            if (null == bg) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View bgView = bg.findViewById(R.id.ll_ai_audit_photo);
            Drawable drawable;
            int color;
            if (isNegative) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            bgView.setBackground(drawable);

            input.setText(text);
            input.setTextColor(color);
        }
        // photo and photoGroup are set together in initInvoice, so a non-null photo means
        // photoGroup is also set.
        if (null != photo && isNegative) {
            photoGroup.setVisibility(View.VISIBLE);
            auditInvoicePresenter.downloadPic(picId, picType, photo, getContext());
        }
    }

    @Override
    public void renderInvoiceDate(String invoiceDate) {
        LogUtils.d(TAG, "renderInvoiceDate() called with: dateStr = [" + invoiceDate + "]");
        if (null == this.invoiceDate) {
            return;
        }
        if (TextUtils.isEmpty(invoiceDate)) {
            return;
        }
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        container.findViewById(R.id.cl_ai_audit_invoice_select_date).setVisibility(View.VISIBLE);
        View keyTitle = container.findViewById(R.id.tv_ai_audit_key_date);
        keyTitle.setVisibility(View.VISIBLE);
        View keyMsg = container.findViewById(R.id.tv_ai_audit_key_show_date);
        // INVISIBLE instead of GONE keeps the hint's space in the layout while the recognized date
        // is shown.
        keyMsg.setVisibility(View.INVISIBLE);
        this.invoiceDate.setVisibility(View.VISIBLE);
        // If parsing fails, the exception is only logged and the date view stays visible with its
        // earlier text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date date = sdf.parse(invoiceDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String format = sdf1.format(date);
            this.invoiceDate.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), format)));
        } catch (Exception e) {
            LogUtils.d(TAG, "renderInvoiceDate: e=" + e);
        }
    }

    @Override
    public void showSelectDate(String picId, String invoicePhotoTime) {
        View v = getView();
        if (null == v) {
            return;
        }
        v.findViewById(R.id.cl_ai_audit_invoice_select_date).setVisibility(View.VISIBLE);
        this.picId = picId;
        this.scanTime = invoicePhotoTime;
    }


    /**
     * Without a network connection, shows the host activity's network error dialog and does not
     * start the camera; this cast needs the host to be a BaseActivity.
     */
    private void openPhoto() {
        if (!NetworkUtils.isNetworkConnected(context())) {
            ((BaseActivity) getContext()).showNetworkErrorDialog();
            return;
        }
        // The file name is built from the current time to the second, so each capture in a new
        // second gets a new path.
        String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".jpgg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        invoicePicPath = file.getAbsolutePath();
        boolean b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // On Q and later the camera writes to a MediaStore URI that is not invoicePicPath, so
        // onActivityResult must copy the image to that path afterwards.
        if (b) {
            invoiceFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            invoiceFileUri = FileProviderUtils.getUriForFile(getContext(), file);
        }
        // 跳转到照相程序
        Intent toIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        toIntent.putExtra(MediaStore.EXTRA_OUTPUT, invoiceFileUri);
        startActivityForResult(toIntent, REQUEST_CODE_INVOICE_PHOTO);
    }

    /**
     * Only a RESULT_OK result for the invoice request code is handled; any other result goes only
     * to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_INVOICE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            boolean b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            // Below Q, the camera has already written to invoicePicPath. With no URI, as in the
            // type 3 replay where openPhoto never ran, there is nothing to copy.
            if (!b || null == invoiceFileUri) {
                handleInvoicePhoto();
            } else {
                // 将拍得的图片重新保存到invoicePicPath
                try {
                    // The bitmap is read on the calling thread, the file is saved on JobExecutor,
                    // and handleInvoicePhoto runs back on the UI thread because it changes views.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), invoiceFileUri);
                    addDisposable(Observable.just(invoicePicPath)
                            .map(s -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, invoicePicPath))
                            .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                            .observeOn(UIThread.getInstance().getScheduler())
                            .subscribe(s -> {
                                LogUtils.d(TAG, "onActivityResult: save bitmap path=" + s);
                                handleInvoicePhoto();
                            }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "onActivityResult: ", e);
                }
            }
        }
        // super is called for every result, including ones this fragment handles.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the shown date first. An empty cached OCR date sends invoicePicPath to the presenter
     * for recognition. Otherwise the cached invoice VIN is compared with the cached vehicle VIN,
     * and the invoice is uploaded either as a match or as an error.
     */
    private void handleInvoicePhoto() {
        String date = (String) CacheUtils.getInstance().get("OcrDate");
        LogUtils.d(TAG, "handleInvoicePhoto: date=" + date);
        cleanInvoiceDate();

        if (TextUtils.isEmpty(date)) {
            // 缓存中没有识别出的日期，交给presenter识别发票
            if (null != auditInvoicePresenter && null != invoicePicPath) {
                auditInvoicePresenter.getVinFromInvoice(invoicePicPath);
            }
            return;
        }

        String vinInvoice = (String) CacheUtils.getInstance().get("vinInvoice");
        String vin = (String) CacheUtils.getInstance().get("vin");
        String picId = (String) CacheUtils.getInstance().get("OcrPicId");
        // Capture time in MM/dd/yyyy HH:mm:ss, the same pattern the presenter receives for the
        // invoice date.
        String scanTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
        LogUtils.d(TAG, "handleInvoicePhoto: vinVoice=" + vinInvoice + ", vin=" + vin + ", ocrPicId=" + picId + ", ocrScanTime=" + scanTime);
        // The picture path here comes from the cache, not from the invoicePicPath field; without a
        // String value nothing more is done.
        Object o = CacheUtils.getInstance().get("invoicePicPath");
        if (!(o instanceof String)) {
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a missing invoice VIN and a missing
        // vehicle VIN take the match path.
        if (TextUtils.equals(vinInvoice, vin)) {
            String path = (String) o;
            // 设置vin
            setVin(vin);
            renderInvoiceDate(date);
            // 上传发票照片
            if (null != auditInvoicePresenter) {

                // The OCR date in yyyyMMdd is turned into a timestamp and back into MM/dd/yyyy
                // HH:mm:ss, so it uses the same pattern as scanTime. Here the match path passes 1
                // where the mismatch path passes 2.
                String newScanTime = DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(date, "yyyyMMdd"), "MM/dd/yyyy HH:mm:ss");
                auditInvoicePresenter.setInvoiceContent(vinInvoice, newScanTime, picId, scanTime, 1);
                auditInvoicePresenter.uploadInvoicePic(path, 1004, vinInvoice, 1, newScanTime, scanTime);
            }
            return;
        }
        // vin信息不一致
        String path = (String) o;
        LogUtils.d(TAG, "handleInvoicePhoto: invoicePicPathArg=" + path);
        // On mismatch, the input shows vin_error in red, the local picture is loaded into the
        // photo slot, and the date section opens so the user can set the date by hand.
        showErrorContent(getString(R.string.vin_error), path);
        showSelectDate(picId, scanTime);
        String newScanTime = DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(date, "yyyyMMdd"), "MM/dd/yyyy HH:mm:ss");
        // The upload sends the vin_error string in place of a VIN, together with the same
        // converted OCR date and capture time as the match path.
        auditInvoicePresenter.uploadInvoicePic(path, 1004, getString(R.string.vin_error), 2, newScanTime, scanTime);
    }

    /**
     * 显示日期选择弹框
     */
    private void showDateDialog(final TextView view) {
        // The wheel shows year, month and day only, as set by the setType flags, and starts at the
        // current date.
        Calendar selectCalendar = Calendar.getInstance();
        dateDialog = new TimePickerBuilder(getContext(), (date, v) -> {
            // The user sees yyyy-MM-dd, while the presenter and the local picture record get
            // MM/dd/yyyy HH:mm:ss, with the picId and scanTime stored by showSelectDate.
            String formatDb = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
            view.setVisibility(View.VISIBLE);
            view.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), formatDb)));
            if (null != auditInvoicePresenter) {
                String format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date);
                auditInvoicePresenter.setInvoiceContent(getString(R.string.vin_error), format, picId, scanTime, 2);
                invoiceDate.setText(Html.fromHtml(String.format(getString(R.string.audit_invoice_date_format), formatDb)));
                // 修正本地数据库中的数据
                String vin = (String) CacheUtils.getInstance().get("vin");
                String reportId = (String) CacheUtils.getInstance().get("reportId ");
                CacheUtils.mBmwInfoDB.mReportPIC.updateInvoiceScanDataDate(vin, reportId, 1004, format);
            }
        })
                .setDate(selectCalendar)
                .setLayoutRes(R.layout.dialog_pick_time_osp, v -> {
                    addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_pick_time_confirm))
                            .subscribe(o -> handleDateSubmit()));
                    addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_pick_time_cancel))
                            .subscribe(o -> dateDialog.dismiss()));
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(0xFFE6E8EB)
                .setItemVisibleCount(5)
                .build();
        dateDialog.show();
    }

    /**
     * 给控件设置选择的日期
     */
    private void handleDateSubmit() {
        if (dateDialog != null) {
            dateDialog.returnData();
            dateDialog.dismiss();
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String error) {
        LogUtils.d(TAG, "showError: msg=" + error);
        showToastMessage(error);
    }

    @Override
    public void showErrorContent(String text, String picPath) {
        if (null != input) {
            View bg = getView();
            if (null == bg) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            View bgView = bg.findViewById(R.id.ll_ai_audit_photo);
            Drawable drawable;
            int color;
            if (TextUtils.equals(getString(R.string.vin_error), text)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            bgView.setBackground(drawable);

            input.setText(text);
            input.setTextColor(color);
        }
        if (null != photo) {
            photoGroup.setVisibility(View.VISIBLE);
            // picPath must not be null, since File rejects a null path.
            File file = new File(picPath);
            Picasso.get().load(file).fit().centerCrop().into(photo);
        }
    }

    /**
     * Empties and hides only the date text; the surrounding date section is hidden separately by
     * hideDateContainer.
     */
    private void cleanInvoiceDate() {
        View container = getView();
        if (null == container) {
            return;
        }
        TextView date = container.findViewById(R.id.tv_ai_audit_invoice_date);
        date.setText("");
        date.setVisibility(View.GONE);
    }

    /**
     * Hides the whole date section, including the date picker hint, as init does at start.
     */
    private void hideDateContainer() {
        View container = getView();
        if (null == container) {
            return;
        }
        container.findViewById(R.id.cl_ai_audit_invoice_select_date).setVisibility(View.GONE);
    }
}
