/*
 * Tests the pay.getPayInfo bridge against a stub /checkout/pay handler. The handler records each
 * request body in bills, waits on hold, and then replies with answer. These fields are shared
 * between the server thread and the test thread, which is why they are volatile or a concurrent
 * list. hold starts with a count of zero so replies go out at once, and a test sets a count of 1
 * to keep a request open. stop() counts the latch down before stopping the server so a held
 * handler can finish.
 */
package com.lanvelix.shbf.wdpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.wd.checkout.processor.CheckoutSession;
import com.lanvelix.shbf.R;
import com.lanvelix.shbf.view.WebViewActivity;
import com.lanvelix.shbf.view.WebViewActivityTest;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WDPayTest {
	/**
	 * The server thread adds bodies while the test thread reads them, so a copy-on-write list is
	 * used.
	 */
	List<String> bills = new CopyOnWriteArrayList<>();
	volatile String answer = "{\"result\":\"FAIL\",\"reason\":\"unpaid\"}";
	volatile CountDownLatch hold = new CountDownLatch(0);
	HttpServer server;
	WebViewActivity activity;

	@Before
	public void start() throws Exception {
		server = StubServer.start(0);
		server.removeContext("/checkout/pay");
		server.createContext("/checkout/pay", ex -> {
			bills.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			// A held request waits at most 5 s, and an interrupt just lets the reply go out.
			try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			StubServer.sendText(ex, "application/json", answer);
		});
		activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
	}

	@After
	public void stop() {
		hold.countDown();
		server.stop(0);
	}

	void pay(int payType) throws Exception {
		// Bill number "B"+payType, title, description, amount 100, client IP, notify URL, a null
		// argument and the pay type are passed in the bridge's order.
		WebViewActivityTest.call(activity.findViewById(R.id.tbsContent), "pay", "getPayInfo", "B" + payType, "会员", "一个月", 100L, "10.0.0.1", "http://shop.example/notify", null, payType);
	}

	String toast() throws Exception {
		// Waits up to 500 x 10 ms for the toast count to grow, then runs 500 ms of main-looper
		// time so delayed work settles. It returns the latest toast, which is an older one if no
		// new toast came.
		int n = ShadowToast.shownToastCount();
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return ShadowToast.getTextOfLatestToast();
	}

	// pay.getPayInfo sends the bill on the payType's channel and toasts the unpaid answer; 9 sends nothing.
	@Test
	public void payBridgeSendsBillOnItsChannel() throws Exception {
		String[] channels = {"alipay", "wepay", "uppay"};
		for (int t = 1; t <= 3; t++) {
			pay(t);
			assertEquals("支付失败", toast());
			// Pay types 1, 2 and 3 must open the body with channel alipay, wepay and uppay
			// respectively, followed by the bill number.
			assertTrue(bills.get(t - 1), bills.get(t - 1).startsWith("channel=" + channels[t - 1] + "&bill_no=B" + t + "&"));
		}
		// The notify URL must be form-encoded in the request body.
		assertTrue(bills.get(0).contains("&total_fee=100&client_ip=10.0.0.1&notify_url=http%3A%2F%2Fshop.example%2Fnotify"));
		// An unknown type is refused with a toast before any request, so bills stays at 3.
		pay(9);
		assertEquals("不存在的支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(3, bills.size());
	}

	// A second bill while one is paying fails at once without reaching the gateway.
	@Test
	public void secondBillWhilePayingFails() throws Exception {
		// The held first request keeps a payment in progress while the second bill is sent.
		hold = new CountDownLatch(1);
		answer = "{\"result\":\"SUCCESS\"}";
		pay(1);
		pay(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The second bill fails at once, before the first has been answered.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		hold.countDown();
		// Releasing the hold lets the first payment succeed, and only its bill ever reached the
		// server.
		assertEquals("支付成功", toast());
		assertEquals(1, bills.size());
	}

	// Paid and cancelled answers give their toasts; no answer within timeoutMillis fails.
	@Test
	public void gatewayAnswers() throws Exception {
		answer = "{\"result\":\"SUCCESS\"}";
		pay(1);
		assertEquals("支付成功", toast());
		answer = "{\"result\":\"CANCEL\"}";
		pay(2);
		assertEquals("支付取消", toast());
		hold = new CountDownLatch(1);
		// CheckoutSession is shared state, so the shortened 300 ms timeout is set back to 10000 in
		// the finally block. With the request held, the wait runs out and the payment fails.
		CheckoutSession.getInstance(null).timeoutMillis = 300;
		try {
			pay(3);
			assertEquals("支付失败", toast());
		} finally {
			CheckoutSession.getInstance(null).timeoutMillis = 10000;
		}
		assertEquals(3, bills.size());
	}
}
