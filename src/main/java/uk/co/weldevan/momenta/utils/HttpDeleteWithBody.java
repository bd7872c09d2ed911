package uk.co.weldevan.momenta.utils;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A DELETE request that can carry an entity, which HttpDelete cannot.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	public static final String METHOD_NAME = "DELETE";

	public HttpDeleteWithBody(String url) {
		setURI(URI.create(url));
	}

	@Override
	public String getMethod() {
		// Overriding the method name makes this entity-enclosing request go out as DELETE with its
		// body.
		return METHOD_NAME;
	}
}
