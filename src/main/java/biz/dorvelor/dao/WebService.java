/*
 * Builds a SOAP 1.1 request from a method name and its parameters, posts it, and returns the
 * parsed reply. With no active or connecting network it returns null and sends nothing. If an
 * exception occurs it prints it and returns an empty SoapObject. A session cookie held in
 * AbstractActivity's static state is attached to each call while one is stored. Only a call named
 * Login replaces that cookie, taking it from the reply's Set-Cookie header.
 */
package biz.dorvelor.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.dorvelor.AbstractActivity;
import biz.dorvelor.domain.ValidData;
import biz.dorvelor.domain.ValidaLocation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends one SOAP request per call to the endpoint (the JVM system property dorvelor.ws.url, else
 * the fixed URL) and carries the login cookie between calls.
 */
public class WebService {

	/**
	 * NAMESPACE names the request element and, joined with the method name, forms the SOAPAction;
	 * the system property overrides only the URL.
	 */
	private static String NAMESPACE = "http://soap.example/services/";
	private static String URL = "https://soap.example/ws/EncryptionService.asmx";

	public Object invokeWebService(String webMethName, Context context, Vector<PropertyInfo> parameters) {
		
       if(isConnectingToInternet(context)) {
	    	    
	
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		Iterator<PropertyInfo> par = parameters.iterator();
		while(par.hasNext()) {
			PropertyInfo pro =  par.next();
			request.addProperty(pro);
		}
		// SOAP 1.1 envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

		// Switches ksoap2 to the .NET way of writing parameters that ASMX services read.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(System.getProperty("dorvelor.ws.url", URL));
		try {
			// These mappings make ksoap2 build ValidData and ValidaLocation objects for reply
			// elements of those names instead of generic SoapObjects.
			envelope.addMapping(NAMESPACE, "ValidData", ValidData.class);
			envelope.addMapping(NAMESPACE, "ValidaLocation", ValidaLocation.class);
			List<HeaderProperty>list = null;
			if (AbstractActivity.getLoginCookie() != null ) {
				HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", AbstractActivity.getLoginCookie().getValue());
				list =	new LinkedList<HeaderProperty>();
				list.add(headerPropertyObj);
			}
			List<?> headerList = androidHttpTransport
					.call(NAMESPACE + webMethName, envelope, list);
			// Each Set-Cookie header overwrites the stored one, so when there are several the last
			// one wins. The header's whole value is later sent back unchanged as the Cookie
			// header.
			if (webMethName.equals("Login")) {
				Iterator<?>headers = headerList.iterator();
				while (headers.hasNext() ) {
					final HeaderProperty headerProperty = (HeaderProperty)headers.next();
					final String headerKey = headerProperty.getKey();
					if (headerKey != null && headerKey.equalsIgnoreCase( "Set-Cookie" ) ) {
						AbstractActivity.setLoginCookie(headerProperty);
					}
				}
			}

			 // A SOAP fault makes getResponse throw, which lands in the catch. A reply that is not
			 // a SoapObject, such as a primitive or a mapped ValidData, makes the method return
			 // the whole body object instead.
			 return (envelope.getResponse() instanceof SoapObject) ? envelope.getResponse() : envelope.bodyIn;
			
		} catch (Exception exception) {
			 exception.printStackTrace();
			return new SoapObject(NAMESPACE, "");
		}

	 } else {
		 return null;
	 }
      }
	
	/**
	 * isConnectedOrConnecting also counts a link that is still being set up, so a request may
	 * start before the link is usable.
	 */
	private boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = 
                             (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
