/*
 * Holds one key and one value exactly as given, with no encoding; both are set only in the
 * constructor.
 */
package com.zenbetra.utils.network;

/**
 * One query parameter of a URL built by AllURL.
 */
public class KeyValue {
	private String key, value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
