/*
 * Drives the dealer invoice-audit screen: it shows the VIN, dealer and remark values that
 * AuditInvoicePresenter pushes in, and gathers invoice evidence either from a camera photo or from
 * a date picked by hand. A captured photo goes from openPhoto to onActivityResult and then to
 * handleInvoicePhoto. On Android 10 and later, onActivityResult first copies the image to
 * invoicePicPath on a background executor. handleInvoicePhoto either passes the picture path to
 * the presenter or, when an OcrDate is cached in CacheUtils, compares the cached VINs and then
 * submits the invoice or switches to the error-and-pick-date state. The picId and scanTime fields,
 * stored by showSelectDate, are shared state that the date dialog later submits. Screen click
 * streams live until ON_DESTROY through the lifecycle provider, and every subscription is kept
 * through addDisposable.
 */
package com.accenture.dealer.presentation.view.fragment;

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
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditInvoicePresenter;
import com.accenture.dealer.presentation.view.AuditInvoiceView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the AuditInvoiceView for its own presenter. The type passed to newInstance decides
 * whether cached OCR results are replayed on the first resume.
 */
public class AuditInvoiceFragment extends BaseFragment implements AuditInvoiceView {
    private static final String TAG = "AuditInvoiceFragment";

    static {
        // Runs once when the class loads, before any instance exists, and applies to every log
        // call made under this TAG.
        LogUtils.setDebug(TAG, true);
    }

    private AuditInvoicePresenter auditInvoicePresenter;

    /**
     * Stores the same presenter twice, as a typed field for invoice calls and in BaseFragment
     * through setAuditBasePresenter, so the two references must never drift apart.
     */
    public void setAuditInvoicePresenter(AuditInvoicePresenter presenter) {
        this.auditInvoicePresenter = presenter;
        super.setAuditBasePresenter(presenter);
    }

    public AuditInvoicePresenter getAuditInvoicePresenter() {
        return auditInvoicePresenter;
    }

    /**
     * Wires the view and presenter to each other before returning. The presenter is built with
     * this fragment's provider, which is what its own subscriptions bind to.
     */
    public static AuditInvoiceFragment newInstance(int type) {
        AuditInvoiceFragment fragment = new AuditInvoiceFragment();
        fragment.type = type;
        AuditInvoicePresenter presenter = new AuditInvoicePresenter(fragment.provider);
        presenter.setAuditInvoiceView(fragment);
        fragment.setAuditInvoicePresenter(presenter);
        return fragment;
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
        return inflater.inflate(R.layout.fragment_audit_invoice_dealer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the inflated view from getView(), so it can only run here and not in
        // onCreateView.
        init();
    }

    /**
     * Guards the type-3 replay in onResume so that later resumes, such as returning from the
     * camera, do not submit the cached result again.
     */
    private boolean invoiceResultReplayed;

    @Override
    public void onResume() {
        super.onResume();
        // When type is 3, the first resume replays, once, a successful photo result with no
        // Intent, so handleInvoicePhoto reads the OCR values cached by the report screen.
        if(3 == type && !invoiceResultReplayed){
            invoiceResultReplayed = true;
            onActivityResult(REQUEST_CODE_INVOICE_PHOTO,Activity.RESULT_OK,null);
        }
    }

    private void init() {
        View container = getView();
        if (null == container) {
            return;
        }

        // The date picker row and the date text both start hidden and only become visible through
        // renderInvoiceDate, showSelectDate or a date chosen in the dialog.
        View invoiceSelectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        invoiceSelectDate.setVisibility(View.GONE);
        invoiceDate = container.findViewById(R.id.tv_ai_audit_invoice_date);
        invoiceDate.setVisibility(View.GONE);

        ImageView dateIcon = container.findViewById(R.id.iv_ai_audit_key_date);
        TextView dateText = container.findViewById(R.id.tv_ai_audit_key_show_date);
        // Both the calendar icon and its label open the same picker, and the picker writes its
        // result into invoiceDate.
        addDisposable(RxViewEx.clicks(dateIcon)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(invoiceDate)));
        addDisposable(RxViewEx.clicks(dateText)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(invoiceDate)));

