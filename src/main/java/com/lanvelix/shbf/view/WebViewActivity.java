/*
 * Hosts a web app in one embedded WebView and gives its scripts native features through named
 * JavaScript bridge objects: picture upload, payment, QR scan, clipboard, stored login JSON,
 * version info, cache size and clearing, sharing and a waiting dialog. Pop-up windows the page
 * opens become child WebViews stacked in webViewList, each given the same bridges, and the back
 * key and onCloseWindow pop that stack. A bridge call that launches another activity first sets
 * resultType (and pictureType for uploads), and onActivityResult branches on those fields. Uploads
 * run in UploadTask, and their outcome comes back through myHandler as a javascript:wave2 call on
 * the main WebView.
 */
package com.lanvelix.shbf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDResult;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.app.App;
import com.lanvelix.shbf.app.Constant;
import com.lanvelix.shbf.app.SharedPrefsService;
import com.lanvelix.shbf.code.CaptureCode;
import com.lanvelix.shbf.http.OnlineUpdateManager;
import com.lanvelix.shbf.util.DataCleanManager;
import com.lanvelix.shbf.util.ImageUtils;
import com.lanvelix.shbf.util.MyLog;
import com.lanvelix.shbf.util.NetUtils;
import com.lanvelix.shbf.util.ShareUtils;
import com.lanvelix.shbf.util.ToastUtils;
import com.lanvelix.shbf.util.Unified;
import com.lanvelix.shbf.util.WaitingDialog;
import com.lanvelix.shbf.wdpay.WDPay;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
	/**
	 * Holds the most recent upload; upLoadImg replaces it with a new task for every picture.
	 */
	UploadTask uploadTask;
	// 显示网页
	private WebView webView;
	// 存取用户数据的
	public SharedPrefsService mPrefsService;
	MyLog mylog = new MyLog("WebViewActivity");

	// h5返回的 图片
	String imgUrl = "";
	/**
	 * Set by both picture bridges and cleared by the dialog's cancel listener after it sends an
	 * empty URL, so one cancel yields exactly one wave2 reply.
	 */
	boolean ifImgBack = false;
	public String getAlipayPayment;
	public String getWeChatPayment;
	public String getUnionPayPayment;
	/**
	 * Set when the picture dialog opens; onActivityResult only accepts request codes 5001 and 5002
	 * while it is true, and resets it after each picture result.
	 */
	private boolean fromTakePhoto;
	SharedPrefsService sps;
	/**
	 * Static and shared by both picture bridges: revert stores the page's user string here,
	 * revertWanda clears it, and UploadTask appends it to the upload URL as the userid query
	 * parameter.
	 */
	public static String userid = "";

	// 判断onActivityResult的返回类型，1为调用相册和相机，2为银联支付，3为扫二维码
	int resultType;
	// 判断是哪个图片是1为万达上图片，2为众联上传图片
	int pictureType;

	public SharedPrefsService getPrefsService() {
		return mPrefsService;
	}

	private ProgressDialog progressDialog;
	/**
	 * Waiting dialog opened by the "open" bridge; closeWaitingDialog dismisses it and nulls the
	 * field.
	 */
	WaitingDialog mProgressBar;

	public void showWaitingDialog(Context ctx) {
		mProgressBar = WaitingDialog.show(ctx);
	}

	public App mApp;

	/**
	 * The layout must be set before findViewById finds tbsContent, and sps must exist before
	 * initViews registers the bridges that read and write it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		webView = findViewById(R.id.tbsContent);
		// 透明画面效果
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mApp = App.getInstance();
		sps = new SharedPrefsService(WebViewActivity.this);
		initViews();
	}

	/**
	 * With child windows open, back acts only on the topmost one: it goes back in that window's
	 * history if it can; otherwise it detaches the window from its parent (the previous child, or
	 * the main view when only one child is left) and pops it. With no children, some known pages
	 * on the site jump to a fixed parent page rather than following history, and the index page
	 * closes the activity. When the main view has no history, the key falls through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webViewList.size() > 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& webViewList.get(webViewList.size() - 1).canGoBack() == false) {
				if (webViewList.size() > 1) {
					webViewList.get(webViewList.size() - 2).removeView(
							webViewList.get(webViewList.size() - 1));
				} else {
					webView.removeView(webViewList.get(webViewList.size() - 1));
				}
				mylog.d("关闭新窗口");
				webViewList.remove(webViewList.size() - 1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				mylog.d("新窗口返回上一页");
				webViewList.get(webViewList.size() - 1).goBack();
				return true;
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				// The query string is cut off so the comparisons ignore parameters; a page ending
				// in "wdfb.html?id=3" still matches the wdfb.html case.
				String pageUrl = webView.getUrl().split("\\?")[0];
			    Log.i("当前页面url=============>", pageUrl);
				String site="http://djres.example";
				if(pageUrl.equals(site+"/pages/my_jz/wdfb_dfs.html")){
					webView.loadUrl(site+"/pages/my_jz/wdfb.html");
				}else if(pageUrl.equals(site+"/pages/my_jz/wdfb.html") 
						|| pageUrl.equals(site+"/pages/my_jz/wdjz.html")){
					webView.loadUrl(site+"/index.html");
				}else if(pageUrl.equals(site+"/index.html")){
					finish();
				}else if(pageUrl.equals(site+"/pages/my_jz/wdjz_ysc_wu.html")
						|| pageUrl.equals(site+"/pages/my_jz/wdjz_ysc_qian.html")){
					webView.loadUrl(site+"/pages/my_jz/wdjz.html");
				}
				else{
				webView.goBack();// goBack()表示返回WebView的上一页面
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		// 设置输入法弹出不遮挡webview
		webView.requestFocusFromTouch();
		// 设置可以访问文件
		webView.getSettings().setAllowFileAccessFromFileURLs(true);

		// The main view gets the full set: JavaScript, DOM storage, app cache and database. Child
		// windows repeat most of this in onCreateWindow.
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setDatabaseEnabled(true);
		webView.setDrawingCacheEnabled(true);
		// 渲染优先级调到最高
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Only on KitKat and later are images loaded together with the page. On older releases
		// they are held back until onPageFinished switches loading on, so the text draws first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setting.setLoadsImagesAutomatically(true); // 开启自动加载图片
		} else {
			setting.setLoadsImagesAutomatically(false); // 关闭自动加载图片
		}
		setting.setAppCachePath(getApplicationContext().getCacheDir()
				.getAbsolutePath());
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// 设置允许打开新的窗口
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Multiple-window support together with script-opened windows is what makes the engine
		// call onCreateWindow rather than loading a pop-up into this same view.
		setting.setSupportMultipleWindows(true);
		webView.loadUrl("http://djres.example");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				mylog.d("点击的页面链接是：" + url);
				// 站外链接交给系统浏览器，网页接口只留给本站页面
				if (!"djres.example".equals(Uri.parse(url).getHost())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Catches up on the deferred image loading from older releases. On KitKat and
				// later the setting is already true, so nothing changes.
				if (!setting.getLoadsImagesAutomatically()) {
					setting.setLoadsImagesAutomatically(true);
				}
			}
		});
		// 设置启动新窗口
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 代表加载完成
					mylog.d("页面加载完成");
				} else {
					// 代表加载中
					mylog.d("加载中");
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView window) {
				mylog.d("关闭新窗口");
				// The window argument is not used: the last entry of webViewList is removed from
				// its parent and popped, the same way the back-key path does it.
				if (webViewList.size() > 1) {
					webViewList.get(webViewList.size() - 2).removeView(
							webViewList.get(webViewList.size() - 1));
				} else {
					webView.removeView(webViewList.get(webViewList.size() - 1));
				}
				webViewList.remove(webViewList.size() - 1);
				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {

				mylog.d("打开新窗口:");
				mylog.d("" + isDialog);
				mylog.d("" + isUserGesture);
				mylog.d("" + resultMsg.toString());
				// 这儿创建一个新的webview来显示内容,也就是新窗口
				WebView newWebView = new WebView(view.getContext());
				webViewList.add(newWebView);
				newWebView.requestFocusFromTouch();
				WebSettings setting = newWebView.getSettings();
				setting.setJavaScriptEnabled(true);
				setting.setJavaScriptCanOpenWindowsAutomatically(true);
				setting.setSupportMultipleWindows(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					setting.setLoadsImagesAutomatically(true); // 开启自动加载图片
				} else {
					setting.setLoadsImagesAutomatically(false); // 关闭自动加载图片
				}
				setting.setDomStorageEnabled(true);
				setting.setAppCacheEnabled(true);
				setting.setDatabaseEnabled(true);
				setting.setAppCachePath(getApplicationContext().getCacheDir()
						.getAbsolutePath());
				setting.setCacheMode(WebSettings.LOAD_DEFAULT);

				// Each pop-up is nested inside the view that opened it, so a second pop-up lives
				// inside the first. This is why closing removes the last entry from the entry
				// below it.
				view.addView(newWebView);
				// Sharing the main client keeps the same-host check for pop-ups. Passing this
				// chrome client means windows opened from a pop-up are also stacked and closed
				// here.
				newWebView.setWebViewClient(webView.getWebViewClient());
				newWebView.setWebChromeClient(this);
				// resultMsg carries the engine's transport object; setting newWebView on it and
				// sending the message is what hands the new window to the page, and returning true
				// confirms a window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				webView.scrollTo(0, 0);

				// Registers the same bridges as the main view (see the block after this callback),
				// so scripts in a pop-up reach the same native features; a bridge added in one
				// place must be added in both.
				revert(newWebView);
				revertWanda(newWebView);
				setH5Log(newWebView);
				setH5Toast(newWebView);
				setH5Copy(newWebView);
				setOpenWaitingDialog(newWebView);
				setCloseWaitingDialog(newWebView);
				saveSharedPrefsService(newWebView);
				getSharedPrefsService(newWebView);
				setCode(newWebView);
				sendVersionToH5(newWebView);
				setShareInfo(newWebView);
				sendVersionNameToH5(newWebView);
				sendCache(newWebView);
				usePay(newWebView);
				clearCache(newWebView);
				return true;
			}
		});

		revert(webView);
		revertWanda(webView);
		setH5Log(webView);
		setH5Toast(webView);
		setH5Copy(webView);
		setOpenWaitingDialog(webView);
		setCloseWaitingDialog(webView);
		saveSharedPrefsService(webView);
		getSharedPrefsService(webView);
		setCode(webView);
		sendVersionToH5(webView);
		setShareInfo(webView);
		sendVersionNameToH5(webView);
		sendCache(webView);
		usePay(webView);
		clearCache(webView);

	}

	/**
	 * Stack of open pop-up windows with the topmost one last; when it is empty, only the main
	 * webView is showing.
	 */
	public List<WebView> webViewList = new ArrayList<WebView>();

	WDPay wdPay = new WDPay(this);
	/**
	 * Payment outcome callback: the toast is posted with runOnUiThread because done may not be
	 * called on the main thread. SUCCESS, CANCEL and FAIL each get their own message, and any
	 * other result string gets the exception message. Nothing is sent to the page from here.
	 */
	public WDCallBack mwdCallBack = new WDCallBack() {
		@Override
		public void done(WDResult wdResult) {
			final WDPayResult wdPayResults = (WDPayResult) wdResult;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String wdPayResult = wdPayResults.getResult();
					if (wdPayResult.equals("SUCCESS")) {
						ToastUtils.toast(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG);
					} else if (wdPayResult.equals("CANCEL")) {
						ToastUtils.toast(WebViewActivity.this, "支付取消", Toast.LENGTH_LONG);
					} else if (wdPayResult.equals("FAIL")) {
						ToastUtils.toast(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG);
					} else {
						ToastUtils.toast(WebViewActivity.this, "支付异常", Toast.LENGTH_LONG);
					}
				}
			});

		}
	};

	/**
	 * H5 调用 扫二维码
	 */
	public void setCode(WebView webView) {
		// Sets resultType to 3 before launching so onActivityResult takes the scan branch; the
		// launch is posted through a Handler made on the calling thread.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void capture() {
				Handler mHandler = new Handler();
				mylog.d("Handler:" + mHandler);
				mHandler.post(new Runnable() {
					public void run() {
						mylog.d("#####扫描二维码######");
						resultType = 3;
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this, CaptureCode.class);
						startActivityForResult(intent, Unified.CAPTURE_REQUEST);
					}
				});
			}
		}, "code");
	}

	/**
	 * Created during activity construction, so its messages run on the main thread, where
	 * webView.loadUrl may be called. Both cases call into the main webView field only, never into
	 * a child window. GETURLSUCCESS calls wave2 with ImageUtils.fileFullName and the URL, and an
	 * empty URL means the pick was cancelled or the upload failed. PAYRESULT expects JSON with
	 * "result" and "type".
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Unified.GETURLSUCCESS:
				// For example, the cancel listener's empty object produces wave2('<current
				// fileFullName>','').
				imgUrl = msg.obj.toString();
				Log.i("KPPLOG", "imgUrl ====>  " + msg.obj.toString()
						+ "javascript===>javascript:wave2('"
						+ ImageUtils.fileFullName + "','" + imgUrl + "')");
				// 调js中的函数：（由于还需要使用WebView，所以这里调用WebView的方法）
				webView.loadUrl("javascript:wave2('"
						+ ImageUtils.fileFullName + "','" + imgUrl + "')");

				break;
			case Unified.PAYRESULT:
				JSONObject json;
				try {
					json = new JSONObject(msg.obj.toString());
					// "result" is 0, 1 or 2 and "type" tells the payment channel, as the log text
					// lists; both are passed to paymentReturn as quoted strings.
					mylog.d("支付返回结果/0成功/1失败/2用户取消支付:" + json.getString("result"));
					mylog.d("区分银联,微信和支付宝/0银联/1微信/2支付宝:" + json.getString("type"));
					// 调js中的函数：（由于还需要使用WebView，所以这里调用WebView的方法）
					webView.loadUrl("javascript:paymentReturn('"
							+ json.getString("result") + "','"
							+ json.getString("type") + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * H5 调用支付
	 */
	public void usePay(WebView mWebView) {
		// Passes the page's order fields and payType to wdPay with mwdCallBack. The options map
		// from the page is not forwarded; null goes in its place.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getPayInfo(String subNum, String subName,
					String subDesc, long payNum, String defNum,
					String defDesc, HashMap<String, String> options,
					int payType) {

				// 将商品信息传递给支付
				Log.i("tag","----------------------");
				wdPay.wPay(subNum, subName, subDesc, payNum, defNum, defDesc,
						null, mwdCallBack, payType);
			}
		}, "pay");
	}

	/**
	 * H5 获取缓存大小
	 */
	public void sendCache(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String getCache() {
				// "0k" is what the page gets when working out the cache size throws.
				String cache = "0k";
				try {
					cache = DataCleanManager
							.getTotalCacheSize(getBaseContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return cache;
			}
		}, "cache");
	}

	/**
	 * H5 调用万达图片上传
	 */
	public void revertWanda(WebView mWebView) {
		// The user argument is ignored and userid is cleared. pictureType 1 makes upLoadImg choose
		// the img_url_wanda resource. The method returns ImageUtils.fileFullName right away,
		// before the dialog is even shown, so the page gets whatever the previous pick left there.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String revertwangda(String user) {
				userid = "";
				ifImgBack = true;
				resultType = 1;
				pictureType = 1;
				Log.i("KPPLOG", "万达图片上传revertWanda（）方法  。。。。。。 ");
				Handler mHandler = new Handler();
				mylog.d("Handler:" + mHandler);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Choice 0 opens the gallery and choice 1 the camera. The camera file name
						// is built as "testimg" + (random×1000) + "1" + ".jpg", so a random value
						// of 0.25 gives "testimg250.01.jpg". Dismissing after a choice does not
						// count as a cancel, so no empty reply is sent in that case.
						fromTakePhoto = true;
						// 选择弹出的Dialog
						new AlertDialog.Builder(WebViewActivity.this)
								.setTitle(
										getString(R.string.str_select_picture))
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(
										new String[] {
												getString(R.string.str_local_gallery),
												getString(R.string.str_shot) },
										-1,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													ImageUtils
															.pickPhoto(WebViewActivity.this);
													break;
												case 1:
													ImageUtils
															.takePhoto(
																	WebViewActivity.this,
																	"testimg"
																			+ Math.random()
																			* (1000)
																			+ "1"
																			+ ".jpg");
													break;
												}
												dialog.dismiss();
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialogInterface) {
												// Cancel (back key or tapping outside) sends wave2
												// an empty URL so the page is not left waiting; the
												// ifImgBack guard keeps this to one reply per bridge
												// call.
												if (ifImgBack) {
													Message m = new Message();
													m.what = Unified.GETURLSUCCESS;
													m.obj = "";
													myHandler.sendMessage(m);
													ifImgBack = false;
												}
											}
										}).setNegativeButton(null, null).show();
					}
				});
				Log.i("KPPLOG", "图片上传  revert（）方法的ImageUtils.fileFullName  "
						+ ImageUtils.fileFullName);
				return ImageUtils.fileFullName; // 通过js addJavaScriptInterface传向js方法
			}
		}, "pictures"); // 该方法创建JavaScript引用到JavaScript的window对象，使用
						// top.pictures.xxxxx()进行调用
	}

	/**
	 * H5 调用众联图片上传
	 */
	public void revert(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String revert(String user) {
				userid = user;
				Log.i("userid---------->", userid);
				ifImgBack = true;
				resultType = 1;
				pictureType = 2;
				Log.i("KPPLOG", "众联图片上传  revert（）方法  。。。。。。 ");
				Handler mHandler = new Handler();
				mylog.d("Handler:" + mHandler);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						fromTakePhoto = true;
						// 选择弹出的Dialog
						new AlertDialog.Builder(WebViewActivity.this)
								.setTitle(
										getString(R.string.str_select_picture))
								.setIcon(android.R.drawable.ic_dialog_info)
								.setSingleChoiceItems(
										new String[] {
												getString(R.string.str_local_gallery),
												getString(R.string.str_shot) },
										-1,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													ImageUtils
															.pickPhoto(WebViewActivity.this);
													break;
												case 1:
													ImageUtils
															.takePhoto(
																	WebViewActivity.this,
																	"testimg"
																			+ Math.random()
																			* (1000)
																			+ "1"
																			+ ".jpg");
													break;
												}
												dialog.dismiss();
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialogInterface) {
												// Same single empty reply on cancel as the
												// "pictures" bridge.
												if (ifImgBack) {
													Message m = new Message();
													m.what = Unified.GETURLSUCCESS;
													m.obj = "";
													myHandler.sendMessage(m);
													ifImgBack = false;
												}
											}
										}).setNegativeButton(null, null).show();
					}
				});
				Log.i("KPPLOG", "图片上传  revert（）方法的ImageUtils.fileFullName  "
						+ ImageUtils.fileFullName);
				return ImageUtils.fileFullName; // 通过js addJavaScriptInterface传向js方法
			}
		}, "demo"); // 该方法创建JavaScript引用到JavaScript的window对象，使用
					// top.demo.xxxxx()进行调用
	}

	/**
	 * 输出日志
	 */
	public void setH5Log(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void h5Log(String loginfo) {
				Log.i("KPPLOG", "HTML5的LOG信息 : " + loginfo);
			}
		}, "log"); // 通过addJavaScriptInterface将java对象映射到JS对象
	}

	/**
	 * 用户提示
	 */
	public void setH5Toast(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void h5Toast(String toastInfo) {
				// Shown through the App instance set up in onCreate.
				mApp.showToast(toastInfo);
			}
		}, "toast");
	}

	/**
	 * 清除缓存
	 */
	public void clearCache(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clearCaches() {
				// Clears the cache of the view this bridge was registered on; true also deletes
				// the cached files on disk.
				mWebView.clearCache(true);
				Log.i("缓存已清除---------", "----------");
			}
		}, "CCache");
	}

	/**
	 * 平台和项目中物品分享
	 */
	public void setShareInfo(WebView webView) {
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void shareAPP(String title, String titleUrl, String text,
					String imgUrl, String url, String siteName, String siteUrl) {
				// All seven strings go to ShareUtils unchanged.
				ShareUtils.showShare(WebViewActivity.this, title, titleUrl,
						text, imgUrl, url, siteName, siteUrl);
			}
		}, "shares");
	}

	/**
	 * 复制
	 */
	public void setH5Copy(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			@SuppressWarnings("deprecation")
			public void h5Copy(String text) {
				// Uses the older text ClipboardManager; setText replaces whatever the clipboard
				// held.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text); // 复制
			}
		}, "copy");
	}

	/**
	 * 打开等待框
	 */
	public void setOpenWaitingDialog(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void h5OpenWaitingDialog() {
				showWaitingDialog(WebViewActivity.this);
			}
		}, "open");
	}

	/**
	 * 关闭等待框
	 */
	public void setCloseWaitingDialog(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void h5CloseWaitingDialog() {
				closeWaitingDialog();
			}
		}, "close");
	}

	/**
	 * 把响应的Json 存到SharedPreferences
	 */
	public void saveSharedPrefsService(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void h5SaveSharedPrefsService(String loginInfo) {
				Log.i("KPPLOG", "从HTML5获取的JSON");
				// Stores the page's string as is under Constant.LOGIN_INFO; the "getInfo" bridge
				// below returns the same key, so the two work as a pair.
				sps.putString(Constant.LOGIN_INFO, loginInfo);
			}
		}, "saveInfo");

	}

	/**
	 * 将已经存储的HTML5 JSON发给HTML5
	 */
	public void getSharedPrefsService(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String h5SendSharedPrefsService() {
				Log.i("KPPLOG", "传给HTML5的JSON");
				return sps.getString(Constant.LOGIN_INFO);
			}

		}, "getInfo");
	}

	/**
	 * H5 调用checkH5Android版本号
	 */
	public void sendVersionToH5(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String version() {
				// Reports OnlineUpdateManager's static version number as a decimal string.
				return Integer.toString(OnlineUpdateManager.version);
			}
		}, "sendVersion");
	}

	/**
	 * H5 调用checkH5Android版本名字
	 */
	public void sendVersionNameToH5(WebView mWebView) {
		mWebView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public String versionName() {
				String version = "fail";
				try {
					// Looks up the app's own package by its fixed name and returns "fail" if it is
					// not found.
					version = getPackageManager().getPackageInfo(
							"com.lanvelix.shbf", 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				return version;
			}
		}, "sendVersionName");
	}

	NetUtils netUtils;

	/**
	 * 上传图片 返回图片url
	 * 
	 * @param path
	 */
	public void upLoadImg(String path) {
		// The EXIF rotation and the 300×400 decode feed compressImage. The size check and the
		// upload below read the file at path.
		int degree = ImageUtils.getExifOrientation(path);
		mylog.d("图片角度:" + degree);
		ImageUtils.compressImage(ImageUtils.convertToBitmap(path, 300, 400,
				degree));
		Log.i("KPPLOG------------", "img_path  : " + path);
		File file = new File(path);
		Log.i("isfiel-------", file.exists() + "");
		Log.i("filesize", file.length() / 1024 + "");
		// Length is in whole kilobytes, so the limit is 5120 KB (5 MB): 6,000,000 bytes is 5859 KB
		// and is refused, while 5,242,880 bytes is exactly 5120 and passes. A refused or offline
		// upload only shows a toast; no wave2 call is made.
		if ((file.length() / 1024) > 5120) {
			ToastUtils.toast(WebViewActivity.this, "您上传的图片大于5M,无法上传", Toast.LENGTH_LONG);
		} else {
			Uri fileUri = Uri.fromFile(file);

			String url = "";

			// Any pictureType other than 1 or 2 leaves url empty.
			if (pictureType == 1) { // 万达图片
				url = getResources().getString(R.string.img_url_wanda);
				mylog.d("万达图片地址:" + url);
			} else if (pictureType == 2) { // 众联图片
				url = getResources().getString(R.string.img_url);
				mylog.d("众联图片地址:" + url);
			}

			String filePath = fileUri.toString();
			filePath = URLDecoder.decode(filePath);

			// A return value of 0 is taken as no connection.
			if (NetUtils.isGprsOrWifi(WebViewActivity.this) != 0) {
				uploadTask = new UploadTask();
				Log.i("KPPLOG", "filePath  : " + filePath);
				uploadTask.execute(new String[] { filePath, url });
			} else {
				Toast.makeText(WebViewActivity.this,
						getString(R.string.str_no_internet), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Branches on resultType, which the launching bridge set, rather than on requestCode; only the
	 * picture branch also checks request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mylog.d("判断onActivityResult返回类型1/调用手机相册和摄像头,2/银联支付3/扫二维码："
				+ resultType);

		// 上传图片的返回结果
		if (resultType == 1) {
			// Camera result: the upload is started from the file path first, and only then is
			// ImageUtils.fileFullName replaced with a Base64 string of the rotated 300×400 bitmap.
			// The order matters: the task already holds the path, and the later wave2 call sends
			// the Base64 preview with the uploaded URL.
			if (fromTakePhoto && requestCode == 5001 // 调系统摄像头的返回的结果
					&& resultCode == Activity.RESULT_OK) {
				mylog.d("调摄像头照片的完整路径:" + ImageUtils.fileFullName);
				// 上传图片
				upLoadImg(ImageUtils.fileFullName);

				int degree = ImageUtils.getExifOrientation(ImageUtils.fileFullName);
				mylog.d("图片角度:" + degree);
				String base64img = ImageUtils.bitmapToString(ImageUtils
						.convertToBitmap(ImageUtils.fileFullName, 300, 400,
								degree));
				ImageUtils.fileFullName = base64img;

				mylog.d("调摄像头照片的base64转码后完整路径:" + ImageUtils.fileFullName);
			} else if (fromTakePhoto
					&& requestCode == 5002 // 调本地相册的返回的结果
					&& resultCode == Activity.RESULT_OK) {
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column; a URI without one already names a file, so its path is used directly.
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, R.string.picture_not_found,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					ImageUtils.fileFullName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					ImageUtils.fileFullName = uri.getPath();
				}

				mylog.d("调用本地相册照片的完整路径:" + ImageUtils.fileFullName);
				// 上传图片
				upLoadImg(ImageUtils.fileFullName);
				// Same order as the camera case: upload from the path, then swap in the Base64
				// preview for the later wave2 call.
				int degree = ImageUtils.getExifOrientation(ImageUtils.fileFullName);
				mylog.d("图片角度:" + degree);
				ImageUtils.fileFullName = ImageUtils.bitmapToString(ImageUtils
						.convertToBitmap(ImageUtils.fileFullName, 300, 400, degree));

				mylog.d("调用本地相册照片的base64转码后完整路径:" + ImageUtils.fileFullName);
			} else {
				// 没有取到图片
				webView.loadUrl("javascript:wave2('Please take your photo','')");

			}
			// 改变图片 上传类型 为默认 普通 相机调用状态
			fromTakePhoto = false;
		} else if (resultType == 2) { // 调用银联支付
			// Maps pay_result case-insensitively: success to "0", fail to "1", cancel to "2"; any
			// other value leaves both result and msg empty. The JSON goes to the page through
			// myHandler before the notice dialog is shown.
			Message m = new Message();
			if (data == null) {
				return;
			}
			String msg = "";
			String result = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String payResult = data.getExtras().getString("pay_result");
			String orderId = data.getExtras().getString("merchantOrderId");
			Log.v("zftphone", "2 " + orderId);
			mylog.d("获取银联支付返回结果");

			if (payResult.equalsIgnoreCase("success")) {
				result = "0";
				msg = getString(R.string.str_pay_success);
				mylog.d("支付成功:" + payResult);

			} else if (payResult.equalsIgnoreCase("fail")) {
				result = "1";
				msg = getString(R.string.str_pay_fail);
				mylog.d("支付失败:" + payResult);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				result = "2";
				msg = getString(R.string.str_pay_cancel);
				mylog.d("用户取消了支付:" + payResult);
			}
			JSONObject json = new JSONObject();
			try {
				json.put("result", result);
				json.put("type", getString(R.string.str_unionpaytype));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			m.what = Unified.PAYRESULT;
			m.obj = json.toString();
			myHandler.sendMessage(m);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.str_pay_notice));
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton(getString(R.string.str_ok1),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (resultType == 3) { // 扫二维码
			if (requestCode == Unified.CAPTURE_REQUEST && resultCode == Unified.CAPTURE_RESULT) {
				// The scan text is read from the resultString extra and logged.
				String scanResult = data.getStringExtra("resultString");
				mylog.d("扫码结果:" + scanResult);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs every time the activity becomes visible again after being stopped, such as coming back
	 * from the camera, gallery or scanner, so the update check repeats each time.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 软件更新
		OnlineUpdateManager mOnlineUpdateManager = new OnlineUpdateManager(this);
		mOnlineUpdateManager.checkNewVersion(true);

	}

	@Override
	protected void onDestroy() {
		// 销毁WebView
		webView.destroy();
		super.onDestroy();
	}
	
	/**
	 * The null check makes a second close, or a close with no dialog open, do nothing.
	 */
	public void closeWaitingDialog() {
		if (mProgressBar != null) {
			mProgressBar.dismiss();
			mProgressBar = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_web_view, menu);
		return true;
	}

	/**
	 * Takes the decoded file-URI string and the upload URL, and returns the success or failure
	 * resource string. Every path posts GETURLSUCCESS to myHandler, with the server URL on success
	 * and an empty string otherwise, so the page always gets a wave2 call.
	 */
	private class UploadTask extends AsyncTask<String, Integer, String> {

		// onProgressUpdate方法用于更新进度信息
		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		// 当doInBackground方法完成后，系统将自动调用这个方法
		@Override
		protected void onPostExecute(String result) {
			if (result.equals(getString(R.string.str_apply_upload_failed))) {
				// 上传失败
			}
		}

		// 必须要实现的方法。此方法在后台进行耗时的操作。 当在程序中调用
		// execute(Params... params)执行异步任务时，android会自动调用这个方法执行耗时操作
		// 在这个方法中可以通过
		// publishProgress(Progress... values)来更新任务的进度，publishProgress方法会自动调用后面的onProgressUpdate方法
		// doInBackground方法执行完后会将任务的执行结果返回给onPostExecute方法

		@Override
		protected String doInBackground(String... params) {
			Message m = new Message();
			String end = "\r\n";
			String twoHyphens = "--";
			// The multipart body is "--******", a Content-Disposition line naming part "file" with
			// the text after the last '/' as filename, a blank line, the raw bytes, then
			// "--******--". The boundary must match the one in the Content-Type header.
			String boundary = "******";
			String filePath = params[0];
			Log.d("KPPLOG", "上传图片本地路径 filePath : " + filePath);
			String url = params[1];

			// For the "pictures" path userid is empty, so the URL ends in "?userid=".
			url = url + "?userid=" + userid;
			Log.i("url----------->", url);
			try {
				URL uploadUrl = new URL(url);
				HttpURLConnection httpURLConnection = (HttpURLConnection) uploadUrl
						.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(20000);
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				DataOutputStream dos = new DataOutputStream(
						httpURLConnection.getOutputStream());

				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
						+ filePath.substring(filePath.lastIndexOf("/") + 1)
						+ "\""
						+ end);
				dos.writeBytes(end);

				mylog.i("上传图片发送 ：  ");

				// 去掉 "file://" 前缀
				String localPath = filePath.substring(7);
				FileInputStream fis = new FileInputStream(localPath);
						
				// 总字节长度
				long total = fis.available();
				// 转换为整型
				final String totalstr = String.valueOf(total);
				Log.d("KPPLOG", "文件大小 : " + totalstr);

				// 每次写入32K
				byte[] bufferOut = new byte[1024 * 32];
				int bytes = 0;
				int length=0;
				// 开始写入
				while ((bytes = fis.read(bufferOut)) != -1) {
					dos.write(bufferOut, 0, bytes);
					// 将每一次的写入数与总数作比，算出百分比
					length += bytes;
					// 更新进度
					publishProgress((int) (((float) length / total) * 100));
					// Pauses half a second per 32 KB chunk, so a 1 MB file (32 chunks) spends at
					// least 16 seconds sleeping.
					Thread.sleep(500);
				}

				// 写入后的数据为输出流
				dos.writeBytes(end);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				
				// 获取图片服务器返回的数值
				InputStream is = httpURLConnection.getInputStream();
				//输入流转换成字符串
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(isr);
				// Only the first response line is read, and it must be JSON with rspCode "000" and
				// the URL at filePathList[0].filepath.
				String result = br.readLine();
				mylog.i("上传图片返回 ：  " + result);
								
				// JSON 将返回的Json 解析
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("rspCode").equals("000")) {
						// 成功
						JSONArray array = json.getJSONArray("filePathList");
						imgUrl = array.getJSONObject(0).getString("filepath");
						mylog.i("第一步本地图片路径 ：  " + localPath + ",上传服务器图片url地址: "
								+ imgUrl);
						// 将返回的URL传送给H5
						// 传给消息队列，重新加载页面
						m.what = Unified.GETURLSUCCESS;
						m.obj = imgUrl;
						myHandler.sendMessage(m);
						
						mylog.i("传给H5图片地址  ：  " + imgUrl);
					} else {
						// 失败的返回码与无法解析的返回同样处理
						throw new JSONException("rspCode " + json.getString("rspCode"));
					}

				} catch (JSONException e) {
					m.what = Unified.GETURLSUCCESS;
					m.obj = "";
					myHandler.sendMessage(m);
					e.printStackTrace();
					return getString(R.string.str_apply_upload_failed);
				} finally {
					// Runs after the success path and after the catch's return alike.
					fis.close();
					dos.flush();
					dos.close();
					is.close();
				}
				return getString(R.string.str_apply_upload_success);

			} catch (Exception e) {
				// Connection, file and interruption errors give the page the same empty-URL reply
				// as a rejected upload.
				e.printStackTrace();
				m.what = Unified.GETURLSUCCESS;
				m.obj = "";
				myHandler.sendMessage(m);
				mylog.i("图片上传失败");
				return getString(R.string.str_apply_upload_failed);
			}
		}
	}
}
