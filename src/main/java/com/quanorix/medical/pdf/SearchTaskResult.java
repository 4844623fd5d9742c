/*
 * Holds one search hit, meaning the query text, its page number and the matching boxes, and keeps
 * one shared instance that set replaces and get returns; it is null until set is first called.
 */
package com.quanorix.medical.pdf;

import android.graphics.RectF;

public class SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF searchBoxes[];
	private static SearchTaskResult singleton;

	SearchTaskResult(String _txt, int _pageNumber, RectF _searchBoxes[] ) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
	}

	public static SearchTaskResult get() {
		return singleton;
	}

	public static void set(SearchTaskResult r) {
		singleton = r;
	}
}
