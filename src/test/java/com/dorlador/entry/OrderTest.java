/*
 * Exercises the order flow in Robolectric against the server from TestSupport: the product detail
 * screen, OrderInfoActivity with its payment web page, and OrderSearchActivity. The pay page runs
 * in a WebView whose script bridge, registered as sansec, is called from a worker thread as the
 * page's script would call it. AlipayClient's static paid flag and an installed package decide the
 * payment answer. The payment plugin's MainActivity is also run to check the reply it sends back.
 * ConfigInfo's token and private files select the refusal and error paths.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlipayClient;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.Product;
import com.dorlador.entry.utils.GetProductDetailUtils;
import com.dorlador.entry.view.activity.CallBackChongZhi;
import com.dorlador.entry.view.activity.OrderInfoActivity;
import com.dorlador.entry.adapter.SearchReAdapter;
import com.dorlador.entry.web.SansecWebView;
import com.dorlador.entry.view.activity.OrderSearchActivity;
import com.dorlador.entry.view.activity.ProductsDetailActivity;
import com.dorlador.entry.web.SansecWebView;
import com.alibaba.fastjson.JSON;
import com.unionpay.upomp.lthj.plugin.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Jobs 10 to 12: product detail, the order page and payment, order search. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * AlipayClient's paid flag is static, so it is reset after each test to keep a paid answer
	 * from leaking into the next one.
	 */
	@After
	public void unpaid() {
		AlipayClient.setPaid(false);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheProductAndScreenshotsThenCallsAndBooks() throws Exception {
		TestSupport.registered();
		final ProductsDetailActivity detail = TestSupport.launch(ProductsDetailActivity.class,
				new Intent().putExtra("couponId", "C1005"));
		// The detail loads in the background, and the product name appearing marks the end of that
		// load.
		TestSupport.waitFor(() -> "新概念英语一册".equals(text(detail.getWindow().getDecorView(), R.id.productName_tv)));
		View root = detail.getWindow().getDecorView();
		assertEquals("广州市", text(root, R.id.areaName_tv));
		assertEquals("520元", text(root, R.id.actPrice_tv));
		// The screenshot grid is found as child 9 of product_content_ll, so reordering that layout
		// breaks this lookup.
		GridView shots = (GridView) ((android.view.ViewGroup) root.findViewById(R.id.product_content_ll)).getChildAt(9);
		assertEquals(3, shots.getAdapter().getCount());
		// Shown screenshots are saved under ConfigInfo.getProductPic().
		assertTrue(new File(ConfigInfo.getProductPic() + "s2.png").exists());

		// The consult button dials the merchant's number. The book button opens OrderInfoActivity
		// with the whole Product as a serializable extra.
		root.findViewById(R.id.consultBycall_bt).performClick();
		assertEquals("tel:020-88880005", shadowOf(detail).getNextStartedActivity().getDataString());
		root.findViewById(R.id.book).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("C1005", ((Product) order.getSerializableExtra("product")).getCouponId());
	}

	@Test
	public void anUnknownProductTellsTheServersDescription() throws Exception {
		TestSupport.registered();
		TestSupport.launch(ProductsDetailActivity.class, new Intent().putExtra("couponId", "C9999"));
		TestSupport.waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// An error reply parses into a Product marked by the className error, with rspCode in
		// couponId and rspDesc in describe. The detail screen toasts that description.
		Product error = new GetProductDetailUtils().parseJSON("{\"rspHeader\":{\"rspCode\":\"20000001\",\"rspDesc\":\"商品不存在\"}}");
		assertEquals("error", error.getClassName());
		assertEquals("20000001", error.getCouponId());
		assertEquals("商品不存在", error.getDescribe());
	}

	private OrderInfoActivity orderPage() {
		// Only couponId, productName and actPrice are set, which is all these tests need for the
		// order page to display and submit.
		Product product = JSON.parseObject("{\"couponId\":\"C1003\",\"productName\":\"素描入门十节课\",\"actPrice\":\"300\"}", Product.class);
		return TestSupport.launch(OrderInfoActivity.class, new Intent().putExtra("product", product));
	}

	/** The Alipay client app, as installed on the device. */
	private static void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = Constant.ALIPAY_PACKAGE_NAME;
		// Registers the package with Robolectric's package manager, so the app's lookup for
		// Constant.ALIPAY_PACKAGE_NAME finds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
	}

	/** Calls the page's bridge off the main thread, as the page's script does, while the main looper runs. */
	private static Object bridge(WebView web, final String method, final Object arg) throws Exception {
		final Object js = shadowOf(web).getJavascriptInterface("sansec");
		// The parameter type follows the argument: a Boolean selects a primitive boolean parameter
		// and anything else a String. Only one-argument bridge methods of those two types can be
		// reached this way.
		final Method m = js.getClass().getMethod(method, arg instanceof Boolean ? boolean.class : String.class);
		m.setAccessible(true);
		ExecutorService pool = Executors.newSingleThreadExecutor();
		final Future<Object> result = pool.submit((Callable<Object>) () -> m.invoke(js, arg));
		TestSupport.waitFor(result::isDone);
		pool.shutdown();
		// The call is already done at this point, so get() returns at once and rethrows any bridge
		// exception wrapped in an ExecutionException.
		return result.get();
	}

	@Test
	public void theOrderPageOpensThePayPageAndPaymentAnswersUnpaidUnlessSetPaid() throws Exception {
		StandInServer server = TestSupport.registered();
		installAlipay();
		OrderInfoActivity page = orderPage();
		View root = page.getWindow().getDecorView();
		assertEquals("素描入门十节课", text(root, R.id.productName_tv));
		root.findViewById(R.id.submit).performClick();
		// Submitting without a name and phone only toasts and loads no page.
		assertEquals("请填写学员姓名和联系电话", ShadowToast.getTextOfLatestToast());

		((EditText) root.findViewById(R.id.et_stuName)).setText("李小红");
		((EditText) root.findViewById(R.id.et_mobileNO)).setText("13900000002");
		root.findViewById(R.id.submit).performClick();
		WebView web = (WebView) root.findViewById(R.id.webview_content);
		String url = shadowOf(web).getLastLoadedUrl();
		// A complete submit loads this coupon's recharge page into the page's WebView, decoded as
		// UTF-8.
		assertTrue(url, url.startsWith(server.base() + "/web/recharge/Recharge!bbwGotoRecharge.action?couponId=C1003"));
		assertEquals("UTF-8", web.getSettings().getDefaultTextEncodingName());
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// Links to the server's own pages return false, so the WebView loads them itself.
		assertFalse(client.shouldOverrideUrlLoading(web, server.base() + "/web/page/ad2.html"));
		final List<Integer> sent = new ArrayList<Integer>();
		android.os.Handler form = new android.os.Handler(android.os.Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				sent.add(msg.what);
			}
		};
		// On a form resubmission the client sends the resend message (what 1) and not the
		// don't-resend message (what 2).
		client.onFormResubmission(web, form.obtainMessage(1), form.obtainMessage(2));
		ShadowLooper.idleMainLooper();
		assertEquals("[1]", sent.toString());
		// The order is created when the pay page is fetched, so the count is taken first and the
		// new order sits at that index.
		int orders = server.orders.size();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("sansec.pay"));
		}
		assertEquals("李小红", server.orders.get(orders).get("stuName").getAsString());
		final OrderSearchActivity search = TestSupport.launch(OrderSearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.et_stuName)).setText("李小红");
		((EditText) search.findViewById(R.id.et_mobileNO)).setText("13900000002");
		search.findViewById(R.id.bt_order_search).performClick();
		final ListView found = (ListView) search.findViewById(R.id.orderSeListView);
		TestSupport.waitFor(() -> found.getAdapter() != null);
		// Order rows start after the list's header views.
		View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
		assertEquals("待处理", text(row, R.id.status_tv));
		assertNotNull(row.findViewById(R.id.productIco_img).getTag());
		// Passing the found row as convertView, with an order whose merchant is empty, checks that
		// a reused row drops the image tag left by its previous order.
		SearchReAdapter reused = new SearchReAdapter(null, search, java.util.Arrays.asList(
				new com.google.gson.Gson().fromJson("{coupon:{merchant:{}}}", com.dorlador.entry.info.OrderInfo.class)));
		assertNull(reused.getView(0, row, found).findViewById(R.id.productIco_img).getTag());

		// Until AlipayClient is set paid, pay answers with resultStatus 6001, and passing false to
		// onPayCompleted gives the unfinished-payment toast.
		String unpaid = (String) bridge(web, "pay", "{\"payType\":\"1\",\"sign\":\"orderId=O9\"}");
		assertTrue(unpaid, unpaid.startsWith("resultStatus={6001}"));
		bridge(web, "onPayCompleted", unpaid.startsWith("resultStatus={9000}"));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		// Once paid, the answer starts with resultStatus 9000, and passing true to onPayCompleted
		// gives the success toast.
		AlipayClient.setPaid(true);
		String paid = (String) bridge(web, "pay", "{\"payType\":\"1\",\"sign\":\"orderId=O9\"}");
		bridge(web, "onPayCompleted", paid.startsWith("resultStatus={9000}"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A SansecWebView built on a fresh WebView registers its own bridge, and onPayCompleted on
		// that bridge returns without an exception.
		WebView plain = new WebView(page);
		new SansecWebView(page, plain, null, url);
		bridge(plain, "onPayCompleted", true);
	}

	@Test
	public void aUnionPayOrderGoesThroughThePluginBackToCallBackChongZhiUnpaid() throws Exception {
		TestSupport.registered();
		Product product = JSON.parseObject("{\"couponId\":\"C1009\",\"productName\":\"国画花鸟班\",\"actPrice\":\"380\"}", Product.class);
		OrderInfoActivity page = TestSupport.launch(OrderInfoActivity.class, new Intent().putExtra("product", product));
		View root = page.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.et_stuName)).setText("王小兰");
		((EditText) root.findViewById(R.id.et_mobileNO)).setText("13900000003");
		root.findViewById(R.id.submit).performClick();
		WebView web = (WebView) root.findViewById(R.id.webview_content);
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		// The page embeds the pay call's payType and sign as quoted literals. The test lifts them
		// out and replays the call through the bridge.
		Matcher call = Pattern.compile("payType:'(\\d)', sign:'([^']*)'").matcher(html);
		assertTrue(html, call.find());
		assertEquals("2", call.group(1));
		// For payType 2, pay returns null and instead starts the plugin's MainActivity with
		// action_cmd set to cmd_pay_plugin.
		assertNull(bridge(web, "pay", "{\"payType\":\"" + call.group(1) + "\",\"sign\":\"" + call.group(2) + "\"}"));

		Intent toPlugin = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toPlugin.getComponent().getClassName());
		assertEquals("cmd_pay_plugin", toPlugin.getStringExtra("action_cmd"));
		// The plugin finishes at once and answers with an intent whose xml extra reports paid
		// false and the couponId. That intent resolves to CallBackChongZhi, which also finishes on
		// setup.
		Activity plugin = Robolectric.buildActivity(MainActivity.class, toPlugin).setup().get();
		assertTrue(plugin.isFinishing());
		Intent back = shadowOf(plugin).getNextStartedActivity();
		String reply = new String(back.getByteArrayExtra("xml"));
		assertTrue(reply, reply.contains("<paid>false</paid>") && reply.contains("couponId=C1009"));
		assertEquals(CallBackChongZhi.class.getName(), page.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		assertTrue(Robolectric.buildActivity(CallBackChongZhi.class, back).setup().get().isFinishing());
	}

	@Test
	public void payGivesNothingWithoutPayTypeSignOrTheAlipayClient() throws Exception {
		TestSupport.registered();
		OrderInfoActivity page = orderPage();
		View root = page.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.et_stuName)).setText("李小红");
		((EditText) root.findViewById(R.id.et_mobileNO)).setText("13900000002");
		root.findViewById(R.id.submit).performClick();
		WebView web = (WebView) root.findViewById(R.id.webview_content);
		// Before the package is installed, even a complete payType 1 request gets null.
		assertNull(bridge(web, "pay", "{\"payType\":\"1\",\"sign\":\"s\"}"));
		installAlipay();
		// After installing it, a missing payType, a missing sign or a payType of 3 still gets
		// null.
		assertNull(bridge(web, "pay", "{\"sign\":\"s\"}"));
		assertNull(bridge(web, "pay", "{\"payType\":\"1\"}"));
		assertNull(bridge(web, "pay", "{\"payType\":\"3\",\"sign\":\"s\"}"));
	}

	@Test
	public void thePayViewNamesWhichRegistrationFileIsMissing() throws Exception {
		TestSupport.server();
		OrderInfoActivity page = orderPage();
		WebView web = new WebView(page);
		// Each step adds one more piece of registration state and the error code changes. It is -5
		// with only the server set up, -3 once the token id is empty, -2 once PlatformCert.der is
		// written, and 0 after full registration.
		assertEquals(-5, new SansecWebView(page, web, null, "http://127.0.0.1/", false, null).getErrCode());
		ConfigInfo.setTokenId("");
		assertEquals(-3, new SansecWebView(page, web, null, "http://127.0.0.1/", false, null).getErrCode());
		ConfigInfo.writePrivateFile("PlatformCert.der", "PlatformCert.der");
		assertEquals(-2, new SansecWebView(page, web, null, "http://127.0.0.1/", false, null).getErrCode());
		TestSupport.registered();
		assertEquals(0, new SansecWebView(page, web, null, "http://127.0.0.1/", false, null).getErrCode());
	}

	@Test
	public void ordersOfTheStudentShowWithStatusDateAndPaging() throws Exception {
		TestSupport.registered();
		final OrderSearchActivity search = TestSupport.launch(OrderSearchActivity.class, new Intent());
		// The search refuses to run without a name and phone.
		search.findViewById(R.id.bt_order_search).performClick();
		assertEquals("请填写学员姓名和联系电话", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_stuName)).setText("张小明");
		((EditText) search.findViewById(R.id.et_mobileNO)).setText("13800000001");
		search.findViewById(R.id.bt_order_search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.orderSeListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The first order row is a paid order and the next one a failed order.
		int first = list.getHeaderViewsCount();
		View paid = list.getAdapter().getView(first, null, list);
		assertEquals("小学奥数提高班", text(paid, R.id.productName_tv));
		assertEquals("启明教育天河校区", text(paid, R.id.merchantName_tv));
		assertEquals("680元", text(paid, R.id.actPrice_tv));
		assertEquals("支付成功", text(paid, R.id.status_tv));
		assertEquals("2026年11月20日", text(paid, R.id.createDate_tv));
		assertEquals("支付失败", text(list.getAdapter().getView(first + 1, null, list), R.id.status_tv));
		// After the first page the footer hint reports that everything has been loaded.
		assertEquals("已加载全部", text(list, R.id.xlistview_footer_hint_textview));

		// With a refused token, a new search replaces the adapter with one whose first row is a
		// plain TextView carrying the error message and the server's reason.
		ConfigInfo.setTokenId("not-issued");
		final Object before = list.getAdapter();
		search.findViewById(R.id.bt_order_search).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertEquals("抱歉，获取数据不成功，token invalid，请稍候再试或联系客服！",
				((TextView) list.getAdapter().getView(first, null, list)).getText().toString());
	}
}
