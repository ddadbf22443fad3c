/*
 * On click, opens the "url" value of the shared page's current config in the stored activity,
 * tagged "QuitAD". Nothing happens when the config has no url.
 */
package com.garvivik;

import android.util.Log;
import android.view.View;

public final class QuitAdClickListener implements View.OnClickListener{
	
	public void onClick(View v) {
		String url = AdUtil.getParamValue(Wedo1Page.Share().config, "url");
		if (url != null && !url.isEmpty()) {
			AdUtil.openUrl(AdUtil.activity, url, "QuitAD");
			Log.i("WEDO1", "点击退出广告:" + url);
		}
	}

}
