/*
 * Holds the shared state of a full-screen ad: the chosen config entry, its cached file and the
 * image format. Init must run after the SDK is initialized. Load clears the state and starts a
 * loader thread that fills it in and calls the listener. Show then opens the display activity,
 * which reads the image back through createDrawable.
 */
package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

//全屏广告
public class Wedo1Page {

	public static Wedo1Page instance = null;
	public Context context = null;
	public Wedo1SDK sdk = null;
	public Wedo1PageListener listener = null;
	public Handler handler;

	public int configIndex = 0;
	public String config = "";
	public String filePath = "";		
	public boolean isZip = false;		//文件是否为zip格式
	public String format = "";			//文件图片格式
	
	public static Wedo1Page Share() {
		if (instance != null) {
			return instance;
		}
		
		instance = new Wedo1Page();
		return instance;
	}

	//初始化
	public boolean Init(Context context, Wedo1PageListener listener) {
		sdk = Wedo1SDK.Share();
		if (sdk.initialized) {
			if (sdk.debug) Log.i("WEDO1", "插屏广告开始初始化");
			this.context = context;
			this.listener = listener;
			// A Handler made with no arguments is bound to the calling thread's Looper. That is
			// why the loader's callbacks and Show run on the thread that called Init.
			handler = new Handler();
			return true;
		}

		if (sdk.debug) Log.i("WEDO1", "SDK未初始化成功，插屏广告初始化失败");
		return false;
	}

	//是否准备完毕
	public boolean IsReady() {
		// Ready only after a load has both chosen an entry and stored a file path, because Load
		// clears both fields.
		return !config.isEmpty() && !filePath.isEmpty();
	}
	
	//加载
	public void Load() {
		if (!sdk.initialized || sdk.config.isEmpty()) {
			Log.e("WEDO1", "SDK未初始化");
			return;
		}
		
		// Clearing these first makes IsReady false until the new loader thread finishes.
		config = "";
		filePath = "";
		format = "";
		PageLoadThread t = new PageLoadThread(this);
		t.start();
	}
	
	//点击广告
	public void OpenAdUrl(String action) {
		String url = AdUtil.getParamValue(config, "url");
		if (Wedo1SDK.Share().debug) Log.i("WEDO1", "打开链接" + url);
		if (url != null && !url.isEmpty()) {
			AdUtil.openUrl(context, url, action);
			if (sdk.debug) Log.i("WEDO1", "点击全屏广告:" + url);
		} else {
			if (sdk.debug) Log.e("WEDO1", "点击无链接全屏广告");
		}
	}

	//显示广告
	public void Show() {
		// Does nothing until a file path exists, so calling it before the load finishes has no
		// effect.
		if (filePath == null || filePath.isEmpty()) {
			return;
		}
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(context, Wedo1PageActivity.class);
				context.startActivity(i);
			}
		});
	}
	
	//获得广告图片格式
	public String GetDrawableFormat() {
		return format;
	}
	
	//获得广告图片
	public byte[] GetDrawableRaw() {
		try {
			byte[] buf = null;
			if (isZip) {
				// Inside a zip, ad.jpg is tried first and ad.png second, and format is set to
				// match whichever was looked up last.
				buf = AdUtil.readZipEntry(filePath, "ad.jpg");
				if (buf == null) {
					buf = AdUtil.readZipEntry(filePath, "ad.png");
					format = "png";
				} else {
					format = "jpg";
				}
			} else {
				File file = new File(filePath);
				FileInputStream in = new FileInputStream(file);
				// Sizes the buffer from available() and reads once.
				buf = new byte[in.available()];
				in.read(buf);
				in.close();
			}
			return buf;
		} catch (Exception e) {
			if (Wedo1SDK.Share().debug) Log.e("WEDO1", e.toString());
			return null;
		}
	}
	
	//获得广告图片
	public BitmapDrawable createDrawable() {
		BitmapDrawable drawable = null;
		if (isZip) {
			// Uses the same jpg-then-png lookup order as GetDrawableRaw.
			drawable = AdUtil.readZipDrawable(filePath, "ad.jpg");
			if (drawable == null) {
				drawable = AdUtil.readZipDrawable(filePath, "ad.png");
			}
		} else {
			drawable = new BitmapDrawable(filePath);			
		}

		return drawable;		
	}
}
