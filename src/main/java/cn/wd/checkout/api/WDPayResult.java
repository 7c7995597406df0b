/*
 * Immutable pair of status and reason. The reason is the gateway's text, or the exception text
 * when sending failed.
 */
package cn.wd.checkout.api;

/**
 * Result of a pay request: SUCCESS, CANCEL or FAIL, with the reason.
 */
public class WDPayResult extends WDResult {

    private final String result;
    private final String reason;

    public WDPayResult(String result, String reason) {
        this.result = result;
        this.reason = reason;
    }

    public String getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }
}
