package cn.prinovia.app.utils;

import cn.prinovia.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the image loader: type 10 shows avatars, the other types pictures.
 */
public class ImageDisplayOptionFactory {

	public static DisplayImageOptions getInstance(int type) {
		int stub = type == 10 ? R.drawable.default_avatar : R.drawable.default_img;
		return new DisplayImageOptions.Builder()
				.showStubImage(stub)
				.showImageForEmptyUri(stub)
				.showImageOnFail(stub)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
}
