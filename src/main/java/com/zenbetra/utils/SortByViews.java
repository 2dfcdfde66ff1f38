/*
 * Sorts videos in ascending order of view count, which it gets by trimming the getTotalView text
 * and parsing it as an int.
 */
package com.zenbetra.utils;

import com.peltetia.model.VideoItem;

import java.util.Comparator;

public class SortByViews implements Comparator<VideoItem> {

	@Override
	public int compare(VideoItem object1, VideoItem object2) {

		int result = 0;

		// If either count fails to parse or is null, result stays 0, so the pair compares as
		// equal.
		try {
			int o1 = Integer.parseInt(object1.getTotalView().trim());
			int o2 = Integer.parseInt(object2.getTotalView().trim());

			if (o1 > o2) {
				result = 1;
			}

			else if (o1 < o2) {
				result = -1;
			}

		} catch (Exception e) {

		}

		return result;
	}

}
