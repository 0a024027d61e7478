/*
 * Robolectric tests for ordering, from the home tiles through the single, week and company menus,
 * the cart, confirmation and success screens, plus direct checks of the list adapters and week
 * parsers. The carts are lists on BaseApplication (shoppingCart for single orders, cacheCart for
 * the week plan) that every screen reads, so amounts chosen on one screen carry to the next. Steps
 * run through view clicks against the stub server, and lastOrder reads placed orders back to
 * compare with the screens. Several helpers consume started intents, so each check sees only what
 * the last click opened.
 */
package com.sollero.sunbreakfast;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollero.sunbreakfast.adapter.*;
import com.sollero.sunbreakfast.bean.ProductInfoBll;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.ui.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ordering: single order, week plan, company order, cart, confirmation and success. */
public class OrderingTest extends TestBase {
	/**
	 * Text colour of the selected category or plan row, rgb(240, 110, 0).
	 */
	private static final int ORANGE = Color.rgb(0xF0, 0x6E, 0x00);

	/**
	 * The application holds both carts, so tests read and seed them through this cast.
	 */
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the home screen, clicks the given tile and opens the screen that click started.
	 */
	private static <T extends Activity> T fromMain(Class<T> cls, int tile) {
		return open(cls, click(buildActivity(MainActivity.class).setup().get(), tile));
	}

