package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Bookmarked item, stored in the bookmarks table.
 */
@DatabaseTable(tableName = "bookmarks")
public final class Bookmarks {

    /**
     * The FIELD_PATH_TO_FOLDER constant maps to the column "path_to_file", so queries must use the
     * constant rather than the field's name.
     */
    public final static String FIELD_DATA_APP_ID = "data_app_id";
    public final static String FIELD_DATA_ITEM_ID = "data_item_id";
    public final static String FIELD_ITEM_INDEX = "item_index";
    public final static String FIELD_FILE_NAME = "file_name";
    public final static String FIELD_FILE_TYPE = "file_type";
    public final static String FIELD_PATH_TO_FOLDER = "path_to_file";

    @DatabaseField(columnName = FIELD_DATA_APP_ID)
    private int mDataAppId;

    /**
     * Unlike the other tables, the database assigns this id when the row is created, so a new
     * bookmark needs no id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_DATA_ITEM_ID)
    private int mDataItemId;

    //index of item
    @DatabaseField(columnName = FIELD_ITEM_INDEX)
    private int mIndex;

    @DatabaseField(columnName = FIELD_FILE_NAME)
    private String mFileName;

    @DatabaseField(columnName = FIELD_FILE_TYPE)
    private int mFileType;

    @DatabaseField(columnName = FIELD_PATH_TO_FOLDER)
    private String mPathToFolder;

    /**
     * ORMLite uses the no-argument constructor to build each row it reads.
     */
    public Bookmarks() {

    }

    /**
     * @param pathToFile the mPathToFolder to set
     */
    public void setPathToFolder(String pathToFile) {
        this.mPathToFolder = pathToFile;
    }

    /**
     * @return the mPathToFolder
     */
    public String getPathToFolder() {
        return mPathToFolder;
    }

    /**
     * @return the mFileType
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * @param type the mFileType to set
     */
    public void setFileType(int type) {
        this.mFileType = type;
    }

    /**
     * @param index the mIndex to set
     */
    public void setItemIndex(int index) {
        // Stored in the "item_index" column.
        this.mIndex = index;
    }

    /**
     * @return the mIndex
     */
    public int getItemIndex() {
        return mIndex;
    }

    /**
     * @param dataItemId the mDataItemId to set
     */
    public void setDataItemId(int dataItemId) {
        this.mDataItemId = dataItemId;
    }



    /**
     * @return the mDataAppId
     */
    public int getDataAppId() {
        return mDataAppId;
    }

    /**
     * @param dataAppId the mDataAppId to set
     */
    public void setDataAppId(int dataAppId) {
        this.mDataAppId = dataAppId;
    }

    /**
     * @return the mDataItemId
     */
    public int getDataItemId() {
        return mDataItemId;
    }

    /**
     * @return the mFileName
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * @param fileName the mFileName to set
     */
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
}
