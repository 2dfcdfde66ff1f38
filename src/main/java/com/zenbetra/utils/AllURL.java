/*
 * Builds backend request URLs: each public method gathers its query parameters as key-value pairs
 * and passes them, with an endpoint path, to a private builder that joins them onto BaseURL.HTTP.
 */
package com.zenbetra.utils;

import android.annotation.SuppressLint;

import com.zenbetra.utils.network.KeyValue;
import com.zenbetra.utils.network.UrlUtils;

import java.util.Vector;

/**
 * This is a common url management class of the app.
 */

@SuppressLint("DefaultLocale")
public class AllURL {
	
	private static String getcommonURLWithParamAndAction(String action,
		      Vector<KeyValue> keyValue) {
		    String value = "";
		    String URL = "";
		    // With a null or empty list, as getAllCategory passes, the result is just the base
		    // plus the action, with no "?" added.
		    if (keyValue == null || keyValue.size() == 0) {
		      URL = BaseURL.HTTP + action;
		    } else {
		      for (KeyValue KV : keyValue) {
		        // Each pair is trimmed and joined as key=value&; for example, category "news", tag
		        // "x", page 2 and limit 10 give "category=news&tag=x&pageNumber=2&limit=10&"
		        // before the last "&" is dropped.
		        value += KV.getKey().trim() + "=" + KV.getValue().trim() + "&";
		      }
		      if (value.endsWith("&")) {
		        value = value.subSequence(0, value.length() - 1).toString();
		      }
		      // The whole joined query string goes through UrlUtils.encode after the delimiter.
		      URL = BaseURL.HTTP + action + AppConstant.URLDELIMITER
		          + UrlUtils.encode(value);
		    }
		    return URL;
		  }
	
	public static String getAllPost(String Category, String tag, int pageNumber, int limit){
		Vector<KeyValue> keyvalue = new Vector<KeyValue>();
		keyvalue.add(new KeyValue("category", Category));
		keyvalue.add(new KeyValue("tag", tag));
		keyvalue.add(new KeyValue("pageNumber", "" + pageNumber));
		keyvalue.add(new KeyValue("limit", "" + limit));
		return getcommonURLWithParamAndAction("v3/allpost.php", keyvalue);
	}
	
	public static String getAllCategory(){
		Vector<KeyValue> keyvalue = new Vector<KeyValue>();
		return getcommonURLWithParamAndAction("v3/allcategory.php", keyvalue);
	}
	
	
	
}
