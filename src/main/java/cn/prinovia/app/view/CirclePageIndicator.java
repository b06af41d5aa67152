/*
 * Draws one dot per page of the attached ViewPager, in a row centered in the view, white for the
 * current page and gray for the rest. setViewPager makes this view the pager's page-change
 * listener. onPageSelected then moves the white dot and redraws, and every page event is passed on
 * to the listener given to setOnPageChangeListener.
 */
package cn.prinovia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page of the pager, the current one filled. It listens to the pager and
 * hands the page changes on to the listener set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 4dp; at density 2 that is 8px.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager, int initialPosition) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		// initialPosition only sets which dot is white; it does not change the pager's page.
		current = initialPosition;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int count = pager.getAdapter().getCount();
		// Dot centers sit four radii apart. With 3 dots, radius 8 and a width of 200: gap is 32, x
		// = (200 - 64) / 2 = 68, and the centers are 68, 100 and 132.
		float gap = radius * 4;
		float x = (getWidth() - gap * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
