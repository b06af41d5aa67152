/*
 * Shows a message screen whose list holds only a header with four message categories, each paired
 * with a count view. onCreate sets the layout, lets xUtils fill the @ViewInject fields, and then
 * calls initView. initView builds the header into a PostHeadView holder and wires the click,
 * scroll and refresh listeners. A pull-to-refresh only stops the spinner. The back key is routed
 * through DoubleClickExitHelper rather than closing the screen directly.
 */
package cn.prinovia.app.msg;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.utils.DoubleClickExitHelper;
import cn.prinovia.app.view.LoadingFooter;
import cn.prinovia.app.view.PageListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 消息
 */
public class MsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{

	private String TAG=this.getClass().getSimpleName();
	
	@ViewInject(R.id.listview)
	PageListView listview;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	private View headView;
	
	private DoubleClickExitHelper mDoubleClickExit;
	//头部
	private PostHeadView myHead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg);
		// Must run before initView: until injection the listview and swipeRefreshLayout fields are
		// null, and initView would throw NullPointerException on its first use of them.
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void initView() {
		mDoubleClickExit=new DoubleClickExitHelper(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.base_blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		listview.setOnScrollListener(this);
		
		myHead=new PostHeadView();
		// Inflated with a null parent, so layout attributes on the header's root element in XML
		// are not applied.
		headView=LayoutInflater.from(this).inflate(R.layout.msg_header_layout, null);
		myHead.msg_system_layout=(RelativeLayout)headView.findViewById(R.id.msg_system_layout);
		myHead.msg_group_layout=(RelativeLayout)headView.findViewById(R.id.msg_group_layout);
		myHead.msg_apply_layout=(RelativeLayout)headView.findViewById(R.id.msg_apply_layout);
		myHead.msg_reply_layout=(RelativeLayout)headView.findViewById(R.id.msg_reply_layout);
		myHead.msg_sys_current=(TextView)headView.findViewById(R.id.msg_sys_current);
		myHead.msg_group_current=(TextView)headView.findViewById(R.id.msg_group_current);
		myHead.msg_apply_current=(TextView)headView.findViewById(R.id.msg_apply_current);
		myHead.msg_reply_current=(TextView)headView.findViewById(R.id.msg_reply_current);
		//加入头部
		listview.addHeaderView(headView);
		
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set. With a null adapter, ListView still wraps the
		// header, so the list shows just that header.
		listview.setAdapter(null);
		listview.setState(LoadingFooter.State.TheEnd);
		
		//系统消息
		myHead.msg_system_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//群组消息
		myHead.msg_group_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//好友申请消息
		myHead.msg_apply_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//回复我的消息
		myHead.msg_reply_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//item点击
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	
	@Override
	public void dataRequest() {
	}

	@Override
	public void parseResponseInfo(JSONObject info) {
	}

	@Override
	public boolean filter() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returns whatever the helper decides, so whether the back press is consumed and the
			// screen exits depends on the helper, not on super.
			return mDoubleClickExit.onKeyDown(keyCode, event);
		}
		// Every other key keeps the default Activity handling.
		return super.onKeyDown(keyCode,event);
		
	}

	/**
	 * 头部类
	 */
	public class PostHeadView{
		//系统消息
		RelativeLayout msg_system_layout;
		//群组消息
		RelativeLayout msg_group_layout;
		//好友申请消息
		RelativeLayout msg_apply_layout;
		//回复我的消息
		RelativeLayout msg_reply_layout;
		//系统消息数量
		TextView msg_sys_current;
		//群组消息数量
		TextView msg_group_current;
		//好友申请消息数量
		TextView msg_apply_current;
		//回复我的消息数量
		TextView msg_reply_current;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// Clears the refresh indicator at once; without this call SwipeRefreshLayout would keep
		// spinning after a pull, since nothing else here resets it.
		swipeRefreshLayout.setRefreshing(false);
	}
	
}
