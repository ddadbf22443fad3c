/*
 * Singleton that reads the ad config for a key from the ad server on a new thread, stores it in
 * config, then marks itself initialized and calls back. Wedo1Icon and AdUtil read its config and
 * debug flag, and Wedo1Full polls initialized.
 */
package com.garvivik;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

//SDK入口：读取广告配置
public class Wedo1SDK {

	/**
	 * The ad server: the config for a key is read from strConfigUrl + key.
	 */
	public static String strConfigUrl = "https://cdn.adhost.example/android/wedo1/";

	/**
	 * Setting it to null makes the next Share create a fresh SDK with no config.
	 */
	public static Wedo1SDK instance = null;
	public boolean initialized = false;
	public boolean debug = false;
	/**
	 * Empty until the read finishes, and empty again after a failed read.
	 */
	public String config = "";

	public static Wedo1SDK Share() {
		if (instance != null) {
			return instance;
		}

		instance = new Wedo1SDK();
		return instance;
	}

	//初始化，在工作线程上读取配置后回调
	public void Init(Context context, final Wedo1SDKListener listener, final String key, boolean debug) {
		this.debug = debug;
		if (context instanceof Activity) {
			AdUtil.activity = (Activity)context;
		}

		new Thread() {
			public void run() {
				boolean ok = false;
				String message = "";
				// Nothing is inserted between base and key, so the base must end with a separator.
				try (InputStream in = new URL(strConfigUrl + key).openStream()) {
					// The bytes are decoded as UTF-8.
					config = new String(AdUtil.readAll(in), "UTF-8");
					ok = true;
				} catch (Exception e) {
					config = "";
					message = e.toString();
					if (Wedo1SDK.this.debug) Log.e("WEDO1", "读取配置出错:" + message);
				}

				// Set in both outcomes, before the callback runs, so Wedo1Full.Load stops polling
				// even when the read failed.
				initialized = true;
				listener.OnInitialized(ok, message);
			}
		}.start();
	}
}
