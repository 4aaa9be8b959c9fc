/*
 * Shows an AMap view inside a web view and marks a dealer's warehouses, geofences and vehicles on
 * it. It also lets the user jump to a single vehicle chosen on a separate search list screen. Data
 * loading starts only once the map is ready: the map callback asks the presenter for dealers, and
 * the first dealer is then selected automatically. Selecting a dealer triggers the vehicle
 * request, and its results come back through the render callbacks. The warehouse and vehicle lists
 * are kept in fields so the map can be cleared and redrawn when the user enters or leaves search
 * mode. The user role, read once from CacheUtils, picks the icons and decides whether fences and
 * the dealer drop-down are shown.
 */
package com.accenture.main.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.VehicleSearchPresenter;
import com.accenture.main.presentation.view.VehicleSearchView;
import com.accenture.main.presentation.view.adapter.VehicleSearchAddressAdapter;
import com.accenture.main.presentation.view.ui.amap.MAWebViewWrapper;
import com.accenture.main.presentation.view.ui.amap.MyWebView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapWrapper;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.common.base.Splitter;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * Screen for locating vehicles on a map; it implements the view callbacks the presenter uses to
 * deliver dealers, warehouses and vehicles.
 */
public class VehicleSearchActivity extends BaseActivity implements VehicleSearchView {
    private static final String TAG = "VehicleSearchActivity";

