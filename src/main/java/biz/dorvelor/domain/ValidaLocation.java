package biz.dorvelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Where the device is. Property indexes 0 to 6 fix the field order on the wire; every field starts
 * empty rather than null. It travels in intents and in the address result as a Parcelable.
 */
public class ValidaLocation implements KvmSerializable, Parcelable {

	public static final int LATITUDE = 0;
	public static final int LONGITUDE = 1;
	public static final int ADDRESS1 = 2;
	public static final int TOWN = 3;
	public static final int COUNTY = 4;
	public static final int POSTCODE = 5;
	public static final int COUNTRY = 6;
	public static final int PROPERTIES = 7;

	private static final String[] NAMES = { "Latitude", "Longitude", "Address1", "Town", "County",
			"Postcode", "Country" };

	private final String[] values = { "", "", "", "", "", "", "" };

	public ValidaLocation() {
	}

	@Override
	public String getInnerText() {
		return null;
	}

	@Override
	public Object getProperty(int index) {
		return index >= 0 && index < PROPERTIES ? values[index] : null;
	}

	@Override
	public int getPropertyCount() {
		return PROPERTIES;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		if (index >= 0 && index < PROPERTIES) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = NAMES[index];
		}
	}

	@Override
	public void setInnerText(String arg0) {
	}

	/**
	 * Unknown indexes are ignored; a null value is stored as an empty string.
	 */
	@Override
	public void setProperty(int index, Object object) {
		if (index >= 0 && index < PROPERTIES) {
			values[index] = object == null ? "" : object.toString();
		}
	}

	public String getLatitude() {
		return values[LATITUDE];
	}

	public void setLatitude(String latitude) {
		setProperty(LATITUDE, latitude);
	}

	public String getLongitude() {
		return values[LONGITUDE];
	}

	public void setLongitude(String longitude) {
		setProperty(LONGITUDE, longitude);
	}

	public void setAddress1(String address1) {
		setProperty(ADDRESS1, address1);
	}

	public void setTown(String town) {
		setProperty(TOWN, town);
	}

	public void setCounty(String county) {
		setProperty(COUNTY, county);
	}

	public void setPostcode(String postcode) {
		setProperty(POSTCODE, postcode);
	}

	public String getCountry() {
		return values[COUNTRY];
	}

	public void setCountry(String country) {
		setProperty(COUNTRY, country);
	}

	/**
	 * A location is usable once it has a latitude, a longitude and a country.
	 */
	public boolean isValid() {
		return !values[LATITUDE].isEmpty() && !values[LONGITUDE].isEmpty() && !values[COUNTRY].isEmpty();
	}

	/**
	 * The non-empty address parts, street to country, on one line.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = ADDRESS1; i <= COUNTRY; i++) {
			if (!values[i].isEmpty()) {
				sb.append(sb.length() > 0 ? ", " : "").append(values[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(values);
	}

	public static final Parcelable.Creator<ValidaLocation> CREATOR = new Parcelable.Creator<ValidaLocation>() {
		@Override
		public ValidaLocation createFromParcel(Parcel source) {
			ValidaLocation location = new ValidaLocation();
			String[] read = source.createStringArray();
			for (int i = 0; i < PROPERTIES; i++) {
				location.setProperty(i, read[i]);
			}
			return location;
		}

		@Override
		public ValidaLocation[] newArray(int size) {
			return new ValidaLocation[size];
		}
	};
}
