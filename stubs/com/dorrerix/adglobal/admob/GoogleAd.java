// Stand-in for the overseas ad module (AdMob and PAG), whose presence AdPlatformGate probes by
// this class; the SDK calls go to adsdk.AdSdk.
package com.dorrerix.adglobal.admob;

public class GoogleAd {
}
