/*
 * Reorders a list of files in place by ascending last-modified time, using a selection sort over a
 * snapshot of the timestamps so each file's time is read only once.
 */
package com.tencent.ads.utility;

import java.io.File;
import java.util.ArrayList;

public final class Sort {

	public static void sortFileByModifyTime(ArrayList<File> list) {
		if (list == null || list.size() < 2) {
			return;
		}
		long[] arrayTime = new long[list.size()];
		int i = 0;
		for (File file : list) {
			arrayTime[i++] = file.lastModified();
		}
		ArrayList<File> listResult = new ArrayList<File>(arrayTime.length);
		boolean[] isAdded = new boolean[arrayTime.length];
		while (listResult.size() < arrayTime.length) {
			// Each pass starts from the first index not yet taken and replaces it only on a
			// strictly smaller time, so files with equal times keep their original order.
			int i_min = 0;
			for (boolean f : isAdded) {
				if (!f) {
					break;
				} else {
					i_min++;
				}
			}
			long min_time = arrayTime[i_min];
			for (int j = i_min + 1; j < arrayTime.length; j++) {
				if (!isAdded[j]) {
					if ((arrayTime[j] < min_time)) {
						min_time = arrayTime[j];
						i_min = j;
					}
				}
			}
			isAdded[i_min] = true;
			listResult.add(list.get(i_min));
		}
		list.clear();
		list.addAll(listResult);
	}

}
