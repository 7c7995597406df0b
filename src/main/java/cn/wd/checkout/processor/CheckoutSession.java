/*
 * Holds process-wide checkout settings and payment state as one lazily created instance plus
 * static fields. getInstance creates the instance on first call with a ten-second timeout and
 * remembers the latest non-null activity. setPaying relies on that activity's main looper when
 * clearing the paying flag, so getInstance must have been given an activity first.
 */
package cn.wd.checkout.processor;

import android.app.Activity;
import android.os.Handler;

import cn.wd.checkout.api.WDPay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckoutSession {

    public Boolean debugEnabled = false;

    private static CheckoutSession instance;

    public String appId;
    public String partnerId;
    public String secret;
    public Integer timeoutMillis;
    public WDPay.PAYPAL_PAY_TYPE payType;

    private static Activity currentActivity = null;

    public static String token = null;
    public static String orderNo = null;
    public static String payUrl = null;
    public static String signKey = null;

    private static Boolean paying = false;


    public static ExecutorService threadPool = Executors.newCachedThreadPool();
    public static Boolean isPaying() {
        return paying;
    }
    /**
     * Setting true takes effect at once. Setting false is posted to the main thread 500 ms later,
     * so isPaying keeps returning true during that window.
     */
    public static void setPaying(final Boolean paying) {
        if (paying == false) {
            // clearing the flag is delayed on the main thread
            final Handler mainThreadHandler = new Handler(currentActivity.getMainLooper());
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckoutSession.paying = paying;
                }
            }, 500);
        } else {
            CheckoutSession.paying = paying;
        }
    }

    private CheckoutSession() {
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; a null activity keeps
     * the previously stored one.
     */
    public synchronized static CheckoutSession getInstance(Activity activity) {
        if (instance == null) {
            instance = new CheckoutSession();
            instance.appId = null;
            instance.partnerId = null;
            // 10 * 1000 = 10000 milliseconds, ten seconds.
            instance.timeoutMillis = 10 * 1000;
        }
        if (activity != null) {
            currentActivity = activity;
        }

        return instance;
    }

}
