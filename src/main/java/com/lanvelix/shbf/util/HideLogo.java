/*
 * Authorization page adapter that hides the ShareSDK logo once the page is created.
 */
package com.lanvelix.shbf.util;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class HideLogo extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        super.onCreate();
        //隐藏ShareSDK的LOGO
        hideShareSDKLogo();
    }
}
