/*
 * Robolectric run that plays a full payment through the screens in order: launch from the caller,
 * log in, pay, press back and confirm leaving.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.mirero.lianpay.LPFragmentActivity;
import cn.mirero.lianpay.R;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/**
 * The LianPay example: LianPayCaller calls LPPayApi.pay; this runner drives the LianPay screens
 * against the stub server (log in with its account, pay: answered unpaid, then exit) and the
 * caller prints the callback. Run: mvn -q test -Dtest=LianPayExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LianPayExample {
	@Test
	public void run() throws Exception {
		HttpServer server = StubServer.start(0);
		// AsyncTasks then run inline on the calling thread, so each login or pay request finishes
		// inside its click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity caller = Robolectric.buildActivity(LianPayCaller.class).setup().get();
		// Builds the pay screen from the Intent the caller just started, so it gets exactly what
		// LPPayApi.pay sent.
		Activity pay = Robolectric.buildActivity(LPFragmentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		((EditText) pay.findViewById(R.id.edt_login_account)).setText("13800138000");
		((EditText) pay.findViewById(R.id.pge_login_password)).setText("123456");
		// The login result must fill the order views before the next line reads them.
		click(pay, R.id.btn_login);
		System.out.println("order: " + text(pay, R.id.tv_order_account) + " | " + text(pay, R.id.tv_goods_title) + " | "
				+ text(pay, R.id.tv_order_sum) + " | " + text(pay, R.id.tv_order_payment_method));
		((EditText) pay.findViewById(R.id.edt_passguard_pay_password)).setText("123456");
		click(pay, R.id.btn_order_pay);
		System.out.println("pay: " + ShadowToast.getTextOfLatestToast());
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens a dialog whose positive button must be pressed to leave. The looper idle
		// after it runs the posted work, so the caller's callback prints.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs everything the click posted before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
