/*
 * Runs HTTP requests through a caller-supplied HttpClient and either streams an XML reply into a
 * TagHandler or hands back the raw response. executeGet builds a GET for execute, which checks the
 * status and then feeds the body to a MinimizeXMLParser with the handler as its element handler.
 * executeSOAPPost wraps a payload with SOAP headers and returns the response with its body unread,
 * leaving the body for the caller.
 */
package com.syvezo.oakleycommon.io;

import com.mimminito.minimizeutils.xml.MinimizeXMLParser;
import com.mimminito.minimizeutils.xml.TagHandler;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

public class XMLExecutor {

	private final HttpClient mHttpClient;

	public XMLExecutor(HttpClient httpClient) {
		mHttpClient = httpClient;
	}

	public void executeGet(String url, TagHandler handler) throws Exception {
		HttpUriRequest request = new HttpGet(url);
		execute(request, handler);
	}

	public void execute(HttpUriRequest request, TagHandler handler) throws Exception {
		HttpResponse response = mHttpClient.execute(request);

		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 aborts before the handler sees any elements; the body is only
		// consumed, which releases the connection.
		if (statusCode != 200) {
			EntityUtils.consume(response.getEntity());
			throw new Exception("Bad Server Response");
		}

		InputStream inputStream = response.getEntity().getContent();
		
		MinimizeXMLParser parser = new MinimizeXMLParser();
		parser.setElementHandler(handler);
		try {
			// The stream is closed in the finally block even when parsing throws.
			parser.parse(new InputSource(inputStream));
		} finally {
			inputStream.close();
		}
	}
	
	public HttpResponse executeSOAPPost(String urlString, String payLoad, String SOAPAction) throws Exception {
		HttpPost httpPost = new HttpPost(urlString);

		StringEntity stringEntity = new StringEntity(payLoad, "UTF-8");
		stringEntity.setContentType("text/xml");
		// Because a Content-Type header is set explicitly, the request carries this SOAP type
		// rather than the text/xml type held on the entity.
		httpPost.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
		httpPost.setHeader("SOAPAction", SOAPAction);
		httpPost.setEntity(stringEntity);
		// Overload resolution picks execute(HttpPost) as the more specific match, so the response
		// comes back without the 200 check or any parsing.
		return execute(httpPost);
	}
	
	public HttpResponse execute(HttpPost request) throws Exception {
		return mHttpClient.execute(request);
	}
	
	public HttpResponse execute(HttpGet request) throws Exception {
		return mHttpClient.execute(request);
	}

}
