package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLng, which no registry here serves. The app only holds
 * one as a type (Drop), so it has no members.
 */
public class LatLng {
}
