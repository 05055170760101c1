/*
 * Stand-in for Google Play services maps/location: the served library is built on AndroidX (its map
 * fragment can't be hosted by the support library) and Play services can't run here.
 */
package com.google.android.gms.common;

/** Why a connection failed; this stand-in's client never fails. */
public final class ConnectionResult {
}
