/*
 * Runs one payment session in a single container ("fragment_lian_pay"). onCreate reads the
 * "paramStr" extra and validates it through OrderParams. It then either hands the order to an
 * external pay component or starts an in-app flow of fragments: login, then order, then method
 * picker, then result. Validation failure, hand-off failure, the hand-off result, the exit dialog
 * and the result screen each report one LPPayResult to the callback captured in onCreate and then
 * call finish(). onDestroy clears the shared order, user and prefs state that the fragments fill
 * during the session.
 */
package cn.mirero.lianpay;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;

import cn.mirero.processor.InputValidator;
import cn.mirero.processor.PayPrefs;
import cn.mirero.processor.ResUtil;
import cn.mirero.processor.ToastUtil;
import cn.mirero.support.OrderParams;
import cn.mirero.support.UserInfo;

public class LPFragmentActivity extends FragmentActivity {
	protected static final String TAG = "MainActivitysdk";

	/**
	 * Holds the most recent transaction used by jumpOrderFragment and jumpResultFragment; it is
	 * replaced on each jump and not read anywhere else.
	 */
	private FragmentTransaction beginTransaction;
	private String paramStr;
	/**
	 * Kept so jumpMethodFragment can detach it, so the order screen must have been shown before
	 * the method screen is opened.
	 */
	private LPOrderFragment orderFragment;

