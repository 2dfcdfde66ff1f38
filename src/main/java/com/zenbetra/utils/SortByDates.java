package com.zenbetra.utils;

import com.peltetia.model.VideoItem;

import java.util.Comparator;

public class SortByDates implements Comparator<VideoItem> {

	@Override
	public int compare(VideoItem m1, VideoItem m2) {
		// Follows the natural order of getDate(); a null date in m1 throws NullPointerException.
		return m1.getDate().compareTo(m2.getDate());
	}

}
