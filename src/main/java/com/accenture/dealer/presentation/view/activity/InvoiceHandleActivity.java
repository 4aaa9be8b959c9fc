/*
 * Displays one vehicle check record that arrives in the launching Intent as a serialized bean. In
 * onCreate the header views and status label are filled from that bean, and then the presenter
 * receives the same bean and is asked to load detail. The presenter answers through renderDetail,
 * which styles the scanned VIN, shows or hides the scan photo and sets the scan date, or through
 * showError, which shows a toast. The presenter observes this activity's lifecycle.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.InvoiceHandlePresenter;
import com.accenture.dealer.presentation.view.InvoiceHandleView;

public class InvoiceHandleActivity extends BaseActivity implements InvoiceHandleView {

  public static final String EXTRA_DATA = "extraData";

  private InvoiceHandlePresenter invoiceHandlePresenter;

  private static final String TAG = InvoiceHandleActivity.class.getSimpleName();

  static {
    // Runs once when the class loads, so debug logging under this tag is on for every instance.
    LogUtils.setDebug(TAG, true);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invoice_handle);
    // The presenter must exist before initPresenter runs. It is registered as a lifecycle observer
    // right after creation.
    invoiceHandlePresenter = new InvoiceHandlePresenter(provider, this);
    getLifecycle().addObserver(invoiceHandlePresenter);
    init();
    initPresenter();
  }

  private void init() {
    // Each click on the return icon finishes the activity. The subscription is both bound to
    // ON_DESTROY and kept with addDisposable.
    addDisposable(RxViewEx.clicks(findViewById(R.id.iv_ih_return)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> finish()));

    // getSerializableExtra returns null when the extra is absent, and then every header view keeps
    // its layout default.
    QueryNoSignalListResponse.VehicleCheckInfoBean infoBean =
            (QueryNoSignalListResponse.VehicleCheckInfoBean) getIntent().getSerializableExtra(InvoiceHandleActivity.EXTRA_DATA);
    if (infoBean != null) {

      String dealerName = infoBean.getDealerName();
      ((TextView) findViewById(R.id.tv_ih_address)).setText(dealerName);

      // The identification timestamp is shown as year, month and day separated by slashes.
      String date = DateFormatUtils.timeStamp2Date(infoBean.getIdentificationDate(), "yyyy/MM/dd");
      ((TextView) findViewById(R.id.tv_ih_submit_invoice_date)).setText(date);

      setAct(findViewById(R.id.tv_ih_act), infoBean.getInfoStatus());

      ((TextView) findViewById(R.id.tv_ih_vin_value)).setText(infoBean.getVin());
      ((TextView) findViewById(R.id.tv_ih_approval_detail)).setText(infoBean.getRemark());
    }
  }

  /**
   * Maps status codes 0 to 4 to label strings. Code 3 gets a green background, code 4 red, and
   * every other value blue. An unknown code such as 7 leaves strId at 0, so the text is untouched
   * but the blue background is still set.
   */
  private void setAct(TextView tvAudit, int infoStatus) {
    int strId = 0;
    int bgId = R.drawable.bg_main_label_blue;
    switch (infoStatus){
      case 0:
        strId = R.string.approval_act_pending;
        break;
      case 1:
        strId = R.string.approval_act_submit;
        break;
      case 2:
        strId = R.string.approval_act_reject;
        break;
      case 3:
        strId = R.string.approval_act_confirm;
        bgId = R.drawable.bg_main_label_green;
        break;
      case 4:
        strId = R.string.approval_act_violation;
        bgId = R.drawable.bg_main_label_red;
        break;
      default:
        break;
    }

    // Resource ids are positive, so 0 marks a status with no matching string.
    if(strId > 0){
      tvAudit.setText(strId);
    }
    Drawable bg = getDrawable(bgId);
    tvAudit.setBackground(bg);
  }

  private void initPresenter() {
    // Reads the extra again rather than reusing the one from init. A null bean is passed to the
    // presenter as is.
    QueryNoSignalListResponse.VehicleCheckInfoBean infoBean =
            (QueryNoSignalListResponse.VehicleCheckInfoBean) getIntent().getSerializableExtra(InvoiceHandleActivity.EXTRA_DATA);
    // This always holds in practice, because onCreate assigns the presenter before calling this
    // method.
    if (invoiceHandlePresenter != null) {
      invoiceHandlePresenter.setInfoBean(infoBean);
      invoiceHandlePresenter.getDetailInfo();
    }
  }

  @Override
  public Context context() {
    // Returns the application context, not this activity.
    return getApplicationContext();
  }

  @Override
  public void showError(String msg) {
    showToastMessage(msg);
  }

  @Override
  public void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery infoBeanQuery) {
    LogUtils.d(TAG, "renderDetail() called with: infoBeanQuery = [" + infoBeanQuery + "]");
    if (infoBeanQuery == null) {
      return;
    }
    QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean
            scanBean = infoBeanQuery.getVehicleCheckScanBean();
    LogUtils.d(TAG, "renderDetail: scanBean=" + scanBean);
    if(scanBean == null){
      return;
    }

    TextView tvVin = findViewById(R.id.tv_ih_photo_vin);
    int fontColor ;
    Drawable drawable ;
    String text = scanBean.getScanContent();
    String textNull = getString(R.string.vin_error);
    // A scan whose content contains the vin_error string is shown as exactly that string, styled
    // red. The equals check alone would not catch longer text, so contains() covers it. If
    // getScanContent() returns null, the scan is shown with the normal style.
    if(TextUtils.equals(text, textNull) || (text != null && text.contains(textNull))){
      drawable = getDrawable(R.drawable.bg_second_label_red);
      fontColor = getColor(R.color.product_red);
      text = textNull;
    } else {
      drawable = getDrawable(R.drawable.bg_rect_input);
      fontColor = getColor(R.color.font_black);
      text = scanBean.getScanContent();
    }
    tvVin.setText(text);
    tvVin.setTextColor(fontColor);
    // Disabling the view keeps the scanned VIN read-only.
    tvVin.setEnabled(false);

    View clContainer = findViewById(R.id.cl_ih_photo_container);
    View layoutPhoto = findViewById(R.id.layout_ih_photo_1);
    // The photo item layout is reused as display-only here, so its delete button, caption and
    // location views are hidden.
    layoutPhoto.findViewById(R.id.iv_audit_photo_delete).setVisibility(View.GONE);
    layoutPhoto.findViewById(R.id.tv_audit_photo).setVisibility(View.GONE);
    layoutPhoto.findViewById(R.id.tv_audit_loc).setVisibility(View.GONE);

    String scanPic = scanBean.getScanPic();
    int scanStatus = scanBean.getScanStatus();
    // The container is hidden when there is no picture or scanStatus is 1. For example, status 0
    // with a non-empty picture shows the container and asks the presenter to download the picture
    // into iv_audit_photo.
    if(TextUtils.isEmpty(scanPic) || 1 == scanStatus){
      clContainer.setVisibility(View.GONE);
    } else {
      clContainer.setVisibility(View.VISIBLE);
      ImageView ivPhoto = layoutPhoto.findViewById(R.id.iv_audit_photo);
      InvoiceHandlePresenter presenter = invoiceHandlePresenter;
      if(presenter != null){
        presenter.downloadPic(scanPic, ivPhoto);
      }
    }

    // The scan content date uses the same slash-separated day format as the header date.
    String dateKeyShow = DateFormatUtils.timeStamp2Date(scanBean.getScanContentDate(), "yyyy/MM/dd");
    TextView tvDateKeyShow = findViewById(R.id.tv_ih_key_show_date);
    tvDateKeyShow.setText(dateKeyShow);
  }

}
