package com.zenbetra.utils;

/**
 * This base url path is changeable
 */
public class BaseURL {

	/**
	 * Not final, so it can be reassigned; AllURL reads it each time a URL is built.
	 */
	public static String HTTP = "http://app-backend.example/api/";
	
}
