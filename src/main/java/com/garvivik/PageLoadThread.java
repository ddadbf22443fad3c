/*
 * Runs off the main thread to pick one of up to fifty "full1".."full50" entries from the SDK
 * config, then caches that entry's image file locally. The pick uses the "fullmodel" setting: 1
 * steps through the entries in turn, 2 picks by weight, and anything else picks at random. The
 * chosen entry and the local file path are written into the shared page. Every outcome is reported
 * through page.handler, so the listener runs on the thread that called Init.
 */
package com.garvivik;

import android.content.res.Configuration;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//读取配置，下载广告，缓存到本地文件
public class PageLoadThread extends Thread {

	public final Wedo1Page page;

	public PageLoadThread(Wedo1Page p) {
		page = p;
	}

	public void run() {
		//取得配置顺序
		String model = AdUtil.getConfigValue(page.sdk.config, "fullmodel");
		int mode = 0;
		if (model != null && !model.isEmpty()) {
			// An absent or empty setting leaves mode 0, which takes the random branch.
			mode = Integer.parseInt(model);
		}

		if (mode == 1) {
			//顺序选择
			for (int i = 0; i < 50; ++i) {
				// Round robin that continues from the last index, wrapping 50 back to 1. For
				// example, if configIndex is 50 and full1 is empty but full2 is set, it tries
				// 51→1, then 2, and picks full2. If all fifty are empty, page.config stays "" as
				// Load left it, and the failure branch below runs.
				page.configIndex++;
				if (page.configIndex > 50) {
					page.configIndex = 1;
				}

				String config = AdUtil.getConfigValue(page.sdk.config, "full" + page.configIndex);
				if (config != null && !config.isEmpty()) {
					page.config = config;
					if (page.sdk.debug) Log.i("WEDO1", "插屏根据索引获取配置:" + page.config);
					break;
				}
			}
		} else if (mode == 2) {
			//按权重随机
			//获得总权重
			long count = 0;
			// First pass sums the weights of non-empty entries. Entries with a missing or
			// non-numeric weight add nothing and are logged.
			for (int i = 1; i <= 50; ++i) {
				String config = AdUtil.getConfigValue(page.sdk.config, "full" + i);
				if (config != null && !config.isEmpty()) {
					String w = AdUtil.getParamValue(config, "weight");
					if (w != null && !w.isEmpty()) {
						try {
							int weight = Integer.parseInt(w);
							count += weight;
						} catch (Exception e) {
							//捕获异常，处理字符串转数字
							if (page.sdk.debug) Log.e("WEDO1", "插屏权重数值出错:" + config);
						}
					} else {
						if (page.sdk.debug) Log.e("WEDO1", "插屏权重数值出错:" + config);
					}
				}
			}

			//按权重随机配置
			if (count > 0) {
				// Walks the entries, taking away each weight until r falls inside one. For
				// example, with weights 3 and 5, count is 8; if r is 6, it becomes 6-3=3 at the
				// first entry, then 3<5 picks the second entry. If count is 0, nothing is picked
				// and the load fails.
				long r = System.currentTimeMillis() % count;
				for (int i = 1; i <= 50; ++i) {
					String config = AdUtil.getConfigValue(page.sdk.config, "full" + i);
					if (config != null && !config.isEmpty()) {
						try {
							// An entry whose weight does not parse throws here and is skipped,
							// just as it added nothing to count.
							int weight = Integer.parseInt(AdUtil.getParamValue(config, "weight"));
							if (r < weight) {
								page.configIndex = i;
								page.config = config;
								if (page.sdk.debug) Log.i("WEDO1", "根据权重获取配置:" + page.config);
								break;
							} else {
								r -= weight;
							}
						} catch (Exception e) {
							//捕获异常，处理字符串转数字
							if (page.sdk.debug) Log.i("WEDO1", e.toString());
						}
					}
				}
			}
		} else {
			//完全随机
			List<Integer> configs = new ArrayList<Integer>();
			for (int i = 1; i <= 50; ++i) {
				String config = AdUtil.getConfigValue(page.sdk.config, "full" + i);
				if (config != null && !config.isEmpty()) {
					configs.add(i);
				}
			}

			if (configs.size() == 0) {
				if (page.sdk.debug) Log.e("WEDO1", "插屏广告未配置");
				page.handler.post(new Runnable() {
					@Override
					public void run() {
						page.listener.OnFailedToLoad();
					}
				});

				return;
			}

			// Uniform pick among the filled slots, using the clock as the source. For example,
			// with slots [2,7,9] and a time ending in ...4, 4%3=1 picks slot 7.
			page.configIndex = configs.get((int)(System.currentTimeMillis() % configs.size()));
			page.config = AdUtil.getConfigValue(page.sdk.config, "full" + page.configIndex);
			if (page.sdk.debug) Log.i("WEDO1", "插屏随机获取配置:" + page.config);
		}

		//读取配置
		if (page.config != null && !page.config.isEmpty()) {
			//竖屏横屏图片
			String picUrl;
			// Landscape devices use pic_h; every other orientation uses pic_v.
			if (page.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				picUrl = AdUtil.getParamValue(page.config, "pic_h");
			} else {
				picUrl = AdUtil.getParamValue(page.config, "pic_v");
			}

			//下载和保存本地文件
			if (picUrl != null && !picUrl.isEmpty()) {
				String url = picUrl.toLowerCase();
				// A URL ending in "zip" is read later as an archive. Otherwise the text after the
				// last dot becomes the image format, and stays "" if there is no dot.
				page.isZip = url.endsWith("zip");
				if (!page.isZip) {
					int dot = url.lastIndexOf('.');
					if (dot >= 0) {
						page.format = url.substring(dot + 1);
					}
				}

				String filename = AdUtil.getFileName(picUrl);
				String localPath = AdUtil.getCachePath(page.context) + File.separator + filename;
				File file = new File(localPath);
				// An already cached file is reused without downloading it again.
				if (file.exists()) {
					page.filePath = localPath;
					page.handler.post(new Runnable() {
						@Override
						public void run() {
							page.listener.OnAdReady();
						}
					});

					if (page.sdk.debug) Log.i("WEDO1", "插屏广告文件已存在:" + picUrl);
				} else if (AdUtil.download(picUrl, localPath)){
					page.filePath = localPath;
					page.handler.post(new Runnable() {
						@Override
						public void run() {
							page.listener.OnAdReady();
						}
					});

					if (page.sdk.debug) Log.i("WEDO1", "插屏下载广告文件成功:" + picUrl);
				} else {
					if (page.sdk.debug) Log.e("WEDO1", "插屏下载广告文件出错:" + picUrl);
					page.handler.post(new Runnable() {
						@Override
						public void run() {
							page.listener.OnFailedToLoad();
						}
					});
				}
			} else {
				page.handler.post(new Runnable() {
					@Override
					public void run() {
						page.listener.OnFailedToLoad();
					}
				});
			}
		} else {
			page.handler.post(new Runnable() {
				@Override
				public void run() {
					page.listener.OnFailedToLoad();
				}
			});
		}
	}
}