	/**
	 * True while the login, order or method screen is showing, so the back key asks for
	 * confirmation. jumpResultFragment sets it false, so on the result screen the back key falls
	 * through to the default handling.
	 */
	private Boolean isPayRep = false;
	private OrderParams lpReqParams;
	private Context context;
	private LPCallBack callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup below runs only when the intent carries "paramStr".
		paramStr = getIntent().getStringExtra("paramStr");
		if (paramStr != null) {
			context = this;
			// Copied once from the static LPPayApi.payCallback, so a later change to that field
			// does not reach this activity. It may be null, which is why every report checks it
			// first.
			callback = LPPayApi.payCallback;
			int layout = ResUtil.getLayoutId(context, "activity_main_sdk");
			setContentView(layout);
			lpReqParams = OrderParams.getInstance(context);
			// A null status means the parameters passed; otherwise the returned text is reported
			// with code 12000 and the activity closes.
			String paramsStatus = lpReqParams.checkParams(paramStr);
			if (paramsStatus != null) {
				LPPayResult payResult = new LPPayResult(12000, paramsStatus);
				if (callback != null) {
					callback.done(payResult);
				}
				finish();
			} else {
				// Uses the external component when InputValidator reports it available; otherwise
				// the in-app login screen is shown.
				if (InputValidator.isLianPayAvailable(context)) {
					jumpLianPay();
				} else {
					jumpLoginFragment();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is handled whatever its result code, so a cancelled hand-off is reported too.
		if (requestCode == 100) {
			// These defaults apply when no data comes back. payCode -1 then maps to result 10000
			// with the message "30000未知信息".
			int payCode = -1;
			boolean payStatus = false; // 支付结果
			String payMsg = "未知信息";

			if (data != null) {
				payStatus = data.getBooleanExtra("payStatus", false);
				payMsg = data.getStringExtra("payMsg");
				payCode = data.getIntExtra("result_code", -1);
				// Replaces the raw message with a summary. For example, status true, message "ok"
				// and code 0 give " payStatus = true payMsg = ok payCode = 0". A missing message
				// string appears as "null".
				payMsg = " payStatus = " + payStatus + " payMsg = " + payMsg
						+ " payCode = " + payCode;
			}
			// Maps 0 to 0 and 99999999 to 99999. The code -1, and any other code through the
			// default branch, keeps 10000; for example, code 7 gives 10000.
			int result_number = 10000;
			switch (payCode) {
			// The literal 00 is the int zero.
			case 00:
				result_number = 0;
				break;
			case 99999999:
				result_number = 99999;
				break;
			case -1:
				result_number = 10000;
				break;
			default:
				break;
			}
			LPPayResult payResult = new LPPayResult(result_number,
					"30000" + payMsg);
			if (callback != null) {
				callback.done(payResult);
			}
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, so the singletons are reset each time this activity goes away.
		removeCache();
	}

	private void removeCache() {
		// OrderParams.clear is called only when getInstance ran in onCreate, which happens only
		// when the intent carried "paramStr".
		if (lpReqParams != null) {
			OrderParams.clear();
		}
		UserInfo.getInstance().clear();
		PayPrefs.clear(context);
	}

	/**
	 * 启动支付，失败时回调错误信息
	 */
	private void jumpLianPay() {
		// A non-null return is treated as an error text and reported with code 30000. A null
		// return leaves the activity open.
		String payInfo = InputValidator.startLianPay(LPFragmentActivity.this,
				lpReqParams.getPayParams());
		if (payInfo != null) {
			LPPayResult payResult = new LPPayResult(30000, payInfo);
			if (callback != null) {
				callback.done(payResult);
			}
			finish();
		}
	}

	/**
	 * 登录Fragment
	 */
	private void jumpLoginFragment() {
		// Makes the back key prompt with the exit dialog while login is on screen.
		isPayRep = true;
		LPLoginFragment fragment = new LPLoginFragment();
		fragment.setBtnClickListener(logBtnClickListener);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes whatever fragment currently fills the container, so login always starts
		// on an otherwise empty container.
		transaction.replace(
				ResUtil.getId(LPFragmentActivity.this, "fragment_lian_pay"),
				fragment);
		transaction.commit();
	}

	/**
	 * 订单Fragment
	 */
	private void jumpOrderFragment() {
		isPayRep = true;
		// A new order fragment is built on every call, including on return from the method picker,
		// rather than reattaching the detached one.
		orderFragment = new LPOrderFragment();
		orderFragment.setClickListener(payBtnClickListener);
		beginTransaction = getFragmentManager().beginTransaction();
		beginTransaction.replace(
				ResUtil.getId(LPFragmentActivity.this, "fragment_lian_pay"),
				orderFragment);
		beginTransaction.commit();
	}

	/**
	 * 结果Fragment
	 */
	private void jumpResultFragment(boolean isSuccess) {
		isPayRep = false;
		LPResultFragment fragment = new LPResultFragment();
		Bundle bundle = new Bundle();
		// The success flag reaches the result fragment as the "payStatus" argument.
		bundle.putBoolean("payStatus", isSuccess);
		fragment.setArguments(bundle);
		fragment.setClickListener(resultBtnClickListener);
		beginTransaction = getFragmentManager().beginTransaction();
		beginTransaction.replace(
				ResUtil.getId(LPFragmentActivity.this, "fragment_lian_pay"),
				fragment);
		beginTransaction.commit();
	}

	/**
	 * 支付方式Fragment
	 */
	private void jumpMethodFragment() {
		LPMethodFragment fragment = new LPMethodFragment();
		fragment.setClickListener(methodBtnClickListener);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The order fragment is detached rather than removed, and the picker is added to the same
		// container. isPayRep is left unchanged, so back still prompts.
		transaction.detach(orderFragment);
		transaction.add(
				ResUtil.getId(LPFragmentActivity.this, "fragment_lian_pay"),
				fragment);
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the dialog is shown the key is consumed, so the screen stays until 确定 or 取消.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPayRep) { // 提示退出界面
				showDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示退出提示框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认退出?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitPay();
			}

		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A user exit from the dialog is reported as code 0 with the message "用户取消".
	 */
	protected void exitPay() {
		LPPayResult payResult = new LPPayResult(0, "用户取消");
		if (callback != null) {
			callback.done(payResult);
		}
		finish();
	}

	/**
	 * Login success moves to the order screen. On failure, a toast shows the server message, or
	 * "登录失败" when the message is null.
	 */
	LPLoginFragment.LPLogBtnClickListener logBtnClickListener = new LPLoginFragment.LPLogBtnClickListener() {
		@Override
		public void onBackClick(boolean click) {
			showDialog();
		}

		@Override
		public void onLogin(boolean isLogin, String msg) {
			if (isLogin) {
				jumpOrderFragment();
			} else {
				ToastUtil.showLong(context, msg != null ? msg : "登录失败");
			}

		}
	};

	LPOrderFragment.LPPayBtnClickListener payBtnClickListener = new LPOrderFragment.LPPayBtnClickListener() {

		@Override
		public void onToPayClick(boolean isSuccess, String... text) {
			// Only a successful pay moves to the result screen; a failure leaves the order screen
			// in place.
			if (isSuccess) {
				jumpResultFragment(isSuccess);
			}
		}

		@Override
		public void onSelectMethod(int position) {
			jumpMethodFragment();
		}

		@Override
		public void onBackClick(boolean isback) {
			showDialog();
		}
	};

	LPMethodFragment.LPMethodBtnClickListener methodBtnClickListener = new LPMethodFragment.LPMethodBtnClickListener() {

		// Both selecting a card and going back rebuild the order screen. The card name arguments
		// are not read, because the picker has already stored the choice in PayPrefs and UserInfo.
		@Override
		public void onSelectClick(String... sCardName) {
			jumpOrderFragment();
		}

		@Override
		public void onBackClick(boolean click) {
			jumpOrderFragment();
		}

	};

	LPResultFragment.LPResultBtnClickListener resultBtnClickListener = new LPResultFragment.LPResultBtnClickListener() {

		@Override
		public void onFinishClick(boolean isSuccess) {
			// The result screen's finish button reports code 99999 with "支付成功" and closes the
			// activity.
			LPPayResult payResult = new LPPayResult(99999, "支付成功");
			if (callback != null) {
				callback.done(payResult);
			}
			finish();

		}
	};
}
