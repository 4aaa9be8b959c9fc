/*
 * Shared base for audit fragments: it takes photos with the camera, uploads them, looks up a
 * location fence for them, previews taken photos, edits a remark in a bottom dialog, saves vehicle
 * details and shows a blocking loading dialog. A photo flow runs from setPhotoClick to
 * handlePhotoClick to captureImage. captureImage stores the pending path, type, upload time, fence
 * view and URI in fields. onActivityResult then reads those fields to show the image, hand it to
 * the presenter for upload and start getGps. getGps asks for location permission and picks a
 * provider; when offline it calls the presenter's getFence with zero coordinates, otherwise it
 * registers a GpsListener whose first fix goes to getFence. All Rx subscriptions collect in one
 * CompositeDisposable, which onDestroy disposes before removing the location listener; most flows
 * need a presenter set through setAuditBasePresenter.
 */
package com.accenture.auditor.presentation.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditBasePresenter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.auditor.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.FenceUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.fernandocejas.arrow.checks.Preconditions;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class BaseFragment extends Fragment {

    /**
     * onActivityResult uses this request code to pick out results of the camera intent that
     * captureImage starts.
     */
    protected static final int REQUEST_CODE_PHOTO = 0x65;

    private static final String TAG = "BaseFragment";

    static {
        // Runs once when the class is loaded, before any fragment instance exists.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Holds every subscription added through addDisposable. Once onDestroy disposes it, anything
     * added later is disposed at once by CompositeDisposable, so a fragment instance cannot
     * restart its subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Used with bindUntilEvent(ON_DESTROY) or bindToLifecycle so click and text streams also end
     * with the fragment lifecycle, besides being held in the composite.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    /**
     * Set in onViewCreated. It stays null if there is no context then, and getGps returns without
     * doing anything in that case.
     */
    protected LocationManager locationManager;

    /**
     * Listener from the latest online getGps call; onDestroy removes only this one, while each
     * listener removes itself after a fix it accepts.
     */
    private GpsListener gpsListener;

    /**
     * Set by captureImage and passed to getGps after a successful capture so the fence result has
     * a view to show in; it is null for slots of picType 8.
     */
    protected TextView picFenceTv;

    private AuditBasePresenter auditBasePresenter;

    /**
     * Slot image tapped last. onActivityResult draws the captured picture into it and stores the
     * saved path in its tag, which makes handlePhotoClick preview it on the next tap instead of
     * capturing.
     */
    protected ImageView lastClickedImageView;

    /**
     * Emits whether saving is allowed. initRemark subscribes to it only for AuditCarFragment and
     * reacts only to true, so once the button is enabled here nothing disables it again.
     */
    protected PublishSubject<Boolean> isSaveBtnClickable = PublishSubject.create();

    /**
     * A new dialog is created on each tap of the remark label; dismissRemarkDialog closes the
     * latest one.
     */
    protected BaseBottomDialog remarkDialog;

    /**
     * Set true by showLoading and false by closeLoading; together with uploadingDialog it stops
     * showLoading from stacking dialogs.
     */
    private boolean isLoading = false;

    private BaseBottomDialog uploadingDialog;

    protected ScrollView scContainer;

    /**
     * Output URI handed to the camera: from FileProviderUtils.createImageUri on Android Q and
     * above, or a FileProvider URI for picPath below Q.
     */
    protected Uri fileUri;

    protected boolean isForced = false;

    /**
     * Capture time in MM/dd/yyyy HH:mm:ss form, sent with the photo to uploadPic.
     */
    protected String picUploadTime;

    /**
     * Absolute file path under the public Pictures directory, chosen in captureImage. Below Q the
     * camera is asked to write here directly; on Q and above the image is copied here after
     * capture.
     */
    protected String picPath;

    /**
     * Type of the pending photo. getGps and GpsListener also pass it to getFence, so it always
     * reflects the most recent capture.
     */
    protected int picType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is registered as a lifecycle observer only if it was set before onCreate
        // runs; setting it later skips this step.
        if(null != auditBasePresenter) {
            getLifecycle().addObserver(auditBasePresenter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        if(null != context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending Rx callbacks, such as permission results or a background
        // bitmap save, from reaching the destroyed fragment; then the active location listener is
        // removed.
        dispose();
        deActiveLocationListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtils.d(TAG,
            "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode
                + "], data = [" + data + "]");
        if(REQUEST_CODE_PHOTO == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                // getGps(0, tv) passes type -1. In getGps, -1 is not 0 to 3 and locationType 0 is
                // not -1, so setGettingFence runs before location permissions are requested.
                getGps(0, picFenceTv);
                final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                LogUtils.d(TAG, "onActivityResult: isAndroidQ=" + isAndroidQ);
                // On Q and above the camera wrote to the content URI, so the image is read back
                // through the content resolver; below Q it is already at picPath.
                if(isAndroidQ) {
                    // With no URI or no target view there is nothing to show or upload, but the
                    // location lookup above has already started.
                    if(null == fileUri || null == lastClickedImageView) {
                        return;
                    }
                    try {
                        // Scales the captured image to the slot's current size for display. This
                        // read runs on the main thread; the full-size copy below runs on the job
                        // executor.
                        final Bitmap bitmap =
                            BitmapUtils.zoomImg(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                                fileUri), lastClickedImageView.getWidth(), lastClickedImageView.getHeight());
                        lastClickedImageView.setImageBitmap(bitmap);

                        // Copies the fields into locals so a new capture started before the
                        // background save finishes cannot change which path, type or time gets
                        // uploaded.
                        final String picPath = this.picPath;
                        final int picType = this.picType;
                        final String picUploadTime = this.picUploadTime;
                        final Uri fileUri = this.fileUri;
                        addDisposable(Observable.just(picPath).map(p -> {
                            final Bitmap b = MediaStore.Images.Media
                                .getBitmap(getActivity().getContentResolver(), fileUri);
                            // The temporary content entry is deleted once its bitmap is read, then
                            // the bitmap is written to picPath; the path that saveBitmapFile
                            // returns is what gets uploaded.
                            FileProviderUtils.deleteFile(getActivity(), fileUri);
                            return FileProviderUtils.saveBitmapFile(b, picPath);
                        }).subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                            .observeOn(UIThread.getInstance().getScheduler()).subscribe(path -> {
                                LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path + ", tmpPicType="
                                    + picType + ", tmpPicUploadTime=" + picUploadTime);
                                // Runs on the UI scheduler. The tag set here makes later taps on
                                // this image open a preview instead of the camera.
                                auditBasePresenter.uploadPic(path, picType, picUploadTime);
                                lastClickedImageView.setTag(path);
                            }, e -> LogUtils.e(TAG, "onActivityResult: ", e)));
                    } catch(Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Q the upload starts before the view check, so it happens even when no
                    // view is set. Picasso then loads the file into the view, fitted and
                    // center-cropped.
                    auditBasePresenter.uploadPic(picPath, picType, picUploadTime);
                    if(null != lastClickedImageView) {
                        LogUtils.d(TAG, "onActivityResult: Picasso.load picPath=" + picPath);
                        final File file = new File(picPath);
                        Picasso.get().load(file).fit().centerCrop().into(lastClickedImageView);
                        lastClickedImageView.setTag(picPath);
                    }
                }
                LogUtils.d(TAG, "onActivityResult: picPath=" + picPath + ", picType=" + picType + ", picUploadTime="
                    + picUploadTime + ", lastClickedImageView=" + lastClickedImageView);
            }
        }
        // super runs for every request code, including after the photo result has been handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes all collected subscriptions; from then on the composite stays disposed for the life
     * of this fragment.
     */
    protected void dispose() {
        if(!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * 增加订阅者，当onDestroy时取消订阅
     */
    protected void addDisposable(@NonNull Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        LogUtils.d(TAG, "showToastMessage: message=" + message + ", context=" + getContext() +", activity=" + getActivity());
        // Toasts are suppressed while BaseResponse reports that a relogin is needed.
        if(BaseResponse.needRelogin()) return;
        final FragmentActivity activity = getActivity();
        LogUtils.d(TAG, "showToastMessage: activity=" + activity);
        // No toast appears while the fragment has no activity.
        if(null != activity) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes type -1, which counts as outside 0 to 3 in the setGettingFence check of the
     * three-argument overload.
     */
    protected void getGps(int locationType, TextView tv) {
        getGps(locationType, tv, -1);
    }

    /**
     * After location permission, picks the network provider if enabled, else the best enabled
     * provider for high speed accuracy, else GPS if enabled. If none is available it shows a toast
     * and closes loading. With a provider, no network connection sends zero coordinates straight
     * to getFence; otherwise a GpsListener is registered and its first fix goes to getFence.
     */
    protected void getGps(final int locationType, final TextView tv, final int type) {
        LogUtils.d(TAG, "getGps: locationType=" + locationType + ", vin=" + CacheUtils.getInstance().get("vin"));
        if(null == locationManager){
            return;
        }
        if(null != auditBasePresenter) {
            // Example: type -1 with locationType 0 calls setGettingFence; type 2, or locationType
            // -1, skips it.
            if(0 != type && 1 != type && 2 != type && 3 != type && -1 != locationType) {
                auditBasePresenter.setGettingFence();
            }
        }
        // RxPermissions emits one boolean for the permissions together. If it is false, nothing
        // further happens and the presenter is not called.
        addDisposable(new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if(Boolean.TRUE.equals(granted)) {
                String providerName = LocationManager.NETWORK_PROVIDER;
                if(!locationManager.isProviderEnabled(providerName)) {
                    final Criteria criteria = new Criteria();
                    criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
                    providerName = locationManager.getBestProvider(criteria, true);
                    if(TextUtils.isEmpty(providerName)) {
                        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            Toast.makeText(getContext(), "请开启定位权限", Toast.LENGTH_SHORT).show();
                            // Closes the loading dialog after 500 ms and returns without any fence
                            // request.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            }, 500);
                            return;
                        }
                        providerName = LocationManager.GPS_PROVIDER;
                    }
                }

                final boolean isNetworkConnected = NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext());
                if (!isNetworkConnected) {
                    // Offline, the fence lookup still runs but with latitude and longitude 0.0,
                    // and no listener is registered, so the chosen provider is not used.
                    auditBasePresenter.getFence(0.0d, 0.0d, locationType, tv, picType);
                } else {
                    LogUtils.d(TAG, "getGps: providerName=" + providerName);
                    // Each online call replaces the stored listener, so onDestroy removes only the
                    // newest one.
                    gpsListener = new GpsListener();
                    gpsListener.locationType = locationType;
                    gpsListener.tv = tv;
                    // Requests updates at least 500 ms apart with no minimum distance; the
                    // listener unregisters itself after its first accepted fix.
                    locationManager.requestLocationUpdates(providerName, 500, 0, gpsListener);
                }
            }
        }));
    }

    private void deActiveLocationListener() {
        if(null != locationManager && null != gpsListener) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    public void setAuditBasePresenter(AuditBasePresenter auditBasePresenter) {
        this.auditBasePresenter = auditBasePresenter;
    }

    /**
     * Sets the tv_audit_photo label inside the slot with the given id. Empty or null text makes
     * the label invisible but keeps its space. A missing view at any step is logged and the method
     * returns.
     */
    protected void setPhotoText(@IdRes int id, String text) {
        final View container = getView();
        if(null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        final View photoContainer = container.findViewById(id);
        if(null == photoContainer) {
            LogUtils.d(TAG, "setPhotoText: null == photoContainer");
            return;
        }
        final TextView textView = photoContainer.findViewById(R.id.tv_audit_photo);
        if(null == textView) {
            LogUtils.d(TAG, "setPhotoText: null == textView");
            return;
        }
        LogUtils.d(TAG, "setPhotoText: text=" + text);
        if(TextUtils.isEmpty(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Wires one photo slot: a tap on the image captures or previews, and a tap on the delete icon
     * resets the slot and tells the presenter. The delete view's tag both marks the slot as wired
     * and stores the picType that the delete click reports.
     */
    protected void setPhotoClick(@IdRes int id, final int picType) {
        final View container = getView();
        if(null == container) {
            LogUtils.d(TAG, "setPhotoClick: null == container");
            return;
        }
        final View photoContainer = container.findViewById(id);
        if(null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }
        final boolean noVisibility;
        // Types 13, 14, 15 and 8 hide the location label with GONE; every other type uses
        // INVISIBLE and keeps its space. Example: picType 8 gives GONE, picType 3 gives INVISIBLE.
        switch(picType) {
            case 13:
            case 14:
            case 15:
            case 8:
                noVisibility = false;
                break;
            default:
                noVisibility = true;
                break;
        }

        final int visibility = noVisibility ? View.INVISIBLE : View.GONE;

        final ImageView delete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if(null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // The tag is set below, before the delete listener is attached, so a non-null tag means an
        // earlier call already wired this slot and a second set of click subscriptions is avoided.
        if(null != delete.getTag()) {
            LogUtils.d(TAG, "setPhotoClick: tag!=null");
            return;
        }
        delete.setVisibility(View.GONE);

        final TextView locTv = photoContainer.findViewById(R.id.tv_audit_loc);
        locTv.setVisibility(visibility);
        final ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        if(null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        // Type 8 slots pass no location view to the capture. The delete icon appears 500 ms after
        // each tap, whether the tap leads to a capture or a preview.
        addDisposable(RxViewEx.clicks(photo).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(oo -> {
            if(8 == picType) {
                handlePhotoClick(photo, picType, null);
            } else {
                handlePhotoClick(photo, picType, locTv);
            }
            delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
        }));

        final Context context = getContext();
        if(null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }

        // Stores picType boxed as an Integer; the delete handler casts it back to int to tell the
        // presenter which photo type to delete.
        delete.setTag(picType);
        addDisposable(RxViewEx.clicks(delete).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(oo -> {
                LogUtils.d(TAG, "setPhotoClick: delete click");
                // Clearing the image tag makes the next tap start a new capture instead of a
                // preview.
                photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                photo.setTag(null);
                delete.setVisibility(View.GONE);
                locTv.setVisibility(View.INVISIBLE);
                if(null != auditBasePresenter) {
                    final int tag = (int) delete.getTag();
                    auditBasePresenter.deletePhoto(tag);
                }
            }));
    }

    /**
     * Remembers the tapped view. After camera and storage permissions are granted, a String tag
     * previews the file at that path, a Bitmap tag previews the bitmap, and a null tag starts a
     * capture. A tag of any other type does nothing, and exceptions are only printed.
     */
    protected void handlePhotoClick(final ImageView photo, final int picTypeArg, final TextView tv) {
        LogUtils.d(TAG, "handlePhotoClick: picTypeArg=" + picTypeArg);

        lastClickedImageView = photo;
        addDisposable(new RxPermissions(this)
            .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(granted -> {
                if(Boolean.TRUE.equals(granted)) {
                    try {
                        final Object tag = photo.getTag();
                        LogUtils.d(TAG, "handlePhotoClick: tag=" + tag);
                        if(null != tag) {
                            if(tag instanceof String) {
                                previewPhoto((String) tag);
                            } else if(tag instanceof Bitmap) {
                                previewPhoto((Bitmap) tag);
                            }
                        } else {
                            captureImage(picTypeArg, tv);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
    }

    /**
     * Names the file audit_ plus the time in yyyyMMdd-HHmmss form and stores path, type, upload
     * time and fence view in fields for onActivityResult. It then picks the output URI by SDK
     * level and launches the camera with REQUEST_CODE_PHOTO.
     */
    protected void captureImage(int picTypeArg, TextView tv) {

        LogUtils.d(TAG, "captureImage: picTypeArg=" + picTypeArg);
        final Date date = new Date();
        // Both formats use the same Date, so the file name and the upload time match to the
        // second.
        final String format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(date);
        final String picName = "audit_" + format + ".jpgg";
        final File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            picName);
        picPath = picFile.getAbsolutePath();
        picType = picTypeArg;
        picUploadTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date);
        picFenceTv = tv;

        final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // On Q and above the camera gets a URI from createImageUri rather than one for picFile;
        // onActivityResult later copies that image to picPath.
        if(isAndroidQ) {
            fileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getContext(), picFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    protected void previewPhoto(final String picPath) {
        // Full-screen centered dialog with half dimming; the view listener fills it once its
        // layout is inflated.
        CenterDialog.create(getChildFragmentManager()).setSupportFullScreen(true).setViewListener((view, dialog, fragment) -> {
            initPicViewDialog(view, picPath, dialog);
        }).setLayoutRes(R.layout.dialog_pic_view).setDimAmount(.5f).setTag("PreviewPhotoDialog").show();
    }

    /**
     * Loads the image file into the pinch view, fitted to its size; the preview view's listener
     * dismisses the dialog.
     */
    protected void initPicViewDialog(final View view, final String picPath, final CenterDialog dialog) {
        final ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> dialog.dismiss());
        final PinchImageView piv = view.findViewById(R.id.piv_image);
        final File file = new File(picPath);
        Picasso.get().load(file).fit().into(piv);
    }

    protected void previewPhoto(final Bitmap bitmap) {
        CenterDialog.create(getChildFragmentManager()).setSupportFullScreen(true).setViewListener((view, dialog, fragment) -> {
            initPicViewDialog(view, bitmap, dialog);
        }).setLayoutRes(R.layout.dialog_pic_view).setDimAmount(.5f).setTag("PreviewPhotoDialog").show();
    }

    /**
     * Scaling is posted to the pinch view's queue so its width and height are read later, not
     * during dialog setup.
     */
    protected void initPicViewDialog(final View view, final Bitmap bitmap, final CenterDialog dialog) {
        final ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> dialog.dismiss());
        final PinchImageView piv = view.findViewById(R.id.piv_image);
        piv.post(() -> piv.setImageBitmap(BitmapUtils.zoomImg2(bitmap, piv.getWidth(), piv.getHeight())));
    }

    // remark

    protected void initRemark() {
        // Wires the remark label to open the remark dialog and the save button to save vehicle
        // details; it does nothing without a fragment view.
        final View container = getView();
        if(null == container) {
            LogUtils.d(TAG, "initRemark: null == container");
            return;
        }
        final TextView remarkTv = container.findViewById(R.id.tv_audit_remark);
        addDisposable(RxViewEx.clicks(remarkTv).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(oo -> {
                remarkDialog = BottomDialog.create(getChildFragmentManager())
                    .setViewListener(this::initAuditRemarkDialog)
                    .setLayoutRes(R.layout.dialog_audit_remark)
                    .setDimAmount(.5f)
                    .setTag("RemarkDialog")
                    .show();
            }));
        final Button saveBtn = container.findViewById(R.id.btn_audit_save);
        // For AuditCarFragment the save button starts disabled and is enabled only when
        // isSaveBtnClickable emits true.
        if(this instanceof AuditCarFragment) {
            saveBtn.setEnabled(false);
            addDisposable(isSaveBtnClickable.compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(clickable -> {
                if(clickable) {
                    saveBtn.setEnabled(true);
                }
            }));
        }
        addDisposable(RxViewEx.clicks(saveBtn).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(oo -> {
                // Before saving, when an audit presenter exists, stores under
                // odoUnfinishedVehicleVin the VIN from the audit presenter's request if
                // Utils.isCurrentOdoUnfinished holds for the car presenter's request, otherwise an
                // empty string.
                if(null != auditBasePresenter) {
                    if(null != auditBasePresenter.getAuditPresenter()) {
                        final boolean currentOdoUnfinished =
                            Utils.isCurrentOdoUnfinished(auditBasePresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest());
                        SharedPreferencesUtil.getInstance(getContext()).putSP("odoUnfinishedVehicleVin", currentOdoUnfinished ? auditBasePresenter.getAuditPresenter().getSaveVehicleDetailRequest().getVin() : "");
                    }
                    auditBasePresenter.saveVehicleDetail();
                }
            }));
    }

    /**
     * Fills the remark dialog with the presenter's remark and its length, then sends every edit
     * back to the presenter and updates the counter. The cancel icon or the Enter key dismisses
     * the dialog.
     */
    protected void initAuditRemarkDialog(final View container) {
        addDisposable(RxViewEx.clicks(container.findViewById(R.id.iv_audit_remark_cancel))
            .compose(provider.bindToLifecycle()).subscribe(o -> dismissRemarkDialog()));
        final String remark = auditBasePresenter.getRemark();
        final TextView cntTv = container.findViewById(R.id.tv_audit_remark_cnt);
        // getRemark must not return null here, because its length is read directly.
        setRemarkCnt(cntTv, remark.length());
        final EditText remarkEdit = container.findViewById(R.id.et_audit_remark);
        // The text is set before subscribing, so the first textChanges value is this same remark,
        // and it is sent back to setRemark unchanged.
        remarkEdit.setText(remark);

        addDisposable(RxTextView.textChanges(remarkEdit).compose(provider.bindToLifecycle()).subscribe(cs -> {
            final int length = cs.length();
            setRemarkCnt(cntTv, length);
            auditBasePresenter.setRemark(cs.toString());
        }));
        addDisposable(RxTextView.editorActionEvents(remarkEdit).compose(provider.bindToLifecycle())
            .subscribe(event -> {
                final KeyEvent keyEvent = event.getKeyEvent();
                LogUtils.d(TAG, "initAuditRemarkDialog: keyEvent=" + keyEvent);
                // Only editor actions that carry an Enter key event dismiss the dialog; actions
                // with no KeyEvent are ignored.
                if(null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) {
                    dismissRemarkDialog();
                }
            }));
    }

    protected void setScContainer(ScrollView scContainer) {
        this.scContainer = scContainer;
    }

    /**
     * Closes the latest remark dialog, then the soft keyboard, then scrolls the container to the
     * bottom; without a context it only dismisses.
     */
    protected void dismissRemarkDialog() {
        if(null != remarkDialog) {
            remarkDialog.dismiss();
        }
        final Context activity = getContext();
        if(null == activity) {
            return;
        }
        final InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null != inputMgr) {
            // toggleSoftInput flips the keyboard state rather than only hiding it.
            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(null != scContainer) {
            // Posted so the scroll runs after pending layout changes from closing the dialog.
            scContainer.post(() -> scContainer.fullScroll(ScrollView.FOCUS_DOWN));
        }
    }

    /**
     * Formats the length into an HTML string resource and renders it; exactly 200 switches to the
     * red variant. Example: 200 uses audit_car_remark_red_cnt, 199 uses audit_car_remark_cnt. It
     * is skipped while detached.
     */
    protected void setRemarkCnt(final TextView tv, final int length) {
        final Context context = getContext();
        if(null != context) {
            final String cntFormat = context.getString(R.string.audit_car_remark_cnt);
            tv.setText(Html.fromHtml(String.format(200 == length ? context.getString(R.string.audit_car_remark_red_cnt) : cntFormat, length)));
        }
    }

    /**
     * One-shot listener: on a location it converts the coordinates with FenceUtils, passes them to
     * getFence with its stored locationType, its view and the fragment's current picType, then
     * unregisters.
     */
    final class GpsListener implements LocationListener {
        int locationType;
        TextView tv;

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d(TAG, "onLocationChanged: ");
            if(null != auditBasePresenter) {
                final List<Double> locList = FenceUtils.fromGpsToAmap(location, getContext());
                LogUtils.d(TAG, "onLocationChanged: locList=" + locList);
                // A result without exactly two values returns before removeUpdates, so the
                // listener stays registered and waits for the next update.
                if(2 != locList.size()) {
                    return;
                }
                final double lat = locList.get(0);
                final double lng = locList.get(1);
                // picType is read from the fragment when the fix arrives, so it is the type of the
                // capture made most recently by then.
                auditBasePresenter.getFence(lat, lng, locationType, tv, picType);
            }
            if(null != locationManager) {
                locationManager.removeUpdates(this);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(TAG, "onStatusChanged: ");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.d(TAG, "onProviderEnabled: ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.d(TAG, "onProviderDisabled: ");
        }
    }

    /**
     * Returns the dialog created last by showLoading, or null before the first call; closeLoading
     * dismisses it but does not clear this field.
     */
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Shows a non-cancelable centered loading dialog unless one is already marked as showing.
     * Example: two calls in a row create one dialog; after closeLoading a call creates a new one.
     */
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        if(null != uploadingDialog && isLoading) {
            return;
        }
        uploadingDialog = CenterDialog.create(getChildFragmentManager())
            .setViewListener(this::initLoadingDialog)
            .setLayoutRes(R.layout.dialog_operating)
            .setDimAmount(.5f)
            .setCancelOutside(false)
            .setTag("UploadingDialog")
            .show();
        isLoading = true;
    }

    /**
     * Dismisses the latest loading dialog and clears the flag; before any showLoading call it does
     * nothing.
     */
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        if(null != uploadingDialog) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    /**
     * Spins the loading image with a linear interpolator so the rotation speed stays constant,
     * keeps the end state, and sets the uploading text.
     */
    private void initLoadingDialog(final View container) {
        final ImageView loadingView = container.findViewById(R.id.iv_sbo_loading);
        final Animation gifAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        gifAnimation.setFillAfter(true);
        gifAnimation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(gifAnimation);
        ((TextView) container.findViewById(R.id.tv_sbo_opening)).setText(R.string.audit_uploading);
    }

}
