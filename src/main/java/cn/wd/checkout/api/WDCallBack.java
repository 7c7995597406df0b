/*
 * Callback interface that receives the single result of a request.
 */
package cn.wd.checkout.api;

/**
 * Receives the one result of a request.
 */
public interface WDCallBack {
    void done(WDResult result);
}
