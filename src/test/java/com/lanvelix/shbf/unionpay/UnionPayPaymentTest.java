/*
 * Checks that UnionPayPayment reads tn from the JSON order and passes it, with the mode, to
 * UPPayAssistEx, whose lastTn and lastMode fields record the last startPay call.
 */
package com.lanvelix.shbf.unionpay;

import static org.junit.Assert.*;

import android.app.Activity;
import com.unionpay.UPPayAssistEx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionPayPaymentTest {
	@Test // the tn and mode reach startPay; bad JSON or no tn starts nothing
	public void setUnionPay() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		UnionPayPayment u = new UnionPayPayment();
		u.setUnionPay("{\"tn\":\"201601010001\"}", a, "01");
		assertEquals("201601010001", UPPayAssistEx.lastTn);
		assertEquals("01", UPPayAssistEx.lastMode);
		// Clearing lastTn first means the null at the end shows that neither bad input reached
		// startPay.
		UPPayAssistEx.lastTn = null;
		u.setUnionPay("not json", a, "01");
		u.setUnionPay("{\"amount\":1}", a, "01");
		assertNull(UPPayAssistEx.lastTn);
	}
}
