package cn.prinovia.app.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prinovia.app.home.UrlPicBrowser;
import cn.prinovia.app.model.ImageInfoModel;

/**
 * One page of the picture browser. The browser loads the picture into it, and makes it zoomable
 * and rotatable while it is the page shown.
 */
public class PicFragment extends Fragment {

	public static UrlPicBrowser browser;

	private ImageInfoModel imageInfo;
	private ImageView image;

	public static PicFragment newInstance(ImageInfoModel imageInfo) {
		PicFragment fragment = new PicFragment();
		Bundle args = new Bundle();
		args.putSerializable("image", imageInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageInfo = (ImageInfoModel) getArguments().getSerializable("image");
		image = new ImageView(getActivity());
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		browser.loadSmallBitmap(imageInfo, image);
		return image;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A page swiped to: the browser takes the new position after this, so load once it has.
		if (isVisibleToUser && image != null) {
			image.post(new Runnable() {
				@Override
				public void run() {
					browser.loadSmallBitmap(imageInfo, image);
				}
			});
		}
	}
}
