/*
 * Shows the user's own position on an AMap 2D map and, on the first location fix, centres the
 * camera and fetches up to 20 nearby users, one marker each. The map drives location through
 * LocationSource. activate starts network location updates and deactivate stops and destroys the
 * manager; onPause calls deactivate. Each lifecycle call is forwarded to the MapView. Fixes arrive
 * in onLocationChanged(AMapLocation), which passes them to the map and, once per activity
 * instance, triggers the signed request whose response is parsed into markers.
 */
package cn.prinovia.app.circle;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.FriendsAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.FriendsModel;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users near the user's position, on the map: one marker each with name and distance.
 */
public class FriendsMapActivity extends BaseActivity implements LocationSource, AMapLocationListener {

	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.map)
	MapView mapView;

	private AMap aMap;
	/**
	 * This is the map's callback, set in activate and cleared in deactivate. Fixes that arrive
	 * while it is null are dropped.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Cleared on the first usable fix, so centring and fetching happen only once per activity
	 * instance. It is never reset, so a pause and resume do not fetch again.
	 */
	private boolean firstCome = true;

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_map_layout);
		ViewUtils.inject(this);
		// The MapView must receive onCreate with the saved state before initView calls getMap.
		mapView.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		aMap = mapView.getMap();
		aMap.setMyLocationStyle(new MyLocationStyle()
				.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
		// The location source is set before the my-location layer is enabled, so enabling it leads
		// the map to call activate on this activity.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and releases the manager while the screen is paused.
		deactivate();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A manager is only created when none exists, so a repeated activate does not register
		// twice.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Uses the network provider, with updates at least 2000 ms and 10 m apart.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling the manager makes the next activate build a fresh one.
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Hands the fix to the map, which draws the own-position marker.
			mListener.onLocationChanged(aLocation);
			if (firstCome) {
				firstCome = false;
				// Zoom level 14 centred on the fix.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 14));
				try {
					dataRequest(aLocation);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The no-argument form does nothing here, because the request needs a fix; the private
	 * overload below takes one.
	 */
	@Override
	public void dataRequest() throws IOException {
	}

	/** The users near the fix. */
	private void dataRequest(AMapLocation fix) throws IOException {
		String url = URLManager.nearbyFriendsURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// The timestamp is in seconds.
		map.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("page", "1");
		map.put("per_page", "20");
		map.put("longitude", String.valueOf(fix.getLongitude()));
		map.put("latitude", String.valueOf(fix.getLatitude()));
		// The query is built from the map and the signature is computed over the same map. Any
		// value meant to be signed must therefore be in the map before these two calls.
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_APP_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				try {
					parseResponseInfo(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: " + msg);
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws JSONException {
		// For any status other than 1, the error code's tip is shown and no markers are added.
		if (info.getInt("return_status") != 1) {
			ErrorCodeUtils.getErrorTipByCode(info.getString("error_code"), this);
			return;
		}
		List<FriendsModel> friends = ObjectMapperUtil.getObjects(info.getJSONArray("data").toString(),
				new TypeReference<List<FriendsModel>>() {
				});
		// A null result from parsing leaves the map without markers.
		if (friends == null) {
			return;
		}
		for (FriendsModel friend : friends) {
			// Latitude and longitude arrive as text and are parsed with Double.valueOf. Gender "2"
			// gets the female icon and every other value gets the male one. The snippet uses the
			// same distance text as the list, so "1500" gives "1千米".
			MarkerOptions options = new MarkerOptions()
					.position(new LatLng(Double.valueOf(friend.getLatitude()), Double.valueOf(friend.getLongitude())))
					.title(friend.getUser_name())
					.snippet(FriendsAdapter.distanceText(friend.getDistance()))
					.icon(BitmapDescriptorFactory.fromResource("2".equals(friend.getGender())
							? R.drawable.friend_map_female : R.drawable.friend_map_male));
			aMap.addMarker(options);
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * The platform location callbacks are left empty; only AMapLocation fixes are handled.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
