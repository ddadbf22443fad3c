/*
 * Shows the cached full-screen image, scaled to keep its proportions. It runs a countdown before
 * showing the close button and passes show, click and dismiss events to the page listener.
 */
package com.garvivik;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Wedo1PageActivity extends Activity {

	public Wedo1SDK sdk = null;
	public Wedo1Page page = null;
	public int countdown = 3;
	public Handler handler = new Handler();
	public Runnable countdownTask;

	public Wedo1PageActivity() {
		// Ticks once a second. Starting from 3 it shows 2, then 1, and on reaching 0 it hides the
		// number and shows the close button, so the ad cannot be closed for about three seconds.
		countdownTask = new Runnable() {
			@Override
			public void run() {
				countdown--;
				TextView cdTxt = findViewById(R.id.wd1full_cdtxt);
				if (countdown > 0) {
					cdTxt.setText(String.format("%d", countdown));
					handler.postDelayed(countdownTask, 1000);
				} else {
					ImageButton quitButton = findViewById(R.id.wd1full_close);
					quitButton.setVisibility(View.VISIBLE);
					cdTxt.setVisibility(View.INVISIBLE);
				}				
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sdk = Wedo1SDK.Share();
		page = Wedo1Page.Share();
		try {
			setContentView(R.layout.wd1page);

			//显示图片
			BitmapDrawable drawable = page.createDrawable();
			ImageButton adButton = findViewById(R.id.wd1full_ad);
			adButton.setBackgroundDrawable(drawable);
			
			//计算图片与屏幕比例
			float bmpRatio = (float)drawable.getBitmap().getWidth() / (float)drawable.getBitmap().getHeight();
			float actRatio = (float)getResources().getDisplayMetrics().widthPixels / (float)getResources().getDisplayMetrics().heightPixels;

			//图片与屏幕比例不同处理拉伸
			if (bmpRatio > actRatio) {
				//图片较宽
				adButton.setScaleX(1);
				adButton.setScaleY(actRatio / bmpRatio);
			} else {
				//图片较高
				adButton.setScaleX(bmpRatio / actRatio);
				adButton.setScaleY(1);
			}
			adButton.setOnClickListener(new AdClickListener(this));

			//关闭按钮
			ImageButton quitButton = findViewById(R.id.wd1full_close);
			// Hidden until the countdown task reveals it.
			quitButton.setVisibility(View.INVISIBLE);
			quitButton.setOnClickListener(new CloseClickListener(this));

			//倒计时开始
			countdown = 3;
			TextView cdTxt = findViewById(R.id.wd1full_cdtxt);
			cdTxt.setText(String.format("%d", countdown));
			cdTxt.setVisibility(View.VISIBLE);
			handler.postDelayed(countdownTask, 1000);
			page.listener.OnShowed(true);
		} catch (Exception e) {
			// Any failure, such as a null drawable when no image can be read, reports
			// OnShowed(false) and closes the activity.
			if (sdk.debug) Log.e("WEDO1", e.toString());
			page.listener.OnShowed(false);
			finish();
		}
	}

	public static void handleClose(Wedo1PageActivity current) {
		// Finishes the activity before notifying the listener that the ad was dismissed.
		current.finish();
		current.page.listener.OnDismissed();
		if (current.sdk.debug) Log.i("WEDO1", "关闭全屏广告");
	}
	
	public static void handleAdClick(Wedo1PageActivity current) {
		// Notifies the listener first, then opens the entry's url tagged "FULL".
		current.page.listener.OnClicked();
		current.page.OpenAdUrl("FULL");
	}
}
