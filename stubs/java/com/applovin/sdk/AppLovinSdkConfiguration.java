// Stand-in for the AppLovin SDK (no ad network here).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
