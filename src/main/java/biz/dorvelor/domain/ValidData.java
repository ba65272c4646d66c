/*
 * Carries the fourteen text properties of a verification reply and lets ksoap2 read and fill them
 * by index through the constants 0 to 13. WebService registers this class under the element name
 * ValidData. In setProperty, incoming manufacture, registration and expiration dates pass through
 * stringToDate. Those fields then hold localized display text rather than the wire form, and
 * getProperty returns that text. Dates set by the constructors are written with stringToCSharpDate
 * in US month/day/year form.
 */
package biz.dorvelor.domain;

import biz.dorvelor.VerifyActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ValidData implements KvmSerializable{

	public static final int MESSAGE = 0;
	public static final int PRODUCTNAME = 1;
	public static final int OWNERSHIP = 2;
	public static final int MANUFACTUREDATE = 3;
	public static final int REGISTRATIONDATE =4;
	public static final int REGISTRATIONLOCATION = 5;
	public static final int INFOURL = 6;
	public static final int IMAGEURL = 7;
	public static final int MEDIAURL = 8;
	public static final int LOGOURL = 9;
	public static final int EXPIRATIONDATE = 10;
	public static final int USERID = 11;
	public static final int NUMBER = 12;
	public static final int TYPE = 13;
	/**
	 * Counts indices 0 to 13. The field declarations below follow a different order, so only the
	 * switches tie a field to its index.
	 */
	public static final int PROPERTIES = 14;
	
	String Message;
	String ProductName;
	String Ownership;
	String ManufactureDate;
	String RegistrationDate;
	String ExpirationDate;
	String RegistrationLocation;
	String UserId;
	String InfoUrl;
	String ImageUrl;
	String MediaUrl;
	String LogoUrl;
	String Number;
	String Type;
	
	
	/**
	 * The four URL fields start as empty strings so they are non-null even if a reply never sets
	 * them.
	 */
	public ValidData() {
		InfoUrl = "";
		ImageUrl = "";
		MediaUrl = "";
		LogoUrl = "";
		
		
		
	}
	public ValidData(String productName, String ownership, java.util.Date manufactureDate, int userId ) {
		this.ProductName = productName;
		this.Ownership = ownership;
		this.ManufactureDate = stringToCSharpDate(manufactureDate);
		this.UserId = String.valueOf(userId);
	}
	
	public ValidData(String message, String productName, String ownership, java.util.Date manufactureDate, java.util.Date registrationDate, Date expirationDate, 
			int userId, int number, String type ) {
		this.Message = message;
		this.ProductName = productName;
		this.Ownership = ownership;
		this.ManufactureDate = stringToCSharpDate(manufactureDate);
		this.RegistrationDate = stringToCSharpDate(registrationDate);
		// The expiration date uses Date.toString, so it reads as day name, month, day, time, zone
		// and year rather than the US pattern used for the other two dates.
		this.ExpirationDate = expirationDate.toString();
		this.UserId = String.valueOf(userId); 
		this.Number = String.valueOf(number);
		this.Type = type;
		
	}
	
	

	@Override
	public String getInnerText() {
		return null;
	}



	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case MESSAGE:
			return  Message;
		case PRODUCTNAME:
			return ProductName;
		case OWNERSHIP:
			return Ownership;
		case MANUFACTUREDATE:
			return ManufactureDate;
		case REGISTRATIONDATE:
			return RegistrationDate;
		case REGISTRATIONLOCATION:
			return RegistrationLocation;
		case INFOURL:
			return InfoUrl;
		case IMAGEURL:
			return ImageUrl;
		case MEDIAURL:
			return MediaUrl;
		case LOGOURL:
			return LogoUrl;
		case EXPIRATIONDATE:
			return ExpirationDate;
		case USERID:
			return UserId;
		case NUMBER:
			return Number;
		case TYPE:
			return Type;
		default:
				break;
		
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return PROPERTIES;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case MESSAGE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Message";
			break;
		case PRODUCTNAME:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "ProductName";
			break;
		case OWNERSHIP:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Ownership";
			break;
		case MANUFACTUREDATE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "ManufactureDate";
			break;
		case REGISTRATIONDATE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "RegistrationDate";
			break;
		case REGISTRATIONLOCATION:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "RegistrationLocation";
			break;
		case INFOURL:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "InfoUrl";
			break;
		case IMAGEURL:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "ImageUrl";
			break;
		case MEDIAURL:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "MediaUrl";
			break;
		case LOGOURL:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "LogoUrl";
			break;
		case EXPIRATIONDATE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "ExpirationDate";
			break;
		case USERID:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "UserId";
			break;
		case NUMBER:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Number";
			break;
		case TYPE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Type";
			break;
		default:
			break;		
		
		}
	}

	@Override
	public void setInnerText(String arg0) {
		
	}

	/**
	 * Turns a service timestamp in the yyyy-MM-dd'T'HH:mm:ss form into a long, locale-specific
	 * date and time for display. The text anyType{} returns an empty string instead of failing,
	 * and a null argument throws NullPointerException.
	 */
	public static String stringToDate(String timeStr) {
		String result;
		if ( timeStr.equals("anyType{}")) {
			return "";
		}
		// The pattern has no zone, so the text is parsed in the device zone. parse(String) also
		// ignores any text after the seconds, such as fractions or a zone suffix.
		final DateFormat lDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		try {
			java.util.Date processDateUTC = lDateFormatter.parse(timeStr);
			TimeZone lTimeZone = TimeZone.getDefault();
			// The offset at that time, daylight saving included. For UTC+8 it adds 28,800,000 ms.
			int timeZoneOffmSec = lTimeZone.getOffset(processDateUTC.getTime());


			// Adding the offset back to a value parsed in local time shifts it as if the text were
			// UTC. In UTC+8, a text ending T00:00:00 displays as 08:00 on the same day.
			final java.util.Date processDate = new java.util.Date(processDateUTC.getTime() + timeZoneOffmSec);  
			
			final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG, VerifyActivity.getLocale());
			result = df.format(processDate);
		} catch (ParseException e) {
			// The unchecked exception leaves setProperty; in WebService it reaches the catch, and
			// the caller gets an empty SoapObject.
			throw new RuntimeException("Can't parse " + timeStr
					+ " as process date");
		}
		
		return result;
	}
	
	/**
	 * Formats in the device zone with two-digit month and day and a 12-hour clock with AM or PM,
	 * so 14:07:09 prints as 02:07:09 PM after the month/day/year part.
	 */
	public static String stringToCSharpDate(java.util.Date time) {
		
		final DateFormat lDateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

		return 	lDateFormatter.format(time);  
		
	}

	@Override
	public void setProperty(int index, Object object ) {
		// Every value is stored through toString, so any type is accepted, but a null value throws
		// NullPointerException. The three date indices also go through stringToDate and can throw
		// its RuntimeException.
		switch (index) {
		case MESSAGE:
			Message = object.toString();
			break;
		case PRODUCTNAME:
			ProductName = object.toString();
			break;
		case OWNERSHIP:
			Ownership = object.toString();
			break;
		case MANUFACTUREDATE:
			ManufactureDate = stringToDate(object.toString());
			break;
		case REGISTRATIONDATE:
			RegistrationDate = stringToDate(object.toString());
			break;
		case REGISTRATIONLOCATION:
			RegistrationLocation = object.toString();
			break;
		case INFOURL:
			InfoUrl = object.toString();
			break;
		case IMAGEURL:
			ImageUrl = object.toString();
			break;
		case MEDIAURL:
			MediaUrl = object.toString();
			break;
		case LOGOURL:
			LogoUrl = object.toString();
			break;
		case EXPIRATIONDATE:
			ExpirationDate = stringToDate(object.toString());
			break;
		case USERID:
			UserId = object.toString();
			break;
		case NUMBER:
			Number = object.toString();
			break;
		case TYPE:
			Type = object.toString();
		default:
			break;
	}
		
}
}
