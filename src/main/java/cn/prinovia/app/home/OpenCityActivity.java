/*
 * Lets the user pick a service city, either from the grouped list in AppConstants.openCityList or
 * by using the city found through AMap location, and returns the choice to the caller. Either way,
 * the city name and code go into a result intent, the code is stored with BaseApp.set, and the
 * activity finishes. Location starts in onCreate; onLocationChanged stores the located code and
 * name and shows the name. onScroll keeps a copy of the current group header pinned in
 * indicatorGroup and pushes it upward as the next group's header arrives.
 */
package cn.prinovia.app.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.OpenCityExpandAdapter;
import cn.prinovia.app.config.AppConstants;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通城市页
 */
public class OpenCityActivity extends BaseActivity implements AbsListView.OnScrollListener, AMapLocationListener {
	
	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.expandlistview_opencity)
	ExpandableListView expandlistview;

	@ViewInject(R.id.topGroup)
	FrameLayout indicatorGroup;
	
	@ViewInject(R.id.loacl_layout)
	LinearLayout loacl_layout;
	
	@ViewInject(R.id.local_city)
	TextView local_city;
	
	private OpenCityExpandAdapter mAdapter;
	private LayoutInflater mInflater;
	
	/**
	 * Height of a group row, taken from the first group row seen at the top of the list. Until
	 * then it is 0 and onScroll leaves the pinned header alone.
	 */
	private int indicatorGroupHeight;
	
	private FrameLayout indicatorGroupNext;

	private int indicatorGroupHeightNext;
	
	private String locateCity = "";
	private String locateCityCode = "";
	private boolean localCityIsOpen = false;
	
	// 定位
    private LocationManagerProxy mLocationManagerProxy;
	
    /**
     * Group position currently bound into the pinned header; it starts at -1, so the first group
     * seen is always bound.
     */
    private int indicatorGroupId = -1;
    private int indicatorGroupIdNext = -1;
    
	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_city_layout);
		ViewUtils.inject(this);
		requestLocation();
		initView();
	}
	
	public void requestLocation(){
		// Asks the "lbs" provider for updates with this activity as listener, and switches GPS
		// off.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	@Override
	public void initView() {
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header layout is attached inside indicatorGroup, so its first child is the view
		// onScroll rebinds for each group.
		mInflater.inflate(R.layout.open_city_group_item,
                indicatorGroup, true);
		expandlistview.setOnScrollListener(this);
		// Without an open city list, no adapter is set and only the local row gets a click
		// handler.
		if(AppConstants.openCityList != null){
			mAdapter = new OpenCityExpandAdapter(this, AppConstants.openCityList);
			expandlistview.setAdapter(mAdapter);
			if(mAdapter != null){
				// Every group is expanded up front, and since group clicks are consumed below,
				// tapping cannot collapse them.
				for(int i = 0; i < mAdapter.getGroupCount(); i++){
					expandlistview.expandGroup(i);
				}
			}
			expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
			expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					Intent it = new Intent();
					it.putExtra("city", AppConstants.openCityList.get(groupPosition).
							getArray().get(childPosition).getCity_name());
					it.putExtra("city_code", AppConstants.openCityList.get(groupPosition).
							getArray().get(childPosition).getCity_id());
					BaseApp.set("city_code", AppConstants.openCityList.get(groupPosition).getArray().get(childPosition).
							getCity_id());
					setResult(280, it);
					finish();
					return true;
				}
			});
		}
		// Compares the located code with the id of every open city. A match returns that city just
		// like a child click; no match shows a not-open toast; an empty code shows a not-located
		// toast.
		loacl_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(locateCityCode != null && !locateCityCode.equals("")){
					if(AppConstants.openCityList != null){
						for(int i = 0; i < AppConstants.openCityList.size(); i++){
							for(int m = 0; m < AppConstants.openCityList.get(i).getArray().size(); m++){
								if(locateCityCode.equals(AppConstants.openCityList.get(i).
										getArray().get(m).getCity_id())){
									localCityIsOpen = true;
									Intent it = new Intent();
									it.putExtra("city", AppConstants.openCityList.get(i).
											getArray().get(m).getCity_name());
									it.putExtra("city_code", AppConstants.openCityList.get(i).
											getArray().get(m).getCity_id());
									BaseApp.set("city_code", AppConstants.openCityList.get(i).
											getArray().get(m).getCity_id());
									setResult(280, it);
									finish();
									break;
								}
							}
						}
						if(!localCityIsOpen){
							ToastUtil.toastShort(OpenCityActivity.this, 
									"定位城市尚未开通服务");
						}
					}
				}else{
					ToastUtil.toastShort(OpenCityActivity.this, 
							"未定位到城市");
				}
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ExpandableListView listView = (ExpandableListView) view;	
        // The row under the list's top-left corner decides which group the pinned header shows.
        int npos = view.pointToPosition(0, 0);
        if(npos == ListView.INVALID_POSITION) return;
        long pos = listView.getExpandableListPosition(npos);
        int childPos = ExpandableListView .getPackedPositionChild(pos);
        int groupPos = ExpandableListView.getPackedPositionGroup(pos);
        // When a group row sits at the top it is itself visible, so the pinned copy is hidden and
        // that row's height is recorded. When a child row sits at the top, the copy is shown.
        if(childPos == ListView.INVALID_POSITION){
            View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
            indicatorGroupHeight = groupView.getHeight();
            indicatorGroup.setVisibility(View.GONE);
        } else{
        	indicatorGroup.setVisibility(View.VISIBLE);
        }
        if(indicatorGroupHeight == 0) return;
        // The existing header view is passed back to the adapter as convertView, and only when the
        // top group changes.
        if(groupPos != indicatorGroupId){
            mAdapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos), 
            		indicatorGroup.getChildAt(0), null);
            indicatorGroupId = groupPos;
            Log.e(TAG, "bind to new group,group position = " + groupPos);
        }
        if(indicatorGroupId == ListView.INVALID_POSITION) return;
        //处理两个group交换的情况
        int showHeight = indicatorGroupHeight;
        // Checks the row just below the header's height. If it belongs to another group, the
        // header is cut off at that row's top. For example, a height of 60 with the next group's
        // top at 45 gives a topMargin of -15, pushing the header 15 pixels up. For the same group,
        // the margin is 0.
        int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
        if(nEndPos == ListView.INVALID_POSITION) return;
        long pos2 = listView.getExpandableListPosition(nEndPos);
        int groupPos2 = ExpandableListView.getPackedPositionGroup(pos2);
        if(groupPos2 != indicatorGroupId){
            View viewNext = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition());
            showHeight = viewNext.getTop();
            Log.e(TAG, "update the show part height of indicator group:" + showHeight);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup.getLayoutParams();
        layoutParams.topMargin = -(indicatorGroupHeight - showHeight);  
        indicatorGroup.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a location with error code 0 is used; any other result keeps the previous values.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Log.i(TAG, amapLocation.getCityCode() + "  " + amapLocation.getCity() + "  " +
					amapLocation.getDistrict() + "   " + amapLocation.getRoad());
			locateCityCode = amapLocation.getCityCode();
			locateCity = amapLocation.getCity();
			Log.i(TAG, "locateCity: " + locateCity);
			// The code is stored even when the city name is empty, but the label changes only for
			// a non-empty name.
			if(locateCity != null && !locateCity.equals("")){
				local_city.setText(locateCity);
			}
		}
	}

	/**
	 * Only the AMapLocation callback is used; the plain Location and provider callbacks are left
	 * empty.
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
}
