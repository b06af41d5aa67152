package cn.prinovia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that loads page after page; its footer tells whether more is loading.
 */
public class PageListView extends ListView {

	private final LoadingFooter footer;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new LoadingFooter(context);
		addFooterView(footer, null, false);
	}

	public void setState(LoadingFooter.State state) {
		footer.setState(state);
	}
}
