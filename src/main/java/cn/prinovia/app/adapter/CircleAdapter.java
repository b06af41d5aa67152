/*
 * Binds circle posts into recycled rows. It sets the author with a badge, the time, text, place
 * and reply count. It fills a picture grid sized by how many pictures the post has, and a tap
 * opens PostDetailActivity with the post's id. setDataChanged can swap both the list and the type
 * later. avatarOf chooses the picture URL path and is shared with CircleCommAdapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.circle.PostDetailActivity;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.BusinessUser;
import cn.prinovia.app.model.CircleModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.ScreenUtils;
import cn.prinovia.app.view.CircleImageView;
import cn.prinovia.app.view.EmoticonsTextView;
import cn.prinovia.app.view.NoScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Circle post rows: the author, time, text, pictures, place and reply count. A tap opens the
 * post. Type 0 lists everyone's posts, type 1 the user's own, which leave out the author.
 */
public class CircleAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private List<CircleModel> dataList;
	private int type;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	public CircleAdapter(Context context, Activity activity, List<CircleModel> dataList, int type) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
	}

	/**
	 * Replaces both the list and the type, then redraws. Passing 1 hides the author part of every
	 * row.
	 */
	public void setDataChanged(List<CircleModel> dataList, int type) {
		this.dataList = dataList;
		this.type = type;
		notifyDataSetChanged();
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
			// Inflated with no parent. The holder binds its fields once here, and the tag carries
			// it for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CircleModel model = dataList.get(position);
		BusinessUser userInfo = model.getUser_info();
		// Visibility is set on every bind, so a recycled row always matches the current type.
		holder.author_layout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		if (userInfo != null) {
			holder.name.setText(userInfo.getUser_name());
			String avatar = avatarOf(userInfo);
			// A missing avatar passes an empty string to the image loader instead of the base
			// address alone.
			imageLoader.displayImage(avatar == null ? "" : URLManager.URL_IMAGE_BASE + avatar,
					holder.avatar, avatarOptions, listener);
			// The badge shows only when user_diff is "1". Its image depends on user_type: "1"
			// gives identity_v, and any other value gives blue_v.
			holder.identity_v.setVisibility("1".equals(userInfo.getUser_diff()) ? View.VISIBLE : View.GONE);
			holder.identity_v.setImageResource("1".equals(userInfo.getUser_type()) ? R.drawable.identity_v : R.drawable.blue_v);
		}
		String time = model.getAdd_time();
		// add_time is parsed as a number with Long.valueOf. A null or empty value shows nothing,
		// and a non-numeric value would throw NumberFormatException.
		holder.time.setText(time == null || time.equals("") ? "" : DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(time)));
		holder.content.setText(model.getContent());
		holder.location.setText(model.getLocation());
		holder.comm_num.setText("回复 " + model.getReplay_num());

		String pics = model.getImages();
		// images is a comma-separated list. For example, "a.jpg,b.jpg" splits into 2, which gives
		// 3 columns of 70dp and the three-picture item layout. A single picture gets 1 column of
		// 100dp and the one-picture layout.
		if (pics != null && !pics.equals("")) {
			String[] picsArray = pics.split(",");
			holder.imgs_gv.setVisibility(View.VISIBLE);
			holder.imgs_gv.setNumColumns(picsArray.length == 1 ? 1 : 3);
			holder.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, picsArray.length == 1 ? 100 : 70));
			holder.imgs_gv.setAdapter(new UrlCoverImageAdapter(context,
					picsArray.length == 1 ? R.layout.faq_gv_item_one : R.layout.faq_gv_item_three, picsArray));
		} else {
			holder.imgs_gv.setVisibility(View.GONE);
		}

		// The listener is set again on each bind, so a recycled row opens the post it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, PostDetailActivity.class);
				it.putExtra("post_id", model.getId());
				activity.startActivity(it);
			}
		});
		return convertView;
	}

	/** The picture of a car owner is the avatar, of a technician the certified photo. */
	static String avatarOf(BusinessUser user) {
		// Both a user_type of "1" and missing signed_info use the plain avatar. The personal photo
		// is used only when the type differs and signed_info is present.
		if ("1".equals(user.getUser_type()) || user.getSigned_info() == null) {
			return user.getAvatar();
		}
		return user.getSigned_info().getPersonal_photo();
	}

	class ViewHolder {
		@ViewInject(R.id.author_layout)
		LinearLayout author_layout;
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.identity_v)
		ImageView identity_v;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;
		@ViewInject(R.id.location)
		TextView location;
		@ViewInject(R.id.comm_num)
		TextView comm_num;

		ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
