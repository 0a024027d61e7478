/*
 * Robolectric tests for the home screen and what hangs off it: the banner, news list and tiles of
 * MainActivity, the server pages they open, JPush messages, the WeChat and Weibo hooks, and a
 * refused index load. Expected values come from the JSON that call returns for index.ashx, so each
 * test follows what the stub server serves rather than fixed numbers. home waits for the news
 * adapter before any test reads the screen, and push drains the main looper so toasts exist before
 * they are checked. StubServer.indexRefusal is static state, so the failure test puts it back in a
 * finally block.
 */
package com.sollero.sunbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.sollero.sunbreakfast.bean.IndexInfoBll;
import com.sollero.sunbreakfast.stub.StubServer;
import com.sollero.sunbreakfast.ui.CompanyOrderActivity;
import com.sollero.sunbreakfast.ui.MainActivity;
import com.sollero.sunbreakfast.ui.NearAddressListActivity;
import com.sollero.sunbreakfast.ui.PersonalActivity;
import com.sollero.sunbreakfast.ui.SingleOrderActivity;
import com.sollero.sunbreakfast.ui.WBShareActivity;
import com.sollero.sunbreakfast.ui.WebviewActivity;
import com.sollero.sunbreakfast.ui.WeekRecommendedActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends TestBase {

	/** Home: title, one banner page and one dot per ad (shown page's dot lit), news rows, and each tile's screen. */
	@Test
	public void homeShowsBannerNewsAndOpensEachScreen() throws Exception {
		MainActivity home = home().get();
		// The index data is fetched separately from the screen, so the UI is compared with the
		// server's own answer.
		JSONObject index = call("index.ashx", null);
		JSONArray ads = index.getJSONArray("AdWords"), articles = index.getJSONArray("Article");
		assertEquals("阳光早餐", text(home.getWindow().getDecorView(), R.id.title_name));

		ViewPager banner = home.findViewById(R.id.mViewPager);
		LinearLayout dots = home.findViewById(R.id.viewpager_yindao);
		// One adapter page and one indicator dot per ad entry; the same count drives the
		// wrap-around below.
		assertEquals(ads.length(), banner.getAdapter().getCount());
		assertEquals(ads.length(), dots.getChildCount());
		assertDots(dots, banner.getCurrentItem());
		// Moves to the next page and wraps after the last one: with 3 ads and page 2 shown, (2 +
		// 1) % 3 = 0. Passing false skips the scroll animation, so the dots can be checked at
		// once.
		banner.setCurrentItem((banner.getCurrentItem() + 1) % ads.length(), false);
		assertDots(dots, banner.getCurrentItem());

		ListView news = home.findViewById(R.id.main_listview);
		assertEquals(articles.length(), news.getAdapter().getCount());
		// Each row image must be at least a quarter of the screen height, e.g. 200 px on an 800 px
		// display; integer division rounds down.
		int minHeight = home.getResources().getDisplayMetrics().heightPixels / 4;
		for (int i = 0; i < articles.length(); i++) {
			// A fresh row with no recycled view, so the check holds for every article and not only
			// those on screen.
			View row = news.getAdapter().getView(i, null, news);
			assertEquals(articles.getJSONObject(i).getString("title"), text(row, R.id.title));
			assertEquals(articles.getJSONObject(i).getString("zhaiyao"), text(row, R.id.tv_introduce));
			assertTrue(((ImageView) row.findViewById(R.id.item_img)).getMinimumHeight() >= minHeight);
		}

		int[] tiles = { R.id.rl_single_order, R.id.rl_week_recommended, R.id.rl_company_order, R.id.rl_near_query,
				R.id.title_personal };
		Class<?>[] screens = { SingleOrderActivity.class, WeekRecommendedActivity.class, CompanyOrderActivity.class,
				NearAddressListActivity.class, PersonalActivity.class };
		// The personal entry is a title-bar button, so it is checked visible before it is clicked
		// like the tiles.
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_personal).getVisibility());
		for (int i = 0; i < tiles.length; i++) {
			// getNextStartedActivity consumes the intent, so each pass sees only the screen its
			// own click started, matched by index in screens.
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A news row and the shown banner page open their server page; back closes it. */
	@Test
	public void pagesOpenFromNewsAndBanner() throws Exception {
		MainActivity home = home().get();
		ListView news = home.findViewById(R.id.main_listview);
		// Article 1 is used, the same position tapped below, so the data and the row line up.
		JSONObject article = call("index.ashx", null).getJSONArray("Article").getJSONObject(1);
		tap(news, 1);
		String title = article.getString("title");
		// The page must load view.aspx with that article's id, and the served HTML must contain
		// its title.
		assertTrue(openPage(home, title, "view.aspx?id=" + article.getInt("id")).contains(title));

		ViewPager banner = home.findViewById(R.id.mViewPager);
		banner.setCurrentItem((banner.getCurrentItem() + 1) % banner.getAdapter().getCount(), false);
		// The ad is chosen by the page that is current after the move, not the one shown at start.
		JSONObject ad = call("index.ashx", null).getJSONArray("AdWords").getJSONObject(banner.getCurrentItem());
		// ViewPager keeps neighbouring pages as children, so the shown page is the laid-out child
		// whose left edge equals the pager's scroll offset.
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getWidth() > 0 && page.getLeft() == banner.getScrollX()) {
				page.performClick();
				break;
			}
		}
		title = ad.getString("title");
		assertTrue(openPage(home, title, "view.aspx?id=" + ad.getInt("id")).contains(title));
	}

	/** Paging back and forth keeps only the shown banner page and its neighbour; the rotation thread ends with the screen. */
	@Test
	public void bannerKeepsNearPagesAndRotationEnds() {
		// Threads alive before the screen exists, so only threads it starts are counted below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> home = home();
		ViewPager banner = home.get().findViewById(R.id.mViewPager);
		banner.setCurrentItem(2, false);
		banner.setCurrentItem(0, false);
		// After jumping to 2 and back to 0, only page 0 and its one neighbour, page 1, stay as
		// children; page 2 has been removed.
		assertEquals(2, banner.getChildCount());
		List<Thread> rotation = new ArrayList<Thread>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			// A new thread counts as the rotation thread when any stack frame lies in MainActivity
			// or a nested class of it, since the name test is a prefix match.
			if (!before.contains(thread) && Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName()))) {
				rotation.add(thread);
			}
		});
		assertEquals(1, rotation.size());
		// Destroying the screen must end the thread; it stops asynchronously, so waitFor polls
		// until it is dead.
		home.pause().stop().destroy();
		waitFor(() -> !rotation.get(0).isAlive());
	}

	/** A JPush custom message reaches MyReceiver and MainActivity, which toasts message and extras. */
	@Test
	public void pushMessageShowsOnHome() {
		home();
		push("早餐已备好", "{\"order\":\"7\"}");
		// The toast joins a message line and an extras line, each ending in a newline.
		assertEquals("message : 早餐已备好\nextras : {\"order\":\"7\"}\n", ShadowToast.getTextOfLatestToast());
	}

	/** Push without extras drops the extras line (null or blank); nothing shows while home is paused. */
	@Test
	public void pushExtrasAndForeground() {
		ActivityController<MainActivity> home = home();
		push("a", null);
		// Null and whitespace-only extras both drop the extras line.
		assertEquals("message : a\n", ShadowToast.getTextOfLatestToast());
		push("b", "  ");
		assertEquals("message : b\n", ShadowToast.getTextOfLatestToast());
		home.pause();
		push("c", "{}");
		// Only the two toasts above count; the push while paused adds none.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Refused index (code > 0) shows 加载失败, an HTTP failure its error, home stays empty; a missing field fails parsing. */
	@Test
	public void failedIndexShowsError() throws Exception {
		try {
			// 1 makes index answer with a nonzero code; 503 makes the HTTP request itself fail
			// with that status.
			StubServer.indexRefusal = 1;
			// No data arrived, so the news adapter stays unset.
			assertNull(failedHome("加载失败"::equals).getAdapter());
			StubServer.indexRefusal = 503;
			assertNull(failedHome(t -> t.contains("Service Unavailable")).getAdapter());
		} finally {
			// Reset even when an assertion fails, since the static value would otherwise break the
			// home loads of later tests.
			StubServer.indexRefusal = 0;
		}
		// An article with only id and title lacks fields the parser reads, so parsing throws
		// instead of returning a partial list.
		assertThrows(Exception.class, () -> IndexInfoBll.getJSONlist(new JSONArray("[{\"id\":1,\"title\":\"t\"}]")));
	}

	/** WeChat's refresh broadcast reaches the manifest receiver AppRegister, which registers the app id. */
	@Test
	public void wechatRefreshRegistersApp() {
		// The static set is emptied first, so only this broadcast's registration is seen.
		WXAPIFactory.registeredAppIds.clear();
		RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The manifest receiver runs only once the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singleton("YOUR_WECHAT_APP_ID"), WXAPIFactory.registeredAppIds);
	}

	/** The Weibo share callback screen is declared and closes at once. */
	@Test
	public void weiboShareCallbackCloses() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, WBShareActivity.class);
		// A non-null result proves the activity is declared in the manifest.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		assertTrue(Robolectric.buildActivity(WBShareActivity.class, intent).setup().get().isFinishing());
	}

	private static ActivityController<MainActivity> home() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent must target MainActivity, so the screen starts as it would from the
		// system launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
		ListView news = home.get().findViewById(R.id.main_listview);
		// The index loads asynchronously; the adapter being set marks the load as done, and
		// callers read the screen only after it.
		waitFor(() -> news.getAdapter() != null);
		return home;
	}

	private static ListView failedHome(Predicate<String> toast) {
		// Built without a launch intent, with indexRefusal already set by the caller.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls until a toast the predicate accepts appears, e.g. exactly 加载失败 for a refused
		// index, or one containing the HTTP reason for a 503.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && toast.test(ShadowToast.getTextOfLatestToast()));
		// On failure the banner gets no adapter either.
		assertNull(((ViewPager) home.findViewById(R.id.mViewPager)).getAdapter());
		return home.findViewById(R.id.main_listview);
	}

	/** Opens the page `from` started, checks title, URL and back; answers the HTML served there. */
	private static String openPage(Activity from, String title, String linkurl) throws Exception {
		// Consumes the intent the source screen started and brings it up as a WebviewActivity.
		WebviewActivity page = open(WebviewActivity.class, shadowOf(from).getNextStartedActivity());
		assertEquals(title, text(page.getWindow().getDecorView(), R.id.title_name));
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded URL is the API base plus the relative link, e.g. view.aspx?id=5 for id 5.
		assertEquals(Constants.APIURL + linkurl, url);
		// Back must finish the page.
		page.findViewById(R.id.ibtn_back).performClick();
		assertTrue(page.isFinishing());
		// The HTML is read from the same URL and decoded as UTF-8, so callers can search it for
		// the title.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void push(String message, String extras) {
		JPushInterface.receiveCustomMessage(message, extras);
		// Receiver and activity handle the message through the main looper, so it is drained
		// before the caller checks toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDots(LinearLayout dots, int shown) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The dot at the shown index must be drawn from baidian, every other dot from huidian.
			assertEquals(i == shown ? R.drawable.baidian : R.drawable.huidian,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}
}
