/*
 * Exposes the two fields of a security-question answer reply to ksoap2 by index: 0 is Result and 1
 * is AuthenStage. getProperty, getPropertyInfo and setProperty all use these same numbers.
 * getPropertyCount returns 2, so ksoap2 asks only for those indices; any other index gives null or
 * is ignored.
 */
package biz.dorvelor.domain;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AnswerSecurityQuestionResult implements KvmSerializable{

	public static final int RESULT = 0;
	public static final int AUTHENSTAGE = 1;
	public static final int PROPERTIES = 2;
	
	boolean Result;
	byte AuthenStage;
	
	
	public AnswerSecurityQuestionResult() {
		
	}
	
	public AnswerSecurityQuestionResult(boolean result, String phone, byte authenStage) {
		this.Result = result;
		this.AuthenStage = authenStage;
	}
	
	@Override
	public String getInnerText() {
		return null;
	}



	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case RESULT:
			return Result;
		case  AUTHENSTAGE:
			return AuthenStage;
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
		case RESULT:
			info .type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Result";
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

	/**
	 * Values are cast straight to Boolean and Byte, so an object of any other type throws
	 * ClassCastException.
	 */
	@Override
	public void setProperty(int index, Object object ) {
		switch (index) {
		case RESULT:
			Result = (Boolean)object;
			break;
		case AUTHENSTAGE:
			AuthenStage = (Byte)object;
			break;
		default:
			break;
		}
		
	}
	
	
}
