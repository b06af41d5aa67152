/*
 * Renders order rows: a status label in front of the price, order and service times formatted from
 * numeric strings, a product image, a title and a price. The constructor and setDataChanged take
 * the same six values; setDataChanged replaces all of them and then triggers a redraw. Images load
 * through the shared ImageLoader with options and a listener fetched once per adapter.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.OrderModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private Fragment frg;
	private Activity activity;
	private int type;
	private List<OrderModel> dataList;
	private int tech_type_status = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = ImageDisplayOptionFactory.getInstance(9);
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

	public MyOrderAdapter(Context context, Activity activity,
			List<OrderModel> dataList, int type, Fragment frg, int tech_type_status) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.frg = frg;
		this.type = type;
		this.tech_type_status = tech_type_status;
	}
	
	public void setDataChanged(Context context, Activity activity,
			List<OrderModel> dataList, int type, Fragment frg, int tech_type_status) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
		this.frg = frg;
		this.tech_type_status = tech_type_status;
		// Comes after every field is set, so the rows redrawn by this call use the new list.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// holder is null at this check, so each call inflates a new row and holder; the incoming
		// convertView is not reused.
		if (null == holder) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_child_list_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderModel model = dataList.get(position);
		if (model != null) {
			// status must be non-null or equals throws. Codes "1" and "3" share the finished
			// label; a code other than "-1", "0", "1", "2" or "3" leaves whatever text the layout
			// gave price_status.
			String status = model.getStatus();

			if (status.equals("-1")) {
				holder.price_status.setText("已取消：");
			} else if (status.equals("0")) {
				holder.price_status.setText("已付款：");
			} else if (status.equals("1") || status.equals("3")) {
				holder.price_status.setText("已完成：");
			} else if (status.equals("2")) {
				holder.price_status.setText("未付款：");
			}
			
			
			String orderTimeStr = model.getOrder_time();
			// Null or empty shows a blank; any other value must parse as a long, so "12345" is
			// formatted while "abc" makes Long.valueOf throw NumberFormatException and the row
			// fails.
			if(orderTimeStr == null || orderTimeStr.equals("")) {
				holder.order_time.setText("");
			} else {
				holder.order_time.setText(DateTimeFormatUtil.long2StringRecord(Long.valueOf(orderTimeStr)));
			}
			
			
			String serviceTimeStr = model.getService_time();
			// Same rule as the order time: blank for null or empty, otherwise the string must be a
			// valid long.
			if(serviceTimeStr == null || serviceTimeStr.equals("")) {
				holder.serve_time.setText("");
			} else {
				holder.serve_time.setText(DateTimeFormatUtil.long2StringRecord(Long.valueOf(serviceTimeStr)));
			}
			holder.img.setVisibility(View.VISIBLE);
			String imgUrl = model.getImage_1();
			// Without this check a null URL would be concatenated into the base URL followed by
			// the text "null"; passing "" instead hands the loader an empty URI.
			if(imgUrl != null){
				imageLoader.displayImage( URLManager.URL_IMAGE_BASE + imgUrl, holder.img, imageOptions, animateFirstListener);
			}else{
				imageLoader.displayImage("", holder.img, imageOptions, animateFirstListener);
			}
			
			holder.name.setText(model.getTitle());
			holder.price.setText("\u00a5 " + model.getPrice());
		}
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}

		@ViewInject(R.id.price_status)
		TextView price_status;
		@ViewInject(R.id.order_time)
		TextView order_time;
		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.serve_time)
		TextView serve_time;
	}
}
