/* Stand-in for the Baidu location SDK (not served by any registry): one fix with its address. */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String streetNumber;
	private String street;
	private String city;
	private String province;
	private String country;
	private String time;

	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getStreetNumber() { return streetNumber; }
	public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	/** "yyyy-MM-dd HH:mm:ss" */
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
