package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google Play services' ad banner, which is not rebuilt here. The app only declares
 * a field of this type (Favourite), so it has no members.
 */
public class PublisherAdView {
}
