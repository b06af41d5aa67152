package cn.prinovia.app;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.prinovia.app.view.LoadingFooter;

import org.robolectric.util.ReflectionHelpers;

import server.ApiError;
import server.BackendServer;

/**
 * Steps on a PageListView inside its SwipeRefreshLayout: scroll to its end, swipe it down.
 */
public final class PageListSteps {

	private PageListSteps() {
	}

	/** Scrolls the list to its end and lets it come to rest, which asks for the next page. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until the list's footer no longer reads that it loads more. */
	public static void waitForTheEnd(ListView list) {
		AppTestBase.waitFor("the footer at rest", () -> ((LoadingFooter) list.getAdapter()
				.getView(list.getCount() - 1, null, list)).getState() == LoadingFooter.State.TheEnd);
	}

	/** Swipes the list down, and waits for the answer. */
	public static void refresh(ListView list) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		AppTestBase.waitFor("the refresh", () -> !swipe.isRefreshing());
	}

	/** Lets half a second pass, so that answers still on their way arrive. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		AppTestBase.waitFor("half a second", () -> System.currentTimeMillis() > end);
	}

	/** Makes the backend's next answer at the address (a URLManager route name) a refusal, return_status 0. */
	public static void refuseNext(BackendServer server, String name) {
		BackendServer.Route[] real = new BackendServer.Route[1];
		real[0] = server.route(name, req -> {
			server.route(name, real[0]);
			throw new ApiError("1001", "参数错误");
		});
	}
}
