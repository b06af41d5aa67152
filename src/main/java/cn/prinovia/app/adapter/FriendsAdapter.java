/*
 * Binds a list of nearby users into rows showing avatar, name, signature, a gender icon and
 * distance. The list can be swapped at any time through setDataChanged, which refreshes the view.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, so view lookup happens
 * once per inflated row. distanceText is static and is also used by the map screen for its marker
 * snippets.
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
import cn.prinovia.app.model.FriendsModel;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.view.CircleImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Nearby users: avatar, name, gender, signature and how far away they are.
 */
public class FriendsAdapter extends BaseAdapter {

	private Context context;
	private List<FriendsModel> dataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	public FriendsAdapter(Context context, List<FriendsModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public void setDataChanged(List<FriendsModel> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data has arrived.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_list_item, null);
			holder = new ViewHolder(convertView);
			// The holder rides in the row's tag, so a recycled row skips injection and reuses the
			// looked-up views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsModel model = dataList.get(position);
		String avatar = model.getAvatar();
		// A missing or empty avatar is passed as "" rather than as the bare base URL; otherwise
		// the stored path is appended to the image base.
		imageLoader.displayImage(avatar == null || avatar.equals("") ? "" : URLManager.URL_IMAGE_BASE + avatar,
				holder.avatar, avatarOptions, listener);
		holder.name.setText(model.getUser_name());
		holder.slogan.setText(model.getSlogan());
		// Gender "1" shows the male icon and "2" the female one. Any other value, null included,
		// hides the icon with GONE, so it takes no space in the row.
		if ("1".equals(model.getGender()) || "2".equals(model.getGender())) {
			holder.gender.setVisibility(View.VISIBLE);
			holder.gender.setBackgroundResource("1".equals(model.getGender()) ? R.drawable.male : R.drawable.female);
		} else {
			holder.gender.setVisibility(View.GONE);
		}
		holder.distance.setText(distanceText(model.getDistance()));
		return convertView;
	}

	/** Metres as "N米" up to a kilometre, then "N千米"; nothing when unknown. */
	public static String distanceText(String metres) {
		if (metres == null || metres.equals("")) {
			return "";
		}
		// Text that is not a number makes Float.valueOf throw NumberFormatException, which
		// propagates out of getView.
		float m = Float.valueOf(metres);
		// The cut-off is inclusive and the result is truncated, not rounded: "850.6" gives "850米",
		// "1000" gives "1000米", and "2750" gives "2千米".
		return m <= 1000 ? (int) m + "米" : (int) (m / 1000) + "千米";
	}

	class ViewHolder {
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.gender)
		ImageView gender;
		@ViewInject(R.id.slogan)
		TextView slogan;
		@ViewInject(R.id.distance)
		TextView distance;

		ViewHolder(View view) {
			// Fills each @ViewInject field from the row by its id. This must run before getView
			// touches any field.
			ViewUtils.inject(this, view);
		}
	}
}
