/*
 * Stand-in for KJFrame's HttpConfig, written for this project from its caller: CACHEPATH, the
 * cache folder (relative to external storage) that the app's settings screen sizes and clears.
 */
package org.kymjs.kjframe.http;

public final class HttpConfig {

	public static final String CACHEPATH = "com.BravoZa.tuimao";

	private HttpConfig() {
	}
}
