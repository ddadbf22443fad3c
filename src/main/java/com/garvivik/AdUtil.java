/*
 * Static helpers for the Wedo1 code. They read values from the config text, where each line names
 * an ad and each ad entry holds ';'-separated name=value pairs. They also download files from the
 * ad server into the app cache, open links in another app, and read images out of zip files.
 * download and openUrl read Wedo1SDK's server address and debug flag.
 */
package com.garvivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//工具：配置解析、下载、缓存、打开链接
public class AdUtil {

	//退出和退出广告按钮使用的Activity
	public static Activity activity = null;

	/**
	 * The value of the line "name=value" in the config text, or null.
	 */
	public static String getConfigValue(String config, String name) {
		return findValue(config, "\n", name);
	}

	/**
	 * The value of "name=value" among the ';'-separated pairs of an ad's entry, or null.
	 */
	public static String getParamValue(String entry, String name) {
		return findValue(entry, ";", name);
	}

	/**
	 * Splits on the separator and returns the trimmed right side of the first pair whose trimmed
	 * left side equals name. For text "a=1\nb = 2" and name b the result is 2. A pair with no '=',
	 * or with '=' first, is skipped, and a later duplicate is never seen.
	 */
	private static String findValue(String text, String separator, String name) {
		if (text == null) {
			return null;
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
				// Trimming also drops a trailing \r left by \r\n line ends.
				return pair.substring(eq + 1).trim();
			}
		}
		return null;
	}

	public static String getFileName(String url) {
		// Without a '/' the index is -1, so the whole string is returned; a trailing '/' gives an
		// empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	//广告文件缓存目录
	public static String getCachePath(Context context) {
		File dir = new File(context.getCacheDir(), "wedo1");
		// The result of mkdirs is ignored, so the path is returned even when the directory could
		// not be made.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Downloads through a temporary file. A url relative to the config's address names a file
	 * beside the config on the ad server.
	 */
	public static boolean download(String url, String localPath) {
		File tmp = new File(localPath + ".tmp");
		// An absolute url ignores the base. A relative one such as icon1.png resolves against the
		// config address, next to the config.
		try (InputStream in = new URL(new URL(Wedo1SDK.strConfigUrl), url).openStream();
				OutputStream out = new FileOutputStream(tmp)) {
			// The whole body is held in memory before it is written.
			out.write(readAll(in));
		} catch (Exception e) {
			if (Wedo1SDK.Share().debug) Log.e("WEDO1", "下载出错:" + e);
			// The partial temp file is removed, so the cache never holds a half download under the
			// final name.
			tmp.delete();
			return false;
		}
		// The download counts as done only when the rename succeeds.
		return tmp.renameTo(new File(localPath));
	}

	public static void openUrl(Context context, String url, String action) {
		if (Wedo1SDK.Share().debug) Log.d("WEDO1", action + ":" + url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// Failures, such as no app to open the link, are logged whatever the debug flag and
			// are not thrown.
			Log.e("WEDO1", e.toString());
		}
	}

	public static byte[] readZipEntry(String zipPath, String entryName) {
		try {
			// The zip is closed in finally even when reading the entry throws.
			ZipFile zip = new ZipFile(zipPath);
			try {
				ZipEntry entry = zip.getEntry(entryName);
				// A missing entry gives null, as does any IOException caught below.
				return entry == null ? null : readAll(zip.getInputStream(entry));
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static BitmapDrawable readZipDrawable(String zipPath, String entryName) {
		byte[] buf = readZipEntry(zipPath, entryName);
		if (buf == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		// Also null when BitmapFactory cannot decode the bytes as an image.
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Reads until end of stream and leaves the stream open for the caller to close.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
