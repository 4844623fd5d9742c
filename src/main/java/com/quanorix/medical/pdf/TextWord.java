package com.quanorix.medical.pdf;

import android.graphics.RectF;

/**
 * Bounding box of one word on a page.
 */
public class TextWord extends RectF {
}
