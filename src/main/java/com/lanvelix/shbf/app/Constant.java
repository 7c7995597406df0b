/*
 * Shared string keys; LOGIN_INFO names the stored login information.
 */
package com.lanvelix.shbf.app;

public class Constant {
    //登录信息
    public static final String LOGIN_INFO = "loginInfo";
}
