/*
 * Shows a grid or list of cover images from an array of relative image paths and opens
 * UrlPicBrowser at the tapped image. The constructor wraps each path in an ImageInfoModel once,
 * and that list travels in the intent so the browser gets every image plus the tapped position.
 * getView reuses recycled rows through an ImageHolder kept in the view tag and loads each image
 * from the base URL with the current cover options.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.UrlPicBrowser;
import cn.prinovia.app.model.ImageInfoModel;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class UrlCoverImageAdapter extends BaseAdapter {
	
	private static final String TAG = "UrlCoverImageAdapter";
	private Context context;
	private String[] pics;
	private int layoutResId;
	private ArrayList<ImageInfoModel> imgList;	
	private  ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(9);

	/**
	 * The array is read at once, so a null picInfos throws NullPointerException here; each
	 * ImageInfoModel gets the raw path without the base URL prefix.
	 */
	public UrlCoverImageAdapter(Context mContext,int resource,String[] picInfos) {
		context = mContext;
		layoutResId = resource;
		pics = picInfos;
		
		imgList = new ArrayList<ImageInfoModel>();
		for (int i = 0; i < pics.length; i++) {
			ImageInfoModel model = new ImageInfoModel();
				model.url=pics[i];
				imgList.add(model);
		}
	}
	
	/**
	 * Affects only images loaded by later getView calls; rows already drawn keep their old options
	 * until rebound.
	 */
	public void setCoverOptions(DisplayImageOptions coverOptions) {
		this.coverOptions = coverOptions;
	}

	@Override
	public int getCount() {
		// The row count equals the number of paths given to the constructor.
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw relative path, not the full URL.
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder itemHolder;
		View view = convertView;
		
			if (view == null) {
				view = LayoutInflater.from(context).inflate(layoutResId,null);
				itemHolder = new ImageHolder();
				// The holder is stored in the tag before its image field is set, and recycled rows
				// then skip findViewById.
				view.setTag(itemHolder);
				itemHolder.image = (ImageView)view.findViewById(R.id.image);
			} else {
				itemHolder = (ImageHolder) view.getTag();
			}
			
			if (pics != null) {

				String curImg = URLManager.URL_IMAGE_BASE + pics[position];
				
				// The listener is replaced on every bind because a recycled row may now stand for
				// a different position.
				itemHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UrlPicBrowser.class);
						Bundle bundle = new Bundle();
						// The whole list goes to the browser along with the tapped position, for
						// example position 2 opens the third image.
						bundle.putSerializable("ImageInfoModelList", imgList);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
				
				imageLoader.displayImage(curImg, itemHolder.image,
						coverOptions, animateFirstListener);
			}
		return view;
	}

	public static class ImageHolder {
		ImageView image;
	}

}
