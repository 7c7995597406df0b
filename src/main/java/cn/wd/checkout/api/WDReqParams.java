/*
 * Holds the channel enum whose constant names are sent as the channel field.
 */
package cn.wd.checkout.api;

/**
 * Request parameters: the payment channels a bill can be sent on.
 */
public class WDReqParams {

    public enum WDChannelTypes {
        alipay, wepay, uppay
    }
}
