/*
 * Returns true when a location lies inside a fixed latitude and longitude box, edges included, and
 * false otherwise.
 */
package biz.dorvelor.dao;

import android.location.Location;

public class ChineseUtilities {
	
	
	public boolean inChina(final Location current) {
		final double lat = current.getLatitude();
		final double lon = current.getLongitude();
	     if (lon < 73.62 || lon > 134.7609 || lat < 18.1977 || lat > 53.5437) {
	         return false;
	     }
	     else {
	    	 return true;
	     }
	}

}
