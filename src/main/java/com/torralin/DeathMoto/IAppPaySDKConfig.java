/*
 * Holds the merchant settings for an in-app payment SDK as static constants: the app ID, two
 * integer product IDs, the app name, the app's private key and the platform's public key.
 */
package com.torralin.DeathMoto;

/**
 * 商户参数与配置文件
 */
public class IAppPaySDKConfig {
	// 应用ID
	public static final String APP_ID = "YOUR_APP_ID";
	
	// 商品ID
	public static final int WARES_ID_1 = 1;
	public static final int WARES_ID_2 = 2;

	// 应用名称
	public static final String APP_NAME = "暴力摩托"; 
	
	// 应用私钥
	public static final String APPV_KEY = "YOUR_APP_PRIVATE_KEY";

	// 平台公钥
	public static final String PLATP_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQTOHbbXuwtqcHd7x6/Qvgg+QAlF/yLkzEAanhI/hew/q3g2exz60S2jOEmzUGefsRkV39yxB9qXQn3lS4zTmQgL19Skd3DtvhUinExVzzKwT2W2Wy6CHGlzRLTV1S8eF2PicIXF/I9KjWfCC3cGL1TUnWLmn9M3lahwQGR4bmxwIDAQAB";
}
