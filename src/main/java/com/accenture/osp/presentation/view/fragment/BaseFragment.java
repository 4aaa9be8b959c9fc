/*
 * Runs the shared audit screen logic for photo slots, location-based fence lookup, the remark
 * bottom dialog, the save button and a loading dialog, and hands data to an AuditBasePresenter.
 * Clicking a photo slot asks for camera and storage permissions. The click then either previews
 * the image path or bitmap held in the view's tag, or starts the camera through captureImage.
 * captureImage leaves picPath, picType, picUploadTime, fileUri and picFenceTv in fields, and
 * onActivityResult reads them back to show the photo, upload it and start getGps. getGps picks a
 * location provider and registers a GpsListener, whose first usable fix goes to the presenter's
 * getFence before the listener removes itself. Subscriptions collect in one CompositeDisposable
 * that onDestroy disposes, just before the location listener is unregistered.
 */
package com.accenture.osp.presentation.view.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.AuditBasePresenter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.osp.presentation.view.ui.ImagePreviewView;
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
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

/**
 * Subclasses call the protected helpers from their own views, and must supply the presenter
 * through setAuditBasePresenter. Several paths (onActivityResult, the offline branch of getGps,
 * initAuditRemarkDialog) call the presenter without a null check.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    static {
        // Runs once when the class loads, before any instance exists, and switches on debug
        // logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * onActivityResult matches this code to tell the camera result apart from any other activity
     * result.
     */
    protected static final int REQUEST_CODE_PHOTO = 101;

    /**
     * Holds the one location listener registered by the latest getGps call. getGps unregisters the
     * previous one before replacing this field.
     */
    private GpsListener gpsListener;
    /**
     * Set in onViewCreated. While it is null, getGps returns straight away and
     * deActiveLocationListener does nothing.
     */
    protected LocationManager locationManager;
    /**
     * The fence label for the photo being taken. captureImage sets it and onActivityResult passes
     * it to getGps.
     */
    protected TextView picFenceTv;

    /**
     * picPath, picType, picUploadTime and fileUri describe the capture in progress. captureImage
     * writes them before the camera opens, and onActivityResult reads them when the camera
     * returns.
     */
    protected String picPath;
    protected int picType;
    protected String picUploadTime;
    protected Uri fileUri;
    protected boolean isForced = false;
    /**
     * The slot whose click started the current capture. The result is drawn into it, and its tag
     * is set to the saved path so that the next click previews instead of capturing.
     */
    protected ImageView lastClickedImageView;

    /**
     * Null until setAuditBasePresenter is called.
     */
    private AuditBasePresenter auditBasePresenter;

    /**
     * Every Rx subscription made through addDisposable ends up here, and all of them are disposed
     * together in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The remark and photo click streams pass through this, using bindUntilEvent(ON_DESTROY) or
     * bindToLifecycle, so they end with the fragment's lifecycle.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider
            = AndroidLifecycle.createLifecycleProvider(this);
    /**
     * Only AuditCarFragment listens to this. An emitted true enables the save button, and an
     * emitted false leaves it as it is.
     */
    protected PublishSubject<Boolean> isSaveBtnClickable = PublishSubject.create();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter becomes a lifecycle observer only if setAuditBasePresenter ran before this
        // point; a presenter set later is not registered.
        super.onCreate(savedInstanceState);
        if (null != auditBasePresenter) {
            getLifecycle().addObserver(auditBasePresenter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The location manager is fetched here, once a context is available, and getGps depends on
        // it.
        Context context = getContext();
        if (null != context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed first, then the location listener is removed so that no fix
        // reaches the presenter after destruction.
        dispose();
        deActiveLocationListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // 如果是照相的请求
        if (REQUEST_CODE_PHOTO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Starts a fence lookup with locationType 0 through the overload that passes type
                // -1. Since -1 is not one of 0 to 3 and locationType is not -1, getGps calls
                // setGettingFence first.
                getGps(0, picFenceTv);
                // 安卓Q
                boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                LogUtils.d(TAG,"onActivityResult: isAndroidQ=" + isAndroidQ);
                // From Android Q on, the camera writes into a MediaStore uri made in captureImage,
                // so the image is read back from that uri. Older versions write straight to
                // picPath.
                if (isAndroidQ) {
                    // Without fileUri there is nothing to read, and without the view there is
                    // nowhere to show the image, so the result is dropped.
                    if (null == fileUri || null == lastClickedImageView) {
                        return;
                    }
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);
                        // Scales the decoded image to the view's current width and height before
                        // showing it.
                        bitmap = BitmapUtils.zoomImg(bitmap, lastClickedImageView.getWidth(), lastClickedImageView.getHeight());
                        lastClickedImageView.setImageBitmap(bitmap);

                        // The fields are copied into locals so the background job uploads this
                        // capture's values, even if a new capture changes the fields before the
                        // job ends.
                        int tmpPicType = picType;
                        String tmpPicUploadTime = picUploadTime;
                        Uri tmpUri = fileUri;
                        String tmpPicPath = picPath;
                        // On the job executor thread, re-reads the image, deletes the MediaStore
                        // entry and writes the bitmap to picPath. The saved path is then delivered
                        // on the UI thread.
                        addDisposable(Observable.just(tmpPicPath)
                                .map(s -> {
                                    Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), tmpUri);
                                    FileProviderUtils.deleteFile(getActivity(), tmpUri);
                                    return FileProviderUtils.saveBitmapFile(bm, tmpPicPath);
                                })
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path + ", tmpPicType=" + tmpPicType + ", tmpPicUploadTime=" + tmpPicUploadTime);
                                    // Uploads from the saved file. Tagging the view with the same
                                    // path makes the next click on it open a preview.
                                    auditBasePresenter.uploadPic(path, tmpPicType, tmpPicUploadTime);
                                    lastClickedImageView.setTag(path);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));

                    } catch (Exception e) {
                        LogUtils.e("BaseFragment", "onActivityResult: ", e);
                    }
                } else {
                    // Before Android Q the camera has already written the file to picPath, so the
                    // upload starts at once.
                    auditBasePresenter.uploadPic(picPath, picType, picUploadTime);
                    if (null != lastClickedImageView) {
                        LogUtils.d(TAG, "onActivityResult: Picasso.load picPath=" + picPath);
                        File file = new File(picPath);
                        // Picasso fits the file to the view's size and center-crops it.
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
        // Called for every request code, so results other than the camera still reach the base
        // Fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void dispose() {
        // Once the container is disposed, any subscription added later through addDisposable is
        // disposed immediately.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(Disposable disposable) {
        // Preconditions throws NullPointerException for a null argument, so a null subscription
        // fails here.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        LogUtils.d(TAG, "showToastMessage: message=" + message + ", context=" + getContext() + ", activity=" + getActivity());
        // No toast is shown while a re-login is pending, or once the fragment has no activity.
        if (BaseResponse.needRelogin()) {
            return;
        }
        FragmentActivity activity = getActivity();
        LogUtils.d(TAG, "showToastMessage: activity=" + activity);
        if (null != activity) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void getGps(int locationType, TextView tv) {
        // Uses type -1, which counts as outside 0 to 3 in the setGettingFence check.
        getGps(locationType, tv, -1);
    }

    protected void getGps(int locationType, TextView tv, int type) {
        LogUtils.d(TAG, "getGps: locationType=" + locationType + ", vin=" + (String) CacheUtils.getInstance().get("vin"));
        if (null == locationManager) {
            return;
        }
        // setGettingFence runs only when type is not 0, 1, 2 or 3 and locationType is not -1. For
        // example, type -1 with locationType 0 calls it, while type 2 skips it.
        if (null != auditBasePresenter && 0 != type && 1 != type && 2 != type && 3 != type && -1 != locationType) {
            auditBasePresenter.setGettingFence();
        }
        // RxPermissions emits a single true only when both location permissions are granted; on
        // false nothing happens.
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(aBoolean -> {
                    if (Boolean.TRUE.equals(aBoolean)) {
                        // Provider order: the network provider if enabled; otherwise the best
                        // enabled provider for high speed accuracy; if there is none, GPS; if GPS
                        // is also off, the lookup ends.
                        String providerName = LocationManager.NETWORK_PROVIDER;
                        if (!locationManager.isProviderEnabled(providerName)) {
                            Criteria criteria = new Criteria();
                            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
                            providerName = locationManager.getBestProvider(criteria, true);
                            if (TextUtils.isEmpty(providerName)) {
                                providerName = LocationManager.GPS_PROVIDER;
                                if (!locationManager.isProviderEnabled(providerName)) {
                                    Toast.makeText(getContext(), "请开启定位权限", Toast.LENGTH_SHORT).show();
                                    // Shows the toast, closes the loading dialog 500 ms later, and
                                    // returns without registering a listener.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeLoading();
                                        }
                                    }, 500);
                                    return;
                                }
                            }
                        }

                        // Without a network connection no fix is awaited, and getFence gets 0 and
                        // 0 as coordinates straight away.
                        if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                            auditBasePresenter.getFence(0, 0, locationType, tv, picType);
                        } else {
                            LogUtils.d(TAG, "getGps: providerName=" + providerName);
                            // Any earlier listener is removed before a new one replaces the field.
                            deActiveLocationListener();
                            gpsListener = new GpsListener();
                            gpsListener.locationType = locationType;
                            gpsListener.tv = tv;
                            // Asks for updates at least 500 ms apart with no distance limit. The
                            // listener unregisters itself after its first usable fix, so in
                            // practice one lookup is made.
                            locationManager.requestLocationUpdates(providerName, 500, 0, gpsListener);
                        }
                    }
                }));
    }

    /**
     * Carries the locationType and label of the getGps call that registered it into the getFence
     * call.
     */
    final class GpsListener implements LocationListener {

        int locationType;
        TextView tv;

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d(TAG, "onLocationChanged: ");
            if (null != auditBasePresenter) {
                // FenceUtils converts the raw fix into a two-element coordinate list, and its
                // first and second entries are passed to getFence in that order.
                List<Double> locList = FenceUtils.fromGpsToAmap(location, getContext());
                LogUtils.d(TAG, "onLocationChanged: locList=" + locList);
                // A list of any other size returns before deActiveLocationListener, so the
                // listener stays registered and waits for the next fix.
                if (2 != locList.size()) {
                    return;
                }
                auditBasePresenter.getFence(locList.get(0),
                        locList.get(1), locationType, tv, picType);
            }
            // Reached after a successful getFence call, or at once when no presenter is set. The
            // listener then stops after this fix.
            deActiveLocationListener();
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

    private void deActiveLocationListener() {
        // The field is not cleared, so a second call only asks the manager to remove the same
        // listener again.
        if (null != locationManager && null != gpsListener) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    public void setAuditBasePresenter(AuditBasePresenter auditBasePresenter) {
        // Call this before onCreate so the presenter is also registered as a lifecycle observer.
        this.auditBasePresenter = auditBasePresenter;
    }

    // -------------------- photo
    protected void setPhotoText(int containerId, String text) {
        // Finds the slot by containerId in the fragment's view, then its caption view. An empty
        // text hides the caption but keeps its space (INVISIBLE).
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoText: null == container");
            return;
        }
        View photoContainer = container.findViewById(containerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoText: null == photoContainer");
            return;
        }
        TextView textView = photoContainer.findViewById(R.id.tv_audit_photo);
        if (null == textView) {
            LogUtils.d(TAG, "setPhotoText: null == textView");
            return;
        }
        LogUtils.d(TAG, "setPhotoText: text=" + text);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    protected void setPhotoClick(int containerId, int picType) {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "setPhotoClick: null == container");
            return;
        }
        View photoContainer = container.findViewById(containerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }

        // picTypes 8, 13, 14 and 15 hide the location label with GONE, and every other picType
        // uses INVISIBLE. For example, picType 13 gives GONE.
        boolean inVisible = true;
        switch(picType) {
            case 8:
            case 13:
            case 14:
            case 15:
                inVisible = false;
                break;
            default:
                break;
        }
        int i = inVisible ? View.INVISIBLE : View.GONE;

        ImageView delete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // A tag on the delete icon marks the slot as already wired, so a repeat call returns
        // instead of adding duplicate click handlers.
        if (null != delete.getTag()) {
            LogUtils.d(TAG, "setPhotoClick: tag!=null");
            return;
        }
        delete.setVisibility(View.GONE);

        TextView locationTv = photoContainer.findViewById(R.id.tv_audit_loc);
        locationTv.setVisibility(i);
        ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }
        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // picType 8 passes no fence label, so captureImage stores a null picFenceTv
                    // for it.
                    if (picType == 8) {
                        handlePhotoClick(photo, picType, null);
                    } else {
                        handlePhotoClick(photo, picType, locationTv);
                    }
                    // The delete icon appears 500 ms after any photo click, whether that click
                    // captured or previewed.
                    delete.postDelayed(() -> delete.setVisibility(View.VISIBLE), 500);
                }));

        Context context = getContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }
        // The tag is set only after the context check. With no context, the photo click is wired
        // but the slot is neither marked nor given a delete handler.
        delete.setTag(picType);
        addDisposable(RxViewEx.clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    // Restores the camera placeholder and clears the photo tag, so the next click
                    // captures again instead of previewing.
                    photo.setImageDrawable(context.getDrawable(R.drawable.camera));
                    photo.setTag(null);
                    delete.setVisibility(View.GONE);
                    locationTv.setVisibility(View.GONE);
                    if (null != auditBasePresenter) {
                        // The picType comes back from the delete icon's tag, which setPhotoClick
                        // stored above.
                        int picType1 = (int) delete.getTag();
                        auditBasePresenter.deletePhoto(picType1);
                    }
                }));
    }

    protected void handlePhotoClick(ImageView imageView, int picType, TextView fenceTextView) {
        LogUtils.d(TAG, "handlePhotoClick: picTypeArg=" + picType);
        // Stored before the permission prompt, so onActivityResult later draws into this view.
        lastClickedImageView = imageView;
        addDisposable(new RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (Boolean.TRUE.equals(aBoolean)) {
                        try {
                            Object tag = imageView.getTag();
                            LogUtils.d(TAG, "handlePhotoClick: tag=" + tag);
                            // A String tag is previewed as a file path and a Bitmap tag as a
                            // bitmap. Any other tag type does nothing, and no tag starts the
                            // camera.
                            if (null != tag) {
                                if (tag instanceof String) {
                                    previewPhoto((String) tag);
                                } else if (tag instanceof Bitmap) {
                                    previewPhoto((Bitmap) tag);
                                }
                            } else {
                                captureImage(picType, fenceTextView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }));
    }

    protected void captureImage(int picType, TextView fenceTextView) {
        LogUtils.d(TAG, "captureImage: picTypeArg=" + picType);
        // One Date feeds both the file name and the upload time, so the two match. Names have
        // one-second resolution.
        Date date = new Date();
        String fileName = "audit_"
                + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(date)
                + ".jpgg";
        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        picPath = imagePath.getAbsolutePath();
        this.picType = picType;
        picUploadTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(date);
        picFenceTv = fenceTextView;

        // 照片的存储路径和文件名
        Context context = getContext();
        int sdkInt = Build.VERSION.SDK_INT;
        boolean isAndroidQ = sdkInt >= Build.VERSION_CODES.Q;
        // From Android Q on, a MediaStore uri is made and onActivityResult later copies the image
        // to picPath. Older versions hand the camera a FileProvider uri for imagePath.
        if (isAndroidQ) {
            fileUri = FileProviderUtils.createImageUri(context);
        } else {
            fileUri = FileProviderUtils.getUriForFile(context, imagePath);
        }

        // 请求相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back through onActivityResult with REQUEST_CODE_PHOTO.
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    protected void previewPhoto(String picPath) {
        // Opens a full-screen, dimmed center dialog, and initPicViewDialog fills it once its view
        // exists.
        CenterDialog.create(getChildFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, picPath, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_osp)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    protected void initPicViewDialog(View view, String picPath, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        // The preview view's listener closes the dialog.
        imagePreviewView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });
        PinchImageView imageView = view.findViewById(R.id.piv_image);
        File file = new File(picPath);
        Picasso.get()
                .load(file)
                .fit()
                .into(imageView);
    }

    protected void previewPhoto(Bitmap bitmap) {
        CenterDialog.create(getChildFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, bitmap, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_osp)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog dialog) {
        ImagePreviewView imagePreviewView = view.findViewById(R.id.imagePreviewView);
        imagePreviewView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });
        PinchImageView imageView = view.findViewById(R.id.piv_image);
        // Scaling waits in post until the view has been laid out; before that its width and height
        // would be 0.
        imageView.post(() -> {
            Bitmap tmp = BitmapUtils.zoomImg2(bitmap, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(tmp);
        });
    }

    // -------------------- remark
    protected BaseBottomDialog remarkDialog;
    /**
     * After the remark dialog closes, dismissRemarkDialog scrolls this container to the bottom.
     */
    protected ScrollView scContainer;

    protected void initRemark() {
        View container = getView();
        if (null == container) {
            LogUtils.d(TAG, "initRemark: null == container");
            return;
        }
        TextView remarkTv = container.findViewById(R.id.tv_audit_remark);
        addDisposable(RxViewEx.clicks(remarkTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // Each click creates a new bottom dialog and keeps it in remarkDialog, so
                    // dismissRemarkDialog closes the latest one.
                    remarkDialog = BottomDialog.create(getChildFragmentManager())
                            .setViewListener(this::initAuditRemarkDialog)
                            .setLayoutRes(R.layout.dialog_audit_remark_osp)
                            .setDimAmount(0.5f)
                            .setTag("RemarkDialog")
                            .show();
                }));

        Button btn = container.findViewById(R.id.btn_audit_save);
        // In AuditCarFragment the save button starts disabled until isSaveBtnClickable emits true.
        // Other subclasses keep the button's state from the layout.
        if (this instanceof AuditCarFragment) {
            btn.setEnabled(false);
            addDisposable(isSaveBtnClickable
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            btn.setEnabled(true);
                        }
                    }));
        }
        addDisposable(RxViewEx.clicks(btn)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // Without a presenter the click does nothing. Otherwise the order is: record
                    // the VIN, save the vehicle detail, then finish the activity.
                    if (null != auditBasePresenter) {
                        // 如果当前车辆的里程未填写，则在 SharedPreferences 中记录其 VIN，否则清空
                        if (null != auditBasePresenter.getAuditPresenter()) {
                            boolean currentOdoUnfinished = Utils.isCurrentOdoUnfinished(
                                    auditBasePresenter.getAuditPresenter().getAuditCarPresenter().getSaveVehicleDetailRequest());
                            SharedPreferencesUtil
                                    .getInstance(getContext())
                                    .putSP("odoUnfinishedVehicleVin",
                                            currentOdoUnfinished ? auditBasePresenter.getAuditPresenter().getSaveVehicleDetailRequest().getVin() : "");
                        }

                        auditBasePresenter.saveVehicleDetail();
                        Activity activity = getActivity();
                        if (null != activity) {
                            activity.finish();
                        }
                    }
                }));
    }

    protected void initAuditRemarkDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.iv_audit_remark_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    dismissRemarkDialog();
                }));
        // getRemark must not return null, since its length is read right away.
        String remark = auditBasePresenter.getRemark();
        TextView cntTv = view.findViewById(R.id.tv_audit_remark_cnt);
        setRemarkCnt(cntTv, remark.length());
        EditText remarkEt = view.findViewById(R.id.et_audit_remark);
        remarkEt.setText(remark);
        // RxTextView emits the current text on subscribe, so setRemark is first called with the
        // remark just loaded.
        addDisposable(RxTextView.textChanges(remarkEt)
                .compose(provider.bindToLifecycle())
                .subscribe(charSequence -> {
                    setRemarkCnt(cntTv, charSequence.length());
                    auditBasePresenter.setRemark(charSequence.toString());
                }));

        addDisposable(RxTextView.editorActionEvents(remarkEt)
                .compose(provider.bindToLifecycle())
                .subscribe(textViewEditorActionEvent -> {
                    KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
                    LogUtils.d(TAG, "initAuditRemarkDialog: keyEvent=" + keyEvent);
                    // Only an Enter key event closes the dialog. Editor actions that carry no key
                    // event are ignored.
                    if (null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) {
                        dismissRemarkDialog();
                    }
                }));
    }

    protected void setScContainer(ScrollView scContainer) {
        this.scContainer = scContainer;
    }

    protected void dismissRemarkDialog() {
        if (null != remarkDialog) {
            remarkDialog.dismiss();
        }

        Context context = getContext();
        if (null == context) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Hides the soft keyboard unless it was forced open, then scrolls after the next
            // layout pass so the content below is visible.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (null != scContainer) {
            scContainer.post(() -> scContainer.fullScroll(View.FOCUS_DOWN));
        }
    }

    protected void setRemarkCnt(TextView cntTv, int cnt) {
        Context context = getContext();
        if (null != context) {
            String format = context.getString(R.string.audit_car_remark_cnt);
            String formatStr;
            // At exactly 200 characters the red format string is used. Both strings take one
            // integer, and Html.fromHtml renders any markup in them.
            if (200 == cnt) {
                formatStr = context.getString(R.string.audit_car_remark_red_cnt);
            } else {
                formatStr = format;
            }
            cntTv.setText(Html.fromHtml(String.format(formatStr, cnt)));
        }
    }

    // -------------------- dialog
    private BaseBottomDialog uploadingDialog;

    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }
    /**
     * True from showLoading until closeLoading dismisses an existing dialog.
     */
    private boolean isLoading = false;

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 解决调用两次以上的情况
     */
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // A repeat call while the dialog is showing returns. After closeLoading, the next call
        // creates a new dialog.
        if (null != uploadingDialog && isLoading) {
            return;
        }
        uploadingDialog = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initLoadingDialog)
                .setLayoutRes(R.layout.dialog_operating_osp)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("UploadingDialog")
                .show();
        isLoading = true;
    }

    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        // Does nothing before the first showLoading, and isLoading is reset only when a dialog
        // exists.
        if (null != uploadingDialog) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    private void initLoadingDialog(View view) {
        ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // The rotation runs at a constant speed and keeps its final frame when it ends.
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(anim);
        TextView textView = view.findViewById(R.id.tv_sbo_opening);
        textView.setText(R.string.audit_uploading);
    }
}
