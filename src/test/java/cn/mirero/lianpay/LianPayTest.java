/*
 * Robolectric tests drive the LianPay payment flow from the caller's side. A plain activity calls
 * LPPayApi.pay with a callback that appends every LPPayResult to got, and the intent it started is
 * used to build the LPFragmentActivity under test. The helpers type into fields, click, and then
 * drain the main looper, so each assert sees the settled screen, toast or result. up() starts a
 * StubServer on a free port and makes AsyncTask work run inline, and down() stops the server after
 * each test.
 */
package cn.mirero.lianpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.mirero.processor.PayPrefs;
import cn.mirero.support.OrderParams;
import cn.mirero.support.UserInfo;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LianPayTest {
	/**
	 * Holds a complete, valid set of order parameters; tests derive bad inputs by string
	 * replacement, for example dropping "s_amount=100&".
	 */
	static final String P = "s_mer_no=M1&s_goods_id=G1&s_goods_name=Book&s_mer_order_no=O1&s_amount=100&s_mer_order_date=20240101"
			+ "&s_char_set=UTF-8&s_period=1&s_period_unit=d&s_callback_url=cb&s_notify_url=nt&s_serial_number=SN1";
	/**
	 * Results arrive in delivery order and are never cleared within a test, so r() always reports
	 * the newest one.
	 */
	List<LPPayResult> got = new ArrayList<>();
	ActivityController<LPFragmentActivity> c;
	HttpServer server;

	@Before
	public void up() throws Exception {
		server = StubServer.start(0);
		// Running AsyncTask work on the calling thread lets login and pay requests finish inside
		// the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void down() {
		server.stop(0);
	}

	LPFragmentActivity start(String p) {
		// pay() needs a started caller activity, and the intent it launches is read back from that
		// caller's shadow on the next line.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		LPPayApi.getInstance(caller).pay(p, got::add);
		// c is replaced on every start(), so the helpers always act on the most recent payment
		// activity.
		c = Robolectric.buildActivity(LPFragmentActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
		return c.get();
	}

	String r() {
		// Throws if no result has been delivered yet, which makes a missing callback fail the
		// test.
		LPPayResult res = got.get(got.size() - 1);
		return res.code + " " + res.message;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		c.get().findViewById(id).performClick();
		// Idling after the click lets posted work run, such as toasts, fragment switches and
		// result delivery.
		idle();
	}

	void type(int id, String s) {
		((EditText) c.get().findViewById(id)).setText(s);
	}

	String text(int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}

	void login(String name, String pwd) {
		type(R.id.edt_login_account, name);
		type(R.id.pge_login_password, pwd);
		click(R.id.btn_login);
	}

	// A missing parameter is reported with 12000 and the activity finishes
	@Test
	public void paramCheck() {
		assertTrue(start(P.replace("s_amount=100&", "")).isFinishing());
		assertEquals("12000 s_amount 为空", r());
		// An activity built without the intent from pay() is expected to stay open.
		assertFalse(Robolectric.buildActivity(LPFragmentActivity.class).setup().get().isFinishing());
	}

	@Test
	public void paramRules() {
		// A pair with two '=' signs is rejected as a whole with message 11000 instead of naming a
		// field.
		start("s_amount=1=2");
		assertEquals("12000 11000", r());
		// A ten-digit amount fails the length check, while 1000000000 in a later case passes both
		// the length and the format checks.
		start(P.replace("=100&", "=1000000001&"));
		assertEquals("12000 s_amount 参数长度有误", r());
		start(P.replace("=100&", "=1.5&"));
		assertEquals("12000 s_amount 参数格式有误", r());
		start(P.replace("=100&", "=1000000000&").replace("&s_notify_url=nt", ""));
		// With the amount valid, the removed notify URL is reported under the name m_notify_url.
		assertEquals("12000 m_notify_url 为空", r());
		// With both the amount and the period unit removed, the missing period unit is the one
		// reported.
		start(P.replace("s_amount=100&", "").replace("s_period_unit=d&", ""));
		assertEquals("12000 m_period_unit 为空", r());
	}

	// The installed LianPay app gets the payment (request 100); its results map to 0 / 99999 / 10000
	@Test
	public void handOff() {
		PackageInfo app = new PackageInfo();
		app.packageName = "cn.mirero.lianpayapp";
		// Registering a package with this name makes pay() hand the order to that app with
		// startActivityForResult instead of the built-in screens.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		String codes = "";
		// Each value is returned as the app's answer: 0 and 99999999 as result_code with
		// RESULT_OK, and -1 as RESULT_CANCELED with no data. They are expected to arrive as 0,
		// 99999 and 10000.
		for (int code : new int[] {0, 99999999, -1}) {
			ShadowActivity a = shadowOf(start(P));
			ShadowActivity.IntentForResult sent = a.getNextStartedActivityForResult();
			assertEquals(100, sent.requestCode);
			assertEquals("SN1 100", sent.intent.getStringExtra("s_serial_number") + " " + sent.intent.getStringExtra("s_amount"));
			a.receiveResult(sent.intent, code == -1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					code == -1 ? null : new Intent().putExtra("result_code", code));
			codes += got.get(got.size() - 1).code + " ";
			assertTrue(c.get().isFinishing());
		}
		assertEquals("0 99999 10000 ", codes);
		// With activity checking on, an intent that no activity resolves makes startActivity
		// throw, so the hand-off fails with 30000.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start(P);
		assertEquals("30000 无法启动连连支付客户端", r());
	}

	// Login with the stub server's account opens the order screen
	@Test
	public void login() {
		start(P);
		// The account is typed with spaces and shown without them on the order screen.
		login("138 0013 8000", "123456");
		assertEquals("13800138000 Book 1.0元 工商银行(5678)", text(R.id.tv_order_account) + " " + text(R.id.tv_goods_title)
				+ " " + text(R.id.tv_order_sum) + " " + text(R.id.tv_order_payment_method));
	}

	@Test
	public void loginRules() {
		start(P);
		// Read as triples of account, password and the expected toast, covering phone and email
		// format checks, empty fields, a short password, a wrong password and an unknown account.
		String[] cases = {"12345", "123456", "请输入正确手机号！", "a@b", "123456", "请输入正确邮箱地址！", "", "123456", "请输入帐号！",
				"13800138000", "12345", "请输入登录密码！", "13800138000", "654321", "登录密码错误", "nick", "123456", "账户不存在"};
		for (int i = 0; i < cases.length; i += 3) {
			login(cases[i], cases[i + 1]);
			assertEquals(cases[i + 2], ShadowToast.getTextOfLatestToast());
		}
		// With the proxy port set to 1 the login request cannot connect, which produces the
		// network error toast.
		System.setProperty("http.proxyPort", "1");
		login("13800138000", "123456");
		assertEquals("网络异常，请重试!", ShadowToast.getTextOfLatestToast());
	}

	// Card choice, unpaid pay stays, paid pay -> result screen -> (99999, 支付成功)
	@Test
	public void orderPay() {
		// An amount of 4990 is shown as 49.9元, just as 100 is shown as 1.0元 in the login test.
		start(P.replace("=100&", "=4990&"));
		login("13800138000", "123456");
		assertEquals("49.9元", text(R.id.tv_order_sum));
		click(R.id.rl_order_payment_method);
		ListView list = c.get().findViewById(R.id.lv_method_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 selects the second of the two cards the stub returns.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("招商银行(7890)", text(R.id.tv_order_payment_method));
		type(R.id.edt_passguard_pay_password, "123456");
		click(R.id.btn_order_pay);
		// The pay endpoint's default answer leaves the order unpaid, so the screen stays and only
		// a toast is shown.
		assertEquals("未支付（演示服务不收款）", ShadowToast.getTextOfLatestToast());
		// The replacement answer carries respCode 99999999, which the result screen shows as paid
		// and which is reported as code 99999.
		server.createContext("/lianpay/pay", ex -> StubServer.sendText(ex, "application/json",
				"{\"head\":{\"respCode\":\"99999999\",\"respCodeMemo\":\"ok\"}}"));
		click(R.id.btn_order_pay);
		assertEquals("支付成功", text(R.id.tv_result_info));
		click(R.id.btn_result_back);
		assertEquals("99999 支付成功", r());
		assertTrue(c.get().isFinishing());
	}

	/** Presses and releases Back; the exit dialog must show and the screen stay. */
	void back() {
		// Both the down and the up event are sent, and the dialog only exists after the idle.
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("是否确认退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(c.get().isFinishing());
	}

	// Back -> 取消 stays, back -> 确定 -> (0, 用户取消); onDestroy clears OrderParams, UserInfo, PayPrefs
	@Test
	public void exit() {
		LPFragmentActivity a = start(P);
		back();
		// The negative button dismisses the dialog without finishing the activity or delivering a
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		assertTrue(got.isEmpty());
		// The login and the two writes that follow leave state in UserInfo and PayPrefs, so the
		// checks after destroy show that it is cleared.
		login("13800138000", "123456");
		UserInfo.getInstance().setLoginType("1");
		PayPrefs.putString(a, "pay_method", "x");
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0 用户取消", r());
		assertTrue(a.isFinishing());
		// destroy() runs onDestroy, which is what resets the shared singletons and preferences.
		c.destroy();
		assertNull(OrderParams.getInstance(a).getGoodsName());
		assertNull(UserInfo.getInstance().getLoginType());
		assertTrue(a.getSharedPreferences("lianpay_prefs", 0).getAll().isEmpty());
	}
}