	private static ListView loaded(Activity a, int id) {
		ListView list = a.findViewById(id);
		// Menus load asynchronously; a set, non-empty adapter marks the data as arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static View row(ListView list, int pos) {
		// A fresh view for the position with no recycled view, so rows off screen can be checked
		// too.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void pick(ListView list, int pos) {
		tap(list, pos);
		// The looper is drained so the scroll and highlight posted by the tap have run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps minus or plus of the row's AddAndSubView; answers the number it then shows. */
	private static String step(ListView list, int pos, boolean plus) {
		// Menu rows hold the stepper under llAddAndSub, cart rows under llAddAndSub1.
		View r = row(list, pos), holder = r.findViewById(R.id.llAddAndSub);
		ViewGroup stepper = (ViewGroup) ((ViewGroup) (holder != null ? holder : r.findViewById(R.id.llAddAndSub1))).getChildAt(0);
		// Stepper children are minus at 0, the count at 1 and plus at 2.
		stepper.getChildAt(plus ? 2 : 0).performClick();
		return ((TextView) stepper.getChildAt(1)).getText().toString();
	}

	/** Picks the user's first pickup point through MyPickupListActivity, as the confirm screen starts it. */
	private static void choosePoint(OrderConfirmActivity confirm) {
		confirm.findViewById(R.id.rl_address).performClick();
		// The confirm screen starts the picker for a result; Robolectric records it in both
		// queues, so the plain intent is consumed too and later checks do not see it.
		ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(started.intent, shadowOf(confirm).getNextStartedActivity());
		// A positive fromActivity is what the picker needs to return a choice instead of acting as
		// a plain list.
		assertTrue(started.intent.getIntExtra("fromActivity", 0) > 0);
		MyPickupListActivity picker = open(MyPickupListActivity.class, started.intent);
		pick(loaded(picker, R.id.lvAddress), 0);
		// Picking a point must finish the picker.
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed back to the confirm screen as
		// onActivityResult would.
		shadowOf(confirm).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static Intent submit(Activity a) {
		// Cleared so an older toast cannot end the wait below.
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting ends in either a started screen or a toast, whichever comes first.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// Null when the order was refused and only a toast appeared.
		return shadowOf(a).getNextStartedActivity();
	}

	private static JSONObject lastOrder(int user) throws Exception {
		// The first entry of the user's list is taken as the order just placed.
		return call("user_order_list.ashx?user_id=" + user, null).getJSONArray("Orders").getJSONObject(0);
	}

	/** Single order: goods under category headers, category tap jumps and highlights, steppers fill the cart, count and total; checkout and cart open. */
	@Test
	public void singleOrder() {
		SingleOrderActivity a = fromMain(SingleOrderActivity.class, R.id.rl_single_order);
		ListView cats = loaded(a, R.id.lvCategory), goods = loaded(a, R.id.lvGoods);
		// 3 categories and 7 goods; row 3 is the first of the second category, so it carries the
		// 饮品 header and row 4 does not.
		assertEquals(3, cats.getCount());
		assertEquals(7, goods.getCount());
		assertEquals("饮品", text(row(goods, 3), R.id.friends_item_header_text));
		assertEquals(View.GONE, row(goods, 4).findViewById(R.id.friends_item_header_parent).getVisibility());
		// An empty cart refuses checkout: no screen starts and a toast asks for goods.
		assertNull(click(a, R.id.btn_jiesuan));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		pick(cats, 1);
		// Tapping category 1 scrolls the goods so its first row, 3, is on top.
		assertEquals(3, goods.getFirstVisiblePosition());
		assertEquals(ORANGE, ((TextView) row(cats, 1)).getCurrentTextColor());
		assertNotEquals(ORANGE, ((TextView) row(cats, 0)).getCurrentTextColor());

		// Minus at 0 stays at 0 and adds nothing to the cart.
		assertEquals("0", step(goods, 0, false));
		assertTrue(app().shoppingCart.isEmpty());
		// Row 2 goes to 2, row 4 to 1, then row 2 back to 1; the count shows the quantity sum, 1 +
		// 1 = 2, and the total is 2.2 + 3.5 = 5.7.
		step(goods, 2, true);
		assertEquals("2", step(goods, 2, true));
		step(goods, 4, true);
		assertEquals("1", step(goods, 2, false));
		assertEquals("2", text(a, R.id.gouwu_num));
		assertEquals("￥5.7元", text(a, R.id.total_price));

		Intent cart = click(a, R.id.gouwuche), confirm = click(a, R.id.btn_jiesuan);
		assertEquals(GouWuCheActivity.class.getName(), cart.getComponent().getClassName());
		// Both the cart and checkout are told they come from the single-order screen.
		assertEquals("dandian", cart.getStringExtra("activity"));
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("dandian", confirm.getStringExtra("activity"));
	}

	/** Week plan: plus and minus put the chosen plan in the week cart, the week-mode cart changes it, checkout places a week order. */
	@Test
	public void weekPlan() throws Exception {
		int user = userWithPoints("13100000002", 1);
		WeekRecommendedActivity a = fromMain(WeekRecommendedActivity.class, R.id.rl_week_recommended);
		ListView plans = loaded(a, R.id.lvWeekCategory), goods = loaded(a, R.id.lvWeekGoods);
		assertEquals(3, plans.getCount());
		// 3 plans and 6 goods; checkout and minus with nothing chosen both only toast.
		assertEquals(6, goods.getCount());
		a.findViewById(R.id.jianqu).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(click(a, R.id.btn_jiesuan));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		pick(plans, 1);
		// Plan 1's goods start at row 2.
		assertEquals(2, goods.getFirstVisiblePosition());
		assertEquals(ORANGE, ((TextView) row(plans, 1)).getCurrentTextColor());
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.tianjia).performClick();
		}
		assertEquals("3", text(a, R.id.num));
		// Three adds of plan 1 at 49.9 each give 3 × 49.9 = 149.7.
		assertEquals("￥149.7", text(a, R.id.total_price));
		a.findViewById(R.id.jianqu).performClick();
		// One minus brings the week cart from 3 to 2.
		assertEquals("2", text(a, R.id.gouwu_num));

		GouWuCheActivity cart = open(GouWuCheActivity.class, click(a, R.id.gouwuche));
		ListView lines = cart.findViewById(R.id.gowuche_list);
		assertEquals("营养一周套餐", text(row(lines, 0), R.id.tv_goods_name));
		// The cart in week mode edits cacheCart, taking the plan from 2 back to 3.
		assertEquals("3", step(lines, 0, true));
		assertEquals("3", text(cart, R.id.gouwu_num));
		Intent next = click(cart, R.id.btn_jiesuan);
		assertEquals("week", next.getStringExtra("activity"));
		OrderConfirmActivity confirm = open(OrderConfirmActivity.class, next);
		assertEquals("x3", text(row((ListView) confirm.findViewById(R.id.lvDetails), 0), R.id.product_num));
		assertEquals("￥149.7", text(confirm, R.id.tv_total_price));
		choosePoint(confirm);
		assertEquals(BuySuccessActivity.class.getName(), submit(confirm).getComponent().getClassName());
		// A placed week order empties the week cart.
		assertTrue(app().cacheCart.isEmpty());
		JSONObject order = lastOrder(user), line = order.getJSONArray("order_goods").getJSONObject(0);
		assertEquals("一周推荐", order.getString("order_type_desc"));
		// The ordered goods id is the plan's own id, with its quantity.
		assertEquals(202, line.getInt("goods_id"));
		assertEquals(3, line.getInt("quantity"));
	}

