/*
 * Sends one bill at a time to the checkout gateway and reports its outcome asynchronously.
 * getInstance hands the paying activity to CheckoutSession and returns the single WDPay.
 * reqPayAsync uses CheckoutSession's paying flag as a one-bill lock, builds and posts the form on
 * the session thread pool, and maps the JSON answer to a WDPayResult. The flag is set before the
 * task is queued and cleared before the callback runs, so a new bill may be requested from inside
 * the callback.
 */
package cn.wd.checkout.api;

import android.app.Activity;
import android.content.Context;

import cn.wd.checkout.processor.CheckoutLog;
import cn.wd.checkout.processor.CheckoutSession;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends bills to the checkout gateway. The bill goes as a form POST (channel, bill_no, title,
 * body, total_fee, client_ip, notify_url and the optional fields); the gateway answers JSON
 * {"result": "SUCCESS" | "CANCEL" | "FAIL", "reason": text}.
 */
public class WDPay {

    public static final String GATEWAY_URL = "http://checkout.example/checkout/pay";

    /**
     * PayPal mode of the session; no channel here uses it.
     */
    public enum PAYPAL_PAY_TYPE {
    }

    private static WDPay instance;

    private WDPay() {
    }

    /**
     * The context must be the paying activity; it is handed to CheckoutSession.
     */
    public synchronized static WDPay getInstance(Context context) {
        // Runs on every call, before the singleton check, so the latest context is always handed
        // on. A context that is not an Activity throws ClassCastException.
        CheckoutSession.getInstance((Activity) context);
        if (instance == null) {
            instance = new WDPay();
        }
        return instance;
    }

    /**
     * Refused with FAIL while another bill is paying; otherwise the bill is sent on
     * CheckoutSession.threadPool and the callback gets exactly one WDPayResult on that thread.
     */
    public synchronized void reqPayAsync(final WDReqParams.WDChannelTypes channel, final String billNo,
            final String title, final String body, final long totalFee, final String clientIp,
            final String notifyUrl, final Map<String, String> optional, final WDCallBack callback) {
        // The check and set are atomic only because this method is synchronized on the single
        // instance. A refused bill gets its callback on the calling thread, not on a pool thread.
        if (CheckoutSession.isPaying()) {
            CheckoutLog.error("bill " + billNo + " refused: another bill is paying");
            callback.done(new WDPayResult("FAIL", "another bill is paying"));
            return;
        }
        CheckoutSession.setPaying(true);
        CheckoutSession.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                WDPayResult result;
                try {
                    // LinkedHashMap keeps the fixed fields in this order. An optional entry with a
                    // fixed key, such as title, replaces that value but keeps its place.
                    Map<String, String> fields = new LinkedHashMap<String, String>();
                    fields.put("channel", channel.name());
                    fields.put("bill_no", billNo);
                    fields.put("title", title);
                    fields.put("body", body);
                    fields.put("total_fee", String.valueOf(totalFee));
                    fields.put("client_ip", clientIp);
                    fields.put("notify_url", notifyUrl);
                    if (optional != null) {
                        fields.putAll(optional);
                    }
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        // Example: channel alipay, bill B1 and fee 100 give
                        // channel=alipay&bill_no=B1&...&total_fee=100. A null value makes
                        // URLEncoder throw NullPointerException, which the catch turns into FAIL.
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    CheckoutLog.debug("send bill " + billNo + " on " + channel);
                    String answer = post(form.toString(), CheckoutSession.getInstance(null).timeoutMillis);
                    CheckoutLog.debug("gateway answer: " + answer);
                    JSONObject json = new JSONObject(answer);
                    String r = json.optString("result");
                    // Only SUCCESS and CANCEL pass through. A missing result reads as an empty
                    // string from optString and, like any other value, becomes FAIL.
                    result = new WDPayResult("SUCCESS".equals(r) || "CANCEL".equals(r) ? r : "FAIL",
                            json.optString("reason"));
                } catch (Exception e) {
                    CheckoutLog.error("bill " + billNo + " failed: " + e);
                    result = new WDPayResult("FAIL", e.toString());
                }
                CheckoutSession.setPaying(false);
                callback.done(result);
            }
        });
    }

    /**
     * Both timeouts take the session value, getInputStream throws IOException on an error status,
     * and the finally block disconnects on every path.
     */
    private static String post(String form, int timeoutMillis) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(GATEWAY_URL).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(form.getBytes("UTF-8"));
            os.close();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
