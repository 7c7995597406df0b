/*
 * Holds one payment order as a process-wide singleton. checkParams parses a request string of the
 * form "a=b&c=d" into the fields and validates them. getPayParams and buildAgreementParams then
 * turn the stored fields back into request maps. Because only checkParams fills the fields, it
 * must run before the map builders or getSerialNumber. clear drops the shared instance, so the
 * next getInstance starts empty. The amount is kept as the raw string in hundredths and also
 * converted to yuan in amountYuan.
 */
package cn.mirero.support;

import android.content.Context;

import cn.mirero.processor.StringUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderParams {


    /**
     * Shared instance returned by getInstance; every caller sees and overwrites the same order
     * fields until clear is called.
     */
    private static OrderParams reqParams;

    private static Context mContext;
    private String merNo;
    private String goodsId;
    private String goodsName;
    private String merOrderNo;
    private String amount;
    private String merOrderDate;
    private String charSet;
    private String period;
    private String periodUnit;
    private String callbackUrl;
    private String notifyUrl;
    private String serialNumber;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHssmm", Locale.CHINA);
    /**
     * Stays zero until checkParams or validate parses a numeric amount, and keeps the last parsed
     * value if a later amount fails to parse.
     */
    private double amountYuan = 0D;

    /**
     * Creates the instance on the first call and returns that same object afterwards, until clear
     * resets it.
     */
    public static OrderParams getInstance(Context context) {
        if (reqParams == null) {
            reqParams = new OrderParams();
        }
        return reqParams;
    }

    /**
     * Drops only the shared reference; code still holding the old object keeps seeing its fields.
     */
    public static void clear() {
        reqParams = null;
    }

    /**
     * Returns null when every check passes, "11000" when the text cannot be parsed, and otherwise
     * one Chinese error message. The checks run in sequence and each failure overwrites the
     * previous message, so the last failing check wins. An empty input becomes "{}", which leaves
     * every field empty, so the result is the m_serial_number message.
     */
    public final String checkParams(String paramsStr) {
        // Rewrites "k1=v1&k2=v2" as "{k1:v1,k2:v2}", relying on JSONObject accepting unquoted keys
        // and values; every '=' inside a pair becomes ':', including any inside a value.
        StringBuffer buffer = new StringBuffer("{");
        String[] split = paramsStr.split("&");
        for (int i = 0; i < split.length; i++) {
            buffer.append(split[i].replace("=", ":")).append(",");
        }
        // Removes the comma appended after the last pair.
        buffer.delete(buffer.length() - 1, buffer.length());
        String s = buffer.append("}").toString();
        try {
            JSONObject object = new JSONObject(s);
            // optString turns absent keys into empty strings rather than null.
            merNo = object.optString("s_mer_no");
            goodsId = object.optString("s_goods_id");
            goodsName = object.optString("s_goods_name");
            merOrderNo = object.optString("s_mer_order_no");
            amount = object.optString("s_amount");
            merOrderDate = object.optString("s_mer_order_date");
            charSet = object.optString("s_char_set");
            period = object.optString("s_period");
            periodUnit = object.optString("s_period_unit");
            callbackUrl = object.optString("s_callback_url");
            notifyUrl = object.optString("s_notify_url");
            serialNumber = object.optString("s_serial_number");
        } catch (JSONException e) {
            e.printStackTrace();
            // Distinguishes unparseable input from a failed check. The exception comes from
            // parsing before any assignment, so the fields keep whatever an earlier call stored.
            return "11000";
        }
        String s1 = null;
        if (StringUtil.isEmpty(amount)) {
            s1 = "s_amount 为空";
        } else {
            // The value is divided by 100 into yuan, so 1000000001 gives 10000000.01, which
            // exceeds the 1e7 limit.
            try {
                // The amount must be an integer count of hundredths: "250" gives amountYuan 2.5,
                // while "2.50" fails Long.parseLong and reports the format message.
                Long amountValue = Long.parseLong(amount);
                amountYuan = amountValue / 100D;
                if (amountYuan > 1e7) {
                    s1 = "s_amount 参数长度有误";
                }
            } catch (NumberFormatException e) {
                s1 = "s_amount 参数格式有误";
            }
        }
        if (StringUtil.isEmpty(callbackUrl)) {
            s1 = "m_callback_url 为空";
        }
        if (StringUtil.isEmpty(goodsName)) {
            s1 = "m_goods_name 为空";
        }
        if (StringUtil.isEmpty(merNo)) {
            s1 = "m_mer_no 为空";
        }
        if (StringUtil.isEmpty(merOrderDate)) {
            s1 = "m_mer_order_date 为空";
        }
        if (StringUtil.isEmpty(notifyUrl)) {
            s1 = "m_notify_url 为空";
        }
        if (StringUtil.isEmpty(period)) {
            s1 = "m_period 为空";
        }
        if (StringUtil.isEmpty(periodUnit)) {
            s1 = "m_period_unit 为空";
        }
        if (StringUtil.isEmpty(serialNumber)) {
            s1 = "m_serial_number 为空";
        }
        return s1;
    }

    /**
     * Rebuilds the request map from the fields stored by checkParams under the same s_ keys; any
     * field that was never set is put as a null value.
     */
    public final Map<String, Object> getPayParams() {
        Map<String, Object> parmsMap = new HashMap<String, Object>();
        parmsMap.put("s_mer_no", merNo);
        parmsMap.put("s_goods_id", goodsId);
        parmsMap.put("s_goods_name", goodsName);
        parmsMap.put("s_mer_order_no", merOrderNo);
        parmsMap.put("s_amount", amount);
        parmsMap.put("s_mer_order_date", merOrderDate);
        parmsMap.put("s_char_set", charSet);
        parmsMap.put("s_period", period);
        parmsMap.put("s_period_unit", periodUnit);
        parmsMap.put("s_callback_url", callbackUrl);
        parmsMap.put("s_notify_url", notifyUrl);
        parmsMap.put("s_serial_number", serialNumber);

        return parmsMap;
    }

    /**
     * Runs the checks of checkParams on the stored fields, except that a non-numeric amount
     * throws, and also refreshes amountYuan.
     */
    private String validate() {
        String s = null;
        if (StringUtil.isEmpty(amount)) {
            s = "s_amount 为空";
        } else {
            Long amountValue = Long.parseLong(amount);
            amountYuan = amountValue / 100D;
            if (amountYuan > 1e7) {
                s = "s_amount 参数长度有误";
            }
        }
        if (StringUtil.isEmpty(callbackUrl)) {
            s = "m_callback_url 为空";
        }
        if (StringUtil.isEmpty(goodsName)) {
            s = "m_goods_name 为空";
        }
        if (StringUtil.isEmpty(merNo)) {
            s = "m_mer_no 为空";
        }
        if (StringUtil.isEmpty(merOrderDate)) {
            s = "m_mer_order_date 为空";
        }
        if (StringUtil.isEmpty(notifyUrl)) {
            s = "m_notify_url 为空";
        }
        if (StringUtil.isEmpty(period)) {
            s = "m_period 为空";
        }
        if (StringUtil.isEmpty(periodUnit)) {
            s = "m_period_unit 为空";
        }
        if (StringUtil.isEmpty(serialNumber)) {
            s = "m_serial_number 为空";
        }
        return s;
    }

    /**
     * Calls getSerialNumber, so checkParams must have run first. The card number and bank code are
     * sent as empty strings.
     */
    public final Map<String, Object> buildAgreementParams(String conPayProCode, String mobilePhoneNo,
                                                          String loginType, String payPassword) {

        // The order's serial number doubles as the gateway journal number, and the confirmation
        // type is fixed at "1".
        Map<String, Object> parmsMap = new HashMap<String, Object>();
        parmsMap.put("s_gatewayjnl_no", getSerialNumber());   //请求流水号
        parmsMap.put("s_login_name", mobilePhoneNo);       //登录名
        parmsMap.put("l_login_type", loginType);       //登录类型
        parmsMap.put("s_zpk_pin", payPassword);       //支付密码
        parmsMap.put("l_agrno_confirm_type", "1");       //签约确认类型
        parmsMap.put("s_kpay_agrno", conPayProCode);       //协议编号
        parmsMap.put("s_bank_acct_no", "");       //银行卡号，传空
        parmsMap.put("s_cobank_code", "");       //银行编号，传空

        return parmsMap;
    }

    private SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    private String getMerNo() {
        return merNo;
    }

    private String getGoodsId() {
        return goodsId;
    }

    public final String getGoodsName() {
        return goodsName;
    }

    private String getMerOrderNo() {
        return merOrderNo;
    }

    private String getAmount() {
        return amount;
    }

    private String getMerOrderDate() {
        return merOrderDate;
    }

    private String getCharSet() {
        return charSet;
    }

    private String getPeriodUnit() {
        return periodUnit;
    }

    private String getCallbackUrl() {
        return callbackUrl;
    }

    private String getNotifyUrl() {
        return notifyUrl;
    }

    public final double getAmountYuan() {
        return amountYuan;
    }

    private String getPeriod() {
        return period;
    }

    /**
     * Reverses the '=' to ':' swap from checkParams, but only for "journalno:". Throws
     * NullPointerException if checkParams never ran.
     */
    public final String getSerialNumber() {
        return serialNumber.replace("journalno:", "journalno=");
    }
}