    static {
        // Turns on debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Runs on the thread that creates the activity; used to defer the no-location dialog until the
     * current work finishes.
     */
    private final Handler handler = new Handler();

    private VehicleSearchPresenter vehicleSearchPresenter;
    private View titleBar;
    private View addressBar;
    private View searchBar;
    private RecyclerView addressList;

    /**
     * Defaults to 2 when the cache holds no user object; role 2 gets the fence overlays, the
     * dealer drop-down and the first set of marker drawables.
     */
    private int userRole = 2;

    /**
     * Request code that pairs startActivityForResult in goSearch with the check in
     * onActivityResult.
     */
    private final static int REQUEST_SEARCH_LIST = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_search);
        vehicleSearchPresenter = new VehicleSearchPresenter(this, provider);
        // Registers the presenter as a lifecycle observer so it can follow this activity's
        // lifecycle events.
        getLifecycle().addObserver(vehicleSearchPresenter);
        // The role must be read before init(), because initAddressList decides from userRole
        // whether to show the drop-down arrow.
        Object object = CacheUtils.getInstance().get("user");
        if (object instanceof LoginResponse.Body.User) {
            userRole = ((LoginResponse.Body.User) object).getRole();
        }
        // Views have to be bound before the map callback can deliver data into them.
        init();
    }

    private void init() {
        initTitleBar();
        initAddressList();
        initMap();
        // Resets the search result so that a stale vehicle from an earlier visit fails the
        // instanceof check in onActivityResult.
        CacheUtils.getInstance().put("searchVehicleInfo", "");
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.cl_vs_title_bar);
        titleBar.setVisibility(View.VISIBLE);
        searchBar = findViewById(R.id.cl_vs_search_bar);
        // INVISIBLE rather than GONE, so the search bar keeps its space in the layout while it
        // swaps places with the title bar.
        searchBar.setVisibility(View.INVISIBLE);
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_vs_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_vs_search))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> goSearch()));
        EditText editText = findViewById(R.id.et_vs_input);
        // TYPE_NULL stops the soft keyboard from opening; tapping the field or its container opens
        // the search list instead.
        editText.setInputType(InputType.TYPE_NULL);
        // Leaves search mode. The map is cleared and the fences, warehouse markers and every
        // vehicle marker are redrawn from the cached lists, replacing the single searched vehicle.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_vs_delete))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    searchBar.setVisibility(View.INVISIBLE);
                    titleBar.setVisibility(View.VISIBLE);
                    aMap.clear();
                    Observable.fromIterable(warehouseInfos)
                            .map(VehicleSearchResponse.Body.WarehouseInfo::getGeoFence)
                            .subscribe(new DefaultObserver<VehicleSearchResponse.Body.GeoFenceInfo>() {
                                @Override
                                public void onNext(VehicleSearchResponse.Body.GeoFenceInfo o) {
                                    super.onNext(o);
                                    addFenceInfoToMap(o);
                                }
                            });
                    Observable.fromIterable(warehouseInfos)
                            .subscribe(new DefaultObserver<VehicleSearchResponse.Body.WarehouseInfo>() {
                                @Override
                                public void onNext(VehicleSearchResponse.Body.WarehouseInfo o) {
                                    super.onNext(o);
                                    addWarehouseToMap(o);
                                }
                            });
                    addVehicleListMarkersToMap(vehicleInfos);
                }));
        addDisposable(RxViewEx.clicks(findViewById(R.id.cl_input_container))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> goSearch()));
        // Cancel only swaps the bars back; the map keeps whatever it currently shows.
        addDisposable(RxViewEx.clicks(findViewById(R.id.tv_vs_search_cancel))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    searchBar.setVisibility(View.INVISIBLE);
                    titleBar.setVisibility(View.VISIBLE);
                }));
    }

    private void goSearch() {
        LogUtils.d(TAG, "goSearch: ");
        // Searching is pointless until at least one vehicle has loaded, so the list screen is not
        // opened before then.
        if (vehicleInfos.isEmpty()) return;
        Intent intent = new Intent(VehicleSearchActivity.this, VehicleSearchListActivity.class);
        startActivityForResult(intent, REQUEST_SEARCH_LIST);
    }

    private void initAddressList() {
        addressList = findViewById(R.id.rv_vs_address_list);
        addressList.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        addressList.setLayoutManager(linearLayoutManager);
        int spacePx = getResources().getDimensionPixelSize(R.dimen.second_label_padding);
        addressList.addItemDecoration(new HomeActivity.SpaceItemDecoration(spacePx));
        // The adapter holds the same dealerList instance that setDealerList later fills, so
        // notifyDataSetChanged is enough to refresh it.
        vehicleSearchAddressAdapter = new VehicleSearchAddressAdapter(dealerList);
        addressList.setAdapter(vehicleSearchAddressAdapter);
        addressBar = findViewById(R.id.cl_vs_address_bar);
        addressBar.setVisibility(View.GONE);
        ImageView ivArrow = findViewById(R.id.iv_vs_arrow);
        if (userRole == 2) {
            ivArrow.setImageDrawable(getDrawable(R.drawable.arrow_down));
            // Boolean tag: true means the list is collapsed and the next tap expands it; false
            // means the opposite. renderDealer also resets it to true.
            ivArrow.setTag(true);
            addDisposable(RxViewEx.clicks(ivArrow)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        Object tag = ivArrow.getTag();
                        if (tag instanceof Boolean) {
                            boolean isOpen = (boolean) tag;
                            if (isOpen) {
                                addressList.setVisibility(View.VISIBLE);
                                ivArrow.setImageDrawable(getDrawable(R.drawable.arrow_up));
                                ivArrow.setTag(false);
                            } else {
                                addressList.setVisibility(View.GONE);
                                ivArrow.setImageDrawable(getDrawable(R.drawable.arrow_down));
                                ivArrow.setTag(true);
                            }
                        }
                    }));
        } else {
            // Users with other roles cannot switch dealers, so the arrow is hidden and the list
            // can never be expanded.
            ivArrow.setVisibility(View.GONE);
        }
    }

    private AMap aMap;
    private AMapWrapper aMapWrapper;
    private UiSettings uiSettings;

    /**
     * Zoom level used for every camera move on this screen.
     */
    private static final float ZOOM_LEVEL = 11.0f;

    private void initMap() {
        MyWebView webView = findViewById(R.id.wv_map);
        MAWebViewWrapper aMapProxy = new MAWebViewWrapper(webView);
        aMapWrapper = new AMapWrapper(this, aMapProxy);
        // The web view does not handle map gestures itself, so each touch event goes to the
        // wrapper.
        webView.setOnTouchListener((v, event) -> aMapWrapper.onTouchEvent(event));
        aMapWrapper.onCreate();
        // Runs once the map is ready. Storing aMap here and only then calling getDealer keeps the
        // later dealer and vehicle callbacks from reaching map code before the map exists.
        aMapWrapper.getMapAsyn(aMap -> {
            LogUtils.d(TAG, "initMap: getMapAsyn");
            this.aMap = aMap;
            if (aMap != null) {
                uiSettings = aMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(true);
            }
            // Starts the dealer → vehicles loading chain.
            if (vehicleSearchPresenter != null) vehicleSearchPresenter.getDealer();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map wrapper is passed the activity lifecycle callbacks by hand in onResume, onPause,
        // onSaveInstanceState and onDestroy.
        aMapWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapWrapper.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapWrapper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The chosen vehicle comes back through CacheUtils under searchVehicleInfo, not through
        // the Intent extras; anything else in that key is ignored.
        if (REQUEST_SEARCH_LIST == requestCode) {
            if (RESULT_OK == resultCode) {
                Object object = CacheUtils.getInstance().get("searchVehicleInfo");
                if (object instanceof VehicleSearchResponse.Body.VehicleInfo) {
                    searchBar.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.INVISIBLE);
                    // In search mode the map shows fences, warehouses and only the chosen vehicle;
                    // the full vehicle set is redrawn only when the delete button is pressed.
                    aMap.clear();
                    VehicleSearchResponse.Body.VehicleInfo vehicleInfo = (VehicleSearchResponse.Body.VehicleInfo) object;
                    LogUtils.d(TAG, "onActivityResult: vehicleInfo=" + vehicleInfo);
                    EditText editText = findViewById(R.id.et_vs_input);
                    // Shows the VIN of the chosen vehicle in the read-only search field.
                    editText.setText(vehicleInfo.getVin());
                    Observable.fromIterable(warehouseInfos)
                            .map(VehicleSearchResponse.Body.WarehouseInfo::getGeoFence)
                            .subscribe(new DefaultObserver<VehicleSearchResponse.Body.GeoFenceInfo>() {
                                @Override
                                public void onNext(VehicleSearchResponse.Body.GeoFenceInfo o) {
                                    super.onNext(o);
                                    addFenceInfoToMap(o);
                                }
                            });
                    Observable.fromIterable(warehouseInfos)
                            .subscribe(new DefaultObserver<VehicleSearchResponse.Body.WarehouseInfo>() {
                                @Override
                                public void onNext(VehicleSearchResponse.Body.WarehouseInfo o) {
                                    super.onNext(o);
                                    addWarehouseToMap(o);
                                }
                            });
                    // A vehicle without a usable location yields null, and
                    // addSearchVehicleMarkersToMap then reverts the bars and shows the no-GPS
                    // dialog.
                    addSearchVehicleMarkersToMap(loc2LatLng(vehicleInfo.getLocation()));
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showErrorDialog() {
        BaseBottomDialog baseBottomDialog = CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_vehicle_no_gps)
                .setDimAmount(0.5f)
                .setTag("VehicleNoGpsDialog")
                .show();
        // Closes the no-GPS dialog on its own after 1500 ms, unless the user has already closed
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseBottomDialog != null
                        && baseBottomDialog.getDialog() != null
                        && baseBottomDialog.getDialog().isShowing()) {
                    baseBottomDialog.dismiss();
                }
            }
        }, 1500);
    }

    private void addSearchVehicleMarkersToMap(LatLng latLng) {
        LogUtils.d(TAG, "addSearchVehicleMarkersToMap: latLng=" + latLng);
        // No location means nothing can be marked, so the screen returns to title-bar mode and the
        // dialog is posted to run after the current call.
        if (latLng == null) {
            searchBar.setVisibility(View.INVISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            handler.post(() -> showErrorDialog());
            return;
        }
        int drawableId
                = userRole == 2 ? R.drawable.vehicle_marker : R.drawable.vehicle_marker_dealer;
        // The searched vehicle's marker is drawn at 1.4× so it stands out from the normal-size
        // markers used for the vehicle list.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(BitmapFactory.decodeResource(getResources(), drawableId), 1.4f));
        MarkerOptions markerOption = new MarkerOptions().
                position(latLng)
                .icon(icon);
        aMap.addMarker(markerOption);
        // Centers on the vehicle with no tilt or bearing at ZOOM_LEVEL.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng,
                ZOOM_LEVEL,
                0,
                0));
        aMap.moveCamera(update);
    }

    /**
     * Draws one warehouse geofence. Null fences and users whose role is not 2 are skipped, and any
     * shape other than RECT, POLYGON or CIRCLE draws nothing.
     */
    final void addFenceInfoToMap(VehicleSearchResponse.Body.GeoFenceInfo geoFenceInfo) {
        if (geoFenceInfo == null) return;
        int role = userRole;
        if (role != 2) {
            LogUtils.d(TAG, "addFenceInfoToMap: userRole != LoginRequest.ROLE_AUDITOR");
            return;
        }
        String shape = geoFenceInfo.getShape();
        LogUtils.d(TAG, "addFenceInfoToMap: shape=" + shape);
        switch (shape) {
            case "RECT":
            case "POLYGON":
                // Rectangles and polygons both arrive as a list of "lng,lat" point strings, so
                // they share one renderer. The 8-digit color string is in #AARRGGBB form, which
                // makes the fill translucent.
                renderPolygon(geoFenceInfo.getPoints(), 4, Color.parseColor("#2420d154"));
                break;
            case "CIRCLE":
                List<Double> loc = geoFenceInfo.getCenter();
                LogUtils.d(TAG, "addFenceInfoToMap: loc=" + loc);
                // Circle fences are given as a center [lng, lat] pair and an integer radius.
                renderCircle(loc2LatLng(loc), geoFenceInfo.getRadius(), Color.parseColor("#2420d154"));
                break;
        }
    }

    /**
     * 绘制圆形围栏
     *
     * @param radius 半径
     */
    private void renderCircle(LatLng latLng, int radius, int color) {
        LogUtils.d(TAG, "renderCircle: radius=" + radius);
        // A malformed center yields null from loc2LatLng, and the circle is then skipped.
        if (latLng == null) return;
        // The stroke uses the same translucent color as the fill, so the edge does not stand out.
        aMap.addCircle(new CircleOptions().center(latLng)
                .radius(radius)
                .fillColor(color)
                .strokeColor(color)
                .strokeWidth(4));
    }

    /**
     * 多边形、矩形围栏
     *
     * @param points "经度,纬度"
     * @param width  边框线宽度
     * @param color  多边形填充色
     */
    private void renderPolygon(List<String> points, int width, int color) {
        // Builds the fill polygon and a dashed outline from the same list of points.
        LogUtils.d(TAG, "renderPolygon() called with: points = [" + points + "], width = [" + width + "], color = [" + color + "]");
        if (points == null) return;
        Observable.fromIterable(points)
                .map(str -> {
                    // Splits on commas, trims spaces and drops empty pieces, so " 121.5 , 31.2 "
                    // and "121.5,31.2" both give LatLng(31.2, 121.5). The first value is the
                    // longitude and the second the latitude.
                    Splitter splitter = Splitter.on(',').trimResults().omitEmptyStrings();
                    Iterator<String> iterator = splitter.split(str).iterator();
                    if (iterator != null && iterator.hasNext()) {
                        double lng = Double.parseDouble(iterator.next());
                        if (iterator.hasNext()) {
                            double lat = Double.parseDouble(iterator.next());
                            LogUtils.d(TAG, "renderPolygon: lat=" + lat + ", lng=" + lng);
                            return new LatLng(lat, lng);
                        }
                    }
                    // A string with fewer than two parts gives null, which the filter below
                    // removes. Non-numeric text instead throws from parseDouble, ends the stream
                    // in onError, and nothing is drawn.
                    return null;
                })
                .filter(latLng -> latLng != null)
                .subscribe(new DefaultObserver<LatLng>() {
                    // Collects the points for each subscription, so every call to renderPolygon
                    // starts with an empty list.
                    final List<LatLng> latLngList = new ArrayList<>();

                    @Override
                    public void onNext(LatLng latLng) {
                        super.onNext(latLng);
                        latLngList.add(latLng);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The fill polygon has no border of its own; the outline comes from the
                        // polyline below.
                        aMap.addPolygon(new PolygonOptions()
                                .addAll(latLngList)
                                .fillColor(color)
                                .strokeColor(Color.TRANSPARENT)
                                .strokeWidth(0.0f));
                        // Appending the first point closes the polyline ring. This must happen
                        // after addPolygon so the polygon does not get a repeated vertex.
                        latLngList.add(latLngList.get(0));
                        aMap.addPolyline(new PolylineOptions()
                                .addAll(latLngList)
                                .width(width)
                                .setDottedLine(true)
                                .color(Color.GREEN));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.d(TAG, "renderPolygon onError: exception=" + e);
                    }
                });
    }

    /**
     * Copies the white label drawable and draws the text at a fixed offset of (17, 35) px in a 22
     * px font.
     */
    protected Bitmap getMyBitmap(String pm_val) {
        Bitmap bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bg_main_label_white).getBitmap();
        //获取一个和btimap对应的可编辑的位图
        Bitmap bitmapText = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmapText);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(22.0f);
        //设置文字颜色
        textPaint.setColor(getResources().getColor(R.color.black));
        // 将文字绘制到位图的指定位置
        canvas.drawText(pm_val, 17, 35, textPaint);
        return bitmapText;
    }

    /**
     * Places one warehouse marker: a role-specific pin with the locationType label, shrunk to
     * 0.6×, underneath it. Missing or short locations are skipped.
     */
    final void addWarehouseToMap(VehicleSearchResponse.Body.WarehouseInfo warehouseInfo) {
        if (warehouseInfo == null) return;
        List<Double> loc = warehouseInfo.getLocation();
        LogUtils.d(TAG, "addWarehouseToMap: loc=" + loc);
        LatLng latLng = loc2LatLng(loc);
        if (latLng == null) return;
        String locationType = warehouseInfo.getLocationType();
        LogUtils.d(TAG, "addWarehouseToMap: locationType=" + locationType);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(merge(scaleBitmap(textAsBitmap(locationType), 0.6f)));
        MarkerOptions markerOption = new MarkerOptions().
                position(latLng)
                .icon(icon);
        aMap.addMarker(markerOption);
        // The camera moves to each warehouse in turn; renderAddressList then moves it to the first
        // warehouse's fence center when that center is valid.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng,
                ZOOM_LEVEL,
                0,
                0));
        aMap.moveCamera(update);
    }

    //缩放bitmap为factor倍
    private Bitmap scaleBitmap(Bitmap origin, float factor) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Stacks the pin icon above the label with 6 px between them and centers both horizontally.
     * For example, a 40×50 icon and a 120×30 label give a 120×86 bitmap, with the icon at x=40,
     * y=0 and the label at x=0, y=56.
     */
    private Bitmap merge(Bitmap text) {
        if (text == null) {
            return null;
        }
        int resId = userRole == 2 ? R.drawable.location : R.drawable.location_dealer;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), resId);
        int textWidth = text.getWidth();
        int iconWidth = icon.getWidth();
        int bmpWidth = Math.max(textWidth, iconWidth);
        int spaceHeight = 6;
        int bmpHeight = text.getHeight() + icon.getHeight() + spaceHeight;
        Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);//创建一个相同大小的画布
        Canvas canvas = new Canvas(bmp);
        Paint preText = new Paint();
        canvas.drawBitmap(icon, (float) (bmpWidth - iconWidth) / 2, 0, preText);
        canvas.drawBitmap(text, (float) (bmpWidth - textWidth) / 2, 1 * icon.getHeight() + spaceHeight * 1.0f, preText);
        return bmp;
    }

    // 将文字转成Bitmap
    private Bitmap textAsBitmap(String text) {
        LogUtils.d(TAG, "textAsBitmap: text=" + text);
        Bitmap source;
        if (userRole == 2) {
            source = BitmapFactory.decodeResource(getResources(), R.drawable.warehouse_bg_location);
        } else {
            source = BitmapFactory.decodeResource(getResources(), R.drawable.warehouse_dealer_bg_location);
        }
        if (source == null) {
            return null;
        }
        int bgWidth = source.getWidth();
        int bgHeight = source.getHeight();
        LogUtils.d(TAG, "textAsBitmap: bgWidth=" + bgWidth + ", bgHeight=" + bgHeight);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);// 文字颜色
        // The font size comes from the background height using integer division; a 60 px
        // background gives (60 − 20) / 2 = 20 px.
        textPaint.setTextSize((bgHeight - 20) / 2);// 字号
        float textLength = textPaint.measureText(text);
        // The layout width is the measured text width rounded to an int, so the text fits on one
        // line where it can.
        StaticLayout layout = new StaticLayout(text, textPaint, Integer.parseInt("" + Math.round(textLength)),
                Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, true);
        // Adds 10 px above and below the text, and half the background height on each side. For
        // example, with bgHeight 60 and a 100×26 layout the bitmap is 160×46 px.
        Bitmap newBitmap = Bitmap.createBitmap(bgHeight + layout.getWidth(), layout.getHeight() + 20, Bitmap.Config.ARGB_8888);
        //获取一个和btimap对应的可编辑的位图
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(source, null, new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), paint);

        // Moves the drawing origin to the padding corner before the text layout draws.
        canvas.translate(bgHeight * 1.0f / 2, 10);
        layout.draw(canvas);
        return newBitmap;
    }

    @Override
    public Context context() {
        // Gives the presenter the application context rather than the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    /**
     * Last non-empty warehouse list. It is kept so search mode and the delete button can redraw
     * fences and markers after aMap.clear().
     */
    private final List<VehicleSearchResponse.Body.WarehouseInfo> warehouseInfos = new ArrayList<>();

    @Override
    public void renderAddressList(List<VehicleSearchResponse.Body.WarehouseInfo> warehouseInfos) {
        LogUtils.d(TAG, "renderAddressList: warehouseInfos=" + warehouseInfos);
        // An empty or null result keeps the previous warehouses and leaves the map as it is.
        if (warehouseInfos == null || warehouseInfos.isEmpty()) return;
        this.warehouseInfos.clear();
        this.warehouseInfos.addAll(warehouseInfos);
        // Fences are drawn first, then the warehouse markers, so the markers are added after the
        // fills.
        Observable.fromIterable(warehouseInfos)
                .map(VehicleSearchResponse.Body.WarehouseInfo::getGeoFence)
                .subscribe(new DefaultObserver<VehicleSearchResponse.Body.GeoFenceInfo>() {
                    @Override
                    public void onNext(VehicleSearchResponse.Body.GeoFenceInfo geoFenceInfo) {
                        super.onNext(geoFenceInfo);
                        addFenceInfoToMap(geoFenceInfo);
                    }
                });
        Observable.fromIterable(warehouseInfos)
                .subscribe(new DefaultObserver<VehicleSearchResponse.Body.WarehouseInfo>() {
                    @Override
                    public void onNext(VehicleSearchResponse.Body.WarehouseInfo warehouseInfo) {
                        super.onNext(warehouseInfo);
                        addWarehouseToMap(warehouseInfo);
                    }
                });
        // Centers on the first warehouse's fence center. Polygon fences may lack a center; then
        // loc2LatLng returns null and the camera stays at the last warehouse marker.
        VehicleSearchResponse.Body.WarehouseInfo warehouseInfo = warehouseInfos.get(0);
        List<Double> loc = warehouseInfo.getGeoFence().getCenter();
        LogUtils.d(TAG, "renderAddressList: warehouse-0 loc=" + loc);
        LatLng latLng = loc2LatLng(loc);
        if (latLng != null) {
            LogUtils.d(TAG, "renderAddressList: moveCamera loc=" + loc);
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    latLng,
                    ZOOM_LEVEL,
                    0,
                    0));
            aMap.moveCamera(update);
        }
    }

    /**
     * Last non-empty vehicle list. goSearch checks it, and the delete button redraws from it.
     */
    private final List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos = new ArrayList<>();

    @Override
    public void renderVehicleList(List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos) {
        LogUtils.d(TAG, "renderVehicleList() called with: vehicleInfos = [" + vehicleInfos + "]");
        // An empty or null result keeps the earlier list and cache. getVehiclesInfo has already
        // cleared the map, though.
        if (vehicleInfos == null || vehicleInfos.isEmpty()) return;
        // Shares the list through CacheUtils under searchVehicleInfos, where code outside this
        // activity can read it.
        CacheUtils.getInstance().put("searchVehicleInfos", vehicleInfos);
        this.vehicleInfos.clear();
        this.vehicleInfos.addAll(vehicleInfos);
        addVehicleListMarkersToMap(vehicleInfos);
    }

    private void addVehicleListMarkersToMap(List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos) {
        LogUtils.d(TAG, "addVehicleListMarkersToMap: vehicleInfos.size=" + vehicleInfos.size());
        // Skips vehicles without at least a [lng, lat] pair and draws a normal-size marker for
        // each of the rest.
        Observable.fromIterable(vehicleInfos)
                .filter(vehicleInfo -> {
                    List<Double> loc = vehicleInfo.getLocation();
                    LogUtils.d(TAG, "addVehicleListMarkersToMap: loc=" + loc);
                    return loc != null && 1 < loc.size();
                })
                .map(vehicleInfo -> loc2LatLng(vehicleInfo.getLocation()))
                .filter(loc -> loc != null)
                .subscribe(new DefaultObserver<LatLng>() {
                    @Override
                    public void onNext(LatLng latLng) {
                        super.onNext(latLng);
                        addVehicleMarkersToMap(latLng);
                    }
                });
    }

    private void addVehicleMarkersToMap(LatLng latLng) {
        LogUtils.d(TAG, "addVehicleMarkersToMap: latLng=" + latLng);
        // Uses the same role-based drawable as the searched-vehicle marker, but unscaled.
        int drawableId
                = userRole == 2 ? R.drawable.vehicle_marker : R.drawable.vehicle_marker_dealer;
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
        MarkerOptions markerOption = new MarkerOptions().
                position(latLng)
                .icon(icon);
        aMap.addMarker(markerOption);
    }

    /**
     * Backs the address adapter; it is changed only in place so the adapter keeps seeing the same
     * list.
     */
    private final List<DealerListResponse.AppDealerInfo> dealerList = new ArrayList<>();
    private VehicleSearchAddressAdapter vehicleSearchAddressAdapter;

    @Override
    public void setDealerList(List<DealerListResponse.AppDealerInfo> dealerList) {
        if (dealerList == null || dealerList.isEmpty()) return;
        this.dealerList.clear();
        this.dealerList.addAll(dealerList);
        vehicleSearchAddressAdapter.notifyDataSetChanged();
        // The first dealer is selected automatically, which starts the vehicle request without any
        // user action.
        getVehiclesInfo(dealerList.get(0));
    }

    @Override
    public void renderDealer(DealerListResponse.AppDealerInfo dealerInfo) {
        LogUtils.d(TAG, "renderDealer() called with: dealerInfo = [" + dealerInfo + "]");
        if (dealerInfo == null) return;
        addressList.setVisibility(View.GONE);
        ImageView ivArrow = findViewById(R.id.iv_vs_arrow);
        ivArrow.setImageDrawable(getDrawable(R.drawable.arrow_down));
        ivArrow.setTag(true);
        getVehiclesInfo(dealerInfo);
    }

    private void getVehiclesInfo(DealerListResponse.AppDealerInfo dealerInfo) {
        LogUtils.d(TAG, "getVehiclesInfo() called with: dealerInfo = [" + dealerInfo + "]");
        if (dealerInfo == null) return;
        // Shows the selected dealer's name and clears all markers and fences left from the
        // previous dealer.
        addressBar.setVisibility(View.VISIBLE);
        TextView tvAddress = findViewById(R.id.tv_vs_address);
        tvAddress.setText(dealerInfo.getDealerName());
        aMap.clear();
        // The dealer id is cached before the vehicle request is made.
        CacheUtils.getInstance().put("dealerId", dealerInfo.getDealerId());
        vehicleSearchPresenter.getVehicles();
    }

    /**
     * Converts a [longitude, latitude] list into LatLng, which takes latitude first. For example,
     * [121.47, 31.23] becomes LatLng(31.23, 121.47). Null or lists with fewer than two entries
     * give null, and entries after the second are ignored.
     */
    private LatLng loc2LatLng(List<Double> loc) {
        LogUtils.d(TAG, "list2LatLng() called with: loc = [" + loc + "]");
        if (loc == null || 1 >= loc.size()) return null;
        return new LatLng(loc.get(1), loc.get(0));
    }
}
