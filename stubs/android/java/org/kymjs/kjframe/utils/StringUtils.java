/*
 * Stand-in for KJFrame's StringUtils, written for this project from its caller: the file name
 * that ends a URL's path.
 */
package org.kymjs.kjframe.utils;

public final class StringUtils {

	private StringUtils() {
	}

	/** The last path segment of url, without query or fragment; "" for a null url. */
	public static String getFileNameByUrl(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		int cut = s.indexOf('?');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		cut = s.indexOf('#');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}
}
