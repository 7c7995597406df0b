/*
 * Builds a OnekeyShare dialog from the given title, links, text, image and site, and shows it on
 * the context.
 */
package com.lanvelix.shbf.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享
 */
public class ShareUtils {
	public static void showShare(Context context, String title, String titleUrl, String text,
			String imgUrl, String url, String siteName, String siteUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(text);
		oks.setImageUrl(imgUrl);
		oks.setUrl(url);
		oks.setSite(siteName);
		oks.setSiteUrl(siteUrl);
		oks.show(context);
	}
}
