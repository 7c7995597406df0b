/*
 * Detects whether the pay client app is installed and launches it for a result with the pay
 * parameters. It also classifies or checks login names, mobile numbers and e-mail addresses, and
 * both regex setters pass the pattern straight to the PassGuardEdit field.
 */
package cn.mirero.processor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.passguard.PassGuardEdit;

import java.util.Map;

/**
 * 输入校验，连连支付客户端检测与启动
 */
public final class InputValidator {
	/** 连连支付客户端的包名和支付入口 */
	static final String LIANPAY_PACKAGE = "cn.mirero.lianpayapp";
	static final String LIANPAY_ACTION = "cn.mirero.lianpayapp.PAY";
	/** 客户端支付的请求码，结果回到 LPFragmentActivity.onActivityResult */
	static final int REQUEST_LIANPAY = 100;

	/** 是否安装了连连支付客户端 */
	public static boolean isLianPayAvailable(Context context) {
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// return means it is installed.
		try {
			context.getPackageManager().getPackageInfo(LIANPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the LianPay app with every pay parameter as a string extra. Returns null when it was
	 * started, otherwise the error text.
	 */
	public static String startLianPay(Activity activity, Map<String, Object> payParams) {
		// setPackage pins the intent to the client package, so no other app can answer the action.
		// Every value goes through String.valueOf, so a null value arrives as the text "null".
		Intent intent = new Intent(LIANPAY_ACTION).setPackage(LIANPAY_PACKAGE);
		for (Map.Entry<String, Object> entry : payParams.entrySet()) {
			intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
		}
		try {
			activity.startActivityForResult(intent, REQUEST_LIANPAY);
			return null;
		} catch (ActivityNotFoundException e) {
			return "无法启动连连支付客户端";
		}
	}

	/** 纯数字为手机号 "1"，含 @ 为邮箱 "2"，其余为昵称 "3" */
	public static String getLoginType(String loginName) {
		if (loginName.matches("\\d+")) {
			return "1";
		}
		if (loginName.contains("@")) {
			return "2";
		}
		return "3";
	}

	public static boolean isMobile(String mobile) {
		return mobile.matches("^1\\d{10}$");
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static void setPasswordRule(PassGuardEdit edit, String regex) {
		edit.setRegex(regex);
	}

	public static void setInputRegex(PassGuardEdit edit, String regex) {
		edit.setRegex(regex);
	}
}
