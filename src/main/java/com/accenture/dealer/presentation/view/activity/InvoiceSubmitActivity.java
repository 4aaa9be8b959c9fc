/*
 * Drives the invoice submission screen for one vehicle check. The check record arrives in the
 * intent, and the presenter loads its detail back through renderDetail. The user then photographs
 * the invoice; the presenter reads a VIN from the photo and returns it through showErrorContent.
 * After a date is picked, the presenter submits. Three PublishSubjects carry the VIN text, the
 * photo reference and the yyyyMMdd date into one combineLatest that keeps the submit button
 * enabled or disabled. The presenter reports progress through showLoading, closeLoading and
 * onSubmit, and the activity's lifecycle is passed to it as an observer.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.InvoiceSubmitPresenter;
import com.accenture.dealer.presentation.view.InvoiceSubmitView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 发票提报
 */
public class InvoiceSubmitActivity extends BaseActivity implements InvoiceSubmitView {

    /**
     * Request code that onActivityResult matches to recognise the camera capture started by
     * openPhoto.
     */
    public static final int REQUEST_CODE_INVOICE_PHOTO = 700;
    /**
     * Intent key for the Serializable VehicleCheckInfoBean; without it initPresenter does nothing,
     * and no detail is ever loaded.
     */
    public static final String EXTRA_DATA = "extraData";

    private static final String TAG = "InvoiceSubmitActivity";
    /**
     * Carries the VIN field text or the recognised message; a PublishSubject does not replay, so
     * init seeds it with "" before combineLatest can emit.
     */
    private final PublishSubject<String> vinSubject = PublishSubject.create();
    /**
     * Carries either a local picture path or a remote picture id; any non-empty value counts as a
     * photo for the submit rule.
     */
    private final PublishSubject<String> photoSubject = PublishSubject.create();
    /**
     * Carries the chosen date as yyyyMMdd; it is also shared with the presenter and drives both
     * the date label and the submit rule.
     */
    private final PublishSubject<String> dateSubject = PublishSubject.create();
    private EditText input;
    private View photoGroup;
    private ImageView photo;
    private TimePickerView dateDialog;
    /**
     * Created during construction and bound to that thread's looper; showLoading posts through it,
     * and closeLoading clears everything still queued on it.
     */
    private Handler handler = new Handler();
    private InvoiceSubmitPresenter presenter;
    /**
     * Set only by the runnable posted in showLoading; it keeps pointing at the dialog after
     * dismissal.
     */
    private BaseBottomDialog uploadingDialog;
    /**
     * Becomes true only when the posted show runs, and false only in closeLoading while a dialog
     * reference exists.
     */
    private boolean isLoading = false;

