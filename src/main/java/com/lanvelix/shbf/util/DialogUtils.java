/*
 * Builds and shows light Holo AlertDialogs whose title, message and button texts come from string
 * resource ids. The int-message overload resolves its message and delegates to
 * showAlertDialogWithInfo, while the three-button version and the single-choice list build their
 * own dialogs. Each method calls show() at once and returns nothing, so callers get no handle to
 * dismiss the dialog.
 */
package com.lanvelix.shbf.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;

public final class DialogUtils {
	public static final boolean SHOW_TITLE = false;
	
	public static void showAlertDialog(Context ctx, int text_title, int text_info, int text_ok, OnClickListener lstOK, int text_cancel, OnClickListener lstCancel)
	{
		// Resolves text_info to a String first so both two-button variants share one builder path.
		showAlertDialogWithInfo(ctx, text_title, ctx.getResources().getString(text_info), text_ok, lstOK, text_cancel, lstCancel);
	}
	
	public static void showAlertDialogWithInfo(Context ctx, int text_title, String info, int text_ok, OnClickListener lstOK, int text_cancel, OnClickListener lstCancel)
	{
		Resources rs = ctx.getResources();
		
		AlertDialog.Builder ad = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
		ad.setTitle(rs.getString(text_title));
		ad.setMessage(info);
		ad.setPositiveButton(rs.getString(text_ok), lstOK);
		// A null cancel listener drops the negative button, and text_cancel is then never
		// resolved, so any id may be passed.
		if (lstCancel != null)
			ad.setNegativeButton(rs.getString(text_cancel), lstCancel);
		ad.show();
	}
	
	public static void showAlertDialog(Context ctx, int text_title, int text_info, int text_ok, OnClickListener lstOK, int text_middle, OnClickListener lstMiddle, int text_cancel, OnClickListener lstCancel)
	{
		Resources rs = ctx.getResources();
		
		AlertDialog.Builder ad = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);		
		ad.setTitle(rs.getString(text_title));
		ad.setMessage(rs.getString(text_info));
		ad.setPositiveButton(rs.getString(text_ok), lstOK);
		if (lstCancel != null)
			ad.setNegativeButton(rs.getString(text_cancel), lstCancel);
		// The same rule holds for the middle button: with lstMiddle null, text_middle is ignored.
		if (lstMiddle != null)
			ad.setNeutralButton(rs.getString(text_middle), lstMiddle);
		ad.show();
	}
	
	public static void showSingleChoiceItemDialog(Context ctx, int text_title, String[] items, OnClickListener lstOK, int selectedIndex)
	{
		Resources rs = ctx.getResources();
		
		AlertDialog.Builder ad = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
		ad.setTitle(rs.getString(text_title));
				
		// selectedIndex is the preselected row, and lstOK gets the tapped row's index.
		ad.setSingleChoiceItems(items, selectedIndex, lstOK);		
		ad.show();
	}	

}
