/*
 * A Robolectric shadow for Geocoder: while it is applied, isPresent reports true and
 * getFromLocation returns the shared static list, whatever the coordinates or maxResults.
 */
package biz.dorvelor;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for tests: every Geocoder answers with the address set here. */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	/**
	 * Shared by every Geocoder instance; tests either call answer or assign an empty list to get
	 * no result.
	 */
	static List<Address> addresses = new ArrayList<>();

	static void answer(String number, String street, String town, String county, String postcode, String country) {
		Address address = new Address(Locale.US);
		address.setSubThoroughfare(number);
		address.setThoroughfare(street);
		address.setLocality(town);
		address.setAdminArea(county);
		address.setPostalCode(postcode);
		address.setCountryName(country);
		// A new list each time, so a list handed out earlier keeps its old contents.
		addresses = new ArrayList<>(List.of(address));
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
