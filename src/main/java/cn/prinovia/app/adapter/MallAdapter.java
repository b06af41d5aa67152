/*
 * Fills a list with MallModel rows, each showing an image loaded from the image base URL, a title,
 * a price and a remaining count. The list is kept by reference, so later changes to it by the
 * caller show once the view redraws. Every row loads its image through the shared ImageLoader,
 * using options and a listener fetched once for each adapter.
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
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MallAdapter extends BaseAdapter{
	private Context context;
	private List<MallModel> dataList;
	private int type =0;
	private User user = User.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(15);
    private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	public MallAdapter(Context context, List<MallModel> dataList, int type){
		this.context = context;
		this.type = type;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the MallModel; a caller that needs the
		// model must index dataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Because holder is still null at this check, each call inflates a new row and injects a
        // new holder; the incoming convertView is not reused.
        ViewHolder holder = null;
        if(null == holder){
        	convertView = LayoutInflater.from(context).inflate(R.layout.mall_product_list_child_item, null);
        	holder = new ViewHolder(convertView);
                convertView.setTag(convertView);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        MallModel model = dataList.get(position);
        if(model != null){
        	String imgURL = model.getImage();
        	// Null and empty both become "", so a row with no image hands the loader the base URL
        	// alone.
        	if(imgURL == null || imgURL.equals("")){
        		imgURL = "";
        	}
        	imageLoader.displayImage(URLManager.URL_IMAGE_BASE + imgURL, holder.img, options, listener);
	    	String RemainStr = model.getGift_number();
	    	// A null gift count is shown as "0" instead of keeping the layout's own text.
	    	if(RemainStr != null){
	    		holder.remaining.setText(RemainStr);
	    	}else{
	    		holder.remaining.setText("0");
	    	}
	    	holder.name.setText(model.getGift_title());
	    	holder.gold.setText(model.getPrice());
        }
		return convertView;
	}
	class ViewHolder{
        public ViewHolder(View v){
                // Binds each @ViewInject field below to the view with that id inside v.
                ViewUtils.inject(this, v);
        }
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.remaining)
        TextView remaining;
        @ViewInject(R.id.value)
        TextView gold;
	}
}
