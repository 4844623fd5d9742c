/*
 * Given lines of words and a selection box, reports to a TextProcessor each word the box covers,
 * wrapping every selected line in start-line and end-line calls.
 */
package com.quanorix.medical.pdf;

import android.graphics.RectF;

import java.util.ArrayList;

class TextSelector {
  private final TextWord [][]mText;
  private final RectF mSelectBox;

  public TextSelector(TextWord [][]text, RectF selectBox) {
	super();

	mText = text;
	mSelectBox = selectBox;
  }

  public void select(TextProcessor tp) {
	if (mText == null || mSelectBox == null)
	  return;

	ArrayList<TextWord[]> lines = new ArrayList<TextWord[]>();


	for (TextWord[] line : mText)
	{
	  // Only the first word is tested, so each line must hold at least one word, and a line counts
	  // when that word overlaps the box vertically.
	  if ((line[0].bottom > mSelectBox.top) &&
		  (line[0].top < mSelectBox.bottom))
		  lines.add(line);
	}

	for (TextWord [] line: lines) {
	  // A line reaching above the box starts the selection at the box's left edge, and one
	  // reaching below ends it at the right edge. A line doing both keeps the box's horizontal
	  // span. A line fully inside keeps the infinite bounds, so all of its words pass.
	  boolean started = line[0].top < mSelectBox.top;
	  boolean ended = line[0].bottom > mSelectBox.bottom;
	  float start = Float.NEGATIVE_INFINITY;
	  float end = Float.POSITIVE_INFINITY;

	  if (started && ended) {
		start = Math.min(mSelectBox.left, mSelectBox.right);
		end = Math.max(mSelectBox.left, mSelectBox.right);
	  } else if (started) {
		start = mSelectBox.left;
	  } else if (ended) {
		end = mSelectBox.right;
	  }

	  tp.onStartLine();

	  for (TextWord word: line)
		if ((word.right > start) && (word.left < end))
		  tp.onWord(word);

	  tp.onEndLine();
	}
  }
}
