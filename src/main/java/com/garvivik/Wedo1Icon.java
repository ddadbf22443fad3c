/*
 * Shared holder of the icon ads. Load scans the config for the entries icon1 to icon50, fetches
 * each picture into the cache, and records the link and local file of each one it has.
 * EngineActive.LoadWD1IconAd later reads these two lists by index.
 */
package com.garvivik;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

//图标广告：下载icon1..icon50的图片到缓存
public class Wedo1Icon {

	/**
	 * Created by Share on first use; setting it to null makes the next Share start empty.
	 */
	public static Wedo1Icon instance = null;

	//已加载图标的链接和本地文件，顺序一致
	public final ArrayList<String> urls = new ArrayList<String>();
	public final ArrayList<String> files = new ArrayList<String>();

	public static Wedo1Icon Share() {
		if (instance != null) {
			return instance;
		}

		instance = new Wedo1Icon();
		return instance;
	}

	/**
	 * Runs on the calling thread. A cached file with the same name is reused without downloading.
	 */
	public void Load(Context context, int count) {
		Wedo1SDK sdk = Wedo1SDK.Share();
		// Clearing first means a second Load replaces the earlier icons instead of adding to them.
		urls.clear();
		files.clear();
		// Stops after icon50 or once count files are held: with count 2 and no icon2 entry, icon1
		// and icon3 are taken.
		for (int i = 1; i <= 50 && files.size() < count; ++i) {
			String config = AdUtil.getConfigValue(sdk.config, "icon" + i);
			String picUrl = AdUtil.getParamValue(config, "pic");
			if (picUrl == null || picUrl.isEmpty()) {
				continue;
			}

			String localPath = AdUtil.getCachePath(context) + File.separator + AdUtil.getFileName(picUrl);
			// A failed download skips that icon, and the scan moves on to the next number.
			if (new File(localPath).exists() || AdUtil.download(picUrl, localPath)) {
				// The link is null when the entry has no url pair, yet urls and files still grow
				// together.
				urls.add(AdUtil.getParamValue(config, "url"));
				files.add(localPath);
				if (sdk.debug) Log.i("WEDO1", "图标广告已加载:" + picUrl);
			}
		}
	}
}
