/*
 * Callbacks from the Wedo1 full-screen page to whoever showed it; Wedo1Full implements them.
 */
package com.garvivik;

//全屏广告回调
public interface Wedo1PageListener {
	void OnAdReady();
	void OnFailedToLoad();
	void OnShowed(boolean success);
	void OnDismissed();
	void OnClicked();
}
