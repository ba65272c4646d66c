/* Stand-in for the ksoap2 SOAP client (not served by any registry): an object sent as indexed properties. */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	String getInnerText();

	void setInnerText(String innerText);
}
