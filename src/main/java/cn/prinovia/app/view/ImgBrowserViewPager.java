package cn.prinovia.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the picture browser. It takes a sideways drag for itself only where the zoomed
 * picture cannot move that way: scrollDirection 2 = the picture fits, 1 = its left edge shows,
 * -1 = its right edge shows, 0 = neither edge shows.
 */
public class ImgBrowserViewPager extends ViewPager {

	public static int scrollDirection = 2;

	private float downX;

	public ImgBrowserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			if (scrollDirection == 0 || (scrollDirection == 1 && dx < 0) || (scrollDirection == -1 && dx > 0)) {
				return false;
			}
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// the zoomed picture's touch handling can leave the pager without the pointer
			return false;
		}
	}
}
