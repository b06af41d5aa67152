/*
 * Binds a list of TechServeModel service offers to list rows showing an image, title, price, visit
 * and in-store tags and, for type 0, a distance. The list, engineer id and type come in through
 * the constructor or setDataChanged, which redraws the list. getView fills a freshly inflated row
 * and attaches an order-button listener that checks login and the cached User's type before
 * starting OrderServiceActivity with the offer and its details as extras. The engineer id is only
 * passed on when it is non-null.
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
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.OrderServiceActivity;
import cn.prinovia.app.model.TechServeModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class TechServeAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(11);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * Captured once when the adapter is built; the click listener reads its user type at click
	 * time.
	 */
	private User user=User.getInstance();
	private List<TechServeModel> dataList;
	private String engineer_id;
	/**
	 * 0 shows the distance field on every row; any other value hides it.
	 */
	private int type=0;

	public TechServeAdapter(Context context, Activity activity, List<TechServeModel> dataList,String engineer_id,int type) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.engineer_id=engineer_id;
		this.type=type;
	}
	
	/**
	 * Replaces the list, engineer id and type together and calls notifyDataSetChanged so every
	 * visible row is rebound with the new values.
	 */
	public void setDataChanged(Context context, Activity activity, List<TechServeModel> dataList,String engineer_id,int type) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.engineer_id=engineer_id;
		this.type=type;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the offer; getView reads dataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// every row is inflated anew; recycled views are not reused
		if (true) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tech_serve_list_child_item_layout, null);
			holder = new ViewHolder(convertView);
			// The tag holds the row view itself; the holder is only used within this call.
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TechServeModel model = dataList.get(position);
		if (model != null) {
			// The first image path is relative and is appended to the image base URL.
			imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getImage_1(), holder.img, options,
					animateFirstListener);
			holder.name.setText(model.getTitle());
			holder.price.setText(model.getPrice());
			// "0" hides the tag and any other value, a missing one too, shows it.
			if("0".equals(model.getIstostore())){
				holder.tag_to_shop.setVisibility(View.GONE);
			}else{
				holder.tag_to_shop.setVisibility(View.VISIBLE);
			}
			// Same rule for the home-visit tag: only "0" hides it.
			if("0".equals(model.getIsvisit())){
				holder.tag_to_gate.setVisibility(View.GONE);
			}else{
				holder.tag_to_gate.setVisibility(View.VISIBLE);
			}
			
			if(type==0){
				holder.distance.setVisibility(View.VISIBLE);
				String dis=model.getDistance();
				if(dis!=null){
					float num=0;
					float intNum=0;
					DecimalFormat df=new DecimalFormat("0");
					// The distance is parsed and rounded to a whole number half-even, so "999.5"
					// becomes "1000" and "1500.2" becomes "1500"; a non-numeric value throws
					// NumberFormatException.
					dis=df.format(Double.valueOf(dis));
					// Up to and including 1000 prints metres, for example "1000米".
					if(Float.valueOf(dis)<=1000){
						num=Float.valueOf(dis);
						holder.distance.setText(String.valueOf((int)(num))+"米");
					}else{
						// Above 1000 the value is divided by 1000 and truncated, so "1500" prints
						// "1千米".
						intNum=Float.valueOf(dis)/1000;
						holder.distance.setText(String.valueOf((int)(intNum))+"千米");
					}
				}else{
					// A missing distance prints "0米".
					dis="0";
					holder.distance.setText(dis+"米");
				}
			}else{
				holder.distance.setVisibility(View.GONE);
			}
			
			
			// Copied into finals so the anonymous listener below can read them when the button is
			// clicked.
			final String isToGate=model.getIsvisit();
			final String isToShop=model.getIstostore();
			// A new listener is set on every getView call, so each row's button refers to its own
			// offer.
			holder.order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// When isUserLogin returns false the listener itself does nothing more.
						if(UserUtil.isUserLogin(activity)){
							if(user!=null){
								// Only user type "1" may book; any other type, or a null type,
								// gets a toast saying a technician cannot book a service.
								if(user.getUser_type()!=null&&user.getUser_type().equals("1")){
									if (model != null) {
										Intent it = new Intent(activity, OrderServiceActivity.class);
										it.putExtra("model", model);
										it.putExtra("isToGate", isToGate);
										it.putExtra("isToShop", isToShop);
										it.putExtra("service_type", model.getService_type());
										it.putExtra("shopAddr", model.getShop_address());
										if(engineer_id!=null){
											// Left out when null, so OrderServiceActivity sees no
											// engineer_id extra at all.
											it.putExtra("engineer_id", engineer_id);
										}
										activity.startActivity(it);
									}
								}else{
									ToastUtil.toastShort(activity, "技师身份不能预约服务");
								}
							}else{
								ToastUtil.toastShort(activity, "技师身份不能预约服务");
							}
						
						}
					}
			});
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.img)
		ImageView img;
		@ViewInject(R.id.order_num)
		TextView order_num;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.order)
		TextView order;
		@ViewInject(R.id.distance)
		TextView distance;
		@ViewInject(R.id.describtion)
		TextView describtion;
		@ViewInject(R.id.tag_to_gate)
		TextView tag_to_gate;
		@ViewInject(R.id.tag_to_shop)
		TextView tag_to_shop;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
	
}
