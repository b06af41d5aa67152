/*
 * Runs the circle part of the app end to end against the test server's store. It covers the post
 * list and its paging, a post's detail with replies and emoticons, and publishing with a picture.
 * It also covers the user's own posts, nearby friends as a list and on a map, a profile and the
 * full-screen picture browser. Tests add rows to server.store before opening screens, and
 * failNext, refuseNext and changeNext shape the next answer of a named request. Small helpers open
 * the circle tab, wait for rows and drag the list, so each test reads as a user's path through the
 * screens.
 */
package cn.prinovia.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.home.HomeTestBase;
import cn.prinovia.app.home.UrlPicBrowser;
import cn.prinovia.app.model.CircleModel;
import cn.prinovia.app.my.LoginActivity;
import cn.prinovia.app.view.EmoteInputView;
import cn.prinovia.app.view.ImgBrowserViewPager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CircleTest extends HomeTestBase {

	/**
	 * Opens the circle from the main screen's tab; the idle lets the started activity build its
	 * fragment's view before callers look for the list.
	 */
	private static CircleActivity openCircle(MainActivity main) {
		click(main, R.id.tab_circle);
		CircleActivity circle = next(main, CircleActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return circle;
	}

	/** The list of the circle's page, once it shows more than the given number of rows. */
	private static ListView rows(View page, int moreThan) {
		ListView list = page.findViewById(R.id.listview);
		// Counts only data rows, with header and footer views taken off, so moreThan 2 needs at
		// least three posts and moreThan 19 a full first page of 20.
		waitFor("rows", () -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() > moreThan);
		return list;
	}

	private static List<String> texts(ListView list) {
		// Reads the texts of the whole activity that hosts the list, not only its rows, so indexes
		// include texts shown above the list.
		return visibleTexts((Activity) list.getContext());
	}

	/** Drags the list up, as a finger does, until its last row shows. */
	private static void dragToEnd(ListView list) {
		// At most 30 gestures; stops once the last position of the whole list, footer included, is
		// in view.
		for (int k = 0; k < 30 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			// Each gesture is a down at y 400, then fifteen moves from 380 to 100 in steps of 20
			// stamped 20 to 300 ms after the down, then an up at 100 after 400 ms, so the list
			// sees a fast upward drag.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
			for (int y = 380; y >= 100; y -= 20) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 100, 0));
			// Half a second of main looper time lets the fling finish and posted work run before
			// the loop checks again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** Older posts of the user, below the seeded ones. */
	private void seedPosts(String userId, int count) {
		for (int i = 0; i < count; i++) {
			ObjectNode post = server.store.table("posts").addObject();
			// Ids run from 100 up, and article_id is empty, which marks a top-level post; a
			// reply's article_id names its post, as the reply tests check.
			post.put("id", String.valueOf(100 + i)).put("user_id", userId).put("article_id", "").put("content", "旧帖" + i)
					.put("images", "").put("location", "").put("add_time", "1600000000");
		}
	}

	/** From the app's start, the detail of post 1 (a technician's, with two pictures and a reply). */
	private PostDetailActivity openPost1(MainActivity main) {
		CircleActivity circle = openCircle(main);
		ListView list = rows(circle.circleFrg.getView(), 2);
		// getChildAt counts the views on screen, header views included, so index 2 is the third
		// one shown.
		list.getChildAt(2).performClick();
		PostDetailActivity detail = next(circle, PostDetailActivity.class);
		// The detail's list is looked up under the content root, and at least one row must be in
		// before the caller goes on.
		rows(detail.findViewById(android.R.id.content), 0);
		return detail;
	}

	@Test
	public void browsePostsNewestFirstAndMoreOnScroll() {
		seedPosts("2", 22);
		CircleActivity circle = openCircle(startApp());
		ListView list = rows(circle.circleFrg.getView(), 0);
		// The adapter counts one footer row, so 20 is a full first page even though 22 more posts
		// were seeded.
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertEquals("求推荐靠谱的洗车店～", texts(list).get(3));

		dragToEnd(list);
		// Reaching 25 rows means the second page added the remaining five: the 22 seeded posts
		// plus the store's own three.
		waitFor("page 2", () -> list.getAdapter().getCount() - 1 == 25);
		// The last row holds the seeded post with index 0, so the seeded posts come after the
		// store's own in the list.
		assertEquals("旧帖0", ((CircleModel) list.getAdapter().getItem(24)).getContent());
	}

	@Test
	public void postsLoadAgainAfterFailedAndErrorAnswers() {
		seedPosts("2", 22);
		failNext("bbsListURL");
		CircleActivity circle = openCircle(startApp());
		ListView list = circle.circleFrg.getView().findViewById(R.id.listview);
		// The first page fails, so the test waits for the dialog, stops the scroll and calls
		// onRefresh itself to load page 1 again; over 19 rows means all 20 arrived.
		waitForDialog();
		stopScrolling(list);
		circle.circleFrg.onRefresh();
		rows(circle.circleFrg.getView(), 19);

		// a page that failed is asked for again
		failNext("bbsListURL");
		scrollToEnd(list);
		waitFor("the footer at rest", () -> !loading(list));
		stopScrolling(list);
		// The second stopScrolling after the failure is what asks again, and 25 rows means the
		// retried page arrived.
		waitFor("page 2", () -> rowCount(list) == 25);

		// a page answered with an error leaves no "loading more", and a pull then starts afresh
		refuseNext("bbsListURL");
		scrollToEnd(list);
		waitForToast("参数错误");
		assertFalse(visibleTexts(circle).contains("加载中..."));
		pull(list);
		// After the refused page a pull shows only the first 20 rows, with nothing kept from page
		// 2.
		assertEquals(20, rowCount(list));
	}

	@Test
	public void recreatedCircleShowsThePublishedPost() {
		// Built straight from its controller, with no main screen behind it.
		ActivityController<CircleActivity> controller = Robolectric.buildActivity(CircleActivity.class).setup();
		rows(controller.get().circleFrg.getView(), 2);
		click(controller.get(), R.id.new_post);
		// turned while the publish screen is on top
		controller.pause().stop().recreate();
		// Added after the recreation with the current time, so it is the newest post when the list
		// reloads.
		ObjectNode post = server.store.table("posts").addObject();
		post.put("id", "50").put("user_id", "1").put("article_id", "").put("content", "新车提回来了")
				.put("images", "").put("location", "").put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		CircleActivity circle = controller.get();
		controller.restart();
		// The result goes to the new instance between restart and resume, the order in which
		// Android delivers a result to a returning activity. 273 as both request and result code
		// matches what the publish screen sets in publishPostWithPictureThenSeeItInTheList.
		circle.onActivityResult(273, 273, null);
		controller.resume();
		// Index 3 of the visible texts is where the newest post's text sits, as in
		// browsePostsNewestFirstAndMoreOnScroll.
		waitFor("the new post on top", () -> visibleTexts(circle).indexOf("新车提回来了") == 3);
	}

	@Test
	public void backTwiceReturnsToTheTabs() {
		MainActivity main = startApp();
		CircleActivity circle = openCircle(main);
		// The first back only shows a toast and keeps the circle open; the second finishes the
		// circle but not the main screen below it.
		circle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回", ShadowToast.getTextOfLatestToast());
		assertFalse(circle.isFinishing());
		circle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(circle.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void readPostAndReplyWithEmoticon() {
		PostDetailActivity detail = openPost1(login("13800000001", "123456"));
		// The existing reply shows its emoticon code in brackets as plain text.
		assertTrue(visibleTexts(detail).contains("谢谢李师傅[f_001]"));

		click(detail, R.id.qst_pub_btn);
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		type(detail, R.id.qst_content_et, "学到了");
		((android.widget.EditText) detail.findViewById(R.id.qst_content_et)).setSelection(3);
		click(detail, R.id.chat_textditor_ib_emote);
		EmoteInputView panel = detail.findViewById(R.id.chat_eiv_inputview);
		assertTrue(panel.isShown());
		GridView faces = (GridView) panel.getChildAt(0);
		// The idle lets the emoticon grid lay out its children; before that getChildAt(1) has no
		// view to return.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the grid inserts the code [f_002] at the cursor, giving "学到了[f_002]" as
		// checked below.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		click(detail, R.id.qst_pub_btn);
		waitForToast("已回复");
		ListView list = detail.findViewById(R.id.listview);
		waitFor("the reply", () -> list.getCount() == 4);
		// The new reply lands at adapter position 2, and the input field is empty again after a
		// success.
		assertEquals("学到了[f_002]", ((CircleModel) list.getAdapter().getItem(2)).getContent());
		assertEquals("", ((TextView) detail.findViewById(R.id.qst_content_et)).getText().toString());
		ObjectNode reply = server.store.find("posts", "content", "学到了[f_002]");
		// The stored reply points at post 1 and carries the logged-in account's id 1.
		assertEquals("1", reply.path("article_id").asText());
		assertEquals("1", reply.path("user_id").asText());
	}

	@Test
	public void replyToAPostThatFailedToLoad() {
		CircleActivity circle = openCircle(login("13800000001", "123456"));
		rows(circle.circleFrg.getView(), 2).getChildAt(2).performClick();
		// Every field of the next detail answer is removed, yet the reply below still gets
		// article_id 1.
		changeNext("postDetailURL", ObjectNode::removeAll);
		PostDetailActivity detail = next(circle, PostDetailActivity.class);
		// Waits on the dialog rather than on rows.
		waitFor("the answer", () -> !detail.getDialog().isShowing());

		type(detail, R.id.qst_content_et, "学到了");
		click(detail, R.id.qst_pub_btn);
		waitForToast("已回复");
		assertEquals("1", server.store.find("posts", "content", "学到了").path("article_id").asText());
	}

	@Test
	public void replyNeedsLogin() {
		PostDetailActivity detail = openPost1(startApp());
		type(detail, R.id.qst_content_et, "你好");
		click(detail, R.id.qst_pub_btn);
		next(detail, LoginActivity.class);
		// Only the reply already in the store points at post 1, so nothing was saved without a
		// login.
		assertEquals(1, server.store.where("posts", "article_id", "1").size());
	}

	@Test
	public void publishPostWithPictureThenSeeItInTheList() throws Exception {
		CircleActivity circle = openCircle(login("13800000001", "123456"));
		rows(circle.circleFrg.getView(), 2);
		click(circle, R.id.new_post);
		PubCircleActivity pub = next(circle, PubCircleActivity.class);
		click(pub, R.id.pub_btn);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		click(pub, R.id.add_pic);
		// The add button starts a pick for a result; the test answers it with a file Uri to a PNG
		// copied into the app's cache directory.
		Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(java.nio.file.Files.readAllBytes(new File("stubs/server/images/circle/1.png").toPath()));
		}
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		LinearLayout pics = pub.findViewById(R.id.pics_layout);
		// Two children in the picture row show that the picked picture is in.
		waitFor("the uploaded picture", () -> pics.getChildCount() == 2);

		type(pub, R.id.content, "新车提回来了");
		click(pub, R.id.pub_btn);
		waitForToast("发布成功");
		// The publish screen finishes with result code 273, and the stored post's images value is
		// a key of the server's uploads, so the post refers to an uploaded picture.
		assertEquals(273, shadowOf(pub).getResultCode());
		ObjectNode post = server.store.find("posts", "content", "新车提回来了");
		assertTrue(server.store.uploads.containsKey(post.path("images").asText()));

		// The circle gets that result for the request it started, and then shows the new post at
		// the top.
		shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivityForResult().intent, 273, null);
		waitFor("the new post on top", () -> visibleTexts(circle).indexOf("新车提回来了") == 3);
	}

	@Test
	public void myPostsListsOnlyMine() {
		CircleActivity circle = openCircle(login("13800000001", "123456"));
		click(circle, R.id.circle_text);
		// The circle title opens a popup, and its my-posts item is clicked in the latest popup
		// window that Robolectric has recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.circle_my).performClick();
		MyCircle mine = next(circle, MyCircle.class);
		ListView list = rows(mine.findViewById(android.R.id.content), 1);
		// Two rows beside the footer: the account's two posts, with the technician's name nowhere
		// in view.
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertTrue(visibleTexts(mine).containsAll(List.of("今天第一次自己换了机油，感觉不错！", "求推荐靠谱的洗车店～")));
		assertFalse(visibleTexts(mine).contains("李师傅"));
	}

	@Test
	public void myPostsPageOnAfterFailuresAndAPost() {
		// The 22 seeded posts plus the account's two make 24, so page 1 holds 20 and page 2 the
		// last 4.
		seedPosts("1", 22);
		CircleActivity circle = openCircle(login("13800000001", "123456"));
		click(circle, R.id.circle_text);
		failNext("myPostListURL");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.circle_my).performClick();
		MyCircle mine = next(circle, MyCircle.class);
		ListView list = mine.findViewById(R.id.listview);
		waitForDialog();
		stopScrolling(list);
		mine.onRefresh();
		rows(mine.findViewById(android.R.id.content), 19);

		// a page that failed is asked for again
		failNext("myPostListURL");
		scrollToEnd(list);
		waitFor("the footer at rest", () -> !loading(list));
		stopScrolling(list);
		waitFor("page 2", () -> rowCount(list) == 24);

		// a second stop while page 3 is on its way asks for nothing more
		scrollToEnd(list);
		stopScrolling(list);
		settle();
		// After the second stop the list holds only the 24 rows it had.
		assertEquals(24, rowCount(list));

		// a page answered with an error leaves no "loading more", and a pull then starts afresh
		refuseNext("myPostListURL");
		scrollToEnd(list);
		waitForToast("参数错误");
		assertFalse(visibleTexts(mine).contains("加载中..."));
		pull(list);
		assertEquals(20, rowCount(list));

		// after a post the list starts again from page 1
		scrollToEnd(list);
		waitFor("page 2", () -> rowCount(list) == 24);
		// With the same 273 codes as after publishing, the list drops back to 20 rows under the
		// dialog and then pages on to 24 again.
		mine.onActivityResult(273, 273, null);
		waitForDialog();
		assertEquals(20, rowCount(list));
		scrollToEnd(list);
		waitFor("page 2", () -> rowCount(list) == 24);
	}

	@Test
	public void myPostsNeedLogin() {
		CircleActivity circle = openCircle(startApp());
		click(circle, R.id.circle_text);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.circle_my).performClick();
		// Without a login the my-posts item opens the login screen instead of the list.
		next(circle, LoginActivity.class);
	}

	@Test
	public void nearbyFriendsAsListAndOnMap() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A network fix at 39.910, 116.400, which is also where the map puts the host's own
		// marker.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.910);
		here.setLongitude(116.400);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);

		CircleActivity circle = openCircle(startApp());
		click(circle, R.id.nearby_friends_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// The nearby fragment is the second one the circle's fragment manager holds, after the
		// post list.
		Fragment nearby = circle.getSupportFragmentManager().getFragments().get(1);
		rows(nearby.getView(), 1);
		List<String> texts = visibleTexts(circle);
		// Texts after the section title: each friend's name then distance, nearest first, ending
		// with the footer.
		assertEquals(List.of("车主小王", "爱车如家", "279米", "李师傅", "1千米", "王师傅", "1068千米", "没有更多了"),
				texts.subList(texts.indexOf("附近的车友") + 1, texts.size()));

		// a pull reloads under the spinner at the top, not the footer's "loading more"
		((SwipeRefreshLayout.OnRefreshListener) nearby).onRefresh();
		SwipeRefreshLayout pull = nearby.getView().findViewById(R.id.swipeRefreshLayout);
		assertTrue(pull.isRefreshing());
		assertFalse(visibleTexts(circle).contains("加载中..."));
		waitFor("the reload", () -> !pull.isRefreshing());
		assertTrue(circle.findViewById(R.id.frd_map).isShown());

		click(circle, R.id.frd_map);
		FriendsMapActivity map = next(circle, FriendsMapActivity.class);
		AMap shown = ((MapView) map.findViewById(R.id.map)).getMap();
		// Waits for at least two markers on screen, then names each one by title and snippet.
		waitFor("the markers", () -> shown.getMapScreenMarkers().size() >= 2);
		List<String> markers = new ArrayList<String>();
		for (Marker marker : shown.getMapScreenMarkers()) {
			// the host's own marker has no title, only its place
			markers.add(marker.getTitle() == null ? marker.getPosition().toString() : marker.getTitle() + " " + marker.getSnippet());
		}
		// The host's marker and the friends at 279 m and 1 km must be on screen; the farthest
		// friend need not be, and the camera sits at zoom 14.
		assertTrue(markers.toString(), markers.containsAll(List.of("lat/lng: (39.91,116.4)", "车主小王 279米", "李师傅 1千米")));
		assertEquals(14, shown.getCameraPosition().zoom, 0.01);
	}

	@Test
	public void nearbyFriendsPageOnAtTheBottomAfterFailures() {
		// Twenty extra friends at 39.92, 116.40, so the first page holds 20 and page 2 adds the
		// remaining three, 23 in all.
		for (int i = 0; i < 20; i++) {
			server.store.table("users").addObject().put("id", String.valueOf(100 + i)).put("user_name", "车友" + i)
					.put("user_type", "1").put("latitude", "39.92").put("longitude", "116.40");
		}
		CircleActivity circle = openCircle(startApp());
		failNext("nearbyFriendsURL");
		click(circle, R.id.nearby_friends_btn);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment nearby = circle.getSupportFragmentManager().getFragments().get(1);
		ListView list = nearby.getView().findViewById(R.id.listview);
		waitForDialog();
		stopScrolling(list);
		((SwipeRefreshLayout.OnRefreshListener) nearby).onRefresh();
		// The failed first load is followed by a direct onRefresh, and over 19 rows means a full
		// page.
		rows(nearby.getView(), 19);

		// a page that failed leaves the next pull to start afresh
		failNext("nearbyFriendsURL");
		scrollToEnd(list);
		waitFor("the footer at rest", () -> !loading(list));
		// Here a pull, not a second stop, follows the failed page, and it brings back just the
		// first 20.
		pull(list);
		assertEquals(20, rowCount(list));

		// the very bottom asks for the next page
		scrollToEnd(list);
		waitFor("page 2", () -> rowCount(list) == 23);
	}

	@Test
	public void profileOfAnotherUserFromThePostAvatar() {
		PostDetailActivity detail = openPost1(startApp());
		// The avatar on the post opens the technician profile screen, which shows the author's
		// name once loaded.
		click(detail, R.id.avatar);
		Activity profile = next(detail, OtherView_Tech_Profile_Activity.class);
		waitFor("the profile", () -> visibleTexts(profile).contains("李师傅"));
	}

	@Test
	public void picturesFullScreenSwipeAndRotate() {
		PostDetailActivity detail = openPost1(startApp());
		GridView pictures = detail.findViewById(R.id.imgs_gv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pictures.getChildCount());
		ImageView picture = pictures.getChildAt(0).findViewById(R.id.image);
		// Waits for a 4:3 drawable, so the loaded picture is in place; for example, 400 by 300
		// gives 1200 on both sides.
		waitFor("the picture in its shape", () -> picture.getDrawable().getIntrinsicWidth() * 3 == picture.getDrawable().getIntrinsicHeight() * 4);
		picture.performClick();
		UrlPicBrowser browser = next(detail, UrlPicBrowser.class);
		shadowOf(Looper.getMainLooper()).idle();
		ImgBrowserViewPager pager = browser.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// mAttacher is static on the browser and follows the page shown, so its image view tells
		// the pages apart.
		View first = UrlPicBrowser.mAttacher.getImageView();

		long t = SystemClock.uptimeMillis();
		// A leftward swipe: a down at x 280, twelve moves from 260 to 40 stamped 20 to 240 ms
		// later, and an up at 40 after 300 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		for (int x = 260; x >= 40; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 280 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 40, 200, 0));
		// Forty frames of 16 ms, 640 ms in all, give the pager's scroller time to settle on the
		// next page.
		for (int frame = 0; frame < 40; frame++) {
			// the pager moves on as it is drawn, frame by frame
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertNotSame(first, UrlPicBrowser.mAttacher.getImageView());
		waitFor("the picture", () -> UrlPicBrowser.mAttacher.canZoom());
		click(browser, R.id.rotate_btn);
		float[] m = new float[9];
		UrlPicBrowser.mAttacher.getImageView().getImageMatrix().getValues(m);
		// A turn of 90 degrees either way makes the matrix's x-scale entry the scale times cos
		// 90°, which is 0.
		assertEquals(0, m[android.graphics.Matrix.MSCALE_X], 0.001);

		click(browser, R.id.save_btn);
		click(browser, R.id.save_btn);
		assertEquals("图片已下载", ShadowToast.getTextOfLatestToast());
	}
}
