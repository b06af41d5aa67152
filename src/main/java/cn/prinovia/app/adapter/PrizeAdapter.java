/*
 * Shows prize catalogue rows: an image from the image base URL, the prize name, a stock count and
 * a coin cost. Both counts fall back to "0" when missing or empty. Images load through the shared
 * ImageLoader with options and a listener fetched once per adapter; the list is held by reference.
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
import cn.prinovia.app.model.PrizeModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PrizeAdapter extends BaseAdapter {
	private Context context;
	private List<PrizeModel> dataList;
	private int type = 0;
	private User user = User.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(15);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory
			.getInstance(1);

	public PrizeAdapter(Context context, List<PrizeModel> dataList, int type) {
		this.context = context;
		this.type = type;
		this.dataList = dataList;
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
		// holder is null at this point, so each call inflates a new row and injects a new holder.
		if (null == holder) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.prize_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PrizeModel model = dataList.get(position);
		if (model != null) {
			String imgURL = model.getImage();
			// Null and empty both become "", so a prize with no image hands the loader the bare
			// base URL.
			if (imgURL == null || imgURL.equals("")) {
				imgURL = "";
			}
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + imgURL,
					holder.img, options, listener);
			holder.name.setText(model.getPrize());
			String RemainStr = model.getPrize_storage();
			// Empty text counts as missing here as well as null: "" shows "0", while "5" shows
			// "5".
			if (RemainStr != null && !RemainStr.equals("")) {
				holder.remaining.setText(model.getPrize_storage());
			} else {
				holder.remaining.setText("0");
			}
			String needCoins = model.getNeed_coins();
			// Same rule for the coin cost: null or "" shows "0", any other text is shown as it
			// stands.
			if (needCoins != null && !needCoins.equals("")) {
				holder.value.setText(model.getNeed_coins());
			} else {
				holder.value.setText("0");
			}
		}
		return convertView;
	}

	class ViewHolder {
		public ViewHolder(View v) {
			// Binds each @ViewInject field below to the child view with that id.
			ViewUtils.inject(this, v);
		}

		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.remaining)
		TextView remaining;
		@ViewInject(R.id.value)
		TextView value;
	}
}
