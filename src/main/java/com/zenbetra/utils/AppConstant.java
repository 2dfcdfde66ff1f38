/*
 * Holds the query delimiter that AllURL uses, plus one static VideoItem slot that every caller
 * reads and writes through these accessors.
 */
package com.zenbetra.utils;

import com.peltetia.model.VideoItem;

public class AppConstant {

	  public static final String URLDELIMITER = "?";
	  
	  private static VideoItem currentNowLike = null;
	  public static VideoItem getCurrentNowLike() {
			return currentNowLike;
		}
		public static void setCurrentNowLike(VideoItem currentNowLike) {
			AppConstant.currentNowLike = currentNowLike;
		}
}
