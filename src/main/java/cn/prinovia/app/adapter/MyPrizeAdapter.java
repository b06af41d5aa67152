/*
 * Lists a user's prizes with an image, the prize name, a status label, a deadline and a button
 * that opens ExchangePrize for that prize. The status code sets both the label and whether the
 * button is enabled. setDataChaged replaces the list, context, activity and type and then redraws;
 * the stored activity is what the click handler uses to start the next screen.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.PrizeModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.ExchangePrize;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyPrizeAdapter extends BaseAdapter {
	private Context context;
	private List<PrizeModel> dataList;
	private int type = 0;
	private User user = User.getInstance();
	private Activity acitivity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(15);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory
			.getInstance(1);

	public MyPrizeAdapter(Context context, Activity acitivity,
			List<PrizeModel> dataList, int type) {
		this.context = context;
		this.acitivity = acitivity;
		this.type = type;
		this.dataList = dataList;
	}

	public void setDataChaged(Context context, Activity acitivity,
			List<PrizeModel> dataList, int type) {
		this.context = context;
		this.acitivity = acitivity;
		this.type = type;
		this.dataList = dataList;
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
		// holder is null here, so each row is inflated anew with a fresh holder and listener;
		// convertView is not reused.
		if (null == holder) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_prize_list_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the anonymous click listener below can capture it; each row's listener
		// keeps its own model.
		final PrizeModel model = dataList.get(position);
		if (model != null) {
			String url = model.getImage();
			if(url != null){
				imageLoader.displayImage(URLManager.URL_IMAGE_BASE + url, holder.img,options, listener);
			}else{
				imageLoader.displayImage("", holder.img,options, listener);
			}
			// Concatenating with "" turns the value into a String, so a null prize shows as the
			// text "null".
			holder.name.setText("" + model.getPrize());
			
			String status = model.getStatus();
			// status must be non-null. "0" enables the button; "1", "-1" and any code not listed
			// disable it; "-2" only sets the label and leaves the button enabled or not as
			// inflated.
			if (status.equals("0")) {
				holder.status.setText("未兑奖");
				holder.get_prize.setEnabled(true);
				
			} else if (status.equals("1")) {
				holder.status.setText("已兑奖");
				holder.get_prize.setEnabled(false);
			}else if (status.equals("-2")) {
				holder.status.setText("申请兑奖");
			}else if (status.equals("-1")) {
				holder.status.setText("已放弃");
				holder.get_prize.setEnabled(false);
			}else {
				holder.status.setText("已兑奖");
				holder.get_prize.setEnabled(false);
			}
			String endTime = model.getDead_line();
			// dead_line must be a numeric string: Long.valueOf throws NumberFormatException on
			// null, empty or non-digit text, which fails the row.
			String time = DateTimeFormatUtil.long2StringScorer(Long.valueOf(endTime));
			holder.get_end_time.setText("" + time);
			holder.get_prize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent it = new Intent(acitivity, ExchangePrize.class);
				    // The id is turned into a String by concatenation and sent under the key
				    // my_prize_id.
				    it.putExtra("my_prize_id", "" + model.getId());
				    acitivity.startActivity(it);				    
				}
				
			});
			
		}
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}

		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.get_prize)
		TextView get_prize;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.status)
		TextView status;
		@ViewInject(R.id.get_end_time)
		TextView get_end_time;
	}
}
