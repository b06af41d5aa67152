/*
 * Loads the color entries for the ccid given in the intent, shows one expandable group per entry
 * whose children are its comma-separated main colors, and hands the tapped color back to the
 * caller as a result. onCreate injects the views, then initView wires the listeners and inflates a
 * copy of the group row into the top frame, and then dataRequest sends a signed GET whose success
 * callback passes the JSON to parseResponseInfo, which builds the list and a new adapter. onScroll
 * keeps that top frame showing the heading of the topmost visible group and slides it upward as
 * the next group's heading reaches it.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.CarColorSelectAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CarColorModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarColorSelectActivity extends BaseActivity implements AbsListView.OnScrollListener{
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.expandlistview)
	ExpandableListView expandlistview;
	@ViewInject(R.id.topGroup)
	FrameLayout indicatorGroup;
	
	private LayoutInflater mInflater;
	private LayoutInflater mInflaterPop;
	private Context context;
	private CarColorSelectAdapter mAdapter;
	private List<CarColorModel> dataList;
	
	private Dialog mDialog;

	private String TAG = this.getClass().getSimpleName();
	/**
	 * The value is replaced in onCreate by the intent extra, so when no ccid is passed the field
	 * is null and the request sends the text "null".
	 */
	private String ccid = "";

	private FrameLayout indicatorGroupNext;
	/**
	 * Group whose data is currently bound into the floating heading; -1 until the first bind.
	 */
	private int indicatorGroupId = -1;
	private int indicatorGroupIdNext = -1;
	/**
	 * Height of a group row, measured whenever a heading is the topmost row; onScroll stops early
	 * while it is still zero.
	 */
	private int indicatorGroupHeight;
	private int indicatorGroupHeightNext;
	
	@OnClick(R.id.image_back)
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_color_select_layout);
		context = this;
		ccid = getIntent().getStringExtra("ccid");
		ViewUtils.inject(this);
		initView();
		try {
			dataRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void initView() {
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated row becomes child 0 of indicatorGroup, which onScroll hands to getGroupView
		// as the view to refill.
		mInflater.inflate(R.layout.car_select_group_item, indicatorGroup, true);
		expandlistview.setOnScrollListener(this);
		expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {

				// Returning true consumes the click, so groups expanded by parseResponseInfo
				// cannot be collapsed.
				return true;
			}
		});

		expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child position indexes the group's color array, and the picked color is set
				// on the same model object that dataList holds before it is returned.
				CarColorModel model = dataList.get(groupPosition);
				model.setSelectedColor(dataList.get(groupPosition).getMainColorArray()[childPosition]);
				Intent intent = new Intent();
				intent.putExtra("colorModel", model);
				setResult(4193, intent);
				finish();

				return true;
			}
		});
	}

	@Override
	public void dataRequest() throws IOException {
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.CarStylesColorListURL;
		HashMap<String, String> paramsMap = new HashMap();
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		paramsMap.put("time_stamp", time_stamp);
		paramsMap.put("ccid", ""+ccid);
		
		RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
		String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url,paramsMap,sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A body that is not valid JSON is only printed; the dialog is already dismissed
				// and the list stays as it was.
				if (responseInfo.result!=null) {
					//将返回结果转为JSONObject
					JSONObject info;
					try {
						info = new JSONObject(responseInfo.result);
						parseResponseInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: "+msg);
				if (URLManager.DEBUG) {
					e.printStackTrace();
				}
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {
		int return_status = info.getInt("return_status");
		// A failed status shows an error tip but parsing goes on; if "data" is missing,
		// getJSONArray throws and onSuccess prints the exception.
		if (return_status!=1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code,this);
		}

		JSONArray dataArray = info.getJSONArray("data");
		if (dataArray !=null) {
			dataList = new ArrayList<>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject item = dataArray.getJSONObject(i);
				String color = item.getString("maincolor");
				// Entries with an empty main color are dropped, so group positions index dataList
				// rather than the JSON array.
				if (color==null || color.equals("")) {//去掉主颜色为空的数据
					continue;
				}
				CarColorModel model = new CarColorModel();
				// For example "a,b" gives two children, a and b; split drops trailing empty
				// strings, so "a," gives only a.
				if (color.contains(",")) {
					String[] colorArray = color.split(",");
					model.setMainColorArray(colorArray);
				} else {
					String[] singleColorArray = {color};
					model.setMainColorArray(singleColorArray);
				}
				model.setMaincolor(color);
				model.setAid(item.getString("aid"));
				model.setSubject(item.getString("subject"));
				dataList.add(model);
			}

			mAdapter = new CarColorSelectAdapter(dataList,context,mInflater);
			expandlistview.setAdapter(mAdapter);
			// expand all Groups
			for (int i=0; i< dataList.size(); i++) {
				expandlistview.expandGroup(i);
			}
		}
	}

	@Override
	public boolean filter() {
		return false;
	}

	private Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(CarColorSelectActivity.this);
		}
		return mDialog;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ExpandableListView listView = (ExpandableListView) view;
		// Finds the flat position of the row at the list's top-left corner; there is nothing to
		// update when no row is there.
		int npos = view.pointToPosition(0, 0);
		if (npos == AdapterView.INVALID_POSITION) {
			return;
		}
		long pos = listView.getExpandableListPosition(npos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		// A child of -1 means the top row is itself a group heading, so its height is recorded and
		// the floating copy is hidden because the real heading is visible.
		if (childPos == AdapterView.INVALID_POSITION) {
			View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
			indicatorGroupHeight = groupView.getHeight();
			indicatorGroup.setVisibility(View.GONE);
		}
		else {
			indicatorGroup.setVisibility(View.VISIBLE);
		}
		if (indicatorGroupHeight == 0) {
			return;
		}

		// Rebinding only when the top group changes avoids refilling the row on every scroll
		// event.
		if (groupPos != indicatorGroupId) {
			mAdapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
					indicatorGroup.getChildAt(0), null);
			indicatorGroupId = groupPos;
			Log.e(TAG, "bind to new group,group position = " + groupPos);
		}
		if (indicatorGroupId == -1) {
			return;
		}
		int showHeight = indicatorGroupHeight;

		// Looks at the row just below the floating heading. With a heading height of 60 and the
		// next group's heading at top 40, showHeight is 40 and the top margin is -(60-40) = -20,
		// so the frame slides up 20 pixels. If that row still belongs to the same group, the
		// margin is 0.
		int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos2 = listView.getExpandableListPosition(nEndPos);
			int groupPos2 = ExpandableListView.getPackedPositionGroup(pos2);
			if (groupPos2 != indicatorGroupId) {
				View viewNext = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
				Log.e(TAG, "update the show part height of indicator group:" + showHeight );
			}

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)indicatorGroup.getLayoutParams();
			layoutParams.topMargin = - (indicatorGroupHeight-showHeight);
			indicatorGroup.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
