/*
 * Shows technicians near the device's position or near a searched place as markers on an AMap map,
 * and lets the user open a technician's profile or chat from a marker. onCreate binds the views,
 * and initView sets up the map once, with this activity as its location source and the listener
 * for all of its events. The first location fix triggers initData, whose signed GET response goes
 * through parseNearbyData into addMarkersToMap, which replaces every technician marker and records
 * each one in markersMap. Typing a keyword and pressing Enter runs an async POI search that fills
 * addressList and the list view, and tapping a row requests technicians around that place.
 * markersMap is shared with getInfoWindow and onInfoWindowClick, which look up the technician
 * behind a marker.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.adapter.AmapAddressAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AddressModel;
import cn.prinovia.app.model.TechManModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CircleImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师个人 附近技师地图页面
 */
public class TechManMapActivity extends BaseActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, 
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
		AMap.InfoWindowAdapter, LocationSource, AMap.OnMapLongClickListener, AMapLocationListener, 
		AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener {
	
	/**
	 * Bound by ViewUtils.inject in onCreate, so these views are null until that call has run.
	 */
	@ViewInject(R.id.map) MapView mapView;
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.listview) ListView listview;
	@ViewInject(R.id.editsearch) EditText editsearch ;
	@ViewInject(R.id.text) TextView text;
	/**
	 * Obtained once in initView; the null check there keeps setUpMap from registering listeners
	 * and adding geoMarker a second time.
	 */
	private AMap aMap;
	/**
	 * Set only by a tap on a search row and never cleared here, so once a place is picked, every
	 * later marker refresh re-centres the camera on it.
	 */
	private AddressModel pickedAddress;
	private PoiResult poiResult; // poi返回的结果
	private AmapAddressAdapter mAdapter ;
	/**
	 * Search-place marker added in setUpMap and moved in addMarkersToMap; it is never put in
	 * markersMap, so the info-window and click handlers treat it as having no technician.
	 */
	private Marker geoMarker;
	/**
	 * Loading dialog created lazily by getDialog, so showing and dismissing always act on the same
	 * instance.
	 */
	private Dialog mDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Last marker the user tapped; onMapClick hides its info window when the map itself is tapped.
	 */
	private Marker currentMarker;
	
	private String TAG = "TechManMapActivity";
	
	/**
	 * Makes the location-driven request run once per activity instance; it turns false only after
	 * initData returns without an IOException, so a failed call is retried on the next fix.
	 */
	private boolean firstCome = true;
	
	private List<TechManModel> dataList; 
	
	/**
	 * 搜索地址的查询条件
	 */
	private PoiSearch.Query query;
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch poiSearch;// POI搜索
	/**
	 * Used only by the first, location-driven request (page 0, 20 per page); a request from a
	 * picked search row passes page 1 and 10 instead.
	 */
	private int page = 0, perPage = 20;
	/**
	 * Holds only the markers created by addMarkersToMap, each mapped to its technician;
	 * addMarkersToMap empties and refills it on every response.
	 */
	private HashMap<Marker, TechManModel> markersMap = new HashMap<Marker, TechManModel>();
	/**
	 * Backs the search result list, so a row's position is also its index here; it is refilled on
	 * each accepted POI result.
	 */
	private List<AddressModel> addressList = new ArrayList<AddressModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_map);
		ViewUtils.inject(this);
		// The MapView's other lifecycle calls are forwarded in onResume, onPause,
		// onSaveInstanceState and onDestroy, which keep the map in step with the activity.
		mapView.onCreate(savedInstanceState);// This methid must be called
		String titleStr = getIntent().getStringExtra("title");
		title.setText(titleStr);
		initView();
	}
	
	@OnClick(R.id.ll_back)
	public void back(View v){
		finish();
	}
		
	@Override
	public void initView() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		
		editsearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editsearch.setInputType(InputType.TYPE_CLASS_TEXT);
		editsearch.setSelectAllOnFocus(true);
		
		editsearch.setOnKeyListener(new View.OnKeyListener() { // 输入完毕后，点击完成按钮
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// Acting only on ACTION_DOWN runs the search once per Enter press, not again on
				// key-up; returning false leaves the event to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// getCurrentFocus can be null when no view has focus, so the keyboard is
					// hidden only when a window token is there.
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(TechManMapActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					searchPlace(editsearch.getText().toString());
				}
				return false;
			}
		});
		editsearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean isFocus) {
				// The separate text view is hidden while the search box is being edited and shown
				// again when it loses focus.
				if(isFocus){
					text.setVisibility(View.GONE);
				}else{
					text.setVisibility(View.VISIBLE);
				}
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				listview.setVisibility(View.GONE);
				pickedAddress=addressList.get(position);
				try {
					// Asks for page 1 with 10 per page around the chosen place; coordinates go as
					// strings, longitude first, and an IOException is only printed.
					initData(1,10,String.valueOf(pickedAddress.getLlpoint().getLongitude()),String.valueOf(pickedAddress.getLlpoint().getLatitude()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	 /**
	  * 根据动态输入搜索关键字
	  * @param key
	  */
	public void searchPlace(String key){
		// The dialog stays up until onPoiSearched dismisses it.
		if(!getDialog().isShowing()){ 
			getDialog().show();
		}
		// Each new keyword starts again from page 0.
		currentPage = 0;
		String keyWord = "";
		Log.i(TAG, BaseApp.get("city", "")+BaseApp.get("district", "")) ;
		// The keyword is the only search term and the type is left empty; the search is limited to
		// the city code stored in BaseApp, with an empty string when none was saved.
		query = new PoiSearch.Query(key, keyWord, BaseApp.get("city_code", "")); // 此方法表关键字查询，不
																		// 按POI类型搜索
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		// Runs in the background; the result arrives in onPoiSearched because this activity is the
		// listener.
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() { 
		// Anchor 0.5, 0.5 centres the search icon on the picked point instead of resting its
		// bottom edge there.
		geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
			.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.search_place_icon)));
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);
		// An alpha of 100 out of 255 keeps the accuracy circle semi-transparent over the map.
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// With this activity as location source, the map calls activate to start fixes and
		// deactivate to stop them.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// Starting zoom level is 16; a picked search place later animates to level 15.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.setTrafficEnabled(true);// 显示实时交通状况
		aMap.setOnMapLongClickListener(this);// 对amap添加长按地图事件监听器
		aMap.setOnMarkerDragListener(this);// 对amap添加移动marker监听事件
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setInfoWindowAdapter(this);// 添加自定义infowindow的视图适配器
		aMap.setOnMapClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused; firstCome is already false by then, so later fixes
		// only move the blue dot and do not request technicians again.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void dataRequest() throws IOException {
		
	}
	
	/**
	 * 获取附近技师列表
	 * @param page
	 * @param perPage
	 * @param longitude
	 * @param latitude
	 */
	private void initData(int page,int perPage,String longitude,String latitude) throws IOException {
		// 请求接口
		String url = URLManager.techManNearbyListURl;
		HashMap<String, String> map = new HashMap<String, String>();
		// Unix time in whole seconds, sent as part of the signed parameters.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time_stamp",time_stamp);
		map.put("page",String.valueOf(page));
		map.put("per_page",String.valueOf(perPage));
		map.put("longitude", ""+longitude);
		map.put("latitude", ""+latitude);
		// The request parameters and the signature are both built from the same map; the sign
		// value is added afterwards and is not part of what gets signed.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		// A null body is ignored, a JSON error is only printed, and a failed request is only
		// logged, so on any of these the markers stay as they were.
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+responseInfo.result);
				if(responseInfo.result!=null){
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseNearbyData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: "+msg);
			}
		});
	}
	
	/**
	 * 解析获取附近技师返回的数据
	 * @param info
	 * @throws JSONException
	 */
	private void parseNearbyData(JSONObject info) throws JSONException {
		// Any status other than 1 is shown as an error tip built from error_code; a missing field
		// makes getInt or getString throw, which onSuccess catches.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else { 
			JSONArray dataArray = info.getJSONArray("data");
			ObjectMapperUtil.getInstance();
			
			// The data array is turned back into text and mapped to TechManModel objects; a null
			// result leaves the markers on the map unchanged.
			dataList = ObjectMapperUtil.getObjects(dataArray.toString(), new TypeReference<List<TechManModel>>() {
			});
			if(dataList!=null){
				addMarkersToMap(dataList);
			}
		}
	}
			
	/**
	 * Swaps representation only: a LatLonPoint with latitude 31.2 and longitude 121.4 becomes
	 * LatLng(31.2, 121.4), latitude first.
	 */
	public static LatLng convertToLatLng(LatLonPoint llp) {
		return new LatLng(llp.getLatitude(), llp.getLongitude());
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
		
	} 
	
	/**
	 * 往地图上添加点
	 * @param list
	 */
	private void addMarkersToMap(List<TechManModel> list) { 
		// pickedAddress is set only when a search result is picked. On the first location fix it is
		// null and the camera is not moved.
		if(pickedAddress!=null){
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(pickedAddress.getLlpoint()), 15));
			geoMarker.setPosition(convertToLatLng(pickedAddress.getLlpoint()));
		}
		// The technicians of an earlier request are taken off, so each shows once.
		for (Marker marker : markersMap.keySet()) {
			marker.remove();
		}
		markersMap.clear();
		for (int i = 0; i < list.size(); i++) {
			TechManModel model = list.get(i);
			// Entries with no usable coordinates are skipped, and no marker is added for them: a
			// value that is null, the text "null" or "(null)", or empty.
			if(model.getLatitude()!=null&&model.getLongitude()!=null
					&&!model.getLatitude().equals("null")&&!model.getLongitude().equals("null")
					&&!model.getLatitude().equals("(null)")&&!model.getLongitude().equals("(null)")
					&&!model.getLatitude().equals("")&&!model.getLongitude().equals("")){
				LatLng point = new LatLng(Float.valueOf(model.getLatitude()),Float.valueOf(model.getLongitude()));
				MarkerOptions options = new MarkerOptions();
				options.position(point);
				// Title and snippet stay empty because the adapter methods below build the bubble
				// content from markersMap.
				options.title("");
				options.snippet("");
				// Any gender value other than "1", a missing one too, gets the female icon.
				if("1".equals(model.getGender())){
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.man_map_male));  
				}else{
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.man_map_female));
				}
				options.draggable(true); // 在定义MarkerOptions的时候使用draggable(true)这个方法，这样绘制出来的Marker就是可拖拽的。
				Marker curMarker = aMap.addMarker(options);
				// Info window and click handlers look up the technician here.
				markersMap.put(curMarker, model);
				Log.i(TAG, "add Marker: "+i);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getInfoContents(Marker marker) {

		// Returns the bubble layout without filling it in; getInfoWindow below is the one that
		// fills it with the technician's data.
		return getLayoutInflater().inflate(R.layout.map_bubble_marker, null);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.map_bubble_marker, null);
		// The search marker, or any marker not added by addMarkersToMap, finds no technician here.
		TechManModel manModel = markersMap.get(marker);
		// 搜索位置标记没有对应的技师
		if (manModel == null) {
			return null;
		}
		// 加载圆形ImageView
		CircleImageView avatar = (CircleImageView) infoWindow.findViewById(R.id.avatar);
		// The photo value is appended to URL_IMAGE_BASE; loading is async, with the shared avatar
		// options and the animated first-display listener.
		String avatarUrl = manModel.getEngineer().getPersonal_photo();
		imageLoader.displayImage(URLManager.URL_IMAGE_BASE + avatarUrl, avatar,avatarOptions, animateFirstListener);
		TextView name = (TextView) infoWindow.findViewById(R.id.name);
		TextView company = (TextView) infoWindow.findViewById(R.id.company);
		TextView title = (TextView) infoWindow.findViewById(R.id.title);
		name.setText(manModel.getEngineer().getReal_name());
		company.setText(manModel.getEngineer().getCompany());
		// Copied into a final local so that the click listener can still use it after this method
		// returns.
		final String id = manModel.getEngineer().getUser_id();
		title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Does nothing unless the user is logged in and the technician has a user id.
				if(UserUtil.isUserLogin(TechManMapActivity.this)&&id!=null){
					// 打开与该技师的聊天页面
					Intent intent = BaseApp.mIMKit.getChattingActivityIntent(id, "YOUR_IM_APP_KEY");
					startActivity(intent);
				}
			}
			
		});
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A tap on the info window of the search marker finds no entry and is ignored.
		TechManModel manModel = markersMap.get(marker);
		if (manModel == null) {
			return;
		}
		Intent intent = new Intent(this, TechManProfileTheThirdView.class);
		// The profile screen receives the technician's user id under the extra "engineer_id".
		intent.putExtra("engineer_id", manModel.getEngineer().getUser_id());
		startActivity(intent);
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		
	}
	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		// Returning false leaves the map's default marker-click handling in place; this callback
		// only records which marker was tapped.
		return false;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		Log.i(TAG, "onLocationChanged");
		// Fixes are ignored after deactivate has cleared the listener, and so is a null location.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			if(firstCome){
				try {
					// The request uses the longitude and latitude stored in BaseApp, not the
					// values in aLocation, with an empty string when none has been saved.
					initData(page,perPage,BaseApp.get("longitude", ""),BaseApp.get("latitude", ""));
					firstCome = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) { 
		
	}

	@Override
	public void onMapLongClick(LatLng point) {
		
	}

	@Override
	public void onMapClick(LatLng point) {
		// Tapping empty map closes the bubble of the marker tapped last.
		if(currentMarker!=null){
			currentMarker.hideInfoWindow();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The location manager is created only when none exists, so a second activate only swaps
		// the listener and does not start a second stream of updates.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、最短时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
		Log.i(TAG, "OnLocationChangedListener");
	}

	@Override
	public void deactivate() {
		// Clearing the listener first makes onLocationChanged ignore any fix still arriving;
		// setting the manager to null lets the next activate build a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Left empty; fixes are handled by the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rcode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// The list is shown even when the search fails or is outdated, in which case it keeps its
		// previous rows.
		listview.setVisibility(View.VISIBLE);
		if(getDialog().isShowing()){
			getDialog().dismiss();
		}
		// Only rcode 0 is treated as success; any other code leaves the list unchanged.
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Drops a result that belongs to an older query after searchPlace has replaced
				// query with a newer one.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键字补全提示
					if(addressList.size()>0){
						addressList.clear();
					}
					for(int i=0;i<poiItems.size();i++){
						PoiItem poiItem = poiItems.get(i);
						AddressModel model = new AddressModel();
						// A row's address is province, city, district and snippet joined with no
						// separator; the POI title is stored apart as the shop name.
						model.setAddress(poiItem.getProvinceName()+
								poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet());
						model.setShop(poiItem.getTitle());
						model.setLlpoint(poiItem.getLatLonPoint());
						addressList.add(model);
						Log.i(TAG, poiItem.getProvinceName()+
								poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet()+poiItem.getTitle());
					}
					// A new adapter is built over the refilled addressList, so row positions still
					// match the indexes used in onItemClick.
					mAdapter = new AmapAddressAdapter(this, this, addressList);
					listview.setAdapter(mAdapter);
					return;
				}
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		
	}
}
