/*
 * Robolectric tests for HomeActivity, SortActivity and SearchResultActivity, run against the
 * server that TestSupport.registered() sets up. Screens load products asynchronously, so most
 * steps go through reload(): it runs an action and waits until the activity's private products
 * field points at a different list object. cityIntent supplies the city extras these screens read.
 * loadMore taps the list footer and runs the main looper so that the next page is requested.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.adapter.ProductListAdapter;
import com.dorlador.entry.adapter.SortAdapter;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.info.Sort;
import com.dorlador.entry.view.activity.HomeActivity;
import com.dorlador.entry.view.activity.OrderInfoActivity;
import com.dorlador.entry.view.activity.ProductsDetailActivity;
import com.dorlador.entry.view.activity.SearchResultActivity;
import com.dorlador.entry.view.activity.SortActivity;
import com.dorlador.entry.view.component.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Jobs 5 to 9: the product list, brand and category filters, search and calling a merchant. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static Intent cityIntent(Intent intent) {
		// Area 291 at level 2 with its display text, the same extras CityTest sees the city screen
		// return for a picked city.
		return intent.putExtra("localAreaId", "291").putExtra("localAreaLeve", "2").putExtra("localString", "广东省,广州市");
	}

	/** Waits for the next reply to replace the screen's product list. */
	static List<Product> reload(final Object screen, Runnable action) throws Exception {
		// The list is compared by reference, so an action that refilled the same list in place
		// would never end the wait.
		final Object before = TestSupport.field(screen, "products");
		action.run();
		TestSupport.waitFor(() -> TestSupport.field(screen, "products") != before);
		return TestSupport.field(screen, "products");
	}

	static List<String> ids(List<Product> products) {
		List<String> ids = new ArrayList<String>();
		for (Product p : products) {
			ids.add(p.getCouponId());
		}
		return ids;
	}

	private HomeActivity home() throws Exception {
		TestSupport.registered();
		final HomeActivity home = TestSupport.launch(HomeActivity.class, cityIntent(new Intent()));
		TestSupport.waitFor(() -> TestSupport.field(home, "products") != null);
		return home;
	}

	/** The list's footer, tapped as the user asks for more. */
	static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the footer, so clicking its view reaches MyListView's
		// footer listener.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// Runs posted main-thread work for up to two seconds, so the click's request and reply can
		// land.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void productsComeNewestFirstAndEachTabTogglesItsOrder() throws Exception {
		final HomeActivity home = home();
		List<Product> first = TestSupport.field(home, "products");
		assertEquals(10, first.size());
		assertEquals("C1012", first.get(0).getCouponId());
		assertEquals("广东省,广州市", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());

		// Time order was newest first already, so tapping it flips to C1011. Each further tap on a
		// tab reverses that tab's order, for example sales gives C1002 and then C1003.
		assertEquals("C1011", reload(home, () -> home.findViewById(R.id.rl_title_bar_time).performClick()).get(0).getCouponId());
		assertEquals("C1002", reload(home, () -> home.findViewById(R.id.rl_title_bar_sales).performClick()).get(0).getCouponId());
		assertEquals("C1003", reload(home, () -> home.findViewById(R.id.rl_title_bar_sales).performClick()).get(0).getCouponId());
		List<Product> cheapest = reload(home, () -> home.findViewById(R.id.rl_title_bar_price).performClick());
		assertEquals("C1006", cheapest.get(0).getCouponId());
		assertEquals("C1007", reload(home, () -> home.findViewById(R.id.rl_title_bar_price).performClick()).get(0).getCouponId());
	}

	@Test
	public void loadMoreWidensThePageAndCompletesWhenNothingIsAdded() throws Exception {
		final HomeActivity home = home();
		final MyListView list = (MyListView) home.findViewById(R.id.MyListView);
		// Loading more widens the page from 10 to 12. The next load adds nothing, so the footer
		// switches to the completed hint.
		assertEquals(12, reload(home, () -> loadMore(list)).size());
		reload(home, () -> loadMore(list));
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals("已加载全部", hint.getText().toString());
		// Counts the list requests so far, kept under INTER00027, to show that the next footer tap
		// sends none.
		int asked = TestSupport.server().requests.get("INTER00027");
		loadMore(list);
		// A short wait, so that any request that was sent would have been counted.
		Thread.sleep(300);
		assertEquals(asked, TestSupport.server().requests.get("INTER00027").intValue());
	}

	@Test
	public void aCityChangeReloadsForTheNewArea() throws Exception {
		final HomeActivity home = home();
		home.findViewById(R.id.ll_address).performClick();
		// The address tap starts the city screen for a result. Its reply is fed back with result
		// code 2, the code CityTest sees the city screen return.
		final Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
		List<Product> beijing = reload(home, () -> shadowOf(home).receiveResult(choose, 2, new Intent()
				.putExtra("localAreaId", "3343").putExtra("localAreaLeve", "2").putExtra("localString", "北京市,北京市")));
		// The new area yields two products, and on failure the message lists their ids.
		assertEquals(ids(beijing).toString(), 2, beijing.size());
		assertEquals("北京市,北京市", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void aBrandPickReloadsWithThatBrandAndAllBrandsDropsIt() throws Exception {
		final HomeActivity home = home();
		home.findViewById(R.id.rl_title_bar_brand).performClick();
		// The brand popup appears asynchronously and dims the window to an alpha strictly between
		// 0 and 1.
		TestSupport.waitFor(() -> ((PopupWindow) TestSupport.field(home, "brandPop")).isShowing());
		float alpha = home.getWindow().getAttributes().alpha;
		assertTrue(alpha > 0 && alpha < 1);
		final ListView brands = TestSupport.field(home, "brandListView");
		assertEquals(5, brands.getAdapter().getCount());
		// Position 3 of the five rows picks one brand, and the reload shows only that brand's four
		// products.
		List<Product> b2 = reload(home, () -> brands.performItemClick(null, 3, 3));
		assertEquals("[C1005, C1002, C1008, C1011]", ids(b2).toString());

		home.findViewById(R.id.rl_title_bar_brand).performClick();
		TestSupport.waitFor(() -> ((PopupWindow) TestSupport.field(home, "brandPop")).isShowing());
		final View allBrands = TestSupport.field(home, "ll_item_allbrand");
		// All brands drops the filter, so the first page is back to ten and loading more still
		// reaches twelve.
		assertEquals(10, reload(home, () -> allBrands.performClick()).size());
		final MyListView list = (MyListView) home.findViewById(R.id.MyListView);
		assertEquals(12, reload(home, () -> loadMore(list)).size());
	}

	@Test
	public void categoriesArePickedOneByOneOrAllAndHomeReloadsWithThem() throws Exception {
		TestSupport.registered();
		final SortActivity sort = TestSupport.launch(SortActivity.class, new Intent());
		final ListView list = (ListView) sort.findViewById(R.id.lv_sort);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Confirming with nothing ticked only shows a toast.
		sort.findViewById(R.id.ib_sure).performClick();
		assertEquals("请选择您需要的分类", ShadowToast.getTextOfLatestToast());
		for (int i : new int[] { 0, 2 }) {
			// Rows 0 and 2 are ticked by item clicks, and the result carries their sort ids 12 and
			// 14.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		sort.findViewById(R.id.ib_sure).performClick();
		assertArrayEquals(new int[] { 12, 14 }, shadowOf(sort).getResultIntent().getIntArrayExtra("sortType"));
		// A fourth category added to the adapter shows an unticked checkbox, so new rows do not
		// inherit earlier picks.
		List<Sort> more = new ArrayList<Sort>(TestSupport.<List<Sort>>field(sort, "sorts"));
		more.add(new Gson().fromJson("{sortName:'美术'}", Sort.class));
		((SortAdapter) list.getAdapter()).setData(more);
		assertFalse(((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.cb_sortId)).isChecked());

		final SortActivity all = TestSupport.launch(SortActivity.class, new Intent());
		final ListView allList = (ListView) all.findViewById(R.id.lv_sort);
		TestSupport.waitFor(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 3);
		((CheckBox) all.findViewById(R.id.cb_allsort)).setChecked(true);
		all.findViewById(R.id.ib_sure).performClick();
		assertArrayEquals(new int[] { 12, 13, 14 }, shadowOf(all).getResultIntent().getIntArrayExtra("sortType"));

		final HomeActivity home = TestSupport.launch(HomeActivity.class, cityIntent(new Intent()));
		TestSupport.waitFor(() -> TestSupport.field(home, "products") != null);
		home.findViewById(R.id.ib_sort).performClick();
		final Intent toSort = shadowOf(home).getNextStartedActivityForResult().intent;
		// Home receives result code 1 with sort 12 and reloads with that category only.
		List<Product> math = reload(home, () -> shadowOf(home).receiveResult(toSort, 1, new Intent().putExtra("sortType", new int[] { 12 })));
		assertEquals("[C1010, C1007, C1001, C1004]", ids(math).toString());
	}

	@Test
	public void searchShowsMatchesSearchesAgainAndTellsWhenNothingMatches() throws Exception {
		final HomeActivity home = home();
		// An empty search only shows a toast. Once text is entered, the search starts
		// SearchResultActivity.
		home.findViewById(R.id.ib_search).performClick();
		assertEquals("搜索的内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.et_search)).setText("英语");
		home.findViewById(R.id.ib_search).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric records the intent without starting the activity, so the test launches it by
		// hand.
		final SearchResultActivity search = TestSupport.launch(SearchResultActivity.class, intent);
		TestSupport.waitFor(() -> TestSupport.field(search, "products") != null);
		assertEquals(4, ((List<?>) TestSupport.field(search, "products")).size());
		((EditText) search.findViewById(R.id.et_search)).setText("少儿");
		assertEquals("[C1002, C1008]", ids(reload(search, () -> search.findViewById(R.id.ib_search).performClick())).toString());
		final MyListView list = (MyListView) search.findViewById(R.id.MyListView);
		// Loading more in search replaces the list object but brings the same two ids.
		assertEquals("[C1002, C1008]", ids(reload(search, () -> loadMore(list))).toString());

		search.findViewById(R.id.ll_address).performClick();
		final Intent choose = shadowOf(search).getNextStartedActivityForResult().intent;
		// A city change made on the search screen searches again in the new area and finds a
		// single match.
		assertEquals("[C2002]", ids(reload(search, () -> shadowOf(search).receiveResult(choose, 2, new Intent()
				.putExtra("localAreaId", "3343").putExtra("localAreaLeve", "2").putExtra("localString", "北京市")))).toString());

		((EditText) search.findViewById(R.id.et_search)).setText("钢琴");
		search.findViewById(R.id.ib_search).performClick();
		// A search with no match only shows a toast, and the test polls because the reply is
		// asynchronous.
		TestSupport.waitFor(() -> "未找到与之匹配的结果".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRowShowsItsFieldsAndOpensDetailOrderAndTheCall() throws Exception {
		StandInServer server = TestSupport.server();
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.MyListView);
		// Headers take the first positions, so the first product row sits at
		// getHeaderViewsCount().
		int firstRow = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(firstRow, null, list);
		assertEquals("卡通漫画创作", ((TextView) row.findViewById(R.id.tv_productName)).getText().toString());
		assertEquals("上架时间：2026年12月05日", ((TextView) row.findViewById(R.id.tv_createDate)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_sales)).getText().toString().contains("12"));

		((android.view.ViewGroup) row.findViewById(R.id.ll_smallUrl)).getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("C1012", ((Product) detail.getSerializableExtra("product")).getCouponId());
		row.findViewById(R.id.ib_buy).performClick();
		assertEquals(OrderInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A phone tap both dials the merchant and sends the server a report with couponId and
		// merchantId. The count taken before the tap picks out that one report.
		int calls = server.calls.size();
		row.findViewById(R.id.tv_customerPhone).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:020-88880012", dial.getDataString());
		TestSupport.waitFor(() -> server.calls.size() == calls + 1);
		assertEquals("C1012", server.calls.get(calls).get("couponId").getAsString());
		assertEquals("M3", server.calls.get(calls).get("merchantId").getAsString());

		ProductListAdapter adapter = TestSupport.field(home, "productListAdapter");
		List<Product> shown = TestSupport.field(home, "products");
		// A product with only couponId set is bound into a recycled row. Every text field must be
		// cleared rather than left from the first product, and tapping the phone must then start
		// nothing.
		adapter.setData(java.util.Arrays.asList(shown.get(0), new Gson().fromJson("{couponId:'C9'}", Product.class)));
		// The filled view from position 0 is passed back as convertView for position 1.
		View reused = adapter.getView(1, adapter.getView(0, null, list), list);
		for (int field : new int[] { R.id.tv_productName, R.id.tv_sales, R.id.tv_createDate, R.id.tv_customerPhone }) {
			assertEquals("", ((TextView) reused.findViewById(field)).getText().toString());
		}
		reused.findViewById(R.id.tv_customerPhone).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
