/*
 * Shows the details of one vehicle check record that arrives as a serializable intent extra.
 * onCreate first fills the header from that bean. It then hands the same bean to a presenter that
 * observes the lifecycle. The presenter fetches the detail and calls back renderDetail, which
 * fills the VIN scan section and two photo slots; their images are loaded through the presenter's
 * downloadPic. Tapping a photo requests camera and storage permissions. It then opens a
 * full-screen preview of whatever the ImageView's tag holds, either a file path String or a
 * Bitmap. Every click subscription is bound until ON_DESTROY and registered through addDisposable.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.LongTimeHandlePresenter;
import com.accenture.dealer.presentation.view.LongTimeHandleView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.ui.ImagePreviewView;
import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.List;

public class LongTimeHandleActivity extends BaseActivity implements LongTimeHandleView {

    private static final String TAG = "LongTimeHandleActivity";

    /**
     * Intent extra key for the title text shown in tv_gps_submit.
     */
    public static final String EXTRA_NAME = "extraName";
    /**
     * Intent extra key for the VehicleCheckInfoBean. Both init and initPresenter read it, so the
     * caller must put a Serializable bean under this key.
     */
    public static final String EXTRA_DATA = "extraData";

    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    private LongTimeHandlePresenter longTimeHandlePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_time_handle);

        // The presenter must exist before initPresenter runs, because initPresenter only requests
        // detail when this field is non-null. Registering it as a lifecycle observer lets it react
        // to this activity's lifecycle events.
        longTimeHandlePresenter = new LongTimeHandlePresenter(provider, this);
        getLifecycle().addObserver(longTimeHandlePresenter);
        // The header is filled from the intent before detail is requested. renderDetail can
        // therefore later overwrite fields such as the VIN with fetched values.
        init();
        initPresenter();
    }

    private void init() {
        // The back arrow finishes the activity. The subscription is disposed on ON_DESTROY, so it
        // cannot outlive the screen.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_gps_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    finish();
                }));
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_NAME);
        ((TextView)findViewById(R.id.tv_gps_submit)).setText(name);

        QueryNoSignalListResponse.VehicleCheckInfoBean infoBean = (QueryNoSignalListResponse.VehicleCheckInfoBean)intent
                .getSerializableExtra(EXTRA_DATA);
        // Without the extra, every header field keeps its layout default.
        if(infoBean != null){
            String address = infoBean.getDealerName();
            ((TextView)findViewById(R.id.tv_gps_address)).setText(address);
            String date = DateFormatUtils.timeStamp2Date(infoBean.getIdentificationDate(), "yyyy/MM/dd");
            ((TextView)findViewById(R.id.tv_gps_submit_date)).setText(date);
            setAct((TextView)findViewById(R.id.tv_gps_act), infoBean.getInfoStatus());
            ((TextView)findViewById(R.id.tv_gps_vin_value)).setText(infoBean.getVin());
            ((TextView)findViewById(R.id.tv_gps_approval_detail)).setText(infoBean.getRemark());
        }
    }

    /**
     * Maps a status code to a label string and a background. Example: status 3 sets the confirm
     * text on a green background, and status 4 sets the violation text on red. Any other unmatched
     * value, such as 7, leaves the text unchanged but still applies the blue background.
     */
    private void setAct(TextView tvAct, int status){
        int strRes = 0;
        int colorRes = R.drawable.bg_main_label_blue;
        switch (status){
            case 0:
                //待处理
                strRes = R.string.approval_act_pending;
                break;
            case 1:
                //提交
                strRes = R.string.approval_act_submit;
                break;
            case 2:
                //驳回
                strRes = R.string.approval_act_reject;
                break;
            case 3:
                //审批通过
                strRes = R.string.approval_act_confirm;
                colorRes = R.drawable.bg_main_label_green;
                break;
            case 4:
                strRes = R.string.approval_act_violation;
                colorRes = R.drawable.bg_main_label_red;
                break;
        }
        // Generated resource IDs are positive, so 0 means no case matched.
        if(strRes > 0){
            tvAct.setText(strRes);
        }
        tvAct.setBackground(getDrawable(colorRes));
    }

    /**
     * Reads the same extra a second time. Unlike init, it passes the bean to the presenter and
     * requests detail without checking the bean for null.
     */
    private void initPresenter() {
        Intent intent = getIntent();
        QueryNoSignalListResponse.VehicleCheckInfoBean infoBean = (QueryNoSignalListResponse.VehicleCheckInfoBean)intent
                .getSerializableExtra(EXTRA_DATA);
        if(null != longTimeHandlePresenter){
            longTimeHandlePresenter.setInfoBean(infoBean);
            longTimeHandlePresenter.getDetailInfo();
        }
    }

    @Override
    public Context context() {
        // Returns the application context rather than the activity itself.
        return getApplicationContext();
    }

    @Override
    public void showError(String errorString) {
        showToastMessage(errorString);
    }

    @Override
    public void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery vehicleCheckInfoBeanQuery) {
        LogUtils.d(TAG, "renderDetail() called with: infoBeanQuery = [" + vehicleCheckInfoBeanQuery + "]");
        if(null == vehicleCheckInfoBeanQuery){
            return;
        }
        ((TextView)findViewById(R.id.tv_gps_vin_value)).setText(vehicleCheckInfoBeanQuery.getVin());
        setVinPic(vehicleCheckInfoBeanQuery.getVehicleCheckScanBean());
        setPhotos(vehicleCheckInfoBeanQuery.getVehicleCheckPicBeanList());
    }

    /**
     * Fills the VIN scan area: colored scan text, a picture and the fence status. With a null
     * bean, all three keep their layout state.
     */
    private void setVinPic(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean vehicleCheckScanBean) {
        LogUtils.d(TAG, "setVinPic() called with: scanBean = [" + vehicleCheckScanBean + "]");
        if(null == vehicleCheckScanBean){
            return;
        }

        String vinStr = vehicleCheckScanBean.getScanContent();
        if(!TextUtils.isEmpty(vinStr)){
            String errorStr = getString(R.string.vin_error);
            TextView tvVin = findViewById(R.id.tv_gps_photo_vin);
            // Text containing the localized vin_error string is shown in red. Any other non-empty
            // text is shown in black.
            if(vinStr.contains(errorStr)){
                //红色
                tvVin.setTextColor(getColor(R.color.product_red));
            }else{
                //黑色
                tvVin.setTextColor(getColor(R.color.font_black));
            }
            tvVin.setText(vinStr);
        }

        String vinPicId = vehicleCheckScanBean.getScanPic();
        LogUtils.d(TAG, "setVinPic: picId=" + vinPicId);
        // A non-empty picture id makes the image visible and delegates loading to the presenter.
        // Otherwise the picture is decoded from the local path in getUrl.
        if(!TextUtils.isEmpty(vinPicId)){
            ImageView imageView = findViewById(R.id.iv_gps_vin);
            imageView.setVisibility(View.VISIBLE);
            longTimeHandlePresenter.downloadPic(vinPicId, imageView);
        }else {
            ImageView imageView = findViewById(R.id.iv_gps_vin);

            String picPath = vehicleCheckScanBean.getUrl();
            // decodeFile returns null when the path cannot be decoded, and in that case the image
            // view is left untouched.
            final Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            if (null != imageView && null != bitmap) {
                // Scaling is posted to the view's queue and passes the bitmap's own width and
                // height to zoomImg2.
                imageView.post(() -> {

                    Bitmap bitmapNew = BitmapUtils.zoomImg2(bitmap, bitmap.getWidth(),
                            bitmap.getHeight());
                    imageView.setImageBitmap(bitmapNew);
                });
                // The tag keeps the unscaled bitmap, apart from the scaled copy that is displayed.
                imageView.setTag(bitmap);
            }
        }

        TextView tvFence = findViewById(R.id.tv_gps_status_value);
        // The fence text is set whichever picture branch ran.
        tvFence.setText(vehicleCheckScanBean.getScanFence());
    }

    /**
     * Reveals and wires both photo slots once per call, then routes each bean to a slot by
     * picType: 1 goes to the first slot and 2 to the second. Beans of any other type are skipped.
     * If two beans share a type, the later one overwrites the fence text and starts another
     * download into the same ImageView.
     */
    private void setPhotos(List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> picBeanList) {
        LogUtils.d(TAG, "setPhotos() called with: picBeanList = [" + picBeanList + "]");
        if(null == picBeanList || picBeanList.isEmpty()){
            return;
        }
        takePhoto4CarVin();
        for(int index = 0; index < picBeanList.size(); ++index){
            QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean bean = picBeanList.get(index);
            int picType = bean.getPicType();
            View photoContainer = null;
            if(1 == picType){
                photoContainer = findViewById(R.id.layout_gps_vehicle_photo_1);
            }else if(2 == picType){
                photoContainer = findViewById(R.id.layout_gps_vehicle_photo_2);
            }
            if(photoContainer != null){
                setFenceText(photoContainer, bean.getPicFence());
                ImageView imageView = photoContainer.findViewById(R.id.iv_audit_photo);
                longTimeHandlePresenter.downloadPic(bean.getPicType(), bean.getInfoId(), imageView);
            }
        }
    }

    /**
     * Makes the photo section visible and labels the two slots. Each slot's click is wired with
     * picType 1 or 2, matching the types that setPhotos routes.
     */
    private void takePhoto4CarVin() {
        LogUtils.d(TAG, "takePhoto4CarVin: ");
        TextView tvPhotos = findViewById(R.id.tv_gps_vehicle_photos);
        tvPhotos.setVisibility(View.VISIBLE);

        View viewPhotos = findViewById(R.id.cl_gps_vehicle_photos);
        viewPhotos.setVisibility(View.VISIBLE);

        setPhotoText(R.id.layout_gps_vehicle_photo_1, getString(R.string.long_gps_windshield_vin));
        setPhotoClick(R.id.layout_gps_vehicle_photo_1, 1);

        setPhotoText(R.id.layout_gps_vehicle_photo_2, getString(R.string.long_gps_vehicle));
        setPhotoClick(R.id.layout_gps_vehicle_photo_2, 2);
    }

    private void setFenceText(View photoContainer, String text){
        LogUtils.d(TAG, "setFenceText() called with: text = [" + text + "]");
        TextView fenceTextView = photoContainer.findViewById(R.id.tv_audit_loc);
        fenceTextView.setVisibility(View.VISIBLE);
        // A null or empty fence string is shown as "?" so the label is never blank.
        if(TextUtils.isEmpty(text)){
            text = "?";
        }
        fenceTextView.setText(text);
    }

    /**
     * Returns quietly if the container or its label is missing. Empty text hides the label with
     * INVISIBLE, which keeps its layout space.
     */
    protected void setPhotoText(int photoContainerId, String text) {
        LogUtils.d(TAG, "setPhotoText: ");
        View photoContainer = findViewById(photoContainerId);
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

    /**
     * Wires one photo slot: tapping the photo goes to handlePhotoClick with the slot's picType. If
     * the photo view is missing, nothing is wired.
     */
    protected void setPhotoClick(final int photoContainerId, final int picTypeArg) {
        LogUtils.d(TAG, "setPhotoClick: ");
        View photoContainer = findViewById(photoContainerId);
        if (null == photoContainer) {
            LogUtils.d(TAG, "setPhotoClick: null == photoContainer");
            return;
        }

        final TextView gps = photoContainer.findViewById(R.id.tv_audit_loc);
        final ImageView photo = photoContainer.findViewById(R.id.iv_audit_photo);
        if (null == photo) {
            LogUtils.d(TAG, "setPhotoClick: null == photo");
            return;
        }

        addDisposable(RxViewEx.clicks(photo)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    handlePhotoClick(photo, picTypeArg);
                }));


        // The application context is captured so the delete handler can load the camera drawable.
        final Context context = getApplicationContext();
        if (null == context) {
            LogUtils.d(TAG, "setPhotoClick: null == context");
            return;
        }


        // The photo click is already wired at this point, so a missing delete button only skips
        // the delete handling.
        final ImageView delete = photoContainer.findViewById(R.id.iv_audit_photo_delete);
        if (null == delete) {
            LogUtils.d(TAG, "setPhotoClick: null == delete");
            return;
        }
        // The delete button starts hidden, and its tag records which picType the slot belongs to.
        delete.setVisibility(View.GONE);
        delete.setTag(picTypeArg);
        addDisposable(RxViewEx.clicks(delete)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    LogUtils.d(TAG, "setPhotoClick: delete click");
                    Drawable drawable = context.getDrawable(R.drawable.camera);
                    photo.setImageDrawable(drawable);
                    // Clearing the tag makes a later tap on this photo find no tag, so no preview
                    // opens. The camera drawable is shown in its place and the fence label is
                    // hidden.
                    photo.setTag(null);
                    gps.setVisibility(View.INVISIBLE);
                }));
    }

    /**
     * 最近一次点击的照片ImageView。
     */
    protected ImageView lastClickedImageView;

    /**
     * Remembers the tapped view in lastClickedImageView, then requests camera and storage
     * permissions. RxPermissions emits true only when every requested permission is granted. Only
     * then is the view's tag inspected: a String is previewed as a file path and a Bitmap
     * directly. A null tag or any other type opens nothing, and exceptions are printed rather than
     * rethrown.
     */
    protected void handlePhotoClick(ImageView view, int picTypeArg) {
        LogUtils.d(TAG, "handlePhotoClick: picTypeArg=" + picTypeArg);
        lastClickedImageView = view;
        RxPermissions rxPermissions = new RxPermissions(this);
        addDisposable(rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(pass -> {
                    if (Boolean.TRUE.equals(pass)) {
                        try {
                            Object tag = view.getTag();
                            LogUtils.d(TAG, "handlePhotoClick: tag=" + tag);
                            if(null != tag){
                                if(tag instanceof String){
                                    String path = (String)tag;
                                    previewPhoto(path);
                                }else if(tag instanceof Bitmap){
                                    Bitmap bitmap = (Bitmap)tag;
                                    previewPhoto(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Opens a full-screen CenterDialog at 0.5 dim. The dialog fills its content through
     * initPicViewDialog once its view exists.
     */
    protected void previewPhoto(final String picPath){
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, picPath, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    /**
     * The preview view's listener dismisses the dialog. Picasso loads the file into the pinch-zoom
     * view, and fit() defers loading until that view has a measured size.
     */
    protected void initPicViewDialog(View view, final String picPath, CenterDialog dialog) {
        ImagePreviewView imageView = view.findViewById(R.id.imagePreviewView);
        imageView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });
        PinchImageView image = view.findViewById(R.id.piv_image);
        File file = new File(picPath);
        Picasso.get()
                .load(file)
                .fit()
                .into(image);
    }

    /**
     * Bitmap variant of the preview dialog, with the same layout, dim and tag as the path variant.
     */
    private void previewPhoto(final Bitmap bitmap) {
        CenterDialog.create(getSupportFragmentManager())
                .setSupportFullScreen(true)
                .setViewListener((view, centerDialog) -> initPicViewDialog(view, bitmap, centerDialog))
                .setLayoutRes(R.layout.dialog_pic_view_dealer)
                .setDimAmount(0.5f)
                .setTag("PreviewPhotoDialog")
                .show();
    }

    protected void initPicViewDialog(View view, Bitmap bitmap, CenterDialog dialog) {
        ImagePreviewView imageView = view.findViewById(R.id.imagePreviewView);
        imageView.setImagePreviewViewListener(() -> {
            dialog.dismiss();
        });

        PinchImageView image = view.findViewById(R.id.piv_image);
        // The post runs once the view is laid out, so getWidth and getHeight give its laid-out
        // size when the bitmap is scaled to fit it.
        image.post(() -> {
            Bitmap bitmapNew = BitmapUtils.zoomImg2(bitmap, image.getWidth(), image.getHeight());
            image.setImageBitmap(bitmapNew);
        });

    }
}