	/** Company order: goods under category headers without cart controls, category tap jumps, the order button dials. */
	@Test
	public void companyOrder() {
		CompanyOrderActivity a = fromMain(CompanyOrderActivity.class, R.id.rl_company_order);
		ListView cats = loaded(a, R.id.lvcCategory), goods = loaded(a, R.id.lvComGoods);
		assertEquals(3, cats.getCount());
		assertEquals(7, goods.getCount());
		View first = row(goods, 0);
		assertEquals("包点", text(first, R.id.friends_item_header_text));
		assertEquals("鲜肉包", text(first, R.id.tv_product_name));
		// Company rows show no stepper, as this menu is not ordered through the cart.
		assertEquals(View.GONE, first.findViewById(R.id.llAddAndSub).getVisibility());
		pick(cats, 1);
		assertEquals(3, goods.getFirstVisiblePosition());
		assertEquals(ORANGE, ((TextView) row(cats, 1)).getCurrentTextColor());
		// The order button starts a dial intent, not a cart screen.
		assertEquals(Intent.ACTION_DIAL, click(a, R.id.btn_order).getAction());
	}

	/** Cart: steppers change amounts, count and total in place; checkout opens confirmation, an emptied cart refuses it. */
	@Test
	public void cart() {
		SingleOrderActivity s = fromMain(SingleOrderActivity.class, R.id.rl_single_order);
		ListView goods = loaded(s, R.id.lvGoods);
		step(goods, 0, true);
		step(goods, 3, true);
		GouWuCheActivity c = open(GouWuCheActivity.class, click(s, R.id.gouwuche));
		ListView lines = c.findViewById(R.id.gowuche_list);
		assertEquals(2, lines.getCount());
		assertEquals("现磨豆浆", text(row(lines, 1), R.id.tv_goods_name));
		// Rows 0 and 3 give 2.5 + 2.0 = 4.5; one more of row 0 gives 7.0.
		assertEquals("2", text(c, R.id.gouwu_num));
		assertEquals("￥4.5元", text(c, R.id.total_price));
		assertEquals("2", step(lines, 0, true));
		assertEquals("￥7.0元", text(c, R.id.total_price));
		step(lines, 1, false);
		// Minus to 0 takes the line out of the cart, leaving 2 × 2.5 = 5.0.
		assertEquals(1, lines.getCount());
		assertEquals("￥5.0元", text(c, R.id.total_price));

		Intent next = click(c, R.id.btn_jiesuan);
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("dandian", next.getStringExtra("activity"));
		step(lines, 0, false);
		step(lines, 0, false);
		// Two more minuses empty the cart, after which checkout is refused again.
		assertEquals(0, lines.getCount());
		assertEquals("0", text(c, R.id.gouwu_num));
		assertNull(click(c, R.id.btn_jiesuan));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
	}

	/** Confirmation: lines and total; submit asks for login, then a pickup point, then orders, empties the cart and shows BuySuccessActivity. */
	@Test
	public void confirmAndSuccess() throws Exception {
		SingleOrderActivity s = fromMain(SingleOrderActivity.class, R.id.rl_single_order);
		ListView goods = loaded(s, R.id.lvGoods);
		step(goods, 2, true);
		step(goods, 2, true);
		step(goods, 6, true);
		// Built by controller so the screen can be paused and resumed after login.
		ActivityController<OrderConfirmActivity> cc = buildActivity(OrderConfirmActivity.class, click(s, R.id.btn_jiesuan)).setup();
		OrderConfirmActivity c = cc.get();
		View line = row((ListView) c.findViewById(R.id.lvDetails), 0);
		assertEquals("奶黄包", text(line, R.id.product_name));
		assertEquals("x2", text(line, R.id.product_num));
		assertEquals("￥2.2", text(line, R.id.product_price));
		// Two of 奶黄包 at 2.2 plus row 6 at 6.8 give 4.4 + 6.8 = 11.2.
		assertEquals("￥11.2", text(c, R.id.tv_total_price));

		// Without a logged-in user, submit opens the login screen.
		assertEquals(LoginActivity.class.getName(), click(c, R.id.btn_submit).getComponent().getClassName());
		int user = userWithPoints("13100000005", 1);
		// Pause and resume make the screen pick up the login made above.
		cc.pause().resume();
		// Logged in but no pickup point: submit starts nothing and opens a QueRenDialog asking for
		// one.
		assertNull(click(c, R.id.btn_submit));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QueRenDialog && dialog.isShowing());
		assertEquals("请选择取餐点", text(dialog.getWindow().getDecorView(), R.id.tv_tip_goods));
		dialog.findViewById(R.id.dialog_button_ok).performClick();

