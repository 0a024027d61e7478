package com.sollero.sunbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sollero.sunbreakfast.entiy.MyOrders;
import com.sollero.sunbreakfast.ui.MyAllOrderActivity;
import com.sollero.sunbreakfast.ui.MyOrderActivity;
import com.sollero.sunbreakfast.ui.OrderDetailsActivity;
import com.sollero.sunbreakfast.ui.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders (paged list, two tabs, details) against the stub server. */
public class MyOrdersTest extends TestBase {
	private int userId;
	private String token;
	/** Numbers of the orders placed, oldest first. */
	private final List<String> placed = new ArrayList<String>();

	/** Logs in a new user, picks pickup point 1 and places n single orders through the server. */
	private void userWithOrders(String mobile, int n) throws Exception {
		userId = userWithPoints(mobile, 1);
		token = prefs().getString("USRERTOKEN", "");
		for (int i = 0; i < n; i++) {
			placeOrder();
		}
	}

	/** Order i: two of goods 101 and one of goods 102 + i % 6. */
	private void placeOrder() throws Exception {
		JSONArray goods = new JSONArray().put(new JSONObject().put("goods_id", 101).put("quantity", 2))
				.put(new JSONObject().put("goods_id", 102 + placed.size() % 6).put("quantity", 1));
		JSONObject r = call("order_save.ashx", new JSONObject().put("user_id", userId).put("user_token", token)
				.put("order_type", "dandian").put("pickup_id", 1).put("goods", goods).toString());
		assertEquals(r.toString(), 0, r.getInt("code"));
		placed.add(r.getString("order_no"));
	}

