package com.zenbetra.utils;

import com.peltetia.model.VideoItem;

import java.util.Comparator;
import java.util.Date;

public class SortByDates implements Comparator<VideoItem> {

	@Override
	public int compare(VideoItem m1, VideoItem m2) {
		// Follows the natural order of getDate(); a video without a date comes first.
		Date d1 = m1.getDate(), d2 = m2.getDate();
		if (d1 == null || d2 == null)
			return d1 == d2 ? 0 : d1 == null ? -1 : 1;
		return d1.compareTo(d2);
	}

}
