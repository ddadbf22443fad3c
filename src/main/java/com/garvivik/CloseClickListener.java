/*
 * Forwards a click on the full-screen ad's close button to Wedo1PageActivity.handleClose, with the
 * activity it was built for.
 */
package com.garvivik;

import android.view.View;

//全屏广告关闭按钮
public final class CloseClickListener implements View.OnClickListener {

	private final Wedo1PageActivity activity;

	public CloseClickListener(Wedo1PageActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Wedo1PageActivity.handleClose(activity);
	}

}