	private static MyAllOrderActivity openMyOrders() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		return open(MyAllOrderActivity.class, click(personal, R.id.rl_my_order));
	}

	private static String orderNo(ListView list, int position) {
		return ((MyOrders) list.getItemAtPosition(position)).order_no;
	}

	/** Drags a finger on the view from fromY to toY, rests, and lifts it; replies stay queued. */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20,
					fromY + (toY - fromY) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 20, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 20, toY, 0));
	}

	/** Scrolls up, as a finger does, until the footer row is on screen. */
	private static void scrollToEnd(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() - 10, 10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pullDown(ListView list) {
		drag(list, 10, list.getHeight() - 10);
	}

	private static boolean footerShows(ListView list, int id) {
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		return footer.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String tip(ListView list) {
		return text(list.getAdapter().getView(0, null, list), R.id.tip);
	}

	/** Pulls the list down until the server's refusal shows as a toast; the header must be back at rest. */
	private static void refusedRefresh(ListView list, String toast) {
		ShadowToast.reset();
		pullDown(list);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", tip(list));
	}

	/** The progress dialog that every request opens. */
	private static boolean requesting() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** My orders, opened from the user centre, lists the orders newest first; a tap opens that order's details, the footer nothing. */
	@Test
	public void myOrdersListsOrdersAndOpensDetails() throws Exception {
		userWithOrders("13300000001", 2);
		MyAllOrderActivity activity = openMyOrders();
		ListView list = (ListView) activity.findViewById(R.id.single_order_list);
		waitFor(() -> list.getCount() == 4);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(placed.get(1) + "|" + ((MyOrders) list.getItemAtPosition(1)).add_time_str + "|待取餐|￥7.2|鲜肉包 x 2, 奶黄包 x 1",
				texts(row, R.id.tv_order_no, R.id.tv_order_date, R.id.tv_order_status, R.id.tv_total, R.id.tv_goods_num));
		assertEquals(placed.get(0), orderNo(list, 2));

		list.performItemClick(row, 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(placed.get(1), ((MyOrders) details.getSerializableExtra("MyOrders")).order_no);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The two tabs list the user's orders page by page (the week tab with the id BaseFragment read); the labels switch pages. */
	@Test
	public void tabsListOrdersAndSwitchPages() throws Exception {
		userWithOrders("13300000002", 21);
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView single = (ListView) activity.findViewById(R.id.single_order_list);
		ListView week = (ListView) activity.findViewById(R.id.week_order_list);
		waitFor(() -> single.getCount() == 22 && week.getCount() == 22);
		assertEquals(placed.get(20), orderNo(week, 1));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.oViewPager);
		activity.findViewById(R.id.week_order).performClick();
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.single_order).performClick();
		assertEquals(0, pager.getCurrentItem());
		scrollToEnd(single);
		scrollToEnd(week);
		waitFor(() -> single.getCount() == 23 && week.getCount() == 23);
		assertEquals(placed.get(0), orderNo(single, 21));
		assertEquals(placed.get(0), orderNo(week, 21));
	}

	/** The week tab sends the stored token: a stale one is refused with the server's message; a refused refresh ends on either tab. */
	@Test
	public void weekTabSendsStoredToken() throws Exception {
		userWithOrders("13300000003", 1);
		prefs().edit().putString("USRERTOKEN", "stale").commit();
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView single = (ListView) activity.findViewById(R.id.single_order_list);
		ListView week = (ListView) activity.findViewById(R.id.week_order_list);
		waitFor(() -> single.getCount() == 3 && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, week.getCount());
		refusedRefresh(week, "登录已失效，请重新登录");
		prefs().edit().putInt("USERID", 999999).commit();
		refusedRefresh(single, "用户不存在");
	}

	/** The details screen shows the tapped order: number, status, payment, amount, pickup point, receiver, goods. */
	@Test
	public void detailsShowTheOrder() throws Exception {
		userWithOrders("13300000004", 1);
		MyAllOrderActivity orders = openMyOrders();
		ListView list = (ListView) orders.findViewById(R.id.single_order_list);
		waitFor(() -> list.getCount() == 3);
		tap(list, 1);
		OrderDetailsActivity details = open(OrderDetailsActivity.class, shadowOf(orders).getNextStartedActivity());
		View screen = details.getWindow().getDecorView();
		assertEquals(placed.get(0) + "|待取餐|未付款|￥6.8|徐家汇取餐点 021-64001001\n上海市徐汇区 漕溪北路88号|13300000004 13300000004",
				texts(screen, R.id.tv_order_no, R.id.tv_order_status, R.id.payment_status, R.id.total_money,
						R.id.order_query_address, R.id.tv_buyer_message));
		ListView goods = (ListView) details.findViewById(R.id.details_list);
		assertEquals(2, goods.getCount());
		assertEquals("菜包|x1|￥1.8", texts(goods.getAdapter().getView(1, null, goods), R.id.goods_name,
				R.id.goods_num, R.id.goods_price));
	}

	/** Load more appends the next page (again after a refused try) and stops at PageCount; a short pull does nothing; refresh replaces from page 1. */
	@Test
	public void pagingStopsAtPageCountAndRefreshRestarts() throws Exception {
		userWithOrders("13300000005", 21);
		MyAllOrderActivity activity = openMyOrders();
		ListView list = (ListView) activity.findViewById(R.id.single_order_list);
		waitFor(() -> list.getCount() == 22);
		assertTrue(footerShows(list, R.id.more));
		prefs().edit().putInt("USERID", 999999).commit();
		scrollToEnd(list);
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(footerShows(list, R.id.more));
		prefs().edit().putInt("USERID", userId).commit();
		drag(list, list.getHeight() - 10, 10);
		waitFor(() -> list.getCount() == 23);
		assertEquals(placed.get(1), orderNo(list, 20));
		assertEquals(placed.get(0), orderNo(list, 21));
		assertTrue(footerShows(list, R.id.loadFull));
		drag(list, list.getHeight() - 10, 10);
		assertFalse(requesting());
		activity.onLoad();
		assertFalse(requesting());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 10, 70);
		assertEquals("下拉刷新", tip(list));
		assertFalse(requesting());
		placeOrder();
		pullDown(list);
		assertEquals("正在刷新...", tip(list));
		waitFor(() -> list.getCount() == 22 && orderNo(list, 1).equals(placed.get(21)));
		assertEquals("下拉刷新", tip(list));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 24);
		assertEquals(placed.get(0), orderNo(list, 22));
	}

	/** No orders says so on the footer; a refused page (a user the server doesn't know) leaves the list with a toast. */
	@Test
	public void refusedPageLeavesTheList() throws Exception {
		userWithOrders("13300000006", 0);
		MyAllOrderActivity activity = openMyOrders();
		ListView list = (ListView) activity.findViewById(R.id.single_order_list);
		waitFor(() -> footerShows(list, R.id.noData));
		assertEquals(2, list.getCount());
		placeOrder();
		placeOrder();
		pullDown(list);
		waitFor(() -> list.getCount() == 4);
		assertTrue(footerShows(list, R.id.loadFull));
		assertFalse(footerShows(list, R.id.noData));

		prefs().edit().putInt("USERID", 999999).commit();
		refusedRefresh(list, "用户不存在");
		assertEquals(4, list.getCount());
		assertEquals(placed.get(1), orderNo(list, 1));
	}
}
