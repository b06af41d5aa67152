/*
 * Feeds an expandable list for picking cars in one of two modes, fixed at construction by type.
 * With type 0 it shows dataList, one group per inner list headed by the letter of its first
 * CarModel, each child a logo, level-0 title and arrow. With any other type it shows nextDataList,
 * each NextCarModel a group headed by its title, with its level_2 entries as text-only children.
 * Every getter branches on type the same way, so only the active mode's list must be non-null.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CarModel;
import cn.prinovia.app.model.NextCarModel;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CarModelsSelectAdapter extends BaseExpandableListAdapter{
	 class GroupHolder {
		 TextView letter;
	    }
	    
	    class ChildHolder {
	    	ImageView logo;
	        TextView name;
	        ImageView right;
	    }
	    
	    private int type = 0;

	    private Context context;
	    private Activity activity;
	    private List<List<CarModel>> dataList;
	    private List<NextCarModel> nextDataList;
	    private LayoutInflater mInflater;
	    
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
	    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(14); 
	    private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	    public CarModelsSelectAdapter(Context context,Activity activity,List<List<CarModel>> dataList,List<NextCarModel> nextDataList,int type,LayoutInflater mInflater) {
	    	this.context = context;
	    	this.activity = activity;
	    	this.dataList = dataList;
	        this.nextDataList = nextDataList;
	        this.mInflater = mInflater ;
	        this.type = type;
	    }

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// In type 0 the child is the CarModel itself; otherwise it is the level_2 entry of
			// that group's NextCarModel.
			return type == 0 ? dataList.get(groupPosition).get(childPosition)
					: nextDataList.get(groupPosition).getLevel_2().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions within their group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
	        View view = convertView;
	        // Recycled child rows carry their ChildHolder in the tag, so findViewById runs only
	        // when a row is first inflated.
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            view = inflater.inflate(R.layout.car_select_child_item, null);
	            holder = new ChildHolder();
	            holder.logo = (ImageView) view.findViewById(R.id.logo);
	            holder.name = (TextView) view.findViewById(R.id.name);
	            holder.right = (ImageView) view.findViewById(R.id.right);
	            view.setTag(holder);
	        } else {
	            holder = (ChildHolder) view.getTag();
	        }
	        if(type == 0){
	        	holder.logo.setVisibility(View.VISIBLE);
	        	holder.right.setVisibility(View.VISIBLE);
	        	String logourl = dataList.get(groupPosition).get(childPosition).getLogo();
	        	// Logo names ending in .jpg, .png or .gif are used as given; any other name is cut
	        	// at its first '#', e.g. "a#b" loads URL_IMAGE_CAR_LOGO_BASE + "a". getLogo must
	        	// be non-null here.
	        	if(!logourl.endsWith(".jpg") && !logourl.endsWith(".png") && !logourl.endsWith(".gif")){
	        		// Cut the logo name off at the '#'
	        		int index = logourl.indexOf("#");
	        		logourl = logourl.substring(0,index);
	        		imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE + logourl, 
	        				holder.logo, options, listener);
	        	}else{
	        		imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE + logourl, 
	        				holder.logo, options, listener);
	        	}
	            holder.name.setText(dataList.get(groupPosition).get(childPosition).getLevel0_title() + "");
	        }else{
	        	holder.logo.setVisibility(View.GONE);
	        	holder.right.setVisibility(View.GONE);
	        	holder.name.setText(nextDataList.get(groupPosition).getLevel_2().get(childPosition).getTitle() + "");
	        }
	       
	        return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return type == 0 ? dataList.get(groupPosition).size()
					: nextDataList.get(groupPosition).getLevel_2().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// In type 0 the label comes from the group's first CarModel, so every inner list must
			// be non-empty or get(0) throws IndexOutOfBoundsException.
			return type == 0 ? dataList.get(groupPosition).get(0).getLetter()
					: nextDataList.get(groupPosition).getTitle();
		}

		@Override
		public int getGroupCount() {
			return type == 0 ? dataList.size() : nextDataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
	        // Group rows are reused when given, but the letter view is looked up on each bind; its
	        // text comes from getGroup, so it follows the same mode switch.
	        if (convertView == null) {
	            v = mInflater.inflate(R.layout.car_select_group_item, null);
	        } else {
	            v = convertView;
	        }
	        TextView textView = (TextView)v.findViewById(R.id.letter);
	        textView.setText(getGroup(groupPosition).toString());
	        return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
}
