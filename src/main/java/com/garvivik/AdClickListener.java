/*
 * Forwards a click on the full-screen ad view to Wedo1PageActivity.handleAdClick, with the
 * activity it was built for.
 */
package com.garvivik;

import android.view.View;

//全屏广告点击
public final class AdClickListener implements View.OnClickListener {

	private final Wedo1PageActivity activity;

	public AdClickListener(Wedo1PageActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Wedo1PageActivity.handleAdClick(activity);
	}

}
