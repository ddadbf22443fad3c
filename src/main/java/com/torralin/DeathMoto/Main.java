/*
 * An activity that brings the game up in stages. When the class loads, it loads the native
 * libraries. onCreate shows the default user agreement, and accepting it requests network
 * permissions. When the permission request finishes, the class starts Wedo1SDK and registers ad
 * providers with the inherited admgr. It then fills sku_list and starts Google Play billing.
 */
package com.torralin.DeathMoto;

import android.Manifest;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.engine.AppLovin;
import com.engine.AppLovinVideo;
import com.engine.ApplovinBanner;
import com.engine.GooglePayActive;
import com.engine.Wedo1Full;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvivik.Wedo1Icon;
import com.garvivik.Wedo1SDK;
import com.garvivik.Wedo1SDKListener;

public class Main extends GooglePayActive
{
	/**
	 * A failed fmod load is only logged, but if the game library is missing, the
	 * UnsatisfiedLinkError escapes and the class cannot be initialized.
	 */
	static
	{
		try
		{
			System.loadLibrary("fmod");
		}
		catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		ShowDefaultUserAgreement(false);
	}

	@Override
	protected void OnAgreementAccepted(boolean default_agreement)
	{
		// Only a default-agreement acceptance requests permissions here; any other acceptance
		// requests nothing.
		if (default_agreement)
		{
			String[] requestPermissions = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE };
			RequestPermission(requestPermissions);
		}
	}

	@Override
	protected void OnPermissionRequestFinished()
	{
		Wedo1SDK.Share().Init(this, new Wedo1SDKListener()
		{
			@Override
			public void OnInitialized(boolean connect_to_internet, String message)
			{
				// The icon loads inside the init callback whatever connect_to_internet says, so it
				// runs only after Wedo1SDK reports back.
				Wedo1Icon.Share().Load(Main.this, 4);
				try
				{
					LoadWD1IconAd(4);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, "google.DeathMoto", false);

		admgr.AddFullAd(new Wedo1Full(admgr, this, "google.DeathMoto", true, true, true));

		// AppLovin MAX banner, full screen and video ads
		try
		{
			AppLovinSdk.getInstance(this).setMediationProvider("max");
			// The three AppLovin ads are added only inside this callback, after the SDK has
			// initialized, and each sits in its own try so one failure does not skip the others.
			AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener()
			{
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
				{
					try
					{
						admgr.AddBannerAd( new ApplovinBanner( "YOUR_APPLOVIN_BANNER_AD_UNIT_ID", admgr, Main.this, false ) );
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						admgr.AddFullAd( new AppLovin("YOUR_APPLOVIN_FULL_AD_UNIT_ID", admgr, Main.this) );
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						admgr.AddVideoAd( new AppLovinVideo("YOUR_APPLOVIN_VIDEO_AD_UNIT_ID", admgr, Main.this) );
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The product IDs are added before InitGooglePlay is called.
		sku_list.add("torralin_deathmoto_item1");
		sku_list.add("torralin_deathmoto_item2_2");
		sku_list.add("torralin_deathmoto_car1");
		sku_list.add("torralin_deathmoto_car2");
		sku_list.add("torralin_deathmoto_car3");
		sku_list.add("torralin_deathmoto_car4");
		InitGooglePlay("YOUR_GOOGLE_PLAY_LICENSE_KEY", true, 0, true);
	}

	// for analytics
	public void	AnalyticsEvent(String event_type, String event_name, String event_desc)	
	{
		// Events are dropped silently while mFirebaseAnalytics is null.
		if( mFirebaseAnalytics == null )
			return ;

		Bundle bundle = new Bundle();
		bundle.putString( FirebaseAnalytics.Param.ITEM_ID, event_desc );
		bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, event_name );
		bundle.putString( "content_type", event_type );

		// A non-empty event_type becomes the event name; a null or empty one falls back, so ("",
		// "car1", "x") logs SELECT_CONTENT with item name "car1".
		if( event_type != null && event_type.length() > 0 )
			mFirebaseAnalytics.logEvent( event_type, bundle );
		else
		{
			mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle );
		}
	}

	@Override
	public String GetPublishPlatform() {
		return "googleplay";
	}

	protected boolean	IsSupportFacebook()	{	return false;	}
}
