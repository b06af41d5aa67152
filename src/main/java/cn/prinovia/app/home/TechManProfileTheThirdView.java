/*
 * Shows a technician's profile header above a paged list of their services, all from one signed
 * GET endpoint. onCreate reads the "model" and "engineer_id" extras, calls initView to inflate the
 * header and wire listeners, then calls initData for page 1 behind a loading dialog. Each response
 * goes to handleServeData, which fills the header from "appraise" and "engineer" and either
 * replaces dataList or parses nextDataList; setAdapter then appends the page and rebinds. The
 * shared fields page and isLoadMore link pull-to-refresh and scroll-to-bottom loading to the
 * callbacks that complete or roll them back.
 */
package cn.prinovia.app.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.adapter.TechServeAdapter;
import cn.prinovia.app.circle.OtherView_Tech_Profile_Activity;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.EngineerModel;
import cn.prinovia.app.model.TechManModel;
import cn.prinovia.app.model.TechServeModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CircleImageView;
import cn.prinovia.app.view.LoadingFooter;
import cn.prinovia.app.view.PageListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师详情
 */
public class TechManProfileTheThirdView extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	private TechManModel manModel;
	private TechServeAdapter mAdapter;
	public  String TAG = getClass().getSimpleName(); 
	@ViewInject(R.id.listview)
	PageListView listview;
	private PostHeadView myHead;
	/**
	 * Rows backing the adapter; null until the first successful parse, and item clicks index it
	 * with the list position minus one for the header.
	 */
	private List<TechServeModel> dataList;
	/**
	 * Read by setAdapter only while isLoadMore is true, when it is appended to dataList.
	 */
	private List<TechServeModel> nextDataList;  // 分页加载更多数据
	/**
	 * Assigned from every successful response and null before that, so the chat and avatar taps
	 * depend on it.
	 */
	private EngineerModel engineerModel;
	private View headView;  //列表头部View
	private Dialog mDialog;
	private boolean isFirstLoad = true;   
	private boolean isPull = false;
	/**
	 * Set true by onScrollStateChanged before its request and cleared by setAdapter or a callback;
	 * while true, further scroll loads are blocked and handleServeData appends instead of
	 * replacing.
	 */
	private boolean isLoadMore = false;   // 是否加载更多
	public boolean firstCome = true;
	/**
	 * One-based page sent with each request: raised before a load-more, lowered again when that
	 * load is not shown, and reset to 1 on refresh.
	 */
	private int page = 1;
	private int per_page = 20;
	/**
	 * Starts as the intent extra and is overwritten with the engineer's user_id after each
	 * response, so later requests and the adapter use that value.
	 */
	private String engineer_id = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@OnClick({R.id.back})
	public void back(View v){
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tech_man_profile_third_view);
		ViewUtils.inject(this);
		manModel = (TechManModel) getIntent().getSerializableExtra("model");
		// An absent extra leaves engineer_id null, and that value goes into the request map as is.
		engineer_id = getIntent().getStringExtra("engineer_id");
		initView();
		try {
			// The first-load flag makes initData show the modal dialog; an IOException here is
			// only printed.
			initData(true, false, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException,
			JSONException {

	}


	/** 初始化View **/
	@Override
	public void initView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		listview.setOnScrollListener(this);
		myHead = new PostHeadView();
		headView = LayoutInflater.from(TechManProfileTheThirdView.this).inflate(R.layout.tech_man_profile_header_the_third_view, null);
		myHead.img = (CircleImageView) headView.findViewById(R.id.img);
		myHead.blue_v = (ImageView) headView.findViewById(R.id.blue_v);
		myHead.name = (TextView) headView.findViewById(R.id.name);
		myHead.tech_title = (TextView) headView.findViewById(R.id.tech_title);
		myHead.describtion = (TextView) headView.findViewById(R.id.describtion);
		myHead.site = (TextView) headView.findViewById(R.id.site);
		myHead.order_num = (TextView) headView.findViewById(R.id.order_num);
		myHead.distance = (TextView) headView.findViewById(R.id.distance);
		myHead.level_icon = (ImageView) headView.findViewById(R.id.level_icon);
		myHead.eva_satisfy_text = (TextView) headView.findViewById(R.id.eva_satisfy_text);
		myHead.eva_general_text = (TextView) headView.findViewById(R.id.eva_general_text);
		myHead.eva_not_satisf_text = (TextView) headView.findViewById(R.id.eva_not_satisf_text);
		myHead.to_chat = (TextView) headView.findViewById(R.id.to_chat);

		// The header is added here, before any response has reached setAdapter, so it is in place
		// before the adapter is attached.
		listview.addHeaderView(headView);
		myHead.to_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// engineerModel is assigned only in handleServeData, so the tap does nothing until
				// a successful response has arrived.
				if (UserUtil.isUserLogin(TechManProfileTheThirdView.this) && engineerModel != null) {
					Intent intent = BaseApp.mIMKit.getChattingActivityIntent(engineerModel.getUser_id(),"YOUR_IM_APP_KEY");
					startActivity(intent);
				} 
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header, so row i sits at position i+1; tapping position 3
				// opens dataList.get(2).
				if(position > 0){  //排除头部
					Intent it = new Intent(TechManProfileTheThirdView.this, TechServeDetailActivity.class);
					it.putExtra("service_id", dataList.get(position -1).getId());
					startActivity(it);
				}
			}
		});
	}
	/**
	 * Maps the strings "1" to "7" to the level drawables; null or any other value leaves the icon
	 * as it was.
	 */
	private void updateLevel(String level) {
		if(level != null){
			if(level.equals("1")){
				myHead.level_icon.setImageResource(R.drawable.lv_one);
			}
			else if(level.equals("2")){
				myHead.level_icon.setImageResource(R.drawable.lv_two);
			}
			else if(level.equals("3")){
				myHead.level_icon.setImageResource(R.drawable.lv_three);
			}
			else if(level.equals("4")){
				myHead.level_icon.setImageResource(R.drawable.lv_fout);
			}
			else if(level.equals("5")){
				myHead.level_icon.setImageResource(R.drawable.lv_five);
			}
			else if(level.equals("6")){
				myHead.level_icon.setImageResource(R.drawable.lv_six);
			}
			else if(level.equals("7")){
				myHead.level_icon.setImageResource(R.drawable.lv_seven);
			}

		}
	}

	/**
	 * 初始化数据
	 * @param isFirstLoad      第一次加载，
	 * @param isPull                1.下拉刷新
	 * @param isLoadMoreLocal    2.上拉加载更多
	 * @throws IOException 
	 */
	public void initData(boolean isFirstLoad, boolean isPull, final boolean isLoadMoreLocal) throws IOException{
		// A first load shows the modal dialog; later loads show the swipe spinner for a pull or
		// the footer spinner for load-more. These parameters hide the fields of the same names.
		if (isFirstLoad) {
			getDialog().show();
		} else {
			if (isPull) {
				swipeRefreshLayout.setRefreshing(true);
			}
			if (isLoadMoreLocal) {
				listview.setState(LoadingFooter.State.Loading);
			}
		}
		String url = URLManager.techManServeListURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds since the epoch, sent with the request and signed with the other parameters.
		String time_stamp = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time_stamp", time_stamp);
		map.put("engineer_id", engineer_id);
		map.put("page", String.valueOf(page));
		map.put("per_page", String.valueOf(per_page));
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature covers the map's four entries; "sign" is added only to params, so it is
		// not part of what it signs.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_KEY");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);
		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: "+ responseInfo.result);
				// Both indicators are cleared whichever mode started the request, before the body
				// is examined.
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// Parse errors are only printed, leaving the header and list as they were.
				if(responseInfo.result != null){
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleServeData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					catch (JsonParseException e) {
						e.printStackTrace();
					}
					catch (JsonMappingException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A load-more page that was not shown (error status or bad body) is given back,
				// as on failure.
				if (isLoadMoreLocal && isLoadMore) {
					page--;
					isLoadMore = false;
					listview.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i(TAG, "onFailure: "+ msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				// A failed load-more also gives the page back and clears the flag, so a later
				// scroll can try it again.
				if (isLoadMoreLocal) {
					listview.setState(LoadingFooter.State.TheEnd);
					page--;
					TechManProfileTheThirdView.this.isLoadMore = false;
				}
			}
			
		});
		
	}
	/**
	 * handle service data
	 * @param info
	 * @throws JSONException
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	private void handleServeData(JSONObject info) throws JSONException, JsonParseException, JsonMappingException, IOException {
		// Any status other than 1 shows the tip for error_code and leaves the header and list
		// unchanged.
		if (info.getInt("return_status") != 1) {
			if (getDialog().isShowing()) {
				getDialog().dismiss();
			}
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);

		} else {
			JSONObject appraise = info.getJSONObject("appraise");
			if(appraise != null){
				// Counts are shown in full-width brackets, e.g. good_num 12 gives 满意（12）.
				myHead.eva_satisfy_text.setText("满意（" + appraise.getInt("good_num") + "）");
				myHead.eva_general_text.setText("一般（" + appraise.getInt("general_num") + "）");
				myHead.eva_not_satisf_text.setText("不满意（" + appraise.getInt("bad_num") + "）");
			}
			JSONObject engineer = info.getJSONObject("engineer");
			// The engineer object is re-serialized and mapped by Jackson into EngineerModel.
			engineerModel = ObjectMapperUtil.getInstance().readValue(engineer.toString(), EngineerModel.class);
			if (engineerModel != null) {
				// The avatar listener is set again on every response and reads the latest
				// engineerModel.
				myHead.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(TechManProfileTheThirdView.this, OtherView_Tech_Profile_Activity.class);
						intent.putExtra("user_id", engineerModel.getUser_id());
						startActivity(intent);
					}
				});
				updateLevel(engineerModel.getLevel());
				// Later page requests and the adapter use this user_id in place of the extra.
				engineer_id = engineerModel.getUser_id();
				if (engineerModel.getPersonal_photo() != null) {
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE
							+ engineerModel.getPersonal_photo(), myHead.img,
							options, listener);
				} else {
					// With no photo path an empty URI is passed, leaving what is drawn to the
					// display options.
					imageLoader.displayImage("", myHead.img, options, listener);
				}
				
				myHead.name.setText(engineerModel.getReal_name());
				myHead.site.setText(engineerModel.getCompany());
				
				String about = engineerModel.getAbout();
				if (about != null && !about.equals("")) {
					myHead.describtion.setVisibility(View.VISIBLE);
					myHead.describtion.setText(about);
				} else {

					// INVISIBLE keeps the description's space in the header, while an empty title
					// below is removed with GONE.
					myHead.describtion.setVisibility(View.INVISIBLE);

				}
				String post = engineerModel.getTitle();
				if (post != null && !post.equals("")) {
					myHead.tech_title.setVisibility(View.VISIBLE);
					myHead.tech_title.setText("（" + post + "）");

				} else {
					myHead.tech_title.setVisibility(View.GONE);
				}

			}
			JSONArray services = info.getJSONArray("service");
			// A first load or refresh clears the old rows, and then the parsed page becomes the
			// new dataList.
			if (!isLoadMore) {
				if (dataList != null) {
					dataList.clear();
				}
				ObjectMapperUtil.getInstance();
				dataList = ObjectMapperUtil.getObjects(services.toString(),
						new TypeReference<List<TechServeModel>>() {
				});
				if (dataList != null) {
					setAdapter();
				}
			} else {
				// 加载更多
				ObjectMapperUtil.getInstance();
				nextDataList = ObjectMapperUtil.getObjects(
						services.toString(),
						new TypeReference<List<TechServeModel>>() {
				});
			if (nextDataList != null) {
				setAdapter();
			}

			}
		}
	}
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// Appends the new page; e.g. 20 rows plus a second page of 20 gives 40.
		if (isLoadMore) {
			dataList.addAll(nextDataList);
		}
		// The first call creates and attaches the adapter; later calls hand it the same list
		// through setDataChanged.
		if(mAdapter == null){
			mAdapter = new TechServeAdapter(TechManProfileTheThirdView.this, TechManProfileTheThirdView.this, dataList, engineer_id, 1);
			listview.setAdapter(mAdapter);
		}else{
			mAdapter.setDataChanged(TechManProfileTheThirdView.this, TechManProfileTheThirdView.this, dataList, engineer_id, 1);
			
		}
		listview.setState(LoadingFooter.State.TheEnd);
		// Clearing the flag here is what tells onSuccess that the page was shown, so page is not
		// rolled back.
		isLoadMore = false;
	}


	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Creates the loading dialog once and reuses it; the callbacks call this too, so it can be
	 * created just to check isShowing.
	 */
	public Dialog getDialog() {
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	/** 列表头部控件 **/
	public class PostHeadView {
		CircleImageView img;
		ImageView blue_v;
		TextView name;
		TextView tech_title;
		TextView describtion;
		TextView site;
		TextView order_num;
		TextView distance;
		ImageView level_icon;
		TextView eva_satisfy_text;
		TextView eva_general_text;
		TextView eva_not_satisf_text;
		TextView to_chat;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The header shifts positions by one, so at the bottom the last visible position, the
		// footer's, is the adapter count plus one; with 20 rows it is 21. Loading more starts only
		// once scrolling has stopped there, with a first page shown and no page loading.
		if (mAdapter != null && !isLoadMore && listview.getLastVisiblePosition() == mAdapter.getCount() + 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			listview.setState(LoadingFooter.State.Loading);
			try {
				// page and the flag change before the request, so a second idle event cannot start
				// a duplicate load; with page 1 shown, page 2 is requested, and a failure brings
				// it back to 1.
				page++;
				isLoadMore = true;
				initData(false, false, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onRefresh() {
		try {
			// With isLoadMore false, handleServeData replaces dataList with the fresh first page
			// instead of appending.
			page = 1;
			initData(false, true, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
