/*
 * Exposes a loyalty-points reply to ksoap2 by index: 0 is the company name, 1 the points and 2 the
 * error text. getPropertyCount returns 3, and any other index gives null or changes nothing.
 */
package biz.dorvelor.domain;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ViewLoyaltyPointsResult implements KvmSerializable{

	public static final int COMPANYNAME = 0;
	public static final int POINTS = 1;
	public static final int ERROR = 2;
	public static final int PROPERTIES = 3;
	
	String CompanyName;
	int Points;
	String Error;
	
	
	public ViewLoyaltyPointsResult() {
		
	}
	
	public ViewLoyaltyPointsResult( String companyName, int points, String error ) {
		
		this.CompanyName = companyName;
		this.Points = points;
		this.Error = error;
	}
	
	@Override
	public String getInnerText() {
		return null;
	}



	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case COMPANYNAME:
			return CompanyName;
		case POINTS:
			return Points;
		case ERROR:
			return Error;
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
		case COMPANYNAME:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "CompanyName";
			break;
		case POINTS:
			info .type = PropertyInfo.INTEGER_CLASS;
			info.name = "Points";
			break;
		case ERROR:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Error";
			break;
		default:
			break;	
	
		}
	}

	@Override
	public void setInnerText(String arg0) {
		
	}

	@Override
	public void setProperty(int index, Object object ) {
		switch (index) {
		case COMPANYNAME:
			CompanyName = (String)object;
			break;
		case POINTS:
			// Points arrives as text and is parsed, so "120" stores 120. A non-numeric string
			// throws NumberFormatException. A value that is not a String throws ClassCastException
			// here and in the other two cases.
			Points =  Integer.parseInt((String)object);
			break;
		case ERROR:
			Error = (String)object;
			break;
			
		}
		
	}
	
	
}
