/*
 * Finishes the stored activity and then ends the process when a dialog button is pressed; the
 * dialog and button index are ignored.
 */
package com.garvivik;

import android.content.DialogInterface;

//退出对话框退出按钮
public final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	public void onClick(DialogInterface dialog, int i) {
		AdUtil.activity.finish();
		System.exit(0);
	}

}
