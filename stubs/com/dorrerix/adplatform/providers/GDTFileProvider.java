// Stand-in for the domestic ad module (GDT and Pangle), whose presence AdPlatformGate probes by
// this class; the SDK calls go to adsdk.AdSdk.
package com.dorrerix.adplatform.providers;

public class GDTFileProvider {
}
