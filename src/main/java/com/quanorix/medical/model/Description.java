package com.quanorix.medical.model;

/**
 * Description of a data item; the item keeps its texts in t1-t4 and d1-d4 for now.
 */
public final class Description {
}
