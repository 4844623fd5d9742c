/*
 * Holds one interactive area of a page as read from a JSON object: where it sits, its size, its
 * icon placement, its type and the link it carries. Setters are private, so buildItem is the only
 * way to fill an instance. Its equals compares against a stored ActionEntity rather than another
 * Action, which lets a freshly parsed list be matched against stored rows.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.ActionEntity;

public final class Action {
    private int mIA_ID;             //"ia_id"
    private int mPageId;            //"page_id"
    private float mPosX;              //"posX"
    private float mPosY;              //"posY"
    private float mWidth;             //"width"
    private float mHeight;            //"height"
    private short mActionTypeId;    //"action_tid"
    private int mActionId;          //"action_id"
    private int mIshueId;           //"ishue_id"
    private String mFullLink;       //"full_link"
    private int mIconId;
    private int mIconHided;
    private float mIconPosX;
    private float mIconPosY;
    private Extras mExtras;

    public String getFullLink() {
        return mFullLink;
    }

    private void setFullLink(String fullLink) {
        mFullLink = fullLink;
    }

    public int getPageId() {
        return mPageId;
    }

    private void setPageId(int pageId) {
        mPageId = pageId;
    }

    public int getIshueId() {
        return mIshueId;
    }

    private void setIconHided(int hided) { mIconHided = hided; }

    public int getIconHided() { return mIconHided; }


    private void setIshueId(int ishueId) {
        mIshueId = ishueId;
    }

    public int getIconId() {
        return mIconId;
    }

    private void setIconId(int iconId) {
        mIconId = iconId;
    }

    public float getPosX() {
        return mPosX;
    }

    private void setPosX(float posX) {
        mPosX = posX;
    }

    public float getPosY() {
        return mPosY;
    }

    private void setPosY(float posY) {
        mPosY = posY;
    }

    public float getIconPosX() {
        return mIconPosX;
    }

    private void setIconPosX(float iconPosX) {
        mIconPosX = iconPosX;
    }

    public float getIconPosY() {
        return mIconPosY;
    }

    private void setIconPosY(float iconPosY) {
        mIconPosY = iconPosY;
    }

    public float getWidth() {
        return mWidth;
    }

    private void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    private void setHeight(float height) {
        mHeight = height;
    }

    public short getActionTypeId() {
        return mActionTypeId;
    }

    private void setActionTypeId(short actionTypeId) {
        mActionTypeId = actionTypeId;
    }

    public int getActionId() {
        return mActionId;
    }

    private void setActionId(int actionId) {
        mActionId = actionId;
    }

    public int getIAID() {
        return mIA_ID;
    }

    private void setIAID(int id) {
        mIA_ID = id;
    }

    public Extras getExtras() {
        return mExtras;
    }

    private void setExtras(Extras extras) {
        mExtras = extras;
    }

    /**
     * Reads every key with get(...).getAs..., so each key must be present with a non-null value.
     * The exception is full_link, where a JSON null becomes "". extras must be a JSON object,
     * which Extras.buildItem turns into its own model.
     */
    public static Action buildItem(JsonObject jsonItem) {
        Action item = new Action();

        item.setIAID(jsonItem.get("ia_id").getAsInt());
        item.setPageId(jsonItem.get("page_id").getAsInt());
        item.setIconId(jsonItem.get("icon_id").getAsInt());
        item.setPosX(jsonItem.get("posX").getAsFloat());
        item.setPosY(jsonItem.get("posY").getAsFloat());
        item.setIconPosX(jsonItem.get("ico_posX").getAsFloat());
        item.setIconPosY(jsonItem.get("ico_posY").getAsFloat());
        item.setIconHided(jsonItem.get("icon_hided").getAsInt());
        item.setWidth(jsonItem.get("width").getAsFloat());
        item.setHeight(jsonItem.get("height").getAsFloat());
        item.setActionTypeId(jsonItem.get("action_tid").getAsShort());
        item.setActionId(jsonItem.get("action_id").getAsInt());
        item.setIshueId(jsonItem.get("ishue_id").getAsInt());
        item.setFullLink(jsonItem.get("full_link").isJsonNull() ? "" : jsonItem.get("full_link").getAsString());
        item.setExtras(Extras.buildItem(jsonItem.get("extras").getAsJsonObject()));

        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        try {
            return obj instanceof ActionEntity &&
                    ((ActionEntity) obj).getId() == mIA_ID &&
                    ((ActionEntity) obj).getActionTypeId() == mActionTypeId &&
                    ((ActionEntity) obj).getActionId() == mActionId;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash depends only on ia_id and works out to 7 * 17 + id, so ia_id 3 gives 122.
        int hash = 7;
        hash = 17 * hash + this.mIA_ID;
        return hash;
    }
}
