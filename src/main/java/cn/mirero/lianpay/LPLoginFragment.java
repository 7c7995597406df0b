/*
 * Collects an account name and a password, then logs in off the UI thread. login() validates the
 * account by the type InputValidator derives from it and stores the name, type and MD5 password in
 * fields. It then shows a progress dialog and starts LPLoginTask, which reads those fields to
 * build the request for ApiClient.login. On completion the task fills the UserInfo singleton and
 * reports the outcome through the listener, which the host must set with setBtnClickListener
 * before the buttons are pressed.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.passguard.PassGuardEdit;
import cn.mirero.processor.InputValidator;
import cn.mirero.processor.PayResult;
import cn.mirero.processor.ResUtil;
import cn.mirero.processor.StringUtil;
import cn.mirero.processor.ToastUtil;
import cn.mirero.support.ApiClient;
import cn.mirero.support.UserInfo;

import java.util.HashMap;
import java.util.Map;

class LPLoginFragment extends Fragment {
	private ProgressDialog progressDialog;
	private LPFragmentActivity activity;
	private Button logBackBtn;
	private EditText logAccountEdt;
	private PassGuardEdit logPasswordPGE;
	private Button logLoginBtn;
	private LPLoginTask loginTask;
	private LPLogBtnClickListener clickListener;
	private View view;
	/**
	 * These codes are compared with the result of getLoginType. The "3" value is never compared,
	 * so any type other than "1" or "2" gets only the non-empty check.
	 */
	private final String LoginType_Mobile = "1"; // 手机号登录
	private final String LoginType_Email = "2"; // 邮箱
	private final String LoginType_Nick = "3"; // 昵称
	private String LPLoginType;
	private String LPLoginName;
	private String LPPassword;

	/**
	 * 设置点击事件接口
	 * 
	 * @param listener
	 */
	public void setBtnClickListener(LPLogBtnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This cast assumes the fragment is hosted by LPFragmentActivity; any other host throws
		// ClassCastException here.
		activity = (LPFragmentActivity) getActivity();
		int layout = ResUtil.getLayoutId(activity, "lp_login_fragment");
		view = inflater.inflate(layout, container, false);
		if (view != null) {
			initView();
		}
		return view;
	}

	private void initView() {
		logBackBtn = view.findViewById(ResUtil.getId(activity,
				"btn_login_back"));
		logAccountEdt = view.findViewById(ResUtil.getId(activity,
				"edt_login_account"));
		logPasswordPGE = view.findViewById(ResUtil.getId(activity,
				"pge_login_password"));
		logLoginBtn = view.findViewById(ResUtil.getId(activity,
				"btn_login"));

		logLoginBtn.setOnClickListener(logLoginListener);
		logBackBtn.setOnClickListener(logBackListener);

		// The pattern accepts any password of at least 6 characters.
		InputValidator.setPasswordRule(logPasswordPGE, "^.{6,}$");// 最少输入6位
	}

	private void login() {
		// All spaces are removed before validation and sending, so "138 0000 0000" becomes
		// "13800000000".
		LPLoginName = logAccountEdt.getText().toString().replaceAll(" ", "");
		// Only the widget's MD5 value is kept and sent as loginPwd.
		LPPassword = logPasswordPGE.getMD5();
		// The type is derived from the cleaned name, so validation and the request use the same
		// type.
		LPLoginType = InputValidator.getLoginType(LPLoginName);

		if (LoginType_Mobile.equals(LPLoginType)) {
			if (StringUtil.isEmpty(LPLoginName)
					|| !InputValidator.isMobile(LPLoginName)) {
				ToastUtil.showShort(activity, "请输入正确手机号！");
				return;
			}
		} else if (LoginType_Email.equals(LPLoginType)) {
			if (StringUtil.isEmpty(LPLoginName)
					|| !InputValidator.isEmail(LPLoginName)) {
				ToastUtil.showShort(activity, "请输入正确邮箱地址！");
				return;
			}
		} else {
			if (StringUtil.isEmpty(LPLoginName)) {
				ToastUtil.showShort(activity, "请输入帐号！");
				return;
			}
		}

		if (StringUtil.isEmpty(LPPassword)) {
			ToastUtil.showShort(activity, "请输入登录密码！");
			return;
		} else {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("加载");
			progressDialog.setMessage("程序正在加载，请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			// Back can dismiss the dialog because touches outside it are ignored, and dismissing
			// it cancels the running task. The dismiss in onPostExecute also fires this listener
			// after the result has been handled.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (loginTask != null) {
								loginTask.cancel(true);
							}
						}
					});
			loginTask = new LPLoginTask();
			// The task is started with no arguments; doInBackground reads the fields set above
			// instead.
			loginTask.execute();
		}

	}

	interface LPLogBtnClickListener {
		void onBackClick(boolean isSuccess);

		void onLogin(boolean isSuccess, String msg);
	}

	View.OnClickListener logBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onBackClick(true);
			}
		}
	};

	View.OnClickListener logLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			login();
		}
	};

	/**
	 * Returns true only when ApiClient.login produced a non-null result without throwing.
	 */
	class LPLoginTask extends AsyncTask<String, Void, Boolean> {
		Exception exception;
		private PayResult loginResult; // 登录接口返回结果
		String strError;
		private boolean isLogin;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// Every request value except type, name and password is fixed at "1".
				paramsMap.put("operationType", "1");
				paramsMap.put("loginType", LPLoginType);
				paramsMap.put("loginName", LPLoginName);
				paramsMap.put("isLogin", "1");
				paramsMap.put("loginPwdType", "1");
				paramsMap.put("loginPwd", LPPassword);
				loginResult = ApiClient.login(activity, paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is stored so onPostExecute shows the network toast instead of
				// calling the listener.
				exception = e;
			}

			if (loginResult != null) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog was created in login() before the task started, so it is never null here.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (exception != null) {
				ToastUtil.showLong(activity, "网络异常，请重试!");
			} else {
				if (result) {
					// Only the code "99999999" leads to parsing. The login then succeeds only if
					// parseLoginData returns true, with strError left null so the host shows
					// "登录失败". Any other code reports failure with the server message.
					if ("99999999".equals(loginResult.code)) {
						UserInfo userBean = UserInfo.getInstance();
						userBean.setLoginType(LPLoginType);
						isLogin = userBean.parseLoginData(loginResult.data);
					} else {
						isLogin = false;
						strError = loginResult.message;
					}
					if (clickListener != null) {
						clickListener.onLogin(isLogin, strError);
					}
				} else {
					ToastUtil.showLong(activity, "网络异常，请重试!");
				}
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onCancelled() {
			// Clears the reference after a cancel, so a later dismiss finds no task to cancel.
			loginTask = null;
			super.onCancelled();
		}
	}
}
