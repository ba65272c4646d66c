/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): an element with ordered
 * properties. Text properties are kept as their text; an empty or nested element is a SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.setName(name);
		property.setValue(value);
		return addProperty(property);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public String getPropertyAsString(int index) {
		return String.valueOf(getProperty(index));
	}

	/** As ksoap2 prints it: name{key=value; ...}, so an empty element reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo property : properties) {
			sb.append(property.name).append('=').append(property.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