    /**
     * Output location handed to the camera; on Android Q and later the image is read back from
     * here.
     */
    protected Uri fileUri;
    /**
     * Absolute path of the timestamped file in the public Pictures directory; it is set before the
     * camera starts, then read by onActivityResult and handleInvoicePhoto.
     */
    private String picPath;

    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_submit);
        // The presenter is created before init so that the text-change subscriber, which fires
        // straight away, can pass content to it.
        presenter = new InvoiceSubmitPresenter(this, provider);
        getLifecycle().addObserver(presenter);
        // init runs before initPresenter, so every subject already has its subscribers and its
        // seed value before the presenter is given dateSubject or loads the detail.
        init();
        initPresenter();
    }

    private void initPresenter() {
        // A missing or non-matching extra leaves the reason and date rows hidden and the submit
        // button disabled.
        QueryNoSignalListResponse.VehicleCheckInfoBean info = (QueryNoSignalListResponse.VehicleCheckInfoBean) getIntent().getSerializableExtra(EXTRA_DATA);
        if (info != null) {
            presenter.setInfoBean(info);
            presenter.getDetailInfo();
            // The presenter gets the same subject, so any date it emits passes through the label
            // formatter and the submit rule.
            presenter.setDateSubject(dateSubject);
        }
    }

    private void init() {
        // 退出
        View view = findViewById(R.id.iv_is_return);
        // Each click subscription ends at ON_DESTROY and is also tracked through addDisposable.
        addDisposable(RxViewEx.clicks(view)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));

        // 不通过原因
        View container = findViewById(R.id.cl_is_reason_container);
        // Hidden until setReason receives a non-empty remark.
        container.setVisibility(View.GONE);

        // 选择时间
        View dateView = findViewById(R.id.cl_is_select_date);
        // Hidden until a camera result arrives or the loaded detail contains invoice info.
        dateView.setVisibility(View.GONE);
        TextView showDate = findViewById(R.id.tv_is_key_show_date);
        // Turns each yyyyMMdd value into yyyy-MM-dd for the label and sets the text to black; an
        // empty or malformed value, such as the "" seed, fails to parse and is only logged.
        addDisposable(dateSubject.compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(dateStr -> {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        Date data = sdf.parse(dateStr);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        String time = sdf2.format(data);
                        LogUtils.d(TAG, "init: dataStr=" + dateStr + ", time=" + time);
                        showDate.setText(time);
                        showDate.setTextColor(getColor(R.color.font_black));
                    } catch (Exception e) {
                        LogUtils.d(TAG, "init: e=" + e);
                    }
                }));
        addDisposable(RxViewEx.clicks(dateView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> showDateDialog(showDate)));

        // 发票信息
        initScanInvoice();

        // 提交按钮
        Button submit = findViewById(R.id.btn_is_submit);
        // Submit only delegates to the presenter; the button is clickable only while the
        // combineLatest rule below holds.
        addDisposable(RxViewEx.clicks(submit)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    InvoiceSubmitPresenter invoiceSubmitPresenter = presenter;
                    if (invoiceSubmitPresenter != null) {
                        invoiceSubmitPresenter.submit();
                    }
                }));
        // Emits once all three subjects have emitted at least once, and again on every later
        // emission from any of them.
        Observable<Boolean> combineLatest = Observable.combineLatest(vinSubject, photoSubject, dateSubject,
                (vin, picPathArg, date) -> {
                    LogUtils.d(TAG, "init: vin=" + vin + ", picPathArg=" + picPathArg + ", date=" + date);
                    // Despite its name, this flag tests the date: while the date is empty the
                    // button is always disabled.
                    boolean hasPic = !TextUtils.isEmpty(date);
                    if (hasPic) {
                        String error = getString(R.string.invoice_submit_scan_error);
                        String vinError = getString(R.string.vin_error);
                        // With a date set, the button is enabled if the VIN text is non-empty, is
                        // not the scan-error string and does not contain the VIN-error string, or
                        // if a photo reference exists. For example, a failed scan with a stored
                        // picture path still enables it.
                        return (!TextUtils.isEmpty(vin) && (!TextUtils.equals(error, vin) && !vin.contains(vinError)))
                                || !TextUtils.isEmpty(picPathArg);
                    }
                    return false;
                })
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY));
        addDisposable(combineLatest.subscribe(submit::setEnabled));

        // The seeds make combineLatest emit right away, so the button starts disabled; the "" date
        // also passes through the formatter, which logs the parse failure and leaves the label as
        // it is.
        vinSubject.onNext("");
        photoSubject.onNext("");
        dateSubject.onNext("");
    }

    private void initScanInvoice() {
        // RxTextView emits the current text on subscribe and then every change, and each text is
        // pushed to vinSubject and to the presenter as scan content.
        addDisposable(RxTextView.textChanges(input = findViewById(R.id.et_is_photo_input))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(input -> {
                    LogUtils.d(TAG, "initScanInvoice: input=[" + input + "]");
                    vinSubject.onNext(input.toString());
                    InvoiceSubmitPresenter presenter = this.presenter;
                    if (presenter != null) {
                        presenter.setScanContent(input.toString());
                    }
                }));
        // Delete resets the VIN field style and text and empties the VIN and photo subjects. It
        // also restores the date label placeholder and hides the photo group and the delete icon,
        // which makes isPreviousUploadFailed false again.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_is_photo_delete))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    View photoLayout = findViewById(R.id.ll_is_photo);
                    Drawable background = getDrawable(R.drawable.bg_rect_input);
                    int color = getColor(R.color.font_black);
                    photoLayout.setBackground(background);
                    input.setText("");
                    input.setTextColor(color);
                    vinSubject.onNext("");
                    photoSubject.onNext("");
                    ((TextView) findViewById(R.id.tv_is_key_show_date)).setText(R.string.report_select_status);
                    findViewById(R.id.cl_is_audit_photo).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_is_photo_delete)).setVisibility(View.GONE);
                }));
        // RxPermissions emits a single true only when every requested permission is granted;
        // otherwise a camera toast is shown and no capture starts.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_is_photo_scan))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> addDisposable(new RxPermissions(InvoiceSubmitActivity.this)
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(hasPermission -> {
                            if (Boolean.TRUE.equals(hasPermission)) {
                                openPhoto();
                            } else {
                                showToastMessage(getString(R.string.toast_camera));
                            }
                        }))));

        // Only the first photo slot of the group is used; its delete icon and caption stay hidden,
        // and the group is shown once a picture is available.
        photoGroup = findViewById(R.id.cl_is_audit_photo);
        photoGroup.setVisibility(View.GONE);
        View layout = photoGroup.findViewById(R.id.layout_is_photo_1);
        ((ImageView) layout.findViewById(R.id.iv_audit_photo_delete)).setVisibility(View.GONE);
        photo = layout.findViewById(R.id.iv_audit_photo);
        ((TextView) layout.findViewById(R.id.tv_audit_photo)).setVisibility(View.GONE);
        // The photo's tag decides the preview: a non-empty path string opens the file preview, a
        // Bitmap opens the bitmap preview, and any other tag does nothing.
        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    Object value = photo.getTag();
                    if (value instanceof String) {
                        String path = (String) value;
                        if (!TextUtils.isEmpty(path)) {
                            previewPhoto(path);
                        }
                    } else if (value instanceof Bitmap) {
                        previewPhoto((Bitmap) value);
                    }
                }));
    }

    private void openPhoto() {
        // 检查网络情况
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog2();
            return;
        }
        // The file name comes from the current second, and picPath is stored before the camera
        // launches so the result handler knows where the image belongs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String fileName = sdf.format(new Date()) + ".jpgg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        picPath = file.getAbsolutePath();
        // On Q and later the camera writes to a URI from createImageUri, and the image is copied
        // to picPath later; on older versions the URI points at picPath's file itself, so the
        // camera writes there directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), file);
        }
        // With EXTRA_OUTPUT set, the full image goes to fileUri, and the returned data intent is
        // not read.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_INVOICE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_INVOICE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // On Q and later, a null fileUri falls to the else branch and picPath is used as
                // it stands.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUri != null) {
                    try {
                        // The bitmap is decoded on the calling thread; only the file save runs on
                        // the JobExecutor scheduler, and handleInvoicePhoto runs after it on the
                        // UI scheduler.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                        addDisposable(Observable.just(picPath)
                                .map(path -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, picPath))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                    handleInvoicePhoto();
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Q the camera has already written to picPath, so the result is handled
                    // at once.
                    handleInvoicePhoto();
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
            }
            // The date row is shown after any camera result, including a cancelled one.
            findViewById(R.id.cl_is_select_date).setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleInvoicePhoto() {
        InvoiceSubmitPresenter presenter = this.presenter;
        if (presenter != null) {
            // Passes the local path to the presenter for VIN extraction. The delete icon becomes
            // visible, and isPreviousUploadFailed uses it as its flag.
            presenter.getVinFromInvoice(picPath);
            ((ImageView) findViewById(R.id.iv_is_photo_delete)).setVisibility(View.VISIBLE);
        }
    }

    private void previewPhoto(String picPath) {
        // Opens a full-screen dimmed dialog whose content is bound by the String overload of
        // initPicViewDialog.
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, dialog) -> initPicViewDialog(view, picPath, dialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * Tapping the preview view dismisses the dialog, and Picasso loads the file scaled to fit the
     * pinch view.
     */
    protected void initPicViewDialog(View view, String picPath, CenterDialog centerDialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> centerDialog.dismiss());
        PinchImageView pivImage = view.findViewById(R.id.piv_image);
        File imageFile = new File(picPath);
        Picasso.get().load(imageFile).fit().into(pivImage);
    }

    protected void previewPhoto(Bitmap bitmap) {
        // Same dialog as the path preview, but its content is bound by the Bitmap overload.
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, dialog) -> initPicViewDialog(view, bitmap, dialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * Shows an already decoded bitmap directly, with no loading step.
     */
    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog centerDialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> centerDialog.dismiss());
        PinchImageView pivImage = view.findViewById(R.id.piv_image);
        pivImage.setImageBitmap(bitmap);
    }

    private void showDateDialog(final TextView showDate) {
        // The picker starts at the current date each time it opens, and a new picker is built on
        // every click.
        Calendar selectedDate = Calendar.getInstance();
        dateDialog = new TimePickerBuilder(InvoiceSubmitActivity.this, (date, v) -> {
            // One pick produces two formats: yyyy-MM-dd for the label and the presenter, and
            // yyyyMMdd for dateSubject and the submit rule.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String time = formatter.format(date);
            LogUtils.d(TAG, "showDateDialog: time=" + time + ", date=" + date);
            showDate.setText(time);
            showDate.setTextColor(getColor(R.color.font_black));
            InvoiceSubmitPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.setScanContentDate(time);
            }
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String dateStr = formatter2.format(date);
            dateSubject.onNext(dateStr);
        }).setDate(selectedDate)
                .setLayoutRes(R.layout.dialog_pick_time_dealer, v -> {
                    // The custom layout replaces the picker's own buttons; confirm goes through
                    // handleSubmitDate. These two click subscriptions are tracked only by
                    // addDisposable.
                    TextView btnSubmit = v.findViewById(R.id.tv_pick_time_confirm);
                    addDisposable(RxViewEx.clicks(btnSubmit).subscribe(o -> handleSubmitDate()));

                    // cancel按钮 销毁弹出框
                    TextView ivCancel = v.findViewById(R.id.tv_pick_time_cancel);
                    addDisposable(RxViewEx.clicks(ivCancel).subscribe(o -> dateDialog.dismiss()));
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

    private void handleSubmitDate() {
        if (dateDialog != null) {
            // returnData passes the wheels' current date to the selection callback above, and the
            // dialog is then dismissed.
            dateDialog.returnData();
            dateDialog.dismiss();
        }
    }

    @Override
    public Context context() {
        // Returns the application context, not the activity, to the presenter.
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // 停掉所有相关的dialog
        super.onDestroy();
        Constants.cloneDialog();
    }

    /**
     * 展示发票内容
     */
    @Override
    public void showErrorContent(String msg, String picPath, String picId) {
        // Called by the presenter after VIN reading and by setInvoiceInfo; msg fills the VIN field
        // and the picture arguments fill the photo slot.
        LogUtils.d(TAG, "showErrorContent() called with: msg = [" + msg + "], picPath = [" + picPath + "], picId = [" + picId + "]");
        try {
            if (input != null && !TextUtils.isEmpty(msg)) {
                View photoLayout = findViewById(R.id.ll_is_photo);
                String error = getString(R.string.invoice_submit_scan_error);
                String vinError = getString(R.string.vin_error);
                Drawable background;
                int color;
                // Text equal to the scan-error string or containing the VIN-error string gets the
                // red background and red text; any other text gets the normal input style.
                if (TextUtils.equals(error, msg) || msg.contains(vinError)) {
                    background = getDrawable(R.drawable.bg_second_label_red);
                    color = getColor(R.color.product_red);
                } else {
                    background = getDrawable(R.drawable.bg_rect_input);
                    color = getColor(R.color.font_black);
                }
                photoLayout.setBackground(background);
                input.setText(msg);
                input.setTextColor(color);
                // The field is locked once a message is shown, and the delete icon appears so the
                // user can clear it.
                input.setEnabled(false);
                ((ImageView) findViewById(R.id.iv_is_photo_delete)).setVisibility(View.VISIBLE);
                vinSubject.onNext(msg);
            }
            if (photo != null) {
                // A local path takes precedence over a picture id; an id is handed to the
                // presenter to download into the photo view, and the tag is not set here.
                if (!TextUtils.isEmpty(picPath)) {
                    photoSubject.onNext(picPath);
                    photoGroup.setVisibility(View.VISIBLE);
                    File imageFile = new File(picPath);
                    Picasso.get().load(imageFile).fit().centerCrop().into(photo);
                    photo.setTag(picPath);
                } else if (!TextUtils.isEmpty(picId)) {
                    photoSubject.onNext(picId);
                    photoGroup.setVisibility(View.VISIBLE);
                    presenter.downloadPic(picId, photo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "showErrorContent: e=" + e);
        }
    }

    /**
     * 是否上次提交失败了，比如照片上传失败
     */
    @Override
    public boolean isPreviousUploadFailed() {
        // Uses the delete icon's visibility as its flag; handleInvoicePhoto and showErrorContent
        // with a message set it, and the delete button clears it.
        return ((ImageView) findViewById(R.id.iv_is_photo_delete)).getVisibility() == View.VISIBLE;
    }

    /**
     * 展示正确的发票内容
     */
    @Override
    public void showSuccessContent(String picPath, String picId) {
        // Same picture handling as showErrorContent, except that the VIN field and the photo
        // group's visibility are left unchanged.
        if (photo != null) {
            if (!TextUtils.isEmpty(picPath)) {
                photoSubject.onNext(picPath);
                File imageFile = new File(picPath);
                Picasso.get().load(imageFile).fit().centerCrop().into(photo);
                photo.setTag(picPath);
            } else if (!TextUtils.isEmpty(picId)) {
                photoSubject.onNext(picId);
                presenter.downloadPic(picId, photo);
            }
        }
    }

    /**
     * 渲染详细信息
     */
    @Override
    public void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery infoBeanQuery) {
        LogUtils.d(TAG, "renderDetail: infoBeanQuery=" + infoBeanQuery);
        // A null detail fetches it again one second later, until a detail arrives or the screen
        // is destroyed.
        if (infoBeanQuery == null) {
            addDisposable(Observable.timer(1, TimeUnit.SECONDS)
                    .subscribe(tick -> presenter.getDetailInfo()));
            return;
        }
        // 不通过原因
        setReason(infoBeanQuery.getRemark());
        // VIN码
        ((TextView) findViewById(R.id.tv_is_vin_value)).setText(infoBeanQuery.getVin());
        // 发票信息
        setInvoiceInfo(infoBeanQuery.getVehicleCheckScanBean());
    }

    private void setReason(String reason) {
        // An empty remark hides the reason container, and a non-empty one shows it with that text.
        LogUtils.d(TAG, "setReason() called with: reason = [" + reason + "]");
        View reasonView = findViewById(R.id.cl_is_reason_container);
        if (TextUtils.isEmpty(reason)) {
            reasonView.setVisibility(View.GONE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            TextView contentView = reasonView.findViewById(R.id.tv_is_reason);
            contentView.setText(reason);
        }
    }

    private void setInvoiceInfo(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean invoiceInfo) {
        LogUtils.d(TAG, "setInvoiceInfo() called with: invoiceInfo = [" + invoiceInfo + "]");
        // Null invoice info returns early, and the date row stays hidden unless a camera result
        // has already shown it.
        if (invoiceInfo == null) return;
        findViewById(R.id.cl_is_select_date).setVisibility(View.VISIBLE);
        String timeStamp = invoiceInfo.getScanContentDate();
        if (!TextUtils.isEmpty(timeStamp)) {
            TextView showDate = findViewById(R.id.tv_is_key_show_date);
            // A server timestamp becomes yyyy-MM-dd for the label and the presenter, then yyyyMMdd
            // for dateSubject, matching the two formats from the date picker.
            String time = DateFormatUtils.timeStamp2Date(timeStamp, "yyyy-MM-dd");
            showDate.setText(time);
            showDate.setTextColor(getColor(R.color.font_black));
            InvoiceSubmitPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.setScanContentDate(time);
            }
            String dateStr = DateFormatUtils.transform(time, "yyyy-MM-dd", "yyyyMMdd");
            dateSubject.onNext(dateStr);
        }
        // The path is passed as null, so the stored picture is always shown through its id.
        showErrorContent(invoiceInfo.getScanContent(), null, invoiceInfo.getScanPic());
    }

    /**
     * 提交发票结果
     */
    @Override
    public void onSubmit(int resultCode) {
        LogUtils.d(TAG, "onSubmit() called with: resultCode = [" + resultCode + "]");
        // The result code is only logged; the caller always receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // Returns early only if a dialog exists and is marked loading; two calls made before the
        // posted runnable runs both post a show.
        if (uploadingDialog != null && isLoading) {
            return;
        }
        // Runs later on the handler's looper, and closeLoading can drop it before it runs.
        Runnable runnable = () -> {
            uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                    .setViewListener(view -> initLoadingDialog(view))
                    .setLayoutRes(R.layout.dialog_operating_dealer)
                    .setDimAmount(0.5f)
                    .setCancelOutside(false)
                    .setTag("UploadingDialog")
                    .show();
            isLoading = true;
        };
        handler.post(runnable);
    }

    @Override
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        // A show still waiting in the handler is dropped first; isLoading is reset only when a
        // dialog exists.
        handler.removeCallbacksAndMessages(null);
        // With no dialog created yet, isLoading stays unchanged.
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    private void initLoadingDialog(final View view) {
        ImageView loading = view.findViewById(R.id.iv_sbo_loading);
        // The rotation keeps its final state, runs at constant speed, and the label is set to the
        // uploading text.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        loading.startAnimation(rotate);
        TextView textView = view.findViewById(R.id.tv_sbo_opening);
        textView.setText(R.string.audit_uploading);
    }

}