		choosePoint(c);
		assertTrue(text(c, R.id.tv_address).contains("漕溪北路88号"));
		Intent done = submit(c);
		// A placed single order empties the single cart.
		assertTrue(app().shoppingCart.isEmpty());
		JSONObject order = lastOrder(user);
		// The server's amount matches the confirm total to within a thousandth.
		assertEquals(11.2, order.getDouble("order_amount"), 0.001);
		assertEquals(2, order.getJSONArray("order_goods").length());
		BuySuccessActivity b = open(BuySuccessActivity.class, done);
		// The success screen shows the server's order number and the pickup point's address and
		// time.
		assertEquals(order.getString("order_no"), text(b, R.id.tv_code));
		assertEquals("上海市徐汇区漕溪北路88号", text(b, R.id.pick_up_address));
		assertEquals("07:00-09:30", text(b, R.id.pick_up_time));
	}

	/** A refused order shows the server's message and keeps the cart. */
	@Test
	public void refusedOrder() throws Exception {
		userWithPoints("13100000006", 1);
		// A stale token makes the server refuse the order.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit()
				.putString("USRERTOKEN", "stale").commit();
		app().shoppingCart.add(item(101, "鲜肉包", 2.5));
		app().shoppingCart.get(0).num = 1;
		OrderConfirmActivity c = open(OrderConfirmActivity.class,
				new Intent(app(), OrderConfirmActivity.class).putExtra("activity", "dandian"));
		choosePoint(c);
		assertNull(submit(c));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The refused order leaves the one cart line in place.
		assertEquals(1, app().shoppingCart.size());
	}

	private static ProductInfo item(int id, String title, double price) {
		// The id is set after construction; the constructor's first argument is left 0.
		ProductInfo p = new ProductInfo(0, title, price);
		p.id = id;
		return p;
	}

	/** Sections and pinned header states (never pushed up in the last section); the week header selects its plan by title, redrawing only on a change. */
	@Test
	public void sectionsAndHeaders() {
		Context ctx = app();
		List<ProductInfo> cats = Arrays.asList(item(1, "A", 0), item(2, "B", 0), item(3, "C", 0));
		List<ProductInfo> foods = new ArrayList<ProductInfo>();
		for (int i = 0; i < 7; i++) {
			foods.add(item(100 + i, "p" + i, 1));
			foods.get(i).setCategory_name(i < 2 ? "A" : "B");
		}
		// Sections start at positions 0, 3 and 5; a position belongs to the last start at or below
		// it.
		ProductInfoAdapter ad = new ProductInfoAdapter(ctx, foods, cats, Arrays.asList(0, 3, 5), null, null, null, null, null);
		// State 2 marks the last row of a section whose next section follows (2 and 4), 1 any
		// other row, so row 6 in the last section stays 1.
		int[] sections = { 0, 0, 0, 1, 1, 2, 2 }, states = { 1, 1, 2, 1, 2, 1, 1 };
		for (int i = 0; i < 7; i++) {
			assertEquals("section of " + i, sections[i], ad.getSectionForPosition(i));
			assertEquals("state of " + i, states[i], ad.getPinnedHeaderState(i));
		}
		// Position 7 lies past the list, so it has no section; position -1 has state 0.
		assertEquals(-1, ad.getSectionForPosition(7));
		assertEquals(0, ad.getPinnedHeaderState(-1));
		assertEquals(5, ad.getPositionForSection(2));
		// Section 3 does not exist and gives -1.
		assertEquals(-1, ad.getPositionForSection(3));
		TextView header = (TextView) LayoutInflater.from(ctx).inflate(R.layout.listview_head, null);
		// Position 4 is in section 1, so the pinned header shows that category's title.
		ad.configurePinnedHeader(header, 4, 255);
		assertEquals("B", header.getText().toString());

		WeekCategoryAdapter plans = new WeekCategoryAdapter(ctx, cats);
		int[] redraws = { 0 };
		plans.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		// The row at position 2 is in category B, which matches plan 1's title.
		OrgMenuGroupAdapter og = new OrgMenuGroupAdapter(ctx, plans, foods.subList(0, 3), null, null, cats);
		assertEquals(2, og.getPinnedHeaderState(1));
		assertEquals(1, og.getPinnedHeaderState(2));
		og.configurePinnedHeader(header, 2, 255);
		// The second call finds the same plan, so no redraw happens; the counter below stays at 1.
		og.configurePinnedHeader(header, 2, 255);
		assertEquals("B", header.getText().toString());
		assertEquals(ORANGE, ((TextView) plans.getView(1, null, null)).getCurrentTextColor());
		assertNotEquals(ORANGE, ((TextView) plans.getView(0, null, null)).getCurrentTextColor());
		assertEquals(1, redraws[0]);
	}

	/** A product is in the cart once (CheckExist moves it last), 0 takes it out; totals are rounded to cents on every screen, with a dot in any locale. */
	@Test
	public void cartCountsAndTotals() {
		TextView num = new TextView(app()), total = new TextView(app());
		List<ProductInfo> foods = Arrays.asList(item(103, "奶黄包", 2.2), item(102, "菜包", 1.8));
		ListView list = new ListView(app());
		list.setAdapter(new ProductInfoAdapter(app(), foods, foods, Arrays.asList(0), num, total,
				ImageLoader.getInstance(), null, app()));
		// Adds of 103, 102, 103, 103 leave two lines; the last add of 103 moves it after 102,
		// giving 3 × 2.2 + 1.8 = 8.4.
		step(list, 0, true);
		step(list, 1, true);
		step(list, 0, true);
		step(list, 0, true);
		assertEquals(2, app().shoppingCart.size());
		assertEquals(103, app().shoppingCart.get(1).id);
		assertEquals("4", num.getText().toString());
		assertEquals("￥8.4元", total.getText().toString());
		// Removing the single 102 leaves 3 × 2.2 = 6.6.
		step(list, 1, false);
		assertEquals(1, app().shoppingCart.size());
		assertEquals("3", num.getText().toString());
		assertEquals("￥6.6元", total.getText().toString());

		Locale locale = Locale.getDefault();
		// German formatting would print a decimal comma, so each screen is checked for a dot; the
		// default is restored in the finally block.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Each screen here reads the shoppingCart left by the steps above.
			SingleOrderActivity single = buildActivity(SingleOrderActivity.class).setup().get();
			assertEquals("3", text(single, R.id.gouwu_num));
			assertEquals("￥6.6", text(single, R.id.total_price));
			Intent dandian = new Intent(app(), GouWuCheActivity.class).putExtra("activity", "dandian");
			assertEquals("￥6.6元", text(buildActivity(GouWuCheActivity.class, dandian).setup().get(), R.id.total_price));
			dandian.setClass(app(), OrderConfirmActivity.class);
			assertEquals("￥6.6", text(buildActivity(OrderConfirmActivity.class, dandian).setup().get(), R.id.tv_total_price));
			// The week screen reads cacheCart: 3 × 39.9 = 119.7.
			app().cacheCart.add(item(201, "经典一周套餐", 39.9));
			app().cacheCart.get(0).num = 3;
			WeekRecommendedActivity week = buildActivity(WeekRecommendedActivity.class).setup().get();
			assertEquals("3", text(week, R.id.gouwu_num));
			assertEquals("￥119.7", text(week, R.id.total_price));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The week parsers refuse a plan without sell_price and a goods line without channel_id. */
	@Test
	public void weekParsersRefuseMissingField() throws Exception {
		JSONObject week = call("week.ashx", null);
		JSONArray plans = week.getJSONArray("CategoryList"), goods = week.getJSONArray("GoodsList");
		// The untouched lists parse, giving the first plan's price and the first goods line's
		// channel.
		assertEquals(39.9, ProductInfoBll.getWeekCategoryJSONlist(plans).get(0).sell_price, 0);
		assertEquals(2, ProductInfoBll.getWeekJSONlist(goods).get(0).channel_id);
		plans.getJSONObject(1).remove("sell_price");
		goods.getJSONObject(1).remove("channel_id");
		// With one field removed from entry 1, parsing the whole list throws instead of skipping
		// that entry.
		assertThrows(JSONException.class, () -> ProductInfoBll.getWeekCategoryJSONlist(plans));
		assertThrows(JSONException.class, () -> ProductInfoBll.getWeekJSONlist(goods));
	}
}
