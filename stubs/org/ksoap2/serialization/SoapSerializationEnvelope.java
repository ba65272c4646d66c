/* Stand-in for the ksoap2 SOAP client (not served by any registry): the request and the parsed reply. */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** With dotNet, request elements are written in the service's namespace. */
	public boolean dotNet;
	public Object bodyOut;
	/** The reply's body element, once a call has parsed it. */
	public Object bodyIn;
	/** Namespace of each mapped class, used for its elements in the request. */
	private final Map<Class<?>, String> mappings = new HashMap<>();

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.put(clazz, namespace);
	}

	/** The first property of the reply's body, or null when it has none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** The SOAP 1.1 request: bodyOut's properties as elements, null values left out. */
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo property = request.getPropertyInfo(i);
			writeElement(xml, property.name, property.getValue(), dotNet ? null : "");
		}
		xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	private void writeElement(StringBuilder xml, String name, Object value, String namespace) {
		if (value == null) {
			return;
		}
		xml.append('<').append(name);
		if (namespace != null) {
			xml.append(" xmlns=\"").append(namespace).append('"');
		}
		xml.append('>');
		if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			String inner = dotNet ? mappings.get(value.getClass()) : "";
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
				writeElement(xml, info.name, object.getProperty(i), inner);
			}
		} else {
			xml.append(escape(String.valueOf(value)));
		}
		xml.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a reply; bodyIn becomes its body's first element. A SOAP fault is thrown. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = firstChild((Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0));
		} catch (Exception e) {
			throw new IOException("Not a SOAP reply: " + e, e);
		}
		if (body == null || ("Fault".equals(body.getLocalName()) && ENV.equals(body.getNamespaceURI()))) {
			throw new IOException("SOAP fault: " + (body == null ? "empty body" : body.getTextContent()));
		}
		bodyIn = read(body, body.getLocalName());
	}

	private static SoapObject read(Element element, String name) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Element child = firstChild(element); child != null; child = nextSibling(child)) {
			Object value = firstChild(child) == null && !child.getTextContent().isEmpty()
					? child.getTextContent() : read(child, "anyType");
			object.addProperty(child.getLocalName(), value);
		}
		return object;
	}

	private static Element firstChild(Element parent) {
		Node node = parent == null ? null : parent.getFirstChild();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static Element nextSibling(Element element) {
		Node node = element.getNextSibling();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
