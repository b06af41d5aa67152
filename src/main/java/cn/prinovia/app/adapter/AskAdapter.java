/*
 * Binds a list of AskModel questions into rows of ask_list_child_item_layout for a list view.
 * getView fills each row from the model at that position: poster avatar, name, badge, reward,
 * image grid, content, answer count and relative post time. It also wires two taps: the avatar
 * opens a profile screen chosen by the poster's user type, and the whole row opens
 * AskDetailActivity for that question. The list is held by reference and swapped through
 * setDataChange, which also triggers a redraw.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.circle.OtherView_CarOwer_Profile_Activity;
import cn.prinovia.app.circle.OtherView_Tech_Profile_Activity;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.AskDetailActivity;
import cn.prinovia.app.model.AskModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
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

public class AskAdapter extends BaseAdapter {
	
	private String TAG = this.getClass().getSimpleName();
	private Context context;
	private Activity activity;
	private int type = 0;
	private List<AskModel> dataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options_avatar = ImageDisplayOptionFactory.getInstance(10); 
	private DisplayImageOptions options_img = ImageDisplayOptionFactory.getInstance(9); 
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * Reassigned for each row that has images, so it only refers to the grid adapter of the most
	 * recently bound row.
	 */
	private UrlCoverImageAdapter imageAdapter;
	private User user = User.getInstance();
	
	public AskAdapter(Context context,Activity activity,int type,List<AskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
	}
	
	/**
	 * Replaces context, activity, type and list together, then notifyDataSetChanged makes the view
	 * re-query getCount and getView against the new list.
	 */
	public void setDataChange(Context context,Activity activity,int type,List<AskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	class ViewHolder{
		@ViewInject(R.id.child_layout)
		LinearLayout child_layout;
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.yellow_v)
		ImageView yellow_v;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.award_text)
		TextView award_text;
		@ViewInject(R.id.to_answer)
		TextView to_answer;
		@ViewInject(R.id.answer_num)
		TextView answer_num;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;
		
		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.post_cover_rl)
		RelativeLayout post_cover_rl;
		
		public ViewHolder(View view){
			ViewUtils.inject(this,view);
		}
	}
	
	@Override
	public int getCount() {
		// A null list reads as empty, so the adapter can be built before data arrives.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AskModel; code that needs the question reads
		// dataList.
		return position;
	}

	@Override
	public long getItemId(final int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Every row is inflated anew
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.ask_list_child_item_layout,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);	
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final AskModel model = dataList.get(position);
		// A null entry leaves the freshly inflated row with its layout defaults and no tap
		// handlers.
		if(null != model){
			//头像
			if(model.getUser() != null && model.getUser().getUser_type() != null && model.getUser().getUser_type().equals("1")){
				if(model.getUser() != null && model.getUser().getAvatar() != null){
					    Log.i(TAG,URLManager.URL_IMAGE_BASE + model.getUser().getAvatar());
					    imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getUser().getAvatar(), holder.avatar, options_avatar, listener);
				    }else{
						imageLoader.displayImage("", holder.avatar, options_avatar, listener);
				   }
			}else{
				// Without a personal_photo no load starts, so the avatar keeps what the inflated
				// layout sets.
				if(model.getUser() != null && model.getUser().getPersonal_photo() != null){
					Log.i(TAG,URLManager.URL_IMAGE_BASE + model.getUser().getPersonal_photo());
					 imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getUser().getPersonal_photo(),
							 holder.avatar, options_avatar, listener);
				}
			}
			
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type "1" opens OtherView_CarOwer_Profile_Activity and type "2" opens
					// OtherView_Tech_Profile_Activity, each with the whole model and its user_id
					// as extras; any other or missing type makes the tap do nothing.
					if(model.getUser() != null && model.getUser().getUser_type() != null && 
							model.getUser().getUser_type().equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context, OtherView_CarOwer_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					}else if(model.getUser() != null && model.getUser().getUser_type() != null && 
							model.getUser().getUser_type().equals("2")){
						
						Intent intent = new Intent();
						intent.setClass(context, OtherView_Tech_Profile_Activity.class);
						intent.putExtra("model", model);
						intent.putExtra("user_id", model.getUser_id());
						context.startActivity(intent);
					}
				}
			});
			
			//图片
			String pics = model.getImage();
			if(pics != null && !pics.equals("")) {
				holder.imgs_gv.setVisibility(View.VISIBLE);
				String[] picsArray = null;
				// Paths are comma-separated; String.split drops trailing empty pieces, so
				// "a.jpg,b.jpg," yields two entries.
				if(pics.contains(",")){
					picsArray = pics.split(",");
				}else{
					picsArray = new String[1];
					picsArray[0] = pics;
				}
				
				int res_id = 0;
				// One image gives a single 100dp column, and two or four give two 86dp columns so
				// four form a 2x2 block. Three or five and more give three 70dp columns, so five
				// images fill one row and two cells of the next.
				switch (picsArray.length) {
				case 1:
					holder.imgs_gv.setNumColumns(1);
					res_id = R.layout.faq_gv_item_one;
					holder.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 100));
					break;
				case 2:
				case 4:
					holder.imgs_gv.setNumColumns(2);
					res_id = R.layout.faq_gv_item_two;
					holder.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 86));
					break;
				default:
					holder.imgs_gv.setNumColumns(3);
					res_id = R.layout.faq_gv_item_three;
					holder.imgs_gv.setColumnWidth(ScreenUtils.dip2px(context, 70));
					break;
				}
				imageAdapter = new UrlCoverImageAdapter(context, res_id, picsArray);
				holder.imgs_gv.setAdapter(imageAdapter);
			}else{
				holder.imgs_gv.setVisibility(View.GONE);
			}
			
			//姓名
			if(model.getUser() != null && model.getUser().getUser_name() != null){
				holder.name.setText(model.getUser().getUser_name());
			}else{
				holder.name.setText("");
			}
			
			//v头像显示
			if(model.getUser() != null && model.getUser().getUser_diff() != null){
				String isCertificate = model.getUser().getUser_diff();
				if(isCertificate.equals("1")){
					holder.yellow_v.setVisibility(View.VISIBLE);
					if(model.getUser().getUser_type() != null && model.getUser().getUser_type().equals("1")){
						holder.yellow_v.setImageResource(R.drawable.identity_v);
					}else{
						holder.yellow_v.setImageResource(R.drawable.blue_v);
					}
				}else{
					holder.yellow_v.setVisibility(View.GONE);
				}
			}else{
				holder.yellow_v.setVisibility(View.GONE);
			}
			
			String askType = model.getAsk_type();
			// Only an ask type of exactly "0" hides the reward; null or any other value shows
			// getCharge as text.
			if(askType != null && askType.equals("0")){//普通问答
				holder.award_text.setVisibility(View.GONE);
			}else{//悬赏问答
				holder.award_text.setText(model.getCharge() + "" );
				holder.award_text.setVisibility(View.VISIBLE);
			}
			//问题内容
			holder.content.setText(model.getContent() + "");
			//回复数量
			holder.answer_num.setText("" + model.getAnswer_number());

			//时间
			long time = Long.valueOf(model.getCreate_time());
			// The creation time is taken as seconds and scaled to milliseconds, so age holds
			// the age in ms. For example, a question created 90 s ago gives 90000 ms, which is
			// under 3600000, and 90000/60000 = 1, so it shows "1分钟前". A creation time in the
			// future gives a negative age and shows "刚刚".
			long age = System.currentTimeMillis() - time*1000;
			
			// Bands: under 30 s, then whole seconds under a minute, minutes under an hour, hours
			// under a day, days beyond. Divisions truncate, so 7140000 ms (119 minutes) shows 1
			// hour and 172800000 ms shows 2 days.
			if(age < 30000){
				holder.time.setText("刚刚");
			}else if(age < 60000){
				String sec = String.valueOf(age/1000);
				holder.time.setText(sec + "秒前");
			}else if(age < 3600000){
				String min = String.valueOf(age/60000);
				holder.time.setText(min + "分钟前");
			}else if(age < 86400000){
				String hour = String.valueOf(age/3600000);
				holder.time.setText(hour + "小时前");
			}else{
				String day = String.valueOf(age/86400000);
				holder.time.setText(day + "天前");
			}
			
			
			// Reads dataList by position at tap time rather than the captured model, so it uses
			// the list setDataChange installed last, and starts AskDetailActivity from the stored
			// activity with the question id as "ask_id".
			holder.child_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(activity,AskDetailActivity.class);
					it.putExtra("ask_id",dataList.get(position).getId());
					activity.startActivity(it);
				}
			});
		}
		return convertView;
	}
}
