/*
 * Renders the answers to a question as list rows showing author name, verification badge, avatar,
 * content, relative time and any follow-up quote. Whether the follow-up, accept and best controls
 * appear depends on login state, on whether the current user is the answerer or the asker, and on
 * the model's sub_ask, accepted and accept_answer flags. Taps on follow-up and accept are passed
 * to the hosting activity, which must be an AskDetailActivity or the cast throws. setDataChanged
 * swaps the list and redraws.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.AskDetailActivity;
import cn.prinovia.app.model.AnswerModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.view.CircleImageView;
import cn.prinovia.app.view.EmoticonsTextView;
import cn.prinovia.app.view.NoScrollGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

public class AnswerAdapter extends BaseAdapter
{
	private String TAG = this.getClass().getSimpleName();
	private List<AnswerModel> dataList;
	private Context context;
	private Activity activity;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1); 
	
	/**
	 * The user is fetched once when the adapter is built, and getId is compared with answer ids in
	 * getView. getId must be non-null whenever isUserLogin is true, because equals is called on
	 * it.
	 */
	private User user = User.getInstance();
	
	private UrlCoverImageAdapter imageAdapter;
	
	private String accept_answer_id = "0";
	
	public AnswerAdapter(Activity activity, Context context, List<AnswerModel> dataList, String accept_answer_id)
	{
		this.activity = activity;
		this.context = context;
		this.dataList = dataList;
		this.accept_answer_id = accept_answer_id;
	}
	
	public void setDataChanged(List<AnswerModel> dataList, String accept_answer_id)
	{
		this.dataList = dataList;
		this.accept_answer_id = accept_answer_id;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		// There is no null check here, unlike the other adapters, so dataList must never be null.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// holder is always null here, so every row inflates a fresh view
		if(holder == null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.ask_answer_child_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The car icon is hidden on every row whatever the model holds.
		holder.car_icon.setVisibility(View.GONE);
		
		final AnswerModel model = dataList.get(position);
		if(model != null)
		{
			// The + "" concatenation turns a null name into the text "null" rather than passing
			// null to setText. An answer without a user shows no name.
			holder.name.setText(model.getUser() == null ? "" : model.getUser().getUser_name() + "");
			
			final String isCertificate = model.getUser() == null ? null : model.getUser().getUser_diff();
			// The badge is shown only when user_diff is "1". In that case user_type "1" gets the
			// identity_v drawable and any other type gets blue_v, so user_diff "1" with user_type
			// "2" shows blue_v.
			if(model.getUser()!=null && model.getUser().getUser_diff()!=null)
			{
				if(isCertificate.equals("1"))
				{
					holder.identity_v.setVisibility(View.VISIBLE);
					if (model.getUser().getUser_type() != null && model.getUser().getUser_type().equals("1"))
					{
						holder.identity_v.setImageResource(R.drawable.identity_v);
					} 
					else
					{
						holder.identity_v.setImageResource(R.drawable.blue_v);
					}
					
				}
				else
				{
					holder.identity_v.setVisibility(View.GONE);
				}
			}
			else 
			{
				holder.identity_v.setVisibility(View.GONE);
			}
			
			String contentStr = model.getContent();
			// Null or empty content hides the text view, which removes its space from the row.
			if(contentStr != null && !contentStr.equals(""))
			{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(contentStr);
			}
			else
			{
				holder.content.setVisibility(View.GONE);
			}
			
			// user_type "1" takes the avatar from getAvatar, and every other type takes it from
			// getPersonal_photo. Both are relative paths prefixed with URL_IMAGE_BASE; an answer
			// without a user gets the empty-URI handling.
			if(model.getUser() != null && "1".equals(model.getUser().getUser_type()))
			{
				String carAvaUrl = model.getUser().getAvatar();
				if(carAvaUrl != null)
				{
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE + carAvaUrl, holder.avatar, avatarOptions, animateFirstListener);
				}
				else
				{
					imageLoader.displayImage("", holder.avatar, avatarOptions, animateFirstListener);
				}
			}
			else
			{
				String avaUrl = model.getUser() == null ? null : model.getUser().getPersonal_photo();
				if(avaUrl != null)
				{
					Log.i(TAG, URLManager.URL_IMAGE_BASE + avaUrl);
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE + avaUrl, holder.avatar, avatarOptions, animateFirstListener);
				}
				else
				{
					imageLoader.displayImage("", holder.avatar, avatarOptions, animateFirstListener);
				}
			}
			
			// answer_time is a long stored as a string. An empty or null value hides the time
			// view, and a non-numeric value makes Long.valueOf throw.
			String timeStr = model.getAnswer_time();
			if(timeStr != null && !timeStr.equals(""))
			{
				holder.time.setVisibility(View.VISIBLE);
				String showTime = DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(timeStr));
				holder.time.setText(showTime);
			}
			else
			{
				holder.time.setVisibility(View.GONE);
			}
			
			// sub_ask must be non-null because equals is called on it. Follow-up rows quote
			// relate_user and relate_answer after the 追问 label, and null fields print as "null".
			if(model.getSub_ask().equals("1"))
			{
				holder.continue_ask_content_layout.setVisibility(View.VISIBLE);
				holder.continue_ask_content.setText("追问 " + model.getRelate_user() + "：" + model.getRelate_answer());
			}
			else
			{
				holder.continue_ask_content_layout.setVisibility(View.GONE);
			}
			
			// The follow-up button appears only to a logged-in asker viewing an answer written by
			// someone else. If the viewer is the answerer, that check runs first and hides the
			// button even when they are also the asker.
			if(UserUtil.isUserLogin())
			{
				if(user.getId().equals(model.getUser_id()))
				{
					holder.continue_ask.setVisibility(View.GONE);
					holder.continue_ask.setEnabled(false);
				}
				else if(user.getId().equals(model.getAsk_user_id()))
				{
					holder.continue_ask.setVisibility(View.VISIBLE);
					holder.continue_ask.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							((AskDetailActivity)activity).continueAskEventBegin(model);
						}
					});
				}
				else
				{
					holder.continue_ask.setVisibility(View.GONE);
					holder.continue_ask.setEnabled(false);
				}
			}
			else
			{
				holder.continue_ask.setVisibility(View.GONE);
				holder.continue_ask.setEnabled(false);
			}
			
			// For a logged-in viewer, follow-up rows show neither control. Otherwise accepted
			// other than "0" shows the best badge to everyone. When accepted and accept_answer are
			// both "0", only the asker sees the accept button.
			if(UserUtil.isUserLogin())
			{
				if(model.getSub_ask().equals("1"))
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.GONE);
				}
				else if(model.getAccepted().equals("0"))
				{
					if(model.getAccept_answer().equals("0"))
					{
						if(user.getId().equals(model.getAsk_user_id()))
						{
							holder.accept.setVisibility(View.VISIBLE);
							holder.best.setVisibility(View.GONE);
							
							holder.accept.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// An IOException from accepting is only printed, so the row is
									// left unchanged and the user gets no message.
									try
									{
										((AskDetailActivity)activity).acceptBestAnswer(model);
									} 
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							});
						}
						else
						{
							holder.accept.setVisibility(View.GONE);
							holder.best.setVisibility(View.GONE);
						}
					}
					else
					{
						holder.accept.setVisibility(View.GONE);
						holder.best.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A logged-out viewer sees the best badge only when sub_ask is not "1",
				// accept_answer is not "0" and accepted is not "0". With accepted "1" and
				// accept_answer "0", this branch hides both controls, whereas the logged-in branch
				// shows best.
				if(model.getSub_ask().equals("1"))
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.GONE);
				}
				else if(model.getAccept_answer().equals("0"))
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.GONE);
				}
				else if(model.getAccepted().equals("0"))
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.GONE);
				}
				else
				{
					holder.accept.setVisibility(View.GONE);
					holder.best.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Each field is filled by xUtils injection from the matching id in the inflated answer row.
	 */
	class ViewHolder
	{
		@ViewInject(R.id.child_layout)
		LinearLayout child_layout;
		@ViewInject(R.id.car_icon)
		ImageView car_icon;
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.identity_v)
		ImageView identity_v; // 加v 或者蓝v
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.location)
		TextView location;
		@ViewInject(R.id.continue_ask)
		TextView continue_ask;
		@ViewInject(R.id.accept)
		TextView accept;
		@ViewInject(R.id.best)
		TextView best;
		@ViewInject(R.id.content)
		EmoticonsTextView content;
		@ViewInject(R.id.continue_ask_content_layout)
		LinearLayout continue_ask_content_layout;
		@ViewInject(R.id.continue_ask_content)
		EmoticonsTextView continue_ask_content;
		@ViewInject(R.id.post_cover_rl)
		RelativeLayout post_cover_rl;
		@ViewInject(R.id.imgs_gv)
		NoScrollGridView imgs_gv;
		
		public ViewHolder(View view)
		{
			ViewUtils.inject(this, view);
		}
	}
}
