// Stand-in for the AppLovin SDK (no ad network here): an ad that was filled.
package com.applovin.mediation;

public class MaxAd {
}
