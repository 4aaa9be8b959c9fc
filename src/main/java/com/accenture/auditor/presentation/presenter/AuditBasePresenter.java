/*
 * Abstract base presenter for audit screens. It edits the SaveVehicleDetailRequest that it takes
 * from AuditPresenter, removing photo or scan entries by pic type, where types below 1000 address
 * the pic list and types from 1000 up address the scan list. Before a save, it copies fences
 * gathered in Constants.picFenceMap into those entries. Fence lookups go through GetFenceUseCase,
 * and a per-call FenceObserver updates the view, the fence map and the in-fence counters.
 * setAuditPresenter must run before deleting photos, saving or calling getFence, because those
 * methods read the cached request.
 */
package com.accenture.auditor.presentation.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.AuditBaseView;
import com.accenture.common.Utils;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.data.net.SyncDataApiImpl;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetFenceUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.BitmapUtils;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.rx.RxUtils;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AuditBasePresenter extends Presenter{
	private static final String TAG = "AuditBasePresenter";

	/**
	 * Static, so every presenter instance shares the last coordinates passed to the five-argument
	 * getFence; both are 0.0 until that first call.
	 */
	private static double curlat;
	private static double curlon;

	/**
	 * Set by setGettingFence and cleared when a fence result or error arrives; together with
	 * isUploadingPic it decides when the loading dialog may close.
	 */
	protected boolean isGettingFence = false;
	/**
	 * Set to true when a location-mode fence result (locationStatus 1) is legal; nothing in this
	 * class resets it.
	 */
	protected boolean carVinPhotoInFence = false;
	/**
	 * Incremented once for each legal fence result on pic types 1 to 7, so repeat lookups for the
	 * same type count again.
	 */
	protected int vehiclePicFenceCnt = 0;
	protected boolean isUploadingPic = false;

	private AuditBaseView auditBaseView;
	protected AuditPresenter auditPresenter;
	protected SaveVehicleDetailRequest saveVehicleDetailRequest;
	protected GetVehicleDetailResponse.Body vehicleDetail;
	protected String scanContent;
	protected String remark;

	static {
		LogUtils.setDebug(TAG, true);
	}

	protected AuditBasePresenter(LifecycleProvider<Lifecycle.Event> provider) {
		super(provider);
	}

	public void setAuditBaseView(AuditBaseView auditBaseView) {
		this.auditBaseView = auditBaseView;
	}

	/**
	 * Fences are stamped into the request before AuditPresenter saves it, so the save carries the
	 * latest fences; does nothing until an AuditPresenter is set.
	 */
	public void saveVehicleDetail() {
		if(null != auditPresenter) {
			updateSavedFence();
			auditPresenter.saveVehicleDetail();
		}
	}

	/**
	 * Caches the request object from the given presenter; a null argument fails with
	 * NullPointerException.
	 */
	public void setAuditPresenter(AuditPresenter auditPresenter) {
		this.auditPresenter = auditPresenter;
		saveVehicleDetailRequest = auditPresenter.getSaveVehicleDetailRequest();
	}

	public AuditPresenter getAuditPresenter() {
		return auditPresenter;
	}

	public SaveVehicleDetailRequest getSaveVehicleDetailRequest() {
		return saveVehicleDetailRequest;
	}

	public void setScanContent(String scanContent) {
		this.scanContent = scanContent;
	}

	/**
	 * Hook run after a legal fence arrives, either in location mode or for vehicle pic types 1 to
	 * 7; empty by default.
	 */
	protected void handleCarStatus(){}

	public abstract void uploadPic(String reportId, int picType, String path);

	/**
	 * Marks the report edited even when nothing matches, and returns false only if no entry was
	 * removed or no request is cached. For example, picType 1003 goes to the scan list and removes
	 * the first scan of type 3 or 1003.
	 */
	public boolean deletePhoto(int picType) {
		LogUtils.d(TAG, "deletePhoto: picType="+picType);
		if(null == saveVehicleDetailRequest) return false;

		auditPresenter.setEdited(true);

		// pic types from 1000 up belong to the scan list
		if (1000 > picType) {
			if (handlePicList(picType)) return true ;
		} else  {
			if( handleScanList(picType)) return true ;
		}

		return false;
	}
	/**
	 * Unlike deletePhoto, the pic-list branch only collects matching ids and leaves the entries in
	 * place, while the scan branch removes every matching scan; the result is empty when no
	 * request is cached.
	 */
	public List<String> deletePhotoReturnPicIds(int picType) {
		LogUtils.d(TAG, "deletePhoto: picType="+picType);
		if(null == saveVehicleDetailRequest) return new ArrayList<String>();

		auditPresenter.setEdited(true);
		if (1000 > picType) {
			return handlePicListReturnPicIds(picType);
		} else  {
			return handleScanListReturnPicIds(picType);
		}
	}

	/**
	 * Accepts both the offset and the raw form, so picType 1005 matches stored scan type 5 or
	 * 1005; only the first match is removed.
	 */
	private boolean handleScanList(int picType) {
		List<VehicleListResponse.vehicleDetail.ScanInfo> scanInfoList = saveVehicleDetailRequest.getScanList();
		int listSize = scanInfoList.size();
		int index = -1;
		int scanType =  picType - 1000;
		for (int i = 0; i < listSize; i++) {
			VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanInfoList.get(i);
			if (scanInfo.getType() == scanType || scanInfo.getType() == picType) {
				index = i;
				LogUtils.d(TAG, "deletePhoto: ScanInfo index="+index);
				break;
			}
		}
		if (-1 < index) {
			scanInfoList.remove(index);
			return true;
		}
		return false;
	}

	private boolean handlePicList(int picType) {
		int index = -1;

		List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = saveVehicleDetailRequest.getPicList();

		int listSize = picInfoList.size();
		for (int i = 0; i < listSize; i++) {
			VehicleListResponse.vehicleDetail.PicInfo picInfo = picInfoList.get(i);
			if (picInfo.getPicType() == picType) {
				index = i;
				LogUtils.d(TAG, "deletePhoto: PicInfo index="+index);
				break;
			}
		}
		if (-1 < index) {
			picInfoList.remove(index);
			return true;
		}
		return false;
	}
	/**
	 * Collects every match rather than the first one. picType is below 1000 here, so the second
	 * test compares against a negative value; for example, 7 checks types 7 and -993.
	 */
	private List<String> handlePicListReturnPicIds(int picType) {
		List<String> picIdList = new ArrayList<String>();
		List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = saveVehicleDetailRequest.getPicList();
		int listSize = picInfoList.size();
		for (int i = 0; i < listSize; i++) {
			VehicleListResponse.vehicleDetail.PicInfo picInfo = picInfoList.get(i);
			if (picInfo.getPicType() == picType || picInfo.getPicType() == picType - 1000) {
				picIdList.add(picInfo.getPicId());
				LogUtils.d(TAG, "deletePhoto: PicInfo index="+i);
			}
		}
		return picIdList;
	}

	private List<String> handleScanListReturnPicIds(int picType) {
		List<String> picIdList = new ArrayList<String>();
		List<VehicleListResponse.vehicleDetail.ScanInfo> scanInfoList = saveVehicleDetailRequest.getScanList();
		// An explicit iterator lets it.remove() drop entries during traversal without a
		// ConcurrentModificationException or skipped indices.
		Iterator<VehicleListResponse.vehicleDetail.ScanInfo> it = scanInfoList.iterator();
		while(it.hasNext()){
			VehicleListResponse.vehicleDetail.ScanInfo scanInfo = it.next();
			if (scanInfo.getType() == picType || scanInfo.getType() == picType - 1000) {
				LogUtils.d(TAG, "deletePhoto: PicInfo=" + scanInfo.toString());
				String picId = scanInfo.getScanPic();
				picIdList.add(picId);
				it.remove();
			}
		}
		return picIdList;
	}

	/**
	 * Fences are stamped per pic type, and then the real location is recomputed from the request.
	 * The selected location is also overwritten unless the request is invoice-save-only. On API
	 * levels below N both locations are left unchanged and loc stays null.
	 */
	public void updateSavedFence() {
		LogUtils.d(TAG, "updateSavedFence: ");
		if(null == saveVehicleDetailRequest) return;
		for (Map.Entry<Integer, String> picFenceEntry : Constants.picFenceMap.entrySet()) {
			System.out.println("key = " + picFenceEntry.getKey() + ", value = " + picFenceEntry.getValue());
			int picType = picFenceEntry.getKey();
			String incomingFence = picFenceEntry.getValue();
			if (1000 > picType) {
				updateFence4PicList(picType, incomingFence);
			} else {
				updateFence4ScanList(picType, incomingFence);
			}
		}
		String loc = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			loc = SyncDataApiImpl.getRLocation2(saveVehicleDetailRequest);
			saveVehicleDetailRequest.setRealLocation(loc);
			if(!Utils.isInvoiceSaveOnly(saveVehicleDetailRequest)){
				saveVehicleDetailRequest.setSelectedLocation(loc);
			}

		}
		Log.i("saveVehicleDetail0 ====", "SyncDataApiImpl.getRLocation2--->"+loc);
	}

	/**
	 * Only the offset type matches here, so picType 1002 updates the first scan of type 2; a
	 * stored scan typed 1002 is not updated, although delete would accept it.
	 */
	private void updateFence4ScanList(int picType, String incomingFence) {
		List<VehicleListResponse.vehicleDetail.ScanInfo> scanInfoList = saveVehicleDetailRequest.getScanList();
		int listSize = scanInfoList.size();
		int scanType = picType - 1000;
		for (int i = 0; i < listSize; i++) {
			VehicleListResponse.vehicleDetail.ScanInfo scanInfo = scanInfoList.get(i);
			if (scanInfo.getType() == scanType) {
				LogUtils.d(TAG, "updateSavedFence: ScanInfo index=" + i + ", fence=" + incomingFence);
				scanInfo.setScanFence(incomingFence);
				break;
			}
		}
	}

	/**
	 * Only the first pic entry of the same type receives the fence; later duplicates keep their
	 * old value.
	 */
	private void updateFence4PicList(int picType, String incomingFence) {
		List<VehicleListResponse.vehicleDetail.PicInfo> picInfoList = saveVehicleDetailRequest.getPicList();
		int size = picInfoList.size();
		for (int i = 0; i < size; i++) {
			VehicleListResponse.vehicleDetail.PicInfo picInfo = picInfoList.get(i);
			if (picInfo.getPicType() == picType) {
				LogUtils.d(TAG, "updateSavedFence: PicInfo index=" + i + ", fence=" + incomingFence);
				picInfo.setPicFence(incomingFence);
				break;
			}
		}
	}

	/**
	 * The field is always stored, but the request and the edited flag are updated only when an
	 * AuditPresenter is set.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
		if(null != auditPresenter){
			auditPresenter.setEdited(true);
			if(null != saveVehicleDetailRequest){
				saveVehicleDetailRequest.setRemark(remark);
			}
		}
	}

	/**
	 * The request's remark takes priority over the field, and null is normalised to "", so callers
	 * never receive null.
	 */
	public String getRemark() {
		if(null != saveVehicleDetailRequest){
			remark = saveVehicleDetailRequest.getRemark();
		}
		if(null == remark) remark = "";
		return remark;
	}

	/**
	 * Raises both flags and shows the loading dialog unless one exists and is already showing. The
	 * dialog closes on a fence result only after isUploadingPic is cleared.
	 */
	public void setGettingFence() {
		LogUtils.d(TAG, "setGettingFence: ");
		isGettingFence = true;
		isUploadingPic = true;
		if(null != auditBaseView) {
			if(null == auditBaseView.getLoadingDialog()){
				auditBaseView.showLoading();
			}else{
				if(!auditBaseView.isLoading()) auditBaseView.showLoading();
			}
		}
	}

	/**
	 * The coordinates are saved before the VIN check, so the short overload reuses them even when
	 * this call returns early. A missing request throws NullPointerException here.
	 */
	public void getFence(double lat, double lon, int locationType, TextView tvLoc, int picType) {
		String vin = saveVehicleDetailRequest.getVin();
		LogUtils.d(TAG, "getFence() called with: lat = [" + lat + "], lon = [" + lon + "], locationStatus = [" + locationType + "]"+", vin="+vin +", picType="+picType);
		curlat = lat;
		curlon = lon;
		if(TextUtils.isEmpty(vin)) return;
		GetFenceRequest getFenceRequest = new GetFenceRequest();
		getFenceRequest.setLat(lat);
		getFenceRequest.setLon(lon);
		getFenceRequest.setLocationStatus(locationType);
		getFenceRequest.setVin(vin);
		String token = (String) CacheUtils.getInstance().get("token");
		// Each call gets its own observer, so concurrent lookups keep their own picType, location
		// mode and label.
		FenceObserver observer = new FenceObserver();
		observer.locationStatus = locationType;
		observer.textView = tvLoc;
		observer.picType = picType;
		GetFenceUseCase.Params params = GetFenceUseCase.Params.forFence(getFenceRequest, token);
		new GetFenceUseCase().execute(observer, params);
	}

	/**
	 * Passes no TextView, so in non-location mode the fence is stored and counted but no label is
	 * updated.
	 */
	public void getFence(int locationType, int picType) {
		getFence(curlat, curlon, locationType, null, picType);
	}

	/**
	 * Handles one fence response. Its fields are filled before execute and read when the result
	 * arrives.
	 */
	final class FenceObserver extends DefaultObserver<GetFenceResponse> {
		int locationStatus;
		TextView textView;
		int picType;

		@Override
		public void onNext(GetFenceResponse getFenceResponse) {
			LogUtils.d(TAG, "FenceObserver onNext() called with: response = [" + getFenceResponse + "], locationStatus="+locationStatus + ", picType="+picType);
			// A locationStatus of -1 skips every step below, including clearing isGettingFence.
			if(null == auditBaseView || -1 == locationStatus) return;
			if (getFenceResponse.isOk()) {
				GetFenceResponse.Body body = getFenceResponse.getBody();
				if (null == body) return;
				handleStatus4Car(body);
				// The fence is stored by picType even when it is empty or illegal;
				// updateSavedFence later copies it into the request.
				Constants.picFenceMap.put(picType, body.getFence());
				// Location mode (1) fills the request's location fields and the address view; any
				// other mode only shows the fence text.
				if (1 == locationStatus) {
					renderLocation(body, body.getFence());
				} else {
					updateFence4PicType(body);
				}
			} else {
				auditBaseView.showError(getFenceResponse.getMsg());
			}
			// The dialog closes only when no upload is still flagged; otherwise the upload path is
			// left to close it.
			if(isGettingFence) {
				isGettingFence = false;
				if(!isUploadingPic) auditBaseView.closeLoading();
			}
			LogUtils.d(TAG, "FenceObserver onNext: isGettingFence="+ isGettingFence +", isUploadingPic="+isUploadingPic);
		}

		private void updateFence4PicType(GetFenceResponse.Body body) {
			// Document and key types 13 to 15 never touch the label; any other type hides it for
			// an empty fence or shows the fence text.
			switch (picType){
				// document and key photos
				case 13:
				case 14:
				case 15:
					LogUtils.d(TAG, "FenceObserver onNext: doc or key return");
					break;
				default:
					if(null == textView){
						return;
					}
					if (TextUtils.isEmpty(body.getFence())) {
						textView.setVisibility(View.INVISIBLE);
					}else {
						textView.setVisibility(View.VISIBLE);
						textView.setText(body.getFence());
					}
					break;
			}
		}

		/**
		 * Request fields are written only when a request exists, but the view always renders, with
		 * "-" substituted for an empty address.
		 */
		private void renderLocation(GetFenceResponse.Body body, String incomingFence) {
			if (isLegalAddress(incomingFence)) {
				carVinPhotoInFence = true;
				handleCarStatus();
			}
			if(null != saveVehicleDetailRequest) {
				saveVehicleDetailRequest.setLocationType(body.getLocationType());
				saveVehicleDetailRequest.setRealLocation(body.getFence());
				saveVehicleDetailRequest.setAddress(body.getAddress());
			}
			String address = body.getAddress();
			if (TextUtils.isEmpty(address)) {
				address = "-";
			}
			auditBaseView.renderLocation(body.getLocationType(), address,true);
		}

		private void handleStatus4Car(GetFenceResponse.Body body) {
			// Only vehicle types 1 to 7 count toward vehiclePicFenceCnt; other types fall through
			// the switch unchanged.
			switch (picType){
				// vehicle photos
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					String incomingFence = body.getFence();
					if (isLegalAddress(incomingFence)) {
						vehiclePicFenceCnt++;
						handleCarStatus();
					}
					break;
			}
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			LogUtils.d(TAG, "FenceObserver onError: exception="+e);
			if(isGettingFence) {
				isGettingFence = false;
				if(!isUploadingPic) auditBaseView.closeLoading();
			}
		}
	}

	/**
	 * Null or empty input is illegal, as is an exact match with any of the three marker strings,
	 * so "-" returns false and "-x" returns true.
	 */
	public boolean isLegalAddress(String incomingAddr) {
		if (TextUtils.isEmpty(incomingAddr)) return false;

		// A mutable local holder is needed because the lambda can only capture effectively final
		// locals.
		class IntegerHolder{
			boolean isLegal = true;
		}
		IntegerHolder holder = new IntegerHolder();

		String[] nonLegalFences = new String[] {
				"不在圈",
				"?",
				"-",
		};
		List<String> lstFence = new ArrayList<>(Arrays.asList(nonLegalFences));
		// fromIterable emits synchronously on subscribe when no scheduler is applied, so the
		// holder is already updated when the next line reads it.
		addDisposable(Observable.fromIterable(lstFence)
				.filter(nonLegalFence -> nonLegalFence.equals(incomingAddr))
				.subscribe(nonLegalFence -> {
					holder.isLegal = false;
				}));
		return holder.isLegal;
	}

	public GetVehicleDetailResponse.Body getVehicleDetail() {
		return vehicleDetail;
	}

	/**
	 * Looks the picture up in the local report-pic table first. If the recorded file exists, it
	 * loads from disk with no network call; otherwise it downloads, saves, records and displays
	 * the picture.
	 */
	public void downloadPic(String picId, int pic_type, ImageView imageView, Context context) {
		DownloadPicRequest request = new DownloadPicRequest();
		request.setPicId(picId);
		request.setPic_type(pic_type);
		String reportId = (String) CacheUtils.getInstance().get("reportId ");
		request.setReport_id(reportId);
		String vin = (String) CacheUtils.getInstance().get("vin");
		request.setVin(vin);
		String token = (String) CacheUtils.getInstance().get("token");
		// The lookup uses the request's own fields, which were filled from cache just above, so it
		// keys on the same id, type, VIN and report as the insert below.
		String dbPicPath = CacheUtils.mBmwInfoDB.mReportPIC.getPicPathByTypeOrPicId(request.getPicId(), request.getPic_type(), request.getVin(), request.getReport_id());
		if (!TextUtils.isEmpty(dbPicPath)) {
			File file = new File(dbPicPath);
			if (file.exists() && file.isFile()) {
				imageView.setTag(dbPicPath);
				Picasso.get().load(file).fit().centerCrop().into(imageView);
				return;
			}
		}

		// Responses without code 200 or with an empty body are filtered out, so the stream
		// completes without changing the image.
		addDisposable(new ReportApiImpl().downloadPic(request, token)
				.compose(RxUtils.applySchedulers())
				.filter(downloadPicResponse ->
					(200 == downloadPicResponse.getCode() && !TextUtils.isEmpty(downloadPicResponse.getBody())))
				.flatMap(downloadPicResponse->{
					// The body is Base64 image data; it is decoded to a Bitmap and written to
					// filesDir/<picId>.jpg, so a second download of the same id overwrites that
					// file.
					byte[] decoded = Base64.decode(downloadPicResponse.getBody(), Base64.DEFAULT);
					Bitmap bitmap = BitmapUtils.decodeImageByteArray(decoded, 0 , decoded.length);
					String path = ContextUtils.getInstance().getContext().getFilesDir() + "/" + request.getPicId() +".jpg";
					FileProviderUtils.saveBitmapFileNoRecycle(bitmap, path);
					LogUtils.d("api.downloadPic", "downloadPic: json=" + request.toString() + " path=" + path);
					Date time = new Date();
					// One timestamp in MM/dd/yyyy HH:mm:ss form fills two columns of the inserted
					// row.
					String rightNowStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(time);
					CacheUtils.mBmwInfoDB.mReportPIC.insertReportPic(
							request.getReport_id(), request.getVin(), 2, request.getPicId(), request.getPic_type(),
							rightNowStr,
							request.getScanFence(),
							"",
							rightNowStr,
							request.getScanTime(),
							0,
							1,
							path,
							request.getScanStatus(),
							request.getScanContent(),
							null);
					// The view is tagged with the saved path, the same as on the cache-hit branch,
					// so both branches leave an identical tag.
					imageView.setTag(path);
					Picasso.get().load(new File(path)).fit().centerCrop().into(imageView);
					return Observable.just(path);
				})
				.subscribe(savedPath -> LogUtils.d(TAG, "downloadPic: saved=" + savedPath),
						e -> LogUtils.d(TAG, "downloadPic: exception=" + e)));
	}
}
