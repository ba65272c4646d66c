/* Stand-in for Google Play services (not served by any registry): one API a client asks for. */
package com.google.android.gms.common.api;

public final class Api {
}
