/*
 * Starts third-party login or logout through ShareSDK, choosing QQ, Wechat or SinaWeibo from the
 * type code "1", "2" or "3" given at construction. loginShare initializes the SDK, registers a
 * listener and requests user info. The listener reads the user id on success and shows a toast on
 * error or cancel. logoutShare removes a still-valid authorization for the same platform.
 */
package com.lanvelix.shbf.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 第三方登录与注销
 *
 */

public class ThirdLoginUtils {
    Context context;
    String type;

    public ThirdLoginUtils(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public void loginShare() {
        ShareSDK.initSDK(context);
        String name = null;
        // Any type other than "1", "2" or "3" returns with no platform call, and a null type
        // throws NullPointerException.
        if (type.equals("1"))
            name = QQ.NAME;
        else if (type.equals("2"))
            name = Wechat.NAME;
        else if (type.equals("3"))
            name = SinaWeibo.NAME;
        else return;
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(false);  //设置false表示通过SSO使用，true表示不使用SSO方式授权
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only the user-info action is handled. The id comes from getUserId for QQ and
                // Weibo but from the stored "unionid" entry for Wechat.
                if (Platform.ACTION_USER_INFOR == i) {
                    PlatformDb platDB = platform.getDb();//获取数平台数据DB
                    String uid = null;
                    if (type.equals("1") || type.equals("3")) {
                        uid = platDB.getUserId();
                    } else if (type.equals("2")) {
                        uid = platDB.get("unionid");//微信
                    } else {
                        return;
                    }
                    Log.i("tag", "id:" + uid);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                ToastUtils.toast(context, "授权失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.toast(context, "取消授权", Toast.LENGTH_SHORT);
            }
        });
        // The outcome arrives asynchronously in the listener set above, not as a return value.
        platform.showUser(null);
    }

    public void logoutShare() {
        // Does not call initSDK itself, so it relies on the SDK having been initialized earlier,
        // as loginShare does.
        String name = null;
        if (type.equals("1"))
            name = QQ.NAME;
        else if (type.equals("2"))
            name = Wechat.NAME;
        else if (type.equals("3"))
            name = SinaWeibo.NAME;
        else return;
        Platform platform = ShareSDK.getPlatform(name);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
    }
}
