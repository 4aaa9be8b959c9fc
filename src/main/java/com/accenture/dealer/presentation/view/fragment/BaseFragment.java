/*
 * Hosts a shared base for audit screens: camera capture of audit photos, location lookup, a remark
 * editor and a loading dialog, all reporting to an optional presenter. A photo tap asks for camera
 * and storage permissions, then either previews the photo already stored in the view's tag or
 * starts the camera with captureImage. captureImage saves the target path, photo type and time in
 * fields, and onActivityResult reads them back to upload the picture and start a location lookup.
 * Rx subscriptions go into one CompositeDisposable, which is disposed in onDestroy together with
 * the location listener.
 */
package com.accenture.dealer.presentation.view.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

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
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditBasePresenter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

/**
 * Subclasses fill in the presenter with setAuditBasePresenter and wire their layout with
 * setPhotoClick, setPhotoText and initRemark once the view exists, since these methods look up
 * views through getView().
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    static {
        // Turns debug logging off for this class's tag when the class loads.
        LogUtils.setDebug(TAG, false);
    }

    private AuditBasePresenter auditBasePresenter;
    protected boolean isForced = false;
    protected ScrollView scContainer;
    protected BaseBottomDialog remarkDialog;
    /**
     * Owns every subscription added by addDisposable; once disposed, RxJava disposes anything
     * added later right away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Lifecycle provider used to end click and text subscriptions at a given lifecycle event.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);
    /**
     * Image view of the photo slot tapped most recently; onActivityResult draws the captured
     * picture into it.
     */
    protected ImageView lastClickedImageView;

    protected static final int REQUEST_CODE_PHOTO = 101;

    /**
     * Output URI given to the camera: a MediaStore URI on Android Q and later, a FileProvider URI
     * for picPath before that.
     */
    protected Uri fileUri;
    /**
     * The four fields below are set together in captureImage and read in onActivityResult, so each
     * camera result belongs to the most recent capture request.
     */
    protected String picPath;
    protected int picType;
    protected String picUploadTime;

    /**
     * Label passed on to the fence lookup after a capture; captureImage sets it.
     */
    protected TextView picFenceTv;

    protected LocationManager locationManager;

    /**
     * The presenter is added as a lifecycle observer only if setAuditBasePresenter ran before this
     * point; a presenter set later gets no lifecycle callbacks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != auditBasePresenter) {
            getLifecycle().addObserver(auditBasePresenter);
        }
    }

    /**
     * Gets the location service once the view exists; getGps does nothing while this field is
     * null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        if (null != context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Disposes all subscriptions and stops the current location listener so neither outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        dispose();
        deActiveLocationListener();
    }

    /**
     * Handles the camera result only for REQUEST_CODE_PHOTO with RESULT_OK; cancelled captures and
     * other request codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        if (REQUEST_CODE_PHOTO == requestCode) {

            if (Activity.RESULT_OK == resultCode) {
                // Starts a fence lookup with location type 0 for each accepted photo, before the
                // image itself is handled.
                getGps(0, picFenceTv);

                boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                LogUtils.d(TAG, "onActivityResult: isAndroidQ=" + isAndroidQ);
                // From Android Q the camera writes to a MediaStore URI rather than to picPath, so
                // the image must be read back through the content resolver and written to picPath
                // before it can be uploaded.
                if (isAndroidQ) {
                    if (null == fileUri || null == lastClickedImageView) {
                        return;
                    }

                    try {
                        // Decodes the full image on the main thread and scales it to the slot's
                        // current width and height for immediate display.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);

                        bitmap = BitmapUtils.zoomImg(bitmap, lastClickedImageView.getWidth(), lastClickedImageView.getHeight());
                        lastClickedImageView.setImageBitmap(bitmap);

                        // Copies the capture fields into locals because the save finishes later,
                        // and another capture could overwrite the fields before the upload runs.
                        final int tmpPicType = picType;
                        final String tmpPicUploadTime = picUploadTime;
                        final Uri uri = fileUri;
                        final String picPathTmp = picPath;
                        // Decodes the image a second time on the worker thread and writes it to
                        // the saved path; the path that saveBitmapFile returns is what gets
                        // uploaded.
                        Observable<String> observable = Observable.just(picPathTmp)
                                .map(s -> FileProviderUtils.saveBitmapFile(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri), picPathTmp));
                        // Saving runs on the JobExecutor pool and the result is delivered on the
                        // UI thread, where the upload starts and the saved path becomes the view's
                        // tag so the next tap previews instead of capturing.
                        addDisposable(observable
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(savedPath -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + savedPath + ", tmpPicType=" + tmpPicType + ", tmpPicUploadTime=" + tmpPicUploadTime);
                                    auditBasePresenter.uploadPic(savedPath, tmpPicType, tmpPicUploadTime);
                                    lastClickedImageView.setTag(savedPath);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Before Android Q the camera has already written the file at picPath through
                    // the FileProvider URI, so the path is uploaded right away.
                    auditBasePresenter.uploadPic(picPath, picType, picUploadTime);
                    if (null != lastClickedImageView) {
                        LogUtils.d(TAG, "onActivityResult: Picasso.load picPath=" + picPath);
                        // Picasso loads the file scaled to fit the slot and center-cropped; the
                        // tag set next marks the slot as filled.
                        File file = new File(picPath);
                        Picasso.get()
                                .load(file)
                                .fit()
                                .centerCrop()
                                .into(lastClickedImageView);
                        lastClickedImageView.setTag(picPath);
                    }
                }


                LogUtils.d(TAG, "onActivityResult: picPath=" + picPath + ", picType=" + picType + ", picUploadTime=" + picUploadTime + ", lastClickedImageView=" + lastClickedImageView);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposing is one-way: after this call every subscription added through addDisposable is
     * disposed at once.
     */
    protected void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Rejects a null disposable before adding it to the shared composite.
     */
    protected void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        LogUtils.d(TAG, "showToastMessage: message=" + message + ", context=" + getContext() + ", activity=" + getActivity());
        // Shows no toast while BaseResponse reports that a new login is needed, and none when the
        // fragment is not attached to an activity.
        if (BaseResponse.needRelogin()) {
            return;
        }

        FragmentActivity activity = getActivity();
        LogUtils.d(TAG, "showToastMessage: activity=" + activity);
        if (null != activity) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds only the most recently created listener; deActiveLocationListener removes this one.
     */
    private GpsListener gpsListener;

    /**
     * Same as the three-argument form, passing -1 as the type.
     */
    protected void getGps(int locationType, TextView tv) {
        getGps(locationType, tv, -1);
    }

    /**
     * Asks for coarse and fine location permission, chooses a provider and then either requests
     * the fence at once or waits for one location fix.
     */
    protected void getGps(int locationType, TextView tv, int type) {
        LogUtils.d(TAG, "getGps: locationType=" + locationType + ", vin=" + (String) CacheUtils.getInstance().get("vin"));
        if (null == locationManager) {
            return;
        }

        // Tells the presenter a fence lookup is in progress before the permission request
        // completes.
        if (null != auditBasePresenter) {
            auditBasePresenter.setGettingFence();
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        addDisposable(rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        // The network provider is preferred; if it is disabled, the best enabled
                        // provider for high speed accuracy is used instead, and the lookup stops
                        // when none is found.
                        String providerName = LocationManager.NETWORK_PROVIDER;
                        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            Criteria criteria = new Criteria();
                            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
                            providerName = locationManager.getBestProvider(criteria, true);

                            if (TextUtils.isEmpty(providerName)) {
                                return;
                            }
                        }

                        // With no network connection, the fence is requested at once with
                        // coordinates 0 and 0 and the current picType, and no location updates are
                        // registered.
                        if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                            auditBasePresenter.getFence(0d, 0d, locationType, tv, this.picType);
                            return;
                        }

                        LogUtils.d(TAG, "getGps: providerName=" + providerName);
                        // Each call creates a new listener holding the location type and label for
                        // the fix it is waiting for.
                        gpsListener = new GpsListener();
                        gpsListener.locationType = locationType;
                        gpsListener.tv = tv;
                        // Requests updates at most every 500 ms with no minimum distance; the
                        // listener unregisters itself after handling a fix.
                        locationManager.requestLocationUpdates(providerName, 500l, 0f, gpsListener);
                    }
                }));
    }

    /**
     * Safe to call before any lookup: it does nothing when there is no location service or no
     * listener.
     */
    private void deActiveLocationListener() {
        if (null != locationManager && null != gpsListener) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    /**
     * One-shot location listener; on its first usable fix it requests the fence and stops updates.
     */
    final class GpsListener implements LocationListener {

        int locationType;
        TextView tv;

        /**
         * Converts the fix with FenceUtils.fromGpsToAmap and passes the two resulting values to
         * the presenter's getFence in list order, index 0 then index 1, along with the stored type
         * and label.
         */
        public void onLocationChanged(Location location) {
            LogUtils.d(TAG, "onLocationChanged: ");
            if (null != auditBasePresenter) {
                List<Double> locList = FenceUtils.fromGpsToAmap(location, getContext());
                LogUtils.d(TAG, "onLocationChanged: locList=" + locList);
                // A result without exactly two values returns before removeUpdates, so the
                // listener stays registered and tries again on the next fix.
                if (2 != locList.size()) {
                    return;
                }

                auditBasePresenter.getFence(locList.get(0), locList.get(1), locationType, tv, picType);

            }

            // Reached when there is no presenter or after a successful fence request, and it ends
            // the updates for this listener.
            if (null != locationManager) {
                locationManager.removeUpdates(this);
            }
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
            LogUtils.d(TAG, "onStatusChanged: ");
        }

        public void onProviderEnabled(String s) {
            LogUtils.d(TAG, "onProviderEnabled: ");
        }

        public void onProviderDisabled(String s) {
            LogUtils.d(TAG, "onProviderDisabled: ");
        }
    }

    public BaseFragment() {
    }

    /**
     * Should be called before onCreate so the presenter is also registered as a lifecycle
     * observer.
     */
    public void setAuditBasePresenter(AuditBasePresenter auditBasePresenter) {
        this.auditBasePresenter = auditBasePresenter;
    }

    /**
     * Finds the photo slot by id inside the fragment view and sets its caption; it stops quietly
     * if the view, slot or caption view is missing.
     */
    protected void setPhotoText(int photoId, String photoText) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        View photoContainer = container.findViewById(photoId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoText: null == photoContainer");
            return;
        }
        TextView textView = (TextView) photoContainer.findViewById(R.id.tv_audit_photo);
        if (null == textView) {
            LogUtils.d(TAG, "setPhotoText: null == textView");
            return;
        }
        LogUtils.d(TAG, "setPhotoText: text=" + photoText);
        // Null or empty text hides the caption with INVISIBLE, so the slot keeps its layout space.
        if (TextUtils.isEmpty(photoText)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(photoText);
        }
    }

    /**
     * Wires one photo slot: a tap previews or captures, and the delete button clears the slot and
     * tells the presenter which type was removed.
     */
    protected void setPhotoClick(int photoId, int pictype) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoClick: null == container");
            return;
        }
        View photoContainer = container.findViewById(photoId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }

        // 1 means the location label keeps space in the slot, 0 means it is removed from layout.
        int showGettingFenceIcon = 1;
        switch (pictype) {
            case 13:
            case 14:
            case 15:
                //gps not required
                showGettingFenceIcon = 0;
                break;
        }
        // Type 8 also hides the label: for pictype 8 the switch leaves the value at 1 and this
        // line sets it to 0, giving GONE; for pictype 3 it stays 1, giving INVISIBLE.
        showGettingFenceIcon = 8 == pictype
                ? 0
                : showGettingFenceIcon;

        TextView tvLoc = (TextView) photoContainer.findViewById(R.id.tv_audit_loc);
        tvLoc.setVisibility(0 == showGettingFenceIcon ? View.GONE : View.INVISIBLE);

        ImageView delete = (ImageView) photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // The delete button starts hidden and appears only after the slot is tapped.
        delete.setVisibility(View.GONE);

        ImageView photo = (ImageView) photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        // Tap handling lasts until ON_DESTROY; the slot's tag at tap time decides between preview
        // and capture.
        addDisposable(RxViewEx
                .clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> {
                    handlePhotoClick(photo, pictype, tvLoc);
                    // Shows the delete button half a second after the tap, posted on the button's
                    // own view.
                    delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
                }));

        // Without a context the tap handler stays wired, but the delete button gets no handler.
        Context context = getContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }
        // Stores the photo type on the delete button so the click handler reads it back with a
        // cast to int.
        delete.setTag(pictype);
        addDisposable(RxViewEx
                .clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    delete.setVisibility(View.GONE);

                    tvLoc.setVisibility(View.GONE);

                    if (null != auditBasePresenter) {
                        // Only the presenter is told of the deletion; the slot has already been
                        // reset to the camera drawable with a null tag, so the next tap captures
                        // again.
                        int deletedPicType = (int) delete.getTag();
                        auditBasePresenter.deletePhoto(deletedPicType);
                    }

                }));
    }

    /**
     * Needs camera and storage permissions; if any is refused nothing happens and the tapped view
     * is still recorded.
     */
    protected void handlePhotoClick(ImageView imageView, int pictype, TextView picFenceTv) {
        LogUtils.d(TAG, "handlePhotoClick: picTypeArg=" + pictype);
        // Recorded before the permission result so onActivityResult knows which slot to fill.
        this.lastClickedImageView = imageView;

        RxPermissions rxPermissions = new RxPermissions(this);
        addDisposable(rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (Boolean.TRUE.equals(granted)) {
                        try {
                            // A String tag is a file path and a Bitmap tag is an in-memory image,
                            // both previewed; a null tag starts a capture; any other tag type does
                            // nothing.
                            Object object = imageView.getTag();
                            LogUtils.d(TAG, "handlePhotoClick: tag=" + object);
                            if (null != object) {
                                if (object instanceof String) {
                                    previewPhoto((String) object);
                                } else if (object instanceof Bitmap) {
                                    previewPhoto((Bitmap) object);
                                }
                            } else {
                                captureImage(pictype, picFenceTv);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));

    }

    /**
     * Prepares the output file and state for one photo, then launches the camera with
     * REQUEST_CODE_PHOTO.
     */
    protected void captureImage(int pictype, TextView picFenceTv) {
        LogUtils.d(TAG, "captureImage: picTypeArg=" + pictype);
        Date date = new Date();
        // The file name is "audit_" plus the capture time in yyyyMMdd-HHmmss form, placed in the
        // public Pictures directory.
        final String fileName = "audit_" + (new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(date)) + ".jpgg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        this.picPath = file.getAbsolutePath();
        this.picType = pictype;
        // Uses the same Date as the file name, so both show the same second, in MM/dd/yyyy
        // HH:mm:ss form.
        this.picUploadTime = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date));
        this.picFenceTv = picFenceTv;

        // From Android Q a MediaStore URI is used and picPath gets written later by
        // onActivityResult; before that the camera writes straight to picPath through a
        // FileProvider URI.
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isAndroidQ) {
            fileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getContext(), file);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Opens a full-screen child dialog with a dim of 0.5 that shows the photo at this file path.
     */
    protected void previewPhoto(String picPath) {
        CenterDialog.create(getChildFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, dialog) -> initPicViewDialog(view, picPath, dialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * Tapping the preview view dismisses the dialog; Picasso loads the file into the zoomable
     * image view, fitted to its size.
     */
    protected void initPicViewDialog(View view, String picPath, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = (ImagePreviewView) view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });
        PinchImageView pinchImageView = (PinchImageView) view.findViewById(R.id.piv_image);
        File file = new File(picPath);
        Picasso.get()
                .load(file)
                .fit()
                .into(pinchImageView);
    }

    /**
     * Opens the same preview dialog as the path overload, for an image held in memory.
     */
    protected void previewPhoto(Bitmap bitmap) {
        CenterDialog.create(getChildFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, dialog) -> initPicViewDialog(view, bitmap, dialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * Same wiring as the path overload, but the bitmap is scaled with BitmapUtils.zoomImg2 rather
     * than loaded by Picasso.
     */
    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = (ImagePreviewView) view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });
        PinchImageView pinchImageView = (PinchImageView) view.findViewById(R.id.piv_image);
        // scale once the view has been laid out and its size is known
        pinchImageView.post(() -> {
            pinchImageView.setImageBitmap(BitmapUtils.zoomImg2(bitmap, pinchImageView.getWidth(), pinchImageView.getHeight()));
        });
    }

    /**
     * Wires the remark label to open the remark dialog and the save button to save and close;
     * needs the fragment view to exist.
     */
    protected void initRemark() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "initRemark: null == container");
            return;
        }


        // Each tap creates a new bottom dialog and keeps it in remarkDialog so dismissRemarkDialog
        // can close it.
        addDisposable(RxViewEx
                .clicks((TextView) container.findViewById(R.id.tv_audit_remark))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> {
                    remarkDialog = BottomDialog.create(getChildFragmentManager())
                            .setViewListener(this::initAuditRemarkDialog)
                            .setLayoutRes(R.layout.dialog_audit_remark_dealer)
                            .setDimAmount(0.5f)
                            .setTag("RemarkDialog")
                            .show();
                }));

        addDisposable(RxViewEx
                .clicks((Button) container.findViewById(R.id.btn_audit_save))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> {
                    // Save does nothing without a presenter; with one, it saves the vehicle detail
                    // and then finishes the host activity.
                    if (null != auditBasePresenter) {
                        auditBasePresenter.saveVehicleDetail();
                        Activity activity = getActivity();
                        if (null != activity) {
                            activity.finish();
                        }
                    }
                }));
    }

    /**
     * Builds the remark dialog's content: a cancel button, a live character count and an edit box
     * that writes every change back to the presenter.
     */
    protected void initAuditRemarkDialog(View view) {
        addDisposable(RxViewEx
                .clicks((ImageView) view.findViewById(R.id.iv_audit_remark_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(v -> dismissRemarkDialog()));

        // The presenter's stored remark fills the edit box and sets the first count.
        String remark = auditBasePresenter.getRemark();
        TextView tv = (TextView) view.findViewById(R.id.tv_audit_remark_cnt);
        setRemarkCnt(tv, remark.length());

        EditText et = (EditText) view.findViewById(R.id.et_audit_remark);
        et.setText(remark);
        // Each text change updates the count and overwrites the presenter's remark, so no separate
        // save step exists for the remark.
        addDisposable(RxTextView
                .textChanges(et)
                .compose(provider.bindToLifecycle())
                .subscribe(text -> {
                    setRemarkCnt(tv, text.length());
                    auditBasePresenter.setRemark(text.toString());
                }));
        addDisposable(RxTextView
                .editorActionEvents(et)
                .compose(provider.bindToLifecycle())
                .subscribe(textViewEditorActionEvent -> {
                    KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
                    LogUtils.d(TAG, "initAuditRemarkDialog: keyEvent=" + keyEvent);
                    // Only an editor action that carries a key event with key code 66 closes the
                    // dialog; actions with no key event are ignored.
                    if (null != keyEvent && 66 == keyEvent.getKeyCode()) {
                        dismissRemarkDialog();
                    }
                }));
    }

    protected void setScContainer(ScrollView scContainer) {
        this.scContainer = scContainer;
    }

    /**
     * Closes the remark dialog, hides the keyboard and scrolls the form to the bottom.
     */
    protected void dismissRemarkDialog() {
        if (null != remarkDialog) {
            remarkDialog.dismiss();
        }

        Context context = getContext();
        if (null == context) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            // toggleSoftInput with HIDE_NOT_ALWAYS switches the keyboard state instead of forcing
            // it hidden.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (null != scContainer) {
            // Posted so the scroll runs after the layout change from closing the dialog.
            scContainer.post(() -> scContainer.fullScroll(ScrollView.FOCUS_DOWN));
        }
    }

    /**
     * Writes the remark length into the count label using a string resource format, parsed as
     * HTML.
     */
    protected void setRemarkCnt(TextView view, int necCnt) {
        Context context = getContext();
        if (null == context) {
            return;
        }
        String remarkCntFormat = context.getString(R.string.audit_car_remark_cnt);
        // A count of exactly 200 uses the red-count format; any other count, 0 included, uses the
        // normal one.
        view.setText(Html.fromHtml(String.format(200 == necCnt ? context.getString(R.string.audit_car_remark_red_cnt) : remarkCntFormat, necCnt)));
    }

    /**
     * Returns the current loading dialog, or null if showLoading has never run.
     */
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Shows a non-cancelable loading dialog with a spinning icon and the uploading text, and marks
     * the fragment as loading.
     */
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // Skips the call while a dialog exists and is marked loading, so repeated calls do not
        // stack dialogs.
        if (null != uploadingDialog && isLoading) {
            return;
        }
        uploadingDialog = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initLoadingDialog)
                .setLayoutRes(R.layout.dialog_operating_dealer)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("UploadingDialog")
                .show();
        isLoading = true;
    }

    /**
     * Dismisses the dialog and clears the flag; the dialog reference is kept, so a later
     * showLoading builds a new one.
     */
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        if (null != uploadingDialog) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    /**
     * Starts the rotate animation on the loading icon with a linear interpolator so it spins at a
     * steady speed.
     */
    private void initLoadingDialog(View view) {
        ImageView loadingImage = view.findViewById(R.id.iv_sbo_loading);
        Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // Keeps the icon in its end state after the animation stops.
        loadingAnim.setFillAfter(true);
        loadingAnim.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(loadingAnim);
        TextView loadingText = view.findViewById(R.id.tv_sbo_opening);
        loadingText.setText(R.string.audit_uploading);
    }

    /**
     * Set and cleared by showLoading and closeLoading; together they decide whether a new loading
     * dialog is needed.
     */
    private BaseBottomDialog uploadingDialog;
    private boolean isLoading = false;

}
