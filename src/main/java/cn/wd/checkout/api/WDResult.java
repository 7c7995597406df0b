package cn.wd.checkout.api;

/**
 * Base of the results handed to WDCallBack; a pay request hands a WDPayResult.
 */
public abstract class WDResult {
}
