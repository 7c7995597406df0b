/*
 * Checks a remote JSON version list against the installed versionCode, then downloads each listed
 * APK to external storage and opens the package installer for the last file saved, but only if its
 * signatures match the installed app. checkNewVersion runs the check on a worker thread and posts
 * a result code to handlerVersionCheck. That handler either broadcasts the code (check-only mode)
 * or shows dialogs, and accepting the update calls updateNewVersion, which downloads every name in
 * listUpdateName through download on a second worker thread. Progress and outcome reach
 * handlerDownloading as messages, while fileSize, downloadFileSize and fileNameLocal carry the
 * data between the worker and the handler. mThreadDownLoad holds whichever thread started last, so
 * the cancel buttons interrupt that one.
 */
package com.lanvelix.shbf.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanvelix.shbf.R;
import com.lanvelix.shbf.util.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUpdateManager {
	// main activity

	private Context ctxMain;

	/**
	 * Installed versionCode; stays 0 if the package lookup fails, so any positive server code then
	 * counts as newer.
	 */
	private int oldVerCode;
	/**
	 * Content length of the file being downloaded, written on the worker thread and read by
	 * handlerDownloading as the progress maximum.
	 */
	private int fileSize;
	/**
	 * Bytes written so far for the current file; download resets it to 0 for each file, so the bar
	 * restarts per file.
	 */
	private int downloadFileSize;
	/**
	 * When true, handlerVersionCheck broadcasts the result code instead of showing any dialog or
	 * toast.
	 */
	private boolean bCheckVersionOnly = false;

	/**
	 * When true, the check shows no progress dialog and stays silent on "no new version" and
	 * errors; a new version still prompts the user.
	 */
	private boolean bAutoDownload;
	/**
	 * Set when an interrupted message is handled so that a later done message does not install;
	 * cleared only by checkNewVersion.
	 */
	private boolean bDownInterrupted = false;

	// 需下载的名字

	private ArrayList<String> listUpdateName = new ArrayList<String>();

	//新版本的保存名字
	private String fileNameLocal;

	/**
	 * Static copy of the installed versionCode, rewritten on each check.
	 */
	public static  int version;

	private static final int start = 0;
	private ProgressDialog dlgVersionCheck;

	private ProgressDialog dlgDownloading = null;
	private Thread mThreadDownLoad = null;

	/**
	 * 检查更新的msg
	 */
	public static final int MSG_HAS_NEW_VERSION = 0;//有新的版本可以更新
	/**
	 * Results travel as msg.what and, in check-only mode, are forwarded as the broadcast extra, so
	 * receivers compare against these values.
	 */
	private static final int MSG_NO_NEW_VERSION = 1;//没有新版本
	private static final int MSG_NET_ERROR = 2;//网络错误
	private static final int MSG_DOWNLOAD_START = 3;//开始下载
	private static final int MSG_DOWNLOAD_CONTINUE = 4;//继续下载
	private static final int MSG_DOWNLOAD_DONE = 5;//下载完成
	private static final int MSG_DOWNLOAD_INTERRUPTED = 6;//下载被中断

	/**
	 * Used both as the broadcast action and as the key of its int extra.
	 */
	public static final String ACTION_CHECK_NEW_VERSION = "ACTION_CHECK_NEW_VERSION";

	/**
	 * The context is kept for resources, dialogs, broadcasts and starting the installer.
	 */
	public OnlineUpdateManager(Context context) {
		ctxMain = context;
	}


	/**
	 * Returns true at once; the outcome arrives later on handlerVersionCheck.
	 */
	public boolean checkNewVersion(boolean autoDownload) {
		this.bAutoDownload = autoDownload;
		this.bDownInterrupted = false;
		// 获得当前系统版本号
		try {
			PackageInfo info = ctxMain.getPackageManager().getPackageInfo(
					ctxMain.getPackageName(), 0);
			oldVerCode = info.versionCode;
            version=oldVerCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The first element's verCode is the server version and every element's apkname is queued;
		// for example [{verCode:"12",verName:..,apkname:"a.apk"},{apkname:"b.apk"}] with installed
		// code 11 gives MSG_HAS_NEW_VERSION and the list [a.apk, b.apk].
		mThreadDownLoad = new Thread() {

			@Override
			public void run() {
				JsonHttpClient httpClient=new JsonHttpClient();
				try {
					// http 链接

					JSONArray versionArray = httpClient.getJSONversion(ctxMain.getString(R.string.str_update_version));
					// An empty array counts as no update; any exception, including a null array or
					// malformed JSON, becomes MSG_NET_ERROR below.
					if (versionArray.length() > 0) {

						// Cleared so that repeated checks do not queue the same files twice.
						listUpdateName.clear();
						int mServerVer = -1;
						for (int i = 0; i < versionArray.length(); i++) {
							JSONObject result = versionArray.getJSONObject(i);
							// 得到第一个元素中的字符串
							if (i == 0) {
								// getString throws JSONException on a missing key and parseInt
								// throws on non-digits, so a first element lacking verCode or
								// verName is reported as a network error.
								mServerVer = Integer.parseInt(result.getString("verCode"));
								result.getString("verName");
							}
							listUpdateName.add(result.getString("apkname"));

						}

						Log.i("Tag", mServerVer+"服务器版本");
						Log.i("Tag", oldVerCode+"当前版本");
						// 版本判断
						if (oldVerCode < mServerVer) {
							handlerVersionCheck.sendEmptyMessage(MSG_HAS_NEW_VERSION);
						} else {
							handlerVersionCheck.sendEmptyMessage(MSG_NO_NEW_VERSION);
						}
					} else {
						handlerVersionCheck.sendEmptyMessage(MSG_NO_NEW_VERSION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handlerVersionCheck.sendEmptyMessage(MSG_NET_ERROR);
				}
			}
		};

		// 非自动更新需要显示dialog

		if (!bAutoDownload) {
			dlgVersionCheck = new ProgressDialog(ctxMain, ProgressDialog.THEME_HOLO_LIGHT);
			dlgVersionCheck.setIcon(android.R.drawable.ic_dialog_info);
			dlgVersionCheck.setTitle(R.string.str_update);
			dlgVersionCheck.setMessage(ctxMain.getString(R.string.str_update_check));
			dlgVersionCheck.setButton(DialogInterface.BUTTON_NEGATIVE,
					ctxMain.getResources().getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// The check thread never tests its interrupt flag, so a result may
							// still be posted after cancelling.
							mThreadDownLoad.interrupt();
						}
					});
			dlgVersionCheck.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mThreadDownLoad.interrupt();
					}
					// Consuming every key keeps Back from dismissing the dialog; it closes through
					// the handler's cancel.
					return true;
				}
			});
			dlgVersionCheck.show();
		}
		mThreadDownLoad.start();
		return true;

	}

	/**
	 * Created during construction, so it runs on that thread's Looper; each result first closes
	 * the check dialog when one was shown.
	 */
	private Handler handlerVersionCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭check进度框
			if (!bAutoDownload) {
				dlgVersionCheck.cancel();
			}
			if(bCheckVersionOnly) {
				Intent intent = new Intent(ACTION_CHECK_NEW_VERSION);
				intent.putExtra(ACTION_CHECK_NEW_VERSION, msg.what);
				ctxMain.sendBroadcast(intent);
			}else {
				switch (msg.what) {
					case MSG_HAS_NEW_VERSION:
						DialogUtils.showAlertDialog(ctxMain, R.string.str_info,
								R.string.str_update_info, R.string.str_update_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										updateNewVersion();
									}
								}, R.string.str_update_later, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int arg1) {

									}
								});
						break;
					case MSG_NO_NEW_VERSION:
						if (!bAutoDownload) {
							DialogUtils.showAlertDialog(ctxMain, R.string.str_info,
									R.string.str_update_no, R.string.str_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
										}
									}, -1, null);
						}
						break;
					case MSG_NET_ERROR:
					default:
						// Errors and unknown codes share this branch; automatic checks suppress
						// the toast.
						if (!bAutoDownload) {
							showToast(R.string.str_update_error_net);
						}
						break;
				}
			}
		}
	};

	private void updateNewVersion() {
		mThreadDownLoad = new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < listUpdateName.size(); i++) {
						// 下载更新文件

						download(ctxMain.getString(R.string.str_update_address)
                 +listUpdateName.get(i));
						// Logged after the file has been fetched, so a failed download leaves no
						// log line for it.
						Log.i("Tag", ctxMain.getString(R.string.str_update_address)
								+listUpdateName.get(i));
					}
					// This is sent only after the loop over listUpdateName has ended. A failed download
					// throws, so only the network error is sent.
					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_DONE);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
				}
			}
		};

		// dialog

		dlgDownloading = new ProgressDialog(ctxMain, ProgressDialog.THEME_HOLO_LIGHT);
		dlgDownloading.setTitle(R.string.str_update);
		dlgDownloading.setMessage(ctxMain.getString(R.string.str_update_doing));
		dlgDownloading.setIcon(R.mipmap.ic_nuoyibang1);
		dlgDownloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgDownloading.setButton(DialogInterface.BUTTON_NEGATIVE,
				ctxMain.getResources().getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						mThreadDownLoad.interrupt();
					}
				});
		dlgDownloading.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mThreadDownLoad.interrupt();
				}
				return true;
			}
		});
		// The thread starts before the dialog is shown, but its messages are handled on the
		// handler's Looper only after this method returns, so the dialog exists by then.
		mThreadDownLoad.start();
		dlgDownloading.show();
	}

	/**
	 * 下载进度handler
	 */
	private Handler handlerDownloading = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// This tests the handler's own thread, not the download thread, so cancelling a
			// download does not skip these cases.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case MSG_DOWNLOAD_START:
						// Set per file, so with several files the bar resets for each one.
						dlgDownloading.setMax(fileSize);
						dlgDownloading.setProgress(downloadFileSize);
						break;
					case MSG_DOWNLOAD_CONTINUE:
						dlgDownloading.setProgress(downloadFileSize);
						break;
					case MSG_DOWNLOAD_DONE:
						// After a cancel, download returns normally and the loop still ends with
						// MSG_DOWNLOAD_DONE; the interrupted message is queued earlier, so this
						// flag is already set and installation is skipped.
						if (!bDownInterrupted) {
							showToast(R.string.str_update_done);
							// Cancel and install run as a separate task on the same Looper after
							// this message finishes.
							this.post(new Runnable() {
								@Override
								public void run() {
									dlgDownloading.cancel();
									installNewVersion();
								}
							});
						}
						break;
					case MSG_DOWNLOAD_INTERRUPTED:
						dlgDownloading.cancel();
						bDownInterrupted = true;
						showToast(R.string.str_update_error_cancel);
						break;
					case MSG_NET_ERROR:
					default:
						dlgDownloading.cancel();
						showToast(R.string.str_update_error_down);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载
	 *
	 * @throws IOException
	 */
	private void download(String url) throws IOException {
		// The local path is the storage root plus the URL's last segment with its slash: a URL
		// ending in "/dir/app.apk" saves to root + "/app.apk", replacing any earlier file of that
		// name.
		fileNameLocal = Environment.getExternalStorageDirectory().getPath()+ url.substring(url.lastIndexOf("/"));
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		// InputStream提供字节从源头（文件、网络、内存或其他输入流）的读入
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the server sends no length, which is rejected below.
		fileSize = conn.getContentLength();

		Log.i("KPPLOG", "程序更新  fileNameLocal ："+fileNameLocal);
		if (fileSize <= 0 || is == null) {
			if (is != null) {
				is.close();
			}
			// Thrown, so the caller stops the list and reports the network error.
			throw new IOException("no content length: " + url);
		}
		// OutputStream流式输出的抽象类
		try (FileOutputStream fos = new FileOutputStream(fileNameLocal)) {
			byte[] buf = new byte[1024];
			downloadFileSize = 0;
			// Sent after fileSize is set so the handler reads the new maximum.
			handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_START);
			do {
				// Checked before each 1 KB read; isInterrupted does not clear the flag, so later
				// files in the list also stop at once.
				if (mThreadDownLoad.isInterrupted()) {
					break;
				}
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);

				downloadFileSize += numread;
				// 更新进度
				handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_CONTINUE);
			} while (true);
			is.close();
			fos.close();
			// The partial file is removed and the method returns normally, leaving the caller to
			// continue its loop.
			if (mThreadDownLoad.isInterrupted()) {
				File file = new File(fileNameLocal);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_INTERRUPTED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			is.close();
			throw new IOException(e);
		}
	}

	private void showToast(int resID) {
		Toast.makeText(ctxMain, resID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 安装程序
	 */
	private void installNewVersion() {
		// fileNameLocal names the last file saved, since each download overwrites it.
		File apkFile = new File(fileNameLocal);
		// An archive whose signer set differs from the installed app's is deleted and reported as
		// a download error instead of being installed.
		if (!hasInstalledSignatures(apkFile)) {
			if (apkFile.exists() && apkFile.isFile()) {
				apkFile.delete();
			}
			showToast(R.string.str_update_error_down);
			return;
		}
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		ctxMain.startActivity(intent);
	}

	/**
	 * Compares the two signer sets without regard to order; a missing or empty set on either side,
	 * or an unreadable archive, yields false.
	 */
	private boolean hasInstalledSignatures(File apkFile) {
		PackageManager pm = ctxMain.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctxMain.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isCheckVersionOnly() {
		return bCheckVersionOnly;
	}

	/**
	 * Read when a result is handled, not when the check starts, so it also affects a check already
	 * running.
	 */
	public void setCheckVersionOnly(boolean bCheckVersionOnly) {
		this.bCheckVersionOnly = bCheckVersionOnly;
	}
}
