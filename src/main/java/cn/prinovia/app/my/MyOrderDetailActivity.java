/*
 * Shows one service order loaded from the server by the id in the starting intent, and offers the
 * actions its status allows: mark it complete, rate it, cancel it, pay for it, or apply and drop a
 * voucher. Each server call puts a seconds timestamp and its ids in a map, signs that map through
 * SignatureAlgorithm, sends a GET through XutilsHttp and passes the parsed JSON to a matching
 * handle method on success. The fields model, orderID, couponId and payValue are shared by the
 * request callbacks, the view listeners and onActivityResult. The detail load fills model and
 * resets the price; the voucher path later overwrites payValue. Completing, rating and returning
 * from payment all reload the detail, so the screen is redrawn from the server's new state.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.TechServeDetailActivity;
import cn.prinovia.app.model.OrderModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CustomDialog;

import com.fasterxml.jackson.core.JsonParseException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity {
	/**
	 * Log tag used by every request URL dump and response line below.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Shared user instance; its id goes into the complete and cancel requests.
	 */
	private User user = User.getInstance();
	/**
	 * Last parsed order detail. It stays null until the first successful detail response, which is
	 * why the voucher paths test it before reading the price.
	 */
	private OrderModel model;
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottom_layout;// 底部布局
	@ViewInject(R.id.del_btn)
	TextView del_btn;// 取消按钮（评论按钮）
	@ViewInject(R.id.pay_btn)
	TextView pay_btn;// 支付按钮
	@ViewInject(R.id.comm_btn)
	TextView comm_btn;// 可评论
	@ViewInject(R.id.completed)
	TextView completed;// 标记完成
	@ViewInject(R.id.special_layout)
	LinearLayout special_layout;// 服务头
	/**
	 * Empty until a detail loads; the header tap sends whatever value is held at that moment.
	 */
	private String service_id = "";
	@ViewInject(R.id.head_status_text)
	TextView head_status_text;// 车况服务头中的状态

	@OnClick(R.id.serve_header_detail)
	public void serve_header_detail(View view) {
		Intent it = new Intent(this, TechServeDetailActivity.class);
		it.putExtra("service_id", service_id);
		it.putExtra("from", "order");
		startActivity(it);
	}

	@OnClick(R.id.back)
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@ViewInject(R.id.order_addr)
	TextView order_addr;// 预约地址
	@ViewInject(R.id.order_phone)
	TextView order_phone;// 手机号码
	@ViewInject(R.id.guide_img)
	TextView guide_img;// 引导图标
	@ViewInject(R.id.serve_time)
	TextView serve_time;// 预约时间
	// 价格
	@ViewInject(R.id.order_cost)
	TextView order_cost;// 订单原价
	@ViewInject(R.id.original_price_layout)
	LinearLayout original_price_layout;// 原始价格布局
	@ViewInject(R.id.quan)
	TextView quan;// 代金券view
	@ViewInject(R.id.quan_select)
	CheckBox quan_select;// 代金券选择框
	@ViewInject(R.id.coupon_select_layout)
	RelativeLayout coupon_select_layout;// 订单抵消布局
	@ViewInject(R.id.coupon_select_text)
	TextView coupon_select_text;// 减免代金券
	@ViewInject(R.id.youhui_price_layout)
	LinearLayout youhui_price_layout;// 优惠价格布局
	@ViewInject(R.id.another_order_cost)
	TextView another_order_cost;// 订单现价
	@ViewInject(R.id.pay_way_tag_layout)
	RelativeLayout pay_way_tag_layout;// 支付方式布局（底部）
	// 车辆信息
	@ViewInject(R.id.order_number)
	TextView order_number;// 订单编号
	@ViewInject(R.id.car_type)
	TextView car_type;// 车的类型
	@ViewInject(R.id.car_logo)
	ImageView car_logo;// 车的logo
	@ViewInject(R.id.car_color)
	TextView car_color;// 颜色
	@ViewInject(R.id.order_people_name)
	TextView order_people_name;// 预约人的姓名
	@ViewInject(R.id.order_type)
	TextView order_type;// 保养类型
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions circleOptions = ImageDisplayOptionFactory.getInstance(9);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	/**
	 * Rating dialog, built anew on each tap of the rate button; celListener only closes it.
	 */
	private CustomDialog cdialog;

	/**
	 * Confirm listener handed to CustomDialog. It reloads the detail by orderID, so the bottom
	 * button is redrawn from the appraise value the server now returns.
	 */
	public View.OnClickListener sureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 进行评论点击事件响应
			try {
				initOrderDetailData(orderID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	public View.OnClickListener celListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cdialog != null) {
				cdialog.dismiss();
			}
		}
	};
	/**
	 * Starts as the intent's "id" extra and is replaced by the id in each loaded detail; every
	 * order request below sends it.
	 */
	private String orderID;
	private String service_type;
	private String service_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		// Binds the @ViewInject fields and @OnClick methods. It must run after setContentView, and
		// before initView and any response handler touches a view.
		ViewUtils.inject(this);
		// If the extra is absent this is null, and the detail request is sent with that value.
		orderID = getIntent().getStringExtra("id");
		initView();

		try {
			initOrderDetailData(orderID);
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

	/**
	 * init
	 */
	@Override
	public void initView() {
		// Checking the box arms the voucher text to open the picker. Unchecking releases any
		// applied voucher on the server and clears all local voucher state.
		quan_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					quan.setHint("请选择代金券");
					quan.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(MyOrderDetailActivity.this, MyCoupon.class);
							it.putExtra("type", true);
							// Request code 281 routes the picked voucher to the coupon branch of
							// onActivityResult; the "type" extra true is passed to MyCoupon.
							startActivityForResult(it, 281);
						}
					});
				} else {
					// couponId is set only when the picker returned a voucher, so the release
					// request goes out only if one was picked.
					if (couponId != null) {
						// 如果优惠券选择框有再次被取消的情况，则直接向服务器发送接口
						try {
							orderCancelCouponRequest();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Clearing couponId here also stops onDestroy from sending a second release.
					couponId = null;
					quan.setText("");
					quan.setHint("");
					quan.setOnClickListener(null);
					coupon_select_text.setText("");
					// Falls back to the list price from the last detail load, so payment uses it
					// again; before a detail has loaded there is no price to restore.
					if (model != null) {
						another_order_cost.setText("¥" + model.getPrice());// 之前保存的price
						payValue = model.getPrice();
					}
				}
			}
		});

		// 第一次选择优惠券后再次到达的可选的处理
		quan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener is set before the box is ever checked, so tapping the voucher text
				// opens the picker from the start; unchecking the box removes it.
				Intent it = new Intent(MyOrderDetailActivity.this, MyCoupon.class);
				it.putExtra("type", true);
				startActivityForResult(it, 281);
			}
		});
		// 详情页面的引导
		guide_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	// 网络数据请求
	/**
	 * 获取订单详情数据
	 * 
	 * @throws IOException
	 */
	public void initOrderDetailData(String orderId) throws IOException {
		// Loading dialog; both callbacks dismiss it, so it never outlives the request.
		getDialog().show();
		String url = URLManager.orderDetailURL;
		HashMap<String, String> map = new HashMap<String, String>();
		// Seconds, not milliseconds: 5000 ms since the epoch becomes "5".
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("id", orderId);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		// The signature is computed over the same map the params were built from, so every key
		// sent is covered by it. It is appended as the "sign" query parameter.
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				// A null body is skipped. Parse and mapping errors are only logged, so the screen
				// keeps whatever it showed before.
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleOrderDetailData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}

		});
	}

	/**
	 * 处理订单详情数据 注：分几种情况进行处理
	 * 
	 * @param info
	 * @throws JsonMappingException
	 * @throws JsonParseException
	 * @throws JSONException
	 * @throws IOException
	 */
	public void handleOrderDetailData(JSONObject info) throws JSONException, JsonParseException, JsonMappingException,
			IOException {
		// Any return_status other than 1 sends error_code to ErrorCodeUtils for a tip and leaves
		// model untouched.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			JSONObject obj = info.getJSONObject("detail");
			// Maps the "detail" object onto OrderModel, replacing the previous model.
			model = ObjectMapperUtil.getInstance().readValue(obj.toString(), OrderModel.class);
			if (model != null) {
				orderID = model.getId();
				service_id = model.getService_id();
				// 服务id
				service_type = model.getService_type();
				service_name = model.getService_name();
				// Only service type "4" shows the header that links to the service detail screen.
				if (service_type.equals("4")) {
					// 车况服务头部现出
					special_layout.setVisibility(View.VISIBLE);
				} else {
					special_layout.setVisibility(View.GONE);
				}
				// service_time arrives as a numeric string; it is parsed as a long before
				// billTimeShow formats it.
				serve_time.setText(DateTimeFormatUtil.billTimeShow(Long.valueOf(model.getService_time()).longValue()));
				order_phone.setText(model.getPhone());
				order_addr.setText(model.getAddress());

				// 车辆信息赋值
				car_type.setText(model.getVehicle_name());
				car_color.setText(model.getColor());
				order_people_name.setText(model.getOrder_name());
				order_number.setText(model.getOrder_sn());
				// 赋值
				order_cost.setText("¥" + model.getPrice());
				another_order_cost.setText("¥" + model.getPrice());
				// Every load resets payValue to the list price. A voucher-reduced total shown
				// earlier is replaced until getServicePriceRequest answers again.
				payValue = model.getPrice();

				String ordertype = model.getOrder_type();
				// Order types other than "1" and "2" leave the label as the layout or the last
				// load set it.
				if (ordertype.equals("1")) {
					order_type.setText("预约上门");
				} else if (ordertype.equals("2")) {
					order_type.setText("预约到店");
				}
				// 底部状态循环
				String status = model.getStatus();
				String order_id = model.getId();
				// Captured by the pay listener below; status values not handled by these branches
				// leave the bottom views as the previous load set them.
				final String order_sn = model.getOrder_sn();
				// Status "0": the complete button is the only action, and the whole price
				// breakdown is hidden.
				if (status.equals("0")) {
					del_btn.setVisibility(View.GONE);
					pay_btn.setVisibility(View.GONE);
					comm_btn.setVisibility(View.GONE);
					// 下面的状态标识
					completed.setVisibility(View.VISIBLE);
					head_status_text.setVisibility(View.VISIBLE);
					head_status_text.setText("已付款");

					// 金额
					coupon_select_layout.setVisibility(View.GONE);
					pay_way_tag_layout.setVisibility(View.GONE);
					youhui_price_layout.setVisibility(View.GONE);
					original_price_layout.setVisibility(View.GONE);

					completed.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 完成按钮
							try {
								completedOrder();
							} catch (IOException e) {
								e.printStackTrace();
							}// 订单标记完成
						}
					});
				} else if (status.equals("1") || status.equals("3")) {
					del_btn.setVisibility(View.GONE);
					pay_btn.setVisibility(View.GONE);
					completed.setVisibility(View.GONE);
					// 标题栏状态
					head_status_text.setVisibility(View.VISIBLE);
					head_status_text.setText("已完成");

					// 金额
					coupon_select_layout.setVisibility(View.GONE);
					pay_way_tag_layout.setVisibility(View.GONE);
					youhui_price_layout.setVisibility(View.GONE);
					original_price_layout.setVisibility(View.GONE);

					String appraise = model.getOrder_log().getAppraise();
					// Appraise "0" makes the button open the rating dialog. Any other value
					// removes the listener; values outside "1" to "3" keep the previous label
					// text.
					if (appraise.equals("0")) {
						bottom_layout.setVisibility(View.VISIBLE);
						comm_btn.setText("去评价");
						comm_btn.setVisibility(View.VISIBLE);
						comm_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cdialog = new CustomDialog(MyOrderDetailActivity.this, orderID, sureListener,
										celListener);
								cdialog.show();
							}
						});
					} else {
						bottom_layout.setVisibility(View.VISIBLE);
						comm_btn.setVisibility(View.VISIBLE);
						comm_btn.setOnClickListener(null);
						if (appraise.equals("3")) {
							comm_btn.setText("已评价：满意");
						} else if (appraise.equals("2")) {
							comm_btn.setText("已评价：一般");
						} else if (appraise.equals("1")) {
							comm_btn.setText("已评价：不满意");
						}
					}

				} else if (status.equals("-1")) {// 点击过取消按钮
					bottom_layout.setVisibility(View.GONE);

					// 标题栏状态
					head_status_text.setVisibility(View.VISIBLE);
					head_status_text.setText("已取消");

					// 金额
					pay_way_tag_layout.setVisibility(View.GONE);
					coupon_select_layout.setVisibility(View.GONE);
				} else if (status.equals("2")) {
					// 订单的详细
					head_status_text.setVisibility(View.VISIBLE);
					head_status_text.setText("未付款");
					comm_btn.setVisibility(View.GONE);
					completed.setVisibility(View.GONE);

					del_btn.setVisibility(View.VISIBLE);
					pay_btn.setVisibility(View.VISIBLE);

					del_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 取消订单
							try {
								cancleOrder();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					pay_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 支付按钮被点击
							Intent it = new Intent(MyOrderDetailActivity.this, PayForServeActivity.class);
							it.putExtra("order_id", order_id);
							// payValue is read at tap time, so it carries the server's
							// voucher-reduced total once handlePriceInfo has run.
							it.putExtra("order_price", payValue);
							it.putExtra("order_number", order_sn);
							it.putExtra("name", service_name);
							// Request code 282 triggers a detail reload when payment returns
							// RESULT_OK.
							startActivityForResult(it, 282);
						}
					});

				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 281 is the coupon picker, 282 the payment screen.
		if (resultCode == RESULT_OK && requestCode == 281) {
			// 结果返回了
			if (data != null) {
				// couponValue and the order price must both parse as floats. A coupon worth as
				// much as the order or more is refused: price "50" with coupon "50" is refused,
				// with coupon "20" it is sent. Before a detail has loaded, the server decides.
				coupon_name = data.getStringExtra("name");
				// couponId is stored before the price check, so a refused voucher still leaves it
				// set.
				couponId = data.getStringExtra("id");
				couponValue = data.getStringExtra("value");
				// 回传了选中的代金券信息进行使用
				if (model != null && Float.valueOf(model.getPrice()) <= Float.valueOf(couponValue)) {
					// 此代金券不可用，不可为负值
					Toast.makeText(this, "该服务不支持代金券", Toast.LENGTH_SHORT).show();
				} else {
					try {
						orderChooseCoupon(couponId);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == 282) {
			try {
				initOrderDetailData(orderID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The superclass is called after both branches have run.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Non-null while a voucher is picked; unchecking the box and onDestroy both read it to decide
	 * whether to release it on the server.
	 */
	private String couponId;// 代金券id
	private String couponValue;// 代金券value-即优惠了多少
	private String coupon_name;// 代金券名称
	/**
	 * Amount string handed to the payment screen; set from the detail price or the server's
	 * total_price.
	 */
	private String payValue;// 支付价格
	/**
	 * Loading dialog, created on first use by getDialog and shared by the detail, complete and
	 * cancel requests.
	 */
	private Dialog mDialog;

	/**
	 * 用优惠券请求开始--是对服务端的请求
	 * 
	 * @throws IOException
	 */
	public void orderChooseCoupon(String coupon_id) throws IOException {
		// No loading dialog is shown here. A failure is only logged, so the voucher text stays
		// unchanged.
		String url = URLManager.chooseCouponURL;
		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("coupon_id", coupon_id);
		map.put("order_id", orderID);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (responseInfo.result != null) {
					try {

						JSONObject info = new JSONObject(responseInfo.result);
						handleChooseCouponData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
			}

		});

	}

	/**
	 * 优惠券
	 * 
	 * @param info
	 * @throws JSONException
	 */
	public void handleChooseCouponData(JSONObject info) throws JSONException {
		// A failure shows the server's "msg" text directly, not a tip looked up from error_code.
		if (info.getInt("return_status") != 1) {
			// 如果失败 ，不允许使用代金券
			String msg = info.getString("msg");
			ToastUtil.toastShort(MyOrderDetailActivity.this, msg);
		} else {
			// 如果成功，更改界面的显示，使用代金券以成
			try {
				// The new total is fetched from the server, not computed locally. The voucher name
				// appears at once, while the price updates when getServicePriceRequest answers.
				getServicePriceRequest(orderID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 显示代金券价格
			quan.setText(coupon_name);
			// Prefixed with "-", so a voucher named "20" shows as "-20" in the deduction line.
			coupon_select_text.setText("-" + coupon_name);
		}
	}

	/**
	 * 服务的总价格数据请求--是对服务端的请求
	 * 
	 * @param orderId
	 * @throws IOException
	 */
	public void getServicePriceRequest(String orderId) throws IOException {
		String url = URLManager.getorderPriceURL;
		// 获取用户当前选中订单的总价格

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("id", orderId);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (responseInfo.result != null) {
					try {

						JSONObject info = new JSONObject(responseInfo.result);
						handlePriceInfo(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
			}
		});

	}

	/**
	 * 处理服务的总价格
	 * 
	 * @param info
	 * @throws JSONException
	 */
	public void handlePriceInfo(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// 界面显示金额
			payValue = info.getString("total_price");
			another_order_cost.setText("¥" + payValue);

		}
	}

	/**
	 * 取消订单优惠券
	 * 
	 * @throws IOException
	 */
	public void orderCancelCouponRequest() throws IOException {
		String url = URLManager.cancleCouponUseURL;

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("order_id", orderID);
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (responseInfo.result != null) {
					try {

						JSONObject info = new JSONObject(responseInfo.result);
						handleCancelCouponData(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
			}
		});
	}

	/**
	 * 取消订单优惠券
	 * 
	 * @param info
	 * @throws JSONException
	 */
	public void handleCancelCouponData(JSONObject info) throws JSONException {
		// On success nothing else changes; the unchecked box has already cleared the local voucher
		// state.
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		}

	}

	/**
	 * 标记为完成
	 */
	private void completedOrder() throws IOException {
		// Avoids showing the shared loading dialog a second time.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}

		String url = URLManager.orderFinishURL;

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId() + "");
		// model is non-null here, because the complete and cancel listeners are installed only
		// after a detail has mapped successfully.
		map.put("order_id", model.getId() + "");
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {

						JSONObject info = new JSONObject(responseInfo.result);
						handleFinshedRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});

	}

	private void handleFinshedRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Only an "info" of "success" gives the toast and the reload; any other value does
			// nothing.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "已提交");
				// 请求一次数据
				try {
					initOrderDetailData(orderID);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取消订单
	 */
	private void cancleOrder() throws IOException {
		// Same guard and request shape as completedOrder, but sent to the cancel endpoint.
		if (!getDialog().isShowing()) {
			getDialog().show();
		}
		String url = URLManager.cancleOrderURL;

		HashMap<String, String> map = new HashMap<String, String>();
		String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time_stamp", time_stamp);
		map.put("user_id", user.getId() + "");
		map.put("order_id", model.getId() + "");
		RequestParams params = SignatureAlgorithm.getRequestParams(map);
		String sign = SignatureAlgorithm.getSignature(map, "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		Log.getRequestUrlByParams(TAG, url, map, sign);

		XutilsHttp.get(params, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "onSuccess: " + responseInfo.result);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
				if (responseInfo.result != null) {
					try {
						JSONObject info = new JSONObject(responseInfo.result);
						handleCancleOrderRes(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Log.i(TAG, "onFailure: " + msg);
				if (getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});

	}

	private void handleCancleOrderRes(JSONObject info) throws JSONException {
		if (info.getInt("return_status") != 1) {
			String error_code = info.getString("error_code");
			ErrorCodeUtils.getErrorTipByCode(error_code, this);
		} else {
			// Returns result code 278 instead of RESULT_OK, then closes the screen.
			if (info.getString("info").equals("success")) {
				ToastUtil.toastShort(this, "已取消");
				setResult(278);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		// A voucher still held when the screen goes away is released. The request is fired during
		// destruction, and its reply goes to handleCancelCouponData.
		if (couponId != null) {
			try {
				orderCancelCouponRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}// 这里需要在离开的时候，直接接口通知服务器
		}
		super.onDestroy();
	}

	/**
	 * BaseActivity request hook; this screen sends its own requests from the methods above.
	 */
	@Override
	public void dataRequest() throws IOException {

	}

	@Override
	public void parseResponseInfo(JSONObject info) throws IOException, JSONException {

	}

	@Override
	public boolean filter() {
		// Returns false for the BaseActivity filter hook.
		return false;
	}

	private Dialog getDialog() {
		// Created on first use and then reused, so isShowing checks in every callback refer to one
		// dialog.
		if (mDialog == null) {
			mDialog = AlertDialogUtil.loading(this);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, ending with the same RESULT_OK as the back view; key
		// repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
