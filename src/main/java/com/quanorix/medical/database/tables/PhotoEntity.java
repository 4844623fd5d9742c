/*
 * Maps one photo of an action to the photo_entity table: a position, two integer ids and an
 * optional type string. The owning ActionEntity is linked through a foreign reference set with
 * setActionEntity. Rows are keyed by a generated id, so positions and the two ids may repeat
 * across rows.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "photo_entity")
public final class PhotoEntity implements Serializable {

    public static final String FIELD_POSITION = "photo_position";

    public static final String FIELD_GF_ID = "photo_gf_id";

    public static final String FIELD_GD_ID = "photo_gd_id";

    public static final String FIELD_TYPE = "photo_type";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_POSITION)
    private int mPosition;

    @DatabaseField(columnName = FIELD_GF_ID)
    private int mGfId;

    @DatabaseField(columnName = FIELD_GD_ID)
    private int mGdId;

    /**
     * Explicitly declared nullable, so a photo may be stored without a type and getType may return
     * null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_TYPE)
    private String mType;

    /**
     * Stored as the action row's id; auto-refresh loads the action with each photo, capped at
     * three nested refresh levels.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ActionEntity mActionEntity;

    public PhotoEntity() {
        // empty constructor for OrmLite
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getGfId() {
        return mGfId;
    }

    public void setGfId(int gfId) {
        mGfId = gfId;
    }

    public int getGdId() {
        return mGdId;
    }

    public void setGdId(int gdId) {
        mGdId = gdId;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setActionEntity(ActionEntity actionEntity) {
        mActionEntity = actionEntity;
    }
}
