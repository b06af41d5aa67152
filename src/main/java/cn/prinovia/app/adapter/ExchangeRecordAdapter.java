/*
 * Binds exchange records into recycled rows. Each row shows a MallModel's gift picture from the
 * image base address, its title, the price with the quantity, the time formatted for records, and
 * whether it has been sent. The holder's fields are found once when a row is inflated.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.MallModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 兑换记录: the gift, what it cost, when it was exchanged and whether it has been sent.
 */
public class ExchangeRecordAdapter extends BaseAdapter {
	private Context context;
	private List<MallModel> dataList;
	private int type = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(15);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	public ExchangeRecordAdapter(Context context, List<MallModel> dataList, int type) {
		this.context = context;
		this.dataList = dataList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exchange_record_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MallModel model = dataList.get(position);
		// A missing image becomes an empty path, so the loader is given the base address alone.
		String image = model.getImage() == null ? "" : model.getImage();
		imageLoader.displayImage(URLManager.URL_IMAGE_BASE + image, holder.img, options, listener);
		holder.name.setText(model.getGift_title());
		// The price and quantity are joined as text. For example, a price of 50 and a gift_number
		// of 2 show as "50两  ×2".
		holder.value.setText(model.getPrice() + "两  ×" + model.getGift_number());
		String time = model.getAdd_time();
		// add_time is parsed with Long.valueOf. A null or empty value shows nothing, and a
		// non-numeric value would throw NumberFormatException.
		holder.time.setText(time == null || time.equals("") ? "" : DateTimeFormatUtil.long2StringRecord(Long.valueOf(time)));
		// Only a status of "1" reads 已发货. Any other value, null included, reads 待发货.
		holder.status.setText("1".equals(model.getStatus()) ? "已发货" : "待发货");
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}

		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.value)
		TextView value;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.status)
		TextView status;
	}
}
