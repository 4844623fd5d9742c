/*
 * Holds a page's id, width and height, which buildItem reads from the JSON keys id, w and h; the
 * setters are private, so buildItem is the only way to fill it.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Page {

    private int mId;
    private int mWidth;
    private int mHeight;

    public int getId() {
        return mId;
    }

    private void setId(final int id) {
        this.mId = id;
    }

    public int getWidth() {
        return mWidth;
    }

    private void setWidth(final int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    private void setHeight(final int height) {
        this.mHeight = height;
    }

    /**
     * A missing key makes get return null, and the chained getAsInt call then throws
     * NullPointerException.
     */
    public static Page buildItem(JsonObject object) {
        Page page = new Page();
        page.setId(object.get("id").getAsInt());
        page.setWidth(object.get("w").getAsInt());
        page.setHeight(object.get("h").getAsInt());
        return page;
    }
}
