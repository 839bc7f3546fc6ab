/*
 * Plain stand-in for LeanCloud's AVInstallation, written for this project from its caller: the
 * one installation record of this device, holding the values put on it; saving sends nothing.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public final class AVInstallation {

	private static final AVInstallation current = new AVInstallation();

	private final Map<String, Object> values = new HashMap<String, Object>();

	private AVInstallation() {
	}

	public static AVInstallation getCurrentInstallation() {
		return current;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public void saveInBackground() {
	}
}