        initInvoice(container);
        initRemark();
    }

    /**
     * init invoice
     *
     * @param container
     */
    private void initInvoice(View container) {
        if (null == container) {
            return;
        }

        // Keeps the input field for setVin, renderInvoiceContent and showErrorContent. Those
        // methods check it for null because they may run before this point.
        input = container.findViewById(R.id.et_ai_audit_photo_input);

        ImageView delete = container.findViewById(R.id.iv_ai_audit_photo_delete);
        delete.setVisibility(View.GONE);

        // Clearing resets three things: the scanned text, the manual-date row and the shown
        // invoice date. This returns the screen to its pre-scan state.
        addDisposable(RxViewEx.clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    input.setText("");
                    hideDateContainer();
                    cleanInvoiceDate();
                }));

        ImageView photoBtn = container.findViewById(R.id.iv_ai_audit_photo_scan);
        // The scan button starts hidden but is still wired below, so making it visible alone
        // enables the capture flow.
        photoBtn.setVisibility(View.GONE);

        addDisposable(RxViewEx.clicks(photoBtn)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // RxPermissions emits one combined boolean, true only when every listed
                    // permission is granted. If any single one is denied, only the toast is shown.
                    addDisposable(new RxPermissions(this)
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(granted -> {
                                if (Boolean.TRUE.equals(granted)) {
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        // Only the first photo slot is used: its image view receives the invoice picture, and that
        // slot's own delete icon and caption are hidden.
        photoGroup = container.findViewById(R.id.cl_ai_audit_photo);
        photoGroup.setVisibility(View.GONE);
        View photoLayout = photoGroup.findViewById(R.id.layout_ai_audit_photo_1);
        photo = photoLayout.findViewById(R.id.iv_audit_photo);
        photoLayout.findViewById(R.id.iv_audit_photo_delete).setVisibility(View.GONE);
        photoLayout.findViewById(R.id.tv_audit_photo).setVisibility(View.GONE);
    }

    @Override
    public void setVin(String vin) {
        if(null != input){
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
        TextView vinView = container.findViewById(R.id.tv_aib_vin_value);
        vinView.setText(vin);
    }

    @Override
    public void renderDealer(String dealerName, String dealerCode) {
        LogUtils.d(TAG, "renderDealer() called with: dealerName = [" + dealerName + "], dealerCode = [" + dealerCode + "]");
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "renderDealer: null == container");
            return;
        }
        TextView dealerNameView = container.findViewById(R.id.tv_aib_dealer_value);
        dealerNameView.setText(dealerName);
        TextView dealerCodeView = container.findViewById(R.id.tv_aib_dealer_code_value);
        dealerCodeView.setText(dealerCode);
    }

    /**
     * rendering invoice
     *
     * @param scanStatus scan status, 2 marks a failed scan
     */
    @Override
    public void renderInvoiceContent(String scanContent,String scanPicId,int pic_type,int scanStatus ,String fence) {
        // A result counts as failed when the content equals the localized vin_error text or
        // scanStatus is 2. Either condition turns the input red and shows the photo.
        boolean status = TextUtils.equals(getString(R.string.vin_error), scanContent) || 2 ==scanStatus;
        if (null != input) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            Drawable drawable;
            int color;
            View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);
            // Red background with red text marks a failed VIN. Otherwise the normal input
            // background and black text are restored, so a later good scan clears an earlier error
            // style.
            if (status) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            photoLayout.setBackground(drawable);
            input.setText(scanContent);
            input.setTextColor(color);
        }

        // The image is downloaded by the presenter into the photo view only on failure, so the
        // user can check the invoice against the VIN; picId, pic_type and fence are passed through
        // unchanged.
        if (null != photo && status) {
            photoGroup.setVisibility(View.VISIBLE);
            auditInvoicePresenter.downloadPic(scanPicId,pic_type,fence,photo);
        }
    }

    /**
     * rendering invoice date
     *
     * @param date text
     */
    @Override
    public void renderInvoiceDate(String date) {
        LogUtils.d(TAG, "renderInvoiceDate() called with: dateStr = [" + date + "]");
        // An empty or null date leaves the screen untouched. Otherwise the date text and key label
        // are shown, and the manual-pick label and icon become INVISIBLE, so they keep their space
        // but cannot be tapped.
        if (null != invoiceDate && !TextUtils.isEmpty(date)) {
            invoiceDate.setVisibility(View.VISIBLE);
            View container = getView();
            if (null != container) {
                View invoiceSelectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
                invoiceSelectDate.setVisibility(View.VISIBLE);

                TextView keyDateKey = container.findViewById(R.id.tv_ai_audit_key_date);
                keyDateKey.setVisibility(View.VISIBLE);

                TextView dateText = container.findViewById(R.id.tv_ai_audit_key_show_date);
                dateText.setVisibility(View.INVISIBLE);
                ImageView dateIcon = container.findViewById(R.id.iv_ai_audit_key_date);
                dateIcon.setVisibility(View.INVISIBLE);
            }
            try {
                // Converts the yyyyMMdd OCR value to dash-separated yyyy-MM-dd before inserting it
                // into the HTML-formatted label. A value that does not parse is only logged,
                // leaving the text view visible with its previous text.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                Date date1 = sdf1.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String localDate = sdf2.format(date1);
                String keyText = String.format(getString(R.string.audit_invoice_date_format), localDate);
                invoiceDate.setText(Html.fromHtml(keyText));
            } catch (Exception e) {
                LogUtils.d(TAG, "renderInvoiceDate: e=" + e);
            }

        }
    }

    private void hideDateContainer() {
        View container = getView();
        if (null == container) {
            return;
        }
        View invoiceSelectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        invoiceSelectDate.setVisibility(View.GONE);
    }

    /**
     * Opens the manual date row and remembers the picture id and scan time. The date dialog later
     * submits these two values together with the chosen date.
     */
    @Override
    public void showSelectDate(String scanPicId, String scanTime) {
        View container = getView();
        if (null == container) {
            return;
        }
        View invoiceSelectDate = container.findViewById(R.id.cl_ai_audit_invoice_select_date);
        invoiceSelectDate.setVisibility(View.VISIBLE);
        this.picId = scanPicId;
        this.scanTime = scanTime;
    }

    /**
     * The file name is built from the current time down to the second, so two captures within the
     * same second share one path.
     */
    private void openPhoto() {
        String format = "yyyyMMdd-HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String fileName = sdf.format(new Date()) + ".jpgg";
        File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        invoicePicPath = tempFile.getAbsolutePath();

        // On Android 10 and later the camera writes to the uri from createImageUri rather than to
        // tempFile, so onActivityResult copies the bitmap to invoicePicPath afterwards. Earlier
        // versions pass a FileProvider uri for tempFile itself, so the photo lands at
        // invoicePicPath directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            invoiceFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            invoiceFileUri = FileProviderUtils.getUriForFile(getContext(), tempFile);

        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, invoiceFileUri);
        startActivityForResult(intent, REQUEST_CODE_INVOICE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for this request code are handled here. Cancelled captures and
        // other codes fall through to the super call alone.
        if (requestCode == REQUEST_CODE_INVOICE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // take photo successfully
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && null != invoiceFileUri) {
                    try {
                        // The bitmap is read on the calling thread. Only writing it to
                        // invoicePicPath moves to the JobExecutor, and handleInvoicePhoto runs
                        // back on the UI scheduler once the file is saved. A read or save failure
                        // is only logged, and no VIN lookup follows.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), invoiceFileUri);
                        addDisposable(Observable.just(invoicePicPath)
                                .map(new Function<String, String>() {
                                    @Override
                                    public String apply(String s) throws Throwable {
                                        return FileProviderUtils.saveBitmapFile4Invoice(bitmap, invoicePicPath);
                                    }
                                })
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(s -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + s);
                                    handleInvoicePhoto();
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    }catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    handleInvoicePhoto();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleInvoicePhoto() {
        // An OcrDate entry in CacheUtils decides the path. Without one, the photo at
        // invoicePicPath goes to getVinFromInvoice. With one, the cached VIN values are compared,
        // and nothing happens unless a String invoicePicPath is also cached.
        String dateStr = (String) CacheUtils.getInstance().get("OcrDate");
        // The previously shown date is cleared first, so a stale date never stays next to a new
        // result.
        cleanInvoiceDate();
        if (TextUtils.isEmpty(dateStr)){
            if(null != auditInvoicePresenter && null != invoicePicPath){
                auditInvoicePresenter.getVinFromInvoice(invoicePicPath);
            }
        }else {
            String vinVoice = (String)CacheUtils.getInstance().get("vinInvoice");
            String vin = (String)CacheUtils.getInstance().get("vin");
            String picIdStr = (String)CacheUtils.getInstance().get("OcrPicId");
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            // This scan time comes from the device clock in MM/dd/yyyy HH:mm:ss form, the same
            // pattern used for the invoice time sent to setInvoiceContent.
            String currentScanTime = sdf.format(date);
            LogUtils.d(TAG, "handleInvoicePhoto: vinVoice="+vinVoice+", vin="+vin+", ocrPicId="+picIdStr+", scanTime="+scanTime);
            Object invoicePthObj =CacheUtils.getInstance().get("invoicePicPath");
            if(invoicePthObj instanceof String){
                // Equal values, including both null, count as a match. The VIN and date are then
                // shown, and the cached yyyyMMdd date is turned into MM/dd/yyyy HH:mm:ss through a
                // timestamp before it is submitted with flag 1.
                if(TextUtils.equals(vinVoice,vin)){
                    String invoicePicPathArg = (String)invoicePthObj;
                    setVin(vin);
                    renderInvoiceDate(dateStr);
                    if(null != auditInvoicePresenter){
                        String timeStamp=DateFormatUtils.date2TimeStamp(dateStr,"yyyyMMdd");
                        String timeStr=DateFormatUtils.timeStamp2Date(timeStamp,"MM/dd/yyyy HH:mm:ss");
                        auditInvoicePresenter.setInvoiceContent(invoicePicPathArg,timeStr,picIdStr,currentScanTime,1);
                    }

                }else {
                    // On a mismatch nothing is submitted yet. The error style and the local photo
                    // are shown, and the date row opens so the user can pick a date, which submits
                    // with flag 2.
                    String invoicePicPathArg = (String)invoicePthObj;
                    LogUtils.d(TAG, "handleInvoicePhoto: invoicePicPathArg="+invoicePicPathArg);
                     showErrorContent(getString(R.string.vin_error),invoicePicPathArg);
                    showSelectDate(picIdStr,currentScanTime);
                }
            }
        }

    }


    /**
     * The picker's start date is always today. Its select callback fires only through returnData
     * in handleDateSubmit, and it formats the chosen day twice: once for display and once as
     * MM/dd/yyyy HH:mm:ss for the presenter.
     */
    private void showDateDialog(TextView textView) {
        Calendar selectedDate = Calendar.getInstance();
        dateDialog = new TimePickerBuilder(getContext(),
                (date, v) -> {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String localDate = sdf2.format(date);
                    textView.setVisibility(View.VISIBLE);
                    String keyText = String.format(getString(R.string.audit_invoice_date_format), localDate);
                    textView.setText(Html.fromHtml(keyText));
                    if(null != auditInvoicePresenter){
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                        String invoiceTime = sdf.format(date);
                        // The manual path always submits the vin_error text in place of a picture
                        // path, together with the picId and scanTime stored by showSelectDate. If
                        // that method has not run yet, both may still be null.
                        auditInvoicePresenter.setInvoiceContent(getString(R.string.vin_error),invoiceTime,picId,scanTime,2);
                    }

                })
                .setDate(selectedDate)
                .setLayoutRes(R.layout.dialog_pick_time_dealer, DialogPickTimeDealer -> {
                    TextView confirmText = DialogPickTimeDealer.findViewById(R.id.tv_pick_time_confirm);
                    // These dialog click streams are not bound to the lifecycle provider. They are
                    // only released through addDisposable.
                    addDisposable(RxViewEx.clicks(confirmText)
                            .subscribe(o -> handleDateSubmit()));
                    TextView cancelText = DialogPickTimeDealer.findViewById(R.id.tv_pick_time_cancel);
                    addDisposable(RxViewEx.clicks(cancelText)
                            .subscribe(o -> dateDialog.dismiss()));
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3F)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(0xFFE6E8EB)
                .setItemVisibleCount(5)
                .build();
        dateDialog.show();
    }

    /**
     * returnData makes the picker call its select callback with the current wheel date, and only
     * then is the dialog closed. Without that call, confirming would just dismiss the dialog.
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
    public void showError(String message) {
        LogUtils.d(TAG, "showError: msg=" + message);
        showToastMessage(message);
    }

    /**
     * Matches renderInvoiceContent's styling, but the error style depends only on the text, and
     * the photo always comes from the local file rather than a download.
     */
    @Override
    public void showErrorContent(String scanContent,String invoicePicPathArg) {
        if (null != input) {
            View container = getView();
            if (null == container) {
                return;
            }
            Context context = getContext();
            if (null == context) {
                return;
            }
            Drawable drawable;
            int color;
            View photoLayout = container.findViewById(R.id.ll_ai_audit_photo);
            if (TextUtils.equals(getString(R.string.vin_error), scanContent)) {
                drawable = context.getDrawable(R.drawable.bg_second_label_red);
                color = context.getColor(R.color.product_red);
            } else {
                drawable = context.getDrawable(R.drawable.bg_rect_input);
                color = context.getColor(R.color.font_black);
            }
            photoLayout.setBackground(drawable);
            input.setText(scanContent);
            input.setTextColor(color);
        }

        if (null != photo) {
            photoGroup.setVisibility(View.VISIBLE);
            // Picasso loads the captured file from disk, fits it to the view and center-crops it
            // into the first photo slot.
            File imgFile = new File(invoicePicPathArg);
            Picasso.get()
                    .load(imgFile)
                    .fit()
                    .centerCrop()
                    .into(photo);
        }
    }

    @Override
    public void renderRemark(String remark) {
        View container = getView();
        TextView remarkValueView = container.findViewById(R.id.tv_acb_remarks_value);
        String remarkValue;
        // A null or empty remark is replaced by the default remark string, so the field never
        // shows blank.
        if (TextUtils.isEmpty(remark)) {
            remarkValue = getString(R.string.audit_car_inventory_basic_remark_default);
        } else {
            remarkValue = remark;
        }
        remarkValueView.setText(remarkValue);
    }
    /**
     * Empties and hides the invoice date text. It is called before every photo result and when the
     * input is cleared.
     */
    private void cleanInvoiceDate(){
        View container = getView();
        if (null == container) {
            return;
        }
        TextView dateText = container.findViewById(R.id.tv_ai_audit_invoice_date);
        dateText.setText("");
        dateText.setVisibility(View.GONE);
    }

    /**
     * A value of 3 makes onResume replay a successful photo result once, from cached OCR values.
     */
    private int type;
    /**
     * Shared by the OCR path and the manual picker as the single place where the chosen invoice
     * date is shown.
     */
    private TextView invoiceDate;
    private TimePickerView dateDialog;
    private EditText input;
    private View photoGroup;
    private ImageView photo;
    /**
     * Must match between startActivityForResult in openPhoto and the check in onActivityResult,
     * including the type-3 replay.
     */
    public static final int REQUEST_CODE_INVOICE_PHOTO = 700;
    /**
     * Set only by openPhoto. It stays null until the first capture, which sends onActivityResult
     * straight to handleInvoicePhoto.
     */
    protected Uri invoiceFileUri;
    /**
     * Absolute path of the timestamped file under the public Pictures directory. It is both the
     * save target of the copied bitmap and the path sent to getVinFromInvoice.
     */
    private String invoicePicPath;
    /**
     * Set by showSelectDate and read when a date is picked.
     */
    private String picId;
    /**
     * Holds the scan time from showSelectDate in MM/dd/yyyy HH:mm:ss form. It is sent with the
     * manually picked date.
     */
    private String scanTime;
}
