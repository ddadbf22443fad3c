/*
 * Finishes the stored activity and then ends the whole process when the view is clicked.
 */
package com.garvivik;

import android.view.View;

//退出对话框退出按钮
public final class ExitClickListener implements View.OnClickListener {
	
	public void onClick(View v) {
		AdUtil.activity.finish();
		System.exit(0);
	}

}
