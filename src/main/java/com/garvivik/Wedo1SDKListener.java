/*
 * Callback for Wedo1SDK.Init: the flag tells whether the config was read, and message holds the
 * error text when it was not.
 */
package com.garvivik;

public interface Wedo1SDKListener {
	//SDK初始化完成，在SDK的工作线程上调用
	void OnInitialized(boolean connect_to_internet, String message);
}
