/*
 * Stand-in for ShareSDK's one-key share panel. It shares to nobody: show only keeps the last
 * panel asked for, with the values it was given.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public static OnekeyShare shown;
	public String title, titleUrl, text, imageUrl, url, site, siteUrl;

	public void setTitle(String title) { this.title = title; }
	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
	public void setText(String text) { this.text = text; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public void setUrl(String url) { this.url = url; }
	public void setSite(String site) { this.site = site; }
	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

	public void show(Context context) {
		shown = this;
	}
}
