/*
 * Covers the information screens reached from the home page and the user menu. These are the news
 * list and a news page, job offers and job seeking, and the user's questions and answers with
 * follow-up and accepting. The user's activities and the message centre are covered too. Tests
 * start the app, log in where needed, move through started activities with next, and check visible
 * texts and the server store. Paging tests call failNext, refuseNext or changeNext on a named
 * request before the screen asks for it, then scroll or pull and count rows.
 */
package cn.prinovia.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.home.AskDetailActivity;
import cn.prinovia.app.home.HomeTestBase;
import cn.prinovia.app.home.JobActivity;
import cn.prinovia.app.home.NewsActvity;
import cn.prinovia.app.home.PubJobSeekActivity;
import cn.prinovia.app.home.PubRecruitmentActivity;
import cn.prinovia.app.home.PubRecruitment_2_Activity;
import cn.prinovia.app.home.RecruitmentDetailActivity;
import cn.prinovia.app.home.WebActivity;
import cn.prinovia.app.msg.MsgActivity;
import cn.prinovia.app.my.MyActivitiesActivity;
import cn.prinovia.app.my.MyAskAndAnswer;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends HomeTestBase {

	/** The list on the page of the pager, once it shows the given number of rows. */
	private static ListView pageRows(FragmentActivity host, int page, int rows) {
		shadowOf(Looper.getMainLooper()).idle();
		// The idle comes first so the pager's fragments exist; page is their index in the fragment
		// manager, which the tests take as the pager's page.
		View view = host.getSupportFragmentManager().getFragments().get(page).getView();
		ListView list = view.findViewById(R.id.listview);
		// Waits for an exact count, not a minimum, and the adapter counts one footer row besides
		// the data.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == rows);
		return list;
	}

	private static void tap(ListView list, int row) {
		// Passes row as child index, position and id alike, so it suits lists shown from their
		// first row.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void newsListAndANewsPage() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.home_news);
		NewsActvity news = next(main, NewsActvity.class);
		ListView list = news.findViewById(R.id.listview);
		// Three news items plus the footer.
		waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == 3);
		// The header texts come first, then each item's title and date, newest first, then the
		// footer.
		assertEquals(List.of("返回", "资讯", "如何挑选合适的轮胎", "2025-01-03", "新能源车保养指南", "2025-01-02",
				"冬季用车小贴士", "2025-01-01", "没有更多了"), visibleTexts(news));

		// Row 1 is the second news item, whose title and content the web page receives.
		tap(list, 1);
		WebActivity web = next(news, WebActivity.class);
		assertEquals("新能源车保养指南", ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals("新能源车同样需要定期检查刹车、轮胎和空调", web.getIntent().getStringExtra("content"));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page is fetched from the URL the WebView was last given and read as UTF-8 to check
		// its heading.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("<h2>新能源车保养指南</h2>"));
		}
	}

	/** A first page or a next page of news that fails leaves a list that a pull shows whole, once. */
	@Test
	public void newsThatFailsToLoad() {
		MainActivity main = startApp();
		failNext("newsListURL");
		click(main, R.id.home_news);
		NewsActvity news = next(main, NewsActvity.class);
		ListView list = news.findViewById(R.id.listview);
		waitForDialog();
		// The scroll listener is called directly with the idle state, as a finished scroll would
		// call it.
		news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pull(list);
		// A last visible position of 3 means the three items and the footer are in view.
		waitFor("the news", () -> list.getLastVisiblePosition() == 3);

		failNext("newsListURL");
		news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the failed page", () -> !loading(list));
		pull(list);
		// There are still three items after the failed next page and the pull, so no row is
		// doubled.
		assertEquals(3, list.getAdapter().getCount() - 1);
	}

	@Test
	public void jobListsADetailAndThePublishScreens() {
		MainActivity main = startInBeijing();
		click(main, R.id.home_job);
		JobActivity jobs = next(main, JobActivity.class);
		ListView offers = pageRows(jobs, 0, 2);
		assertTrue(visibleTexts(jobs).containsAll(List.of("洗车美容工", "汽车维修技师", "8000-12000元/月", "京城汽修")));

		// Row 1 of the offers opens that job's detail, which is checked for its fields and the
		// employer's distance and description.
		tap(offers, 1);
		RecruitmentDetailActivity detail = next(jobs, RecruitmentDetailActivity.class);
		waitFor("the job", () -> visibleTexts(detail).contains("汽车维修技师"));
		assertTrue(visibleTexts(detail).containsAll(List.of("维修技师", "3人", "2026-12-01", "五险一金，包午餐",
				"三年以上维修经验，持证上岗。", "已认证", "3836米", "专注汽车维修保养十年，拥有五个门店。")));

		// The publish button on the offers page starts the two-step recruitment screen.
		click(jobs, R.id.pub);
		PubRecruitmentActivity pub = next(jobs, PubRecruitmentActivity.class);
		click(pub, R.id.next_step);
		next(pub, PubRecruitment_2_Activity.class);

		// The tab switches the pager to page 1, whose list has one row.
		click(jobs, R.id.job_seek_layout);
		assertEquals(1, ((ViewPager) jobs.findViewById(R.id.viewpager)).getCurrentItem());
		pageRows(jobs, 1, 1);
		assertTrue(visibleTexts(jobs).contains("求职：钣金喷漆技师"));
		// On the job-seeking page the same button starts the job-seeking publish screen instead.
		click(jobs, R.id.pub);
		next(jobs, PubJobSeekActivity.class);
	}

	@Test
	public void myQuestionsAndMyAnswers() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_ask);
		MyAskAndAnswer mine = next(main, MyAskAndAnswer.class);
		pageRows(mine, 0, 2);
		assertTrue(visibleTexts(mine).containsAll(List.of("空调不制冷怎么办？", "20", "发动机冷启动时抖动是什么原因？", "1")));

		click(mine, R.id.ans_layout);
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
		ListView answers = pageRows(mine, 1, 1);
		assertTrue(visibleTexts(mine).contains("用过，性价比不错。"));
		tap(answers, 0);
		AskDetailActivity ask = next(mine, AskDetailActivity.class);
		// Answer row 0 opens its question by the id passed as the ask_id extra.
		assertEquals("3", ask.getIntent().getStringExtra("ask_id"));
		waitFor("the question", () -> visibleTexts(ask).contains("有人用过国产刹车片吗？"));
	}

	/** My questions: a scroll after a failed first load; the next page after a failure, or a refusal then a refresh. */
	@Test
	public void myQuestionsPageByPage() {
		// Twenty copies of question 1 join the account's two, so page 1 shows 20 and page 2 the
		// last 2, 22 in all.
		for (int i = 0; i < 20; i++) {
			server.store.insert("asks", server.store.find("asks", "id", "1").deepCopy());
		}
		MainActivity main = login("13800000001", "123456");
		failNext("askListURl");
		click(main, R.id.my_ask);
		MyAskAndAnswer mine = next(main, MyAskAndAnswer.class);
		waitForDialog();
		ListView asks = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		// After the failed first load, a scroll to the end and a pull bring the first page.
		scrollToEnd(asks);
		pull(asks);
		assertEquals(20, rowCount(asks));

		failNext("askListURl");
		scrollToEnd(asks);
		waitFor("the footer at rest", () -> !loading(asks));
		// The second scroll after the failure asks for the failed page again.
		scrollToEnd(asks);
		waitFor("the page that failed", () -> rowCount(asks) == 22);
		refuseNext("askListURl");
		scrollToEnd(asks);
		waitFor("the footer at rest", () -> !loading(asks));
		pull(asks);
		// After the refusal a pull starts again from the 20 rows of page 1.
		assertEquals(20, rowCount(asks));
	}

	/** From the app's start, the owner's question 1, answered by the technician. */
	private AskDetailActivity openQuestion1(MainActivity main) {
		click(main, R.id.my_ask);
		MyAskAndAnswer mine = next(main, MyAskAndAnswer.class);
		ListView asks = pageRows(mine, 0, 2);
		// The click goes to the row's child_layout rather than to the row itself.
		asks.getChildAt(1).findViewById(R.id.child_layout).performClick();
		AskDetailActivity ask = next(mine, AskDetailActivity.class);
		waitFor("the answer", () -> visibleTexts(ask).contains("可能是火花塞老化或节气门积碳，建议先清洗节气门。"));
		return ask;
	}

	@Test
	public void followUpOnAnAnswerThenAcceptIt() {
		AskDetailActivity ask = openQuestion1(login("13800000001", "123456"));
		assertTrue(visibleTexts(ask).containsAll(List.of("发动机冷启动时抖动是什么原因？", "追问", "采纳")));

		clickText(ask, "追问");
		// The follow-up control shows an input area, and an empty send is refused with a toast.
		assertTrue(ask.findViewById(R.id.continue_layout).isShown());
		click(ask, R.id.continue_btn);
		assertEquals("请输入追问内容", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.continue_et, "清洗后还抖怎么办？");
		click(ask, R.id.continue_btn);
		waitForToast("已追问");
		waitFor("the follow-up", () -> visibleTexts(ask).contains("清洗后还抖怎么办？"));
		// The question then shows the follow-up text and the answer it follows, and the input area
		// hides again.
		assertTrue(visibleTexts(ask).contains("追问 李师傅：可能是火花塞老化或节气门积碳，建议先清洗节气门。"));
		assertFalse(ask.findViewById(R.id.continue_layout).isShown());

		clickText(ask, "采纳");
		waitForToast("已采纳");
		waitFor("the best answer", () -> visibleTexts(ask).contains("最佳答案"));
		// Once the answer is accepted, the accept control is gone and the store records answer 1
		// on question 1.
		assertFalse(visibleTexts(ask).contains("采纳"));
		assertEquals("1", server.store.find("asks", "id", "1").path("accept_answer").asText());
	}

	/** An answer whose user is gone, or whose user has no type, still shows. */
	@Test
	public void answersOfAGoneUserOrOneWithoutAType() {
		ObjectNode gone = server.store.find("answers", "id", "1").deepCopy();
		// A copy of answer 1 under user id 99, whose text must still show.
		server.store.insert("answers", gone.put("user_id", "99").put("content", "先查点火线圈。").put("answer_time", "1735720000"));
		// Every answer row that has a user object gets its user_type nulled in the next detail
		// response.
		changeNext("askDetailURL", answer -> answer.path("answers").forEach(row -> {
			if (row.path("user").isObject()) {
				((ObjectNode) row.path("user")).putNull("user_type");
			}
		}));
		AskDetailActivity ask = openQuestion1(login("13800000001", "123456"));
		assertTrue(visibleTexts(ask).contains("先查点火线圈。"));
	}

	@Test
	public void onlyTheAskerMayFollowUpOrAccept() {
		// Logged in as account 2, whose answer this is, so neither follow-up nor accept is
		// offered.
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.my_ask);
		MyAskAndAnswer mine = next(main, MyAskAndAnswer.class);
		click(mine, R.id.ans_layout);
		ListView answers = pageRows(mine, 1, 1);
		tap(answers, 0);
		AskDetailActivity ask = next(mine, AskDetailActivity.class);
		waitFor("his answer", () -> visibleTexts(ask).contains("可能是火花塞老化或节气门积碳，建议先清洗节气门。"));
		assertFalse(visibleTexts(ask).contains("追问"));
		assertFalse(visibleTexts(ask).contains("采纳"));
	}

	private static void clickText(Activity activity, String text) {
		// The search starts from the window's decor view, and a text that is not found leaves view
		// null, so performClick throws NullPointerException.
		View view = find(activity.getWindow().getDecorView(), text);
		view.performClick();
	}

	private static View find(View view, String text) {
		// Only shown TextViews whose text matches exactly are returned, and Buttons count, being
		// TextViews.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			// The search goes depth first in child order, and the first match wins.
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when nothing at or below this view matches.
		return null;
	}

	@Test
	public void myActivitiesTabs() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.my_activities);
		MyActivitiesActivity activities = next(main, MyActivitiesActivity.class);
		// Page 0 lists the account's two activities.
		pageRows(activities, 0, 2);
		assertTrue(visibleTexts(activities).containsAll(List.of("周末怀柔自驾游", "新车保养讲座", "北京怀柔", "2人", "1人")));

		click(activities, R.id.pub_layout);
		assertEquals(1, ((ViewPager) activities.findViewById(R.id.viewpager)).getCurrentItem());
		ListView published = pageRows(activities, 1, 1);
		// The single published activity's row shows its certificate mark.
		assertTrue(published.getChildAt(0).findViewById(R.id.has_certificate).isShown());
	}

	@Test
	public void messageCentre() {
		MainActivity main = startApp();
		click(main, R.id.tab_msg);
		MsgActivity msg = next(main, MsgActivity.class);
		assertEquals(List.of("消息", "系统消息", "群组消息", "好友申请", "回复我的", "没有更多了"), visibleTexts(msg));
		// Two back presses finish the message screen, as on the circle.
		msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(msg.isFinishing());
	}
}
