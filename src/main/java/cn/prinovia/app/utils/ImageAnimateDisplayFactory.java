/*
 * Gives image-loader listeners that all share one static set of URIs already faded in.
 */
package cn.prinovia.app.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loading listeners for the image loader. Type 1 fades an image in the first time it is shown.
 */
public class ImageAnimateDisplayFactory {

	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * type is not read, so every call returns the same behaviour.
	 */
	public static ImageLoadingListener getInstance(int type) {
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// add returns false for a URI already in the set, so a second load of it shows
				// without the 500 ms fade.
				if (loadedImage != null && displayedImages.add(imageUri)) {
					FadeInBitmapDisplayer.animate((ImageView) view, 500);
				}
			}
		};
	}
}
