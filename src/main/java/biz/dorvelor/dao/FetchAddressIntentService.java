package biz.dorvelor.dao;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import biz.dorvelor.domain.ValidaLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the latitude and longitude of a ValidaLocation into an address with the platform Geocoder,
 * and hands the message and the location back through the caller's ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {

	private static final String PACKAGE = "com.google.android.gms.location.sample.locationaddress";
	public static final String RECEIVER = PACKAGE + ".RECEIVER";
	public static final String LOCATION_DATA_EXTRA = PACKAGE + ".LOCATION_DATA_EXTRA";
	public static final String RESULT_DATA_KEY = PACKAGE + ".RESULT_DATA_KEY";
	public static final String RESULT_STORABLE = PACKAGE + ".RESULT_STORABLE";
	public static final int SUCCESS_RESULT = 0;
	public static final int FAILURE_RESULT = 1;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	/**
	 * The location always goes back, filled or not, because the receiver replaces vLocation with it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
		ValidaLocation location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
		String message;
		int resultCode = FAILURE_RESULT;
		try {
			double latitude = Double.parseDouble(location.getLatitude());
			double longitude = Double.parseDouble(location.getLongitude());
			List<Address> addresses = new Geocoder(this, Locale.getDefault())
					.getFromLocation(latitude, longitude, 1);
			boolean found = addresses != null && !addresses.isEmpty();
			// With no address found, an empty one clears the parts left from the earlier place.
			Address address = found ? addresses.get(0) : new Address(Locale.getDefault());
			String street = orEmpty(address.getThoroughfare());
			location.setAddress1(address.getSubThoroughfare() == null ? street
					: address.getSubThoroughfare() + " " + street);
			location.setTown(orEmpty(address.getLocality()));
			location.setCounty(orEmpty(address.getAdminArea()));
			location.setPostcode(orEmpty(address.getPostalCode()));
			location.setCountry(orEmpty(address.getCountryName()));
			if (found) {
				message = location.toString();
				resultCode = SUCCESS_RESULT;
			} else {
				message = "No address found";
			}
		} catch (IllegalArgumentException e) {
			message = "Invalid latitude or longitude";
		} catch (IOException e) {
			message = "Geocoder service not available";
		}
		Bundle bundle = new Bundle();
		bundle.putString(RESULT_DATA_KEY, message);
		bundle.putParcelable(RESULT_STORABLE, location);
		receiver.send(resultCode, bundle);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
