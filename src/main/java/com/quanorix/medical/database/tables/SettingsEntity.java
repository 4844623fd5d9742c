/*
 * Maps the settings of one item to the settings_entity table. A row holds six byte-sized values,
 * an orientation string, a foreign reference to the item and a primary key assigned through setId.
 * The caller sets the key and the item reference separately, and no code here checks that they
 * name the same item.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "settings_entity")
public final class SettingsEntity implements Serializable{

    /**
     * Column names are private here except FIELD_ID, so only the key column name is available to
     * queries outside the class.
     */
    private static final String FIELD_SWIPE_TYPE = "swipe_type";

    private static final String FIELD_AUDIO = "audio";

    private static final String FIELD_ORIENTATION = "orientation";

    private static final String FIELD_LINK = "link";

    private static final String FIELD_VIDEO = "video";

    private static final String FIELD_GALLERY = "gallery";

    private static final String FIELD_SPISPAGE = "spistresci_page";

    /**
     * Same column name as DataItemEntity.FIELD_ID, but in this table it names the settings row's
     * own primary key.
     */
    public static final String FIELD_ID = "item_id";

    /**
     * Stored as a byte, as are the next values except orientation, so each setter accepts only
     * -128 to 127; the class assigns them no further meaning.
     */
    @DatabaseField(columnName = FIELD_SWIPE_TYPE)
    private byte mSwipeType;

    @DatabaseField(columnName = FIELD_AUDIO)
    private byte mAudio;

    @DatabaseField(columnName = FIELD_ORIENTATION)
    private String mOrientation;

    @DatabaseField(columnName = FIELD_VIDEO)
    private byte mVideo;

    @DatabaseField(columnName = FIELD_GALLERY)
    private byte mGallery;

    @DatabaseField(columnName = FIELD_LINK)
    private byte mLink;

    @DatabaseField(columnName = FIELD_SPISPAGE)
    private byte mSpisPage;

    /**
     * Stored as a foreign id column; reading a settings row also loads the item, up to three
     * nested refresh levels.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    /**
     * Assigned rather than generated, so it must be set before the row is created, and a second
     * row with the same id conflicts on the primary key.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    private int mItemId;

    public SettingsEntity() {
        // empty constructor for OrmLite
    }

    public void setDataItemEntity(DataItemEntity dataItemEntity) {
        mDataItemEntity = dataItemEntity;
    }

    public void setId(int id) {
        mItemId = id;
    }

    public int getId() {
        return mItemId;
    }

    public byte getSwipeType() {
        return mSwipeType;
    }

    public void setSwipeType(byte swipeType) {
        mSwipeType = swipeType;
    }

    public byte getAudio() {
        return mAudio;
    }

    public void setAudio(byte audio) {
        mAudio = audio;
    }

    public byte getVideo() {
        return mVideo;
    }

    public void setVideo(byte video) {
        mVideo = video;
    }

    public byte getGallery() {
        return mGallery;
    }

    public void setGallery(byte gallery) {
        mGallery = gallery;
    }

    public byte getLink() {
        return mLink;
    }

    public void setLink(byte link) {
        mLink = link;
    }

    public byte getSpisPage() {
        return mSpisPage;
    }

    public void setSpisPage(byte spisStronicy) {
        mSpisPage = spisStronicy;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }
}
