/*
 * Progress dialog with an optional message line, created through the static show methods. They
 * write the message id and cancelability into static fields before constructing the dialog, and
 * onCreate reads them, so each call's settings apply to the dialog it creates. Cancelling the
 * dialog cancels the AsyncTask registered with setTask.
 */
package com.lanvelix.shbf.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvelix.shbf.R;

public class WaitingDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
	TextView tv;
	/**
	 * Static, so one registered task is shared by every WaitingDialog, and setTask on any instance
	 * replaces it for all.
	 */
	static AsyncTask mRemoteTask = null;
	public static WaitingDialog instance = null;
	static boolean bTvShow = false;
	static boolean bCancel = false;
	static int tvTextId = 0;

	public WaitingDialog(Context context) {
		super(context, THEME_HOLO_LIGHT);
	}

	public WaitingDialog(Context context, int nTheme) {
		super(context, nTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_waiting);
		tv = findViewById(R.id.txtInfo);
		tv.setVisibility(bTvShow ? View.VISIBLE : View.GONE);
		if (bTvShow)
			tv.setText(tvTextId);
		setCancelable(bCancel);
		setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (mRemoteTask != null)
			mRemoteTask.cancel(true);
	}

	public void setTask(AsyncTask task) {
		mRemoteTask = task;
	}

	public static WaitingDialog show(Context context) {
		bTvShow = false;
		bCancel = false;
		WaitingDialog d = new WaitingDialog(context, R.style.new_circle_progress);
		d.show();
		return d;
	}
	
	public static WaitingDialog show(Context context, int txtId, boolean bCancel) {
		// An id of 0 or less hides the text view: show(ctx, 0, true) gives a cancelable dialog
		// with only the spinner.
		bTvShow = (txtId > 0);
		WaitingDialog.tvTextId = txtId;
		WaitingDialog.bCancel = bCancel;
		WaitingDialog d = new WaitingDialog(context, R.style.new_circle_progress);
		d.show();
		return d;
	}
}
