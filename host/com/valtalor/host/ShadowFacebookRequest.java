/*
 * Robolectric host shim (not project code): the Facebook SDK's Request.createConnection sets
 * setChunkedStreamingMode(0) on every connection, which the JDK's HttpURLConnection refuses for a
 * GET or DELETE ("cannot write to a URLConnection if doOutput=false"). This shadow opens the same
 * connection without that call, so Graph requests leave the JVM. Registered in robolectric.properties.
 */
package com.valtalor.host;

import com.facebook.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(Request.class)
public class ShadowFacebookRequest {
	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", ReflectionHelpers.<String>callStaticMethod(Request.class, "getUserAgent"));
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}
}
