/*
 * A horizontally scrolling strip of text tabs for a ViewPager. setViewPager builds one TextView
 * per adapter page inside tabsContainer and takes the pager's page-change listener, so
 * onPageSelected updates currentPosition. updateTabs applies width, background, text size and
 * color to every tab, and onDraw paints a full-width underline, an indicator under the current tab
 * and dividers between tabs. The pager must already have its adapter when setViewPager is called.
 */
package cn.prinovia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.utils.ScreenUtils;

/**
 * One tab per page of a ViewPager, titled by the pager's adapter; a tap shows that page, and a line
 * under the tabs marks the page shown.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private int currentPosition = 0;
	private boolean shouldExpand = true;
	private int dividerColor = Color.TRANSPARENT;
	private int underlineColor;
	private int indicatorColor;
	private int underlineHeight;
	private int indicatorHeight;
	private int textSize;
	private int textColor;
	private int selectedTextColor;
	private int tabBackground = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The viewport is filled so that a few tabs stretch across the strip instead of bunching
		// at the left.
		setFillViewport(true);
		// Views like this skip onDraw by default; this is needed for the underline, indicator and
		// dividers to be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		underlineColor = getResources().getColor(R.color.line);
		indicatorColor = getResources().getColor(R.color.base_blue);
		selectedTextColor = indicatorColor;
		textColor = getResources().getColor(R.color.text_main);
		underlineHeight = ScreenUtils.dip2px(context, 1);
		indicatorHeight = ScreenUtils.dip2px(context, 2);
		textSize = ScreenUtils.dip2px(context, 15);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager keeps only one such listener, so a later setOnPageChangeListener on the pager
		// replaces this one and the highlight stops following.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabs();
			}
		});
		// The old tabs are cleared so that calling this again rebuilds the strip instead of adding
		// more tabs.
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			// The padding is 24 raw pixels, not dp.
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the page makes the pager call onPageSelected, which moves the
					// highlight; the tap itself changes no colors.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// The starting highlight follows whichever page the pager already shows.
		currentPosition = pager.getCurrentItem();
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Expanded tabs have width 0 and weight 1, so they share the width equally. Otherwise
			// each wraps its text and the strip scrolls when they are too wide together.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackground);
			// textSize is kept in pixels; the default is 15dp converted in the constructor.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
		// Redraw so the indicator line moves under the new current tab.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the width of all tabs, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		paint.setColor(indicatorColor);
		// The indicator uses the tab's left and right within tabsContainer, so it covers exactly
		// the current tab.
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		paint.setColor(dividerColor);
		for (int i = 1; i < tabsContainer.getChildCount(); i++) {
			int x = tabsContainer.getChildAt(i).getLeft();
			// A 1px divider at each tab's left edge except the first, over the middle half of the
			// height: a height of 48 gives 12 to 36. The default color is transparent, so no
			// divider shows until setDividerColor.
			canvas.drawRect(x, height / 4, x + 1, height * 3 / 4, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabs();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabs();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabs();
	}

	public void setTabBackground(int tabBackground) {
		this.tabBackground = tabBackground;
		updateTabs();
	}
}
