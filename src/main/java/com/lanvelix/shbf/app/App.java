/*
 * Application subclass that publishes itself through a static getter and shows short toasts on the
 * main thread.
 */
package com.lanvelix.shbf.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The application: keeps its own instance for the screens and shows toasts for them.
 */
public class App extends Application {
	private static App instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * H5 bridges call this from their own thread, so the toast is posted to the main thread.
	 */
	public void showToast(final String text) {
		// Each call builds a Handler on the main looper, so the toast is created there whatever
		// thread asks for it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
