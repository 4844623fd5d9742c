/*
 * Maps one page of a data item to the page_entity table, holding an image name, width, height and
 * a page number. The row key is generated and kept separate from that page number. The foreign
 * reference set through setDataItem is what places the row in DataItemEntity's eager pages
 * collection.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Page DB Entity
 */

@DatabaseTable(tableName = "page_entity")
public final class PageEntity implements Serializable {

    public static final String FIELD_ID = "page_id";

    public static final String FIELD_IMAGE = "page_image";

    public static final String FIELD_WIDTH = "page_width";

    public static final String FIELD_HEIGHT = "page_height";

    /**
     * Generated by the database on insert, so several rows may share one mPageId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_ID)
    private int mPageId;

    @DatabaseField(columnName = FIELD_IMAGE)
    private String mImage;

    @DatabaseField(columnName = FIELD_WIDTH)
    private int mWidth;

    @DatabaseField(columnName = FIELD_HEIGHT)
    private int mHeight;

    /**
     * Auto-refresh loads the item, which in turn loads its pages; the level cap of 3 stops that
     * cycle.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    public PageEntity() {
        // empty constructor for OrmLite
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getImage() {
        return mImage;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int pageId) {
        mPageId = pageId;
    }

    public void setDataItem(DataItemEntity dataItemEntity) {
        mDataItemEntity = dataItemEntity;
    }
}
