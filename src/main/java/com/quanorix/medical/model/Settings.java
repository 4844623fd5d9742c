/*
 * Holds per-issue display flags that buildItem reads from JSON as bytes, along with an id taken
 * from the issue_id key. The id setter is private, so the id comes only from buildItem, while the
 * byte values can be changed afterwards through public setters.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Settings {

    private int mId;
    private byte mLink;
    private byte mSwipeType;
    private byte mSpisPage;
    private byte mPrice;
    private byte mAudio;
    private byte mVideo;
    private byte mGallery;

    public int getId() {
        return mId;
    }

    private void setId(final int id) {
        this.mId = id;
    }

    public byte getLink() {
        return mLink;
    }

    public void setLink(final byte link) {
        this.mLink = link;
    }

    public byte getSwipeType() {
        return mSwipeType;
    }

    public void setSwipeType(final byte swipeType) {
        this.mSwipeType = swipeType;
    }

    public byte getSpisPage() {
        return mSpisPage;
    }

    public void setSpisPage(final byte spisPage) {
        this.mSpisPage = spisPage;
    }

    public byte getPrice() {
        return mPrice;
    }

    public void setPrice(final byte price) {
        this.mPrice = price;
    }

    public byte getAudio() {
        return mAudio;
    }

    public void setAudio(final byte audio) {
        this.mAudio = audio;
    }

    public byte getVideo() {
        return mVideo;
    }

    public void setVideo(final byte video) {
        this.mVideo = video;
    }

    public byte getGallery() {
        return mGallery;
    }

    public void setGallery(final byte gallery) {
        this.mGallery = gallery;
    }

    public static Settings buildItem(final JsonObject object) {
        final Settings settings = new Settings();
        // The id comes from issue_id, not from an id key as in the other models.
        settings.setId(object.get("issue_id").getAsInt());
        // getAsByte narrows a JSON number with byteValue, so 200 becomes -56, while a non-numeric
        // string makes Byte.parseByte throw NumberFormatException.
        settings.setSwipeType(object.get("swipe_type").getAsByte());
        // The spistresci_page value is stored under the name SpisPage.
        settings.setSpisPage(object.get("spistresci_page").getAsByte());
        settings.setAudio(object.get("audio").getAsByte());
        settings.setVideo(object.get("video").getAsByte());
        settings.setGallery(object.get("gallery").getAsByte());
        settings.setLink(object.get("link").getAsByte());
        return settings;
    }
}
