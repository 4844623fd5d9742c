/*
 * Holds one photo entry, which buildItem reads from the keys gd_id, gf_id, position and type; the
 * setters are private, so only buildItem fills it. Extras sorts its photos by the position value.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Photo {

    private int mGdId;
    private int mGfId;
    private int mPosition;
    private String mType;

    public String getType() {
        return mType;
    }

    private void setType(final String type) {
        this.mType = type;
    }

    public int getGfId() {
        return mGfId;
    }

    private void setGfId(final int urlId) {
        this.mGfId = urlId;
    }

    /**
     * Serves as the sort key for Extras.getPhotos, which orders photos by ascending position.
     */
    public int getPosition() {
        return mPosition;
    }

    private void setPosition(final int position) {
        this.mPosition = position;
    }

    public int getGdId() {
        return mGdId;
    }

    private void setGdId(final int id) {
        this.mGdId = id;
    }

    /**
     * Each of the four keys must be present, or get returns null and the chained call throws.
     */
    public static Photo buildItem(JsonObject object) {
        final Photo image = new Photo();
        image.setGdId(object.get("gd_id").getAsInt());
        image.setGfId(object.get("gf_id").getAsInt());
        image.setPosition(object.get("position").getAsInt());
        image.setType(object.get("type").getAsString());
        return image;
    }
}
