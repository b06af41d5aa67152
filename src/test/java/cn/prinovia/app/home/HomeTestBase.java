package cn.prinovia.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.AppTestBase;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.view.LoadingFooter;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/**
 * Steps of the home and order jobs: the host's location, the rows of a list.
 */
public abstract class HomeTestBase extends AppTestBase {

	/** Sets the host's location, as a network fix. */
	protected static void locateAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** Makes the backend's next answer at the address (a URLManager route) go through the change. */
	protected void changeNext(String name, Consumer<ObjectNode> change) {
		answerNext(name, real -> req -> {
			ObjectNode answer = (ObjectNode) real.handle(req);
			change.accept(answer);
			return answer;
		});
	}

	/** Makes the backend's next answer at the address an error status. */
	protected void refuseNext(String name) {
		changeNext(name, answer -> answer.put("return_status", 0).put("error_code", "1001"));
	}

	/** Pulls the list down to refresh it and waits for the answer. */
	protected static void pull(ListView list) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitFor("the refresh", () -> !swipe.isRefreshing());
	}

	/** Whether the list's footer shows that a page is loading. */
	protected static boolean loading(ListView list) {
		return ((LoadingFooter) ReflectionHelpers.getField(list, "footer")).getState() == LoadingFooter.State.Loading;
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 2);
		layOut(list);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		stopScrolling(list);
	}

	protected static void stopScrolling(ListView list) {
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Lays the list's rows out again, as the next frame does. */
	protected static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Lets half a second pass, so that answers still on their way arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor("half a second", () -> System.currentTimeMillis() > end);
	}

	/** Starts the app at Tian'anmen, Beijing, and waits for the first service list. */
	protected MainActivity startInBeijing() {
		locateAt(39.9087, 116.3975);
		MainActivity main = startApp();
		waitFor("the service list", () -> rowCount(main, R.id.listview) > 0);
		return main;
	}

	/** The shown list with the id (the first one laid out), or null. */
	protected static ListView list(Activity activity, int id) {
		return (ListView) findShown(activity.getWindow().getDecorView(), id);
	}

	private static View findShown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findShown(((android.view.ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows of data of the shown list, headers and footers left out. */
	protected static int rowCount(Activity activity, int id) {
		return rowCount(list(activity, id));
	}

	protected static int rowCount(ListView list) {
		return list == null || list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A text of the row's view: the row at the position of the data, past the headers. */
	protected static String rowText(Activity activity, int listId, int position, int textId) {
		return rowText(list(activity, listId), position, textId);
	}

	protected static String rowText(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/** The list of the page of a pager of fragments. */
	protected static ListView pageList(FragmentActivity activity, int pagerId, int position, int listId) {
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
		return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(listId);
	}

	/** Taps the child of the group of an expandable list. */
	protected static void clickChild(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, flat);
	}

	/** Hands the result of the callee to the caller that started it for a result. */
	protected static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Picks the date in the date dialog that the click opened. */
	protected static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at the position of the data. */
	protected static void clickRow(Activity activity, int listId, int position) {
		clickRow(list(activity, listId), position);
	}

	protected static void clickRow(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}
}
