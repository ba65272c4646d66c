/* Stand-in for the ksoap2 SOAP client (not served by any registry): a named, typed value. */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;

	public String name;
	public Object type;
	private Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
