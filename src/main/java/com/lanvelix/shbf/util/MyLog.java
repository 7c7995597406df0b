/*
 * Wraps android.util.Log so that each level method logs under the tag given at construction, for
 * example "UnionPayPayment".
 */
package com.lanvelix.shbf.util;

import android.util.Log;

public class MyLog {
	public String activityName;
	
	public MyLog(String activityName) {
		this.activityName = activityName;
	}
	
	public void v(String msg){
		Log.v(activityName, msg);
	}
	
	public void d(String msg){
		Log.d(activityName, msg);
	}
	
	public void i(String msg){
		Log.i(activityName, msg);
	}
	
	public void w(String msg){
		Log.w(activityName, msg);
	}
	
	public void e(String msg){
		Log.e(activityName, msg);
	}
}
