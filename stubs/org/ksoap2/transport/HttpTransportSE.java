/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): POSTs the envelope's request
 * over HTTP with the given headers, parses the reply into the envelope and returns the reply's
 * headers.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public List<HeaderProperty> call(String soapAction, SoapSerializationEnvelope envelope,
			List<HeaderProperty> headers) throws IOException {
		byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
		// No connect or read timeout is set on this connection, so a call can wait indefinitely,
		// unlike ksoap2's HttpTransportSE, which applies a default timeout to both.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			List<HeaderProperty> received = new ArrayList<>();
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				for (String value : field.getValue()) {
					received.add(new HeaderProperty(field.getKey(), value));
				}
			}
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
			return received;
		} finally {
			connection.disconnect();
		}
	}
}
