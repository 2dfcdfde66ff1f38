/*
 * Encodes a whole query string in one pass, then restores the separators that URLEncoder escaped.
 */
package com.zenbetra.utils.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

	/**
	 * Percent-encodes a whole "k=v&k=v" query: spaces, quotes and non-ASCII characters (as UTF-8)
	 * are escaped, while the separators '=' and '&' are left as they are.
	 */
	public static String encode(String query) {
		try {
			// URLEncoder writes spaces as '+', so they become %20: "q=a b&x=1" gives
			// "q=a%20b&x=1". A literal '+' was already turned into %2B, so it is not touched.
			return URLEncoder.encode(query, "UTF-8").replace("+", "%20").replace("%3D", "=").replace("%26", "&");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
