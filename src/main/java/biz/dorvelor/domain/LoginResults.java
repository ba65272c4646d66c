/*
 * Holds the seven fields of a login reply and lets ksoap2 read and fill them by index. The
 * constants 0 to 6 name the same field in getProperty, getPropertyInfo and setProperty.
 * getPropertyCount returns PROPERTIES, so the library never asks for an index past 6; such indices
 * give null or change nothing. The getters at the end let other code read the filled values.
 */
package biz.dorvelor.domain;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class LoginResults implements KvmSerializable{

	public static final int USERID = 0;
	public static final int STATUS = 1;
	public static final int PHONE = 2;
	public static final int EMAIL = 3;
	public static final int COMPANYID = 4;
	public static final int COMPANYNAME = 5;
	public static final int AUTHENSTAGE = 6;
	/**
	 * One more than the last index. Adding a field needs a new index, a new case in all three
	 * switches, and a raise of this value.
	 */
	public static final int PROPERTIES = 7;
	
	int UserId;
	int Status;
	String Phone;
	String Email;
	int CompanyId;
	String CompanyName;
	byte AuthenStage;
	
	
	public LoginResults() {
		
	}
	
	public LoginResults(int userId, int status, String phone, String email, int companyId, String companyName, byte authenStage ) {
		this.UserId = userId;
		this.Status = status;
		this.Phone = phone;
		this.Email = email;
		this.CompanyId = companyId;
		this.CompanyName = companyName;
		this.AuthenStage = authenStage;
	}
	
	@Override
	public String getInnerText() {
		return null;
	}



	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case USERID:
			return UserId;
		case STATUS:
			return Status;
		case PHONE:
			return Phone;
		case EMAIL:
			return Email;
		case COMPANYID:
			return CompanyId;
		case COMPANYNAME:
			return CompanyName;
		case AUTHENSTAGE:
			return AuthenStage;
		default:
			return null;
		}
		
	}

	@Override
	public int getPropertyCount() {
		return PROPERTIES;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// These names are what ksoap2 matches reply element names against, so each must match the
		// service's spelling and case.
		switch (index) {
		case USERID:
			info .type = PropertyInfo.INTEGER_CLASS;
			info.name = "UserId";
			break;
		case STATUS:
			info .type = PropertyInfo.INTEGER_CLASS;
			info.name = "Status";
			break;
		case PHONE:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Phone";
			break;
		case EMAIL:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "Email";
			break;
		case COMPANYID:
			info .type = PropertyInfo.INTEGER_CLASS;
			info.name = "CompanyId";
			break;
		case COMPANYNAME:
			info .type = PropertyInfo.STRING_CLASS;
			info.name = "CompanyName";
			break;
		case AUTHENSTAGE:
			info .type = PropertyInfo.INTEGER_CLASS;
			info.name = "AuthenStage";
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
		// Each value is cast directly: the numeric fields need an Integer, the text fields a
		// String and AuthenStage a Byte. An object of another type throws ClassCastException, and
		// an unknown index changes nothing.
		switch (index) {
		case USERID:
			UserId = (Integer)object;
			break;
		case STATUS:
			Status = (Integer)object;
			break;
		case PHONE:
			Phone = (String)object;
			break;
		case EMAIL:
			Email = (String)object;
			break;
		case COMPANYID:
			CompanyId = (Integer)object;
			break;		
		case COMPANYNAME:
			CompanyName = (String)object;
			break;		
		case AUTHENSTAGE:
			AuthenStage = (Byte)object;
			break;		
	}
		
}
	public int getUserId() {
		 return UserId;
	}
	public int getStatus() {
		 return Status;
	}
	public String getPhone() {
		 return Phone;
	}
	public String getEmail() {
		 return Email;
	}
	public int getCompanyId() {
		 return CompanyId;
	}
	public String getCompanyName() {
		 return CompanyName;
	}
	public byte getAuthenStage() {
		 return AuthenStage;
	}
}
