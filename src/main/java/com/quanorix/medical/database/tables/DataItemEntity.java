/*
 * Maps one data item to the data_item table through OrmLite annotations. A row holds a
 * caller-assigned primary key, several text and integer columns, download and favorite flags, a
 * required link to a payments row, and two eagerly loaded child collections of pages and actions.
 * Callers fill it through setters before persisting it and read it back through getters. Those
 * getters copy the child collections into plain lists or group actions by page. Equality goes by
 * item id, and comparing against a DataItem also prunes stored actions through DBManager.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data Item DB Entity
 */

@DatabaseTable(tableName = "data_item")
public final class DataItemEntity implements Serializable {

    public static final String FIELD_ID = "item_id";

    public static final String FIELD_TYPE = "item_type";

    public static final String FIELD_SERVER_INDEX = "item_server_index";

    public static final String FIELD_PARENT_ID = "item_parent_id";

    public static final String FIELD_NAME = "item_name";

    public static final String FIELD_T1 = "item_t1";

    public static final String FIELD_T2 = "item_t2";

    public static final String FIELD_T3 = "item_t3";

    public static final String FIELD_T4 = "item_t4";

    public static final String FIELD_D1 = "item_d1";

    public static final String FIELD_D2 = "item_d2";

    public static final String FIELD_D3 = "item_d3";

    public static final String FIELD_D4 = "item_d4";

    public static final String FIELD_ORDER = "item_order";

    public static final String FIELD_PRICETEXT = "item_pricetext";

    public static final String FIELD_DOWNLOADED = "item_downloaded";

    public static final String FIELD_FAVORITE = "item_favorite";

    public static final String FIELD_PAGES = "item_pages";

    public static final String FIELD_ACTIONS = "item_actions";

    public static final String FIELD_COVER_IMAGE = "item_cover_image";

    /**
     * Primary key supplied by the caller through setId rather than generated, so two entities
     * built with the same id address the same row; equals and hashCode also rely on it alone.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    private int mItemId;

    @DatabaseField(columnName = FIELD_TYPE)
    private int mType;

    @DatabaseField(columnName = FIELD_SERVER_INDEX)
    private int mServerIndex;

    @DatabaseField(columnName = FIELD_PARENT_ID)
    private int mParentId;

    @DatabaseField(columnName = FIELD_NAME)
    private String mName;

    @DatabaseField(columnName = FIELD_T1)
    private String mT1;

    @DatabaseField(columnName = FIELD_T2)
    private String mT2;

    @DatabaseField(columnName = FIELD_T3)
    private String mT3;

    @DatabaseField(columnName = FIELD_T4)
    private String mT4;

    @DatabaseField(columnName = FIELD_D1)
    private String mD1;

    @DatabaseField(columnName = FIELD_D2)
    private String mD2;

    @DatabaseField(columnName = FIELD_D3)
    private String mD3;

    @DatabaseField(columnName = FIELD_D4)
    private String mD4;

    @DatabaseField(columnName = FIELD_ORDER)
    private int mOrder;

    @DatabaseField(columnName = FIELD_PRICETEXT)
    private String mPriceText;

    @DatabaseField(columnName = FIELD_DOWNLOADED)
    private boolean mDownloaded;

    @DatabaseField(columnName = FIELD_COVER_IMAGE)
    private String mCoverImageName;

    /**
     * Filled together with the item when OrmLite reads it, by collecting page rows whose foreign
     * reference points at this item; getPages copies it out.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<PageEntity> mPages;

    /**
     * Eagerly loaded actions of the item; equals may delete members of it from the database, and
     * getActionsMap groups it by page.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ActionEntity> mActions;

    /**
     * Stored as the payments row id and may not be null; foreignAutoCreate makes creating the item
     * also create a payments row that has no id yet, and foreignAutoRefresh fills its fields on
     * each read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    public PaymentsEntity mPayments;

    /**
     * Defaults to false, so a newly built item is not a favorite until setFavorite(true) is
     * called.
     */
    @DatabaseField(columnName = FIELD_FAVORITE)
    private boolean isFavorite = false;

    public DataItemEntity() {
        // empty constructor for OrmLite
    }

    public void setId(int id) {
        mItemId = id;
    }

    public int getId() {
        return mItemId;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setServerIndex(int serverIndex) {
        mServerIndex = serverIndex;
    }

    public int getServerIndex() {
        return mServerIndex;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setT1(String t1) {
        mT1 = t1;
    }

    public String getT1() {
        return mT1;
    }

    public void setT2(String t2) {
        mT2 = t2;
    }

    public String getT2() {
        return mT2;
    }

    public void setT3(String t3) {
        mT3 = t3;
    }

    public String getT3() {
        return mT3;
    }

    public void setT4(String t4) {
        mT4 = t4;
    }

    public String getT4() {
        return mT4;
    }

    public void setD1(String d1) {
        mD1 = d1;
    }

    public String getD1() {
        return mD1;
    }

    public void setD2(String d2) {
        mD2 = d2;
    }

    public String getD2() {
        return mD2;
    }

    public void setD3(String d3) {
        mD3 = d3;
    }

    public String getD3() {
        return mD3;
    }

    public void setD4(String d4) {
        mD4 = d4;
    }

    public String getD4() {
        return mD4;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public boolean isItemDownloaded() {
        return mDownloaded;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setCoverImageName(String coverImageName) {
        this.mCoverImageName = coverImageName;
    }

    public String getCoverImageName() {
        return mCoverImageName;
    }

    public PaymentsEntity getPayments() {
        return mPayments;
    }

    /**
     * Copies the eager collection into a new list so callers get a plain, index-addressable List;
     * a null collection yields an empty list rather than null.
     */
    public List<PageEntity> getPages() {
        List<PageEntity> pages = new ArrayList<>();

        if (mPages != null) {
            for (PageEntity page : mPages) {
                pages.add(page);
            }
        }

        return pages;
    }

    /**
     * Same copying as getPages, applied to the action collection.
     */
    public List<ActionEntity> getActions() {
        List<ActionEntity> actions = new ArrayList<>();

        if (mActions != null) {
            for (ActionEntity action : mActions) {
                actions.add(action);
            }
        }

        return actions;
    }

    /**
     * Groups actions by their page id, creating each bucket the first time that id appears; for
     * actions on pages 3, 3 and 5 the result is {3: [first, second], 5: [third]}, each bucket in
     * collection order. Unlike getActions it iterates mActions directly, so the collection must be
     * loaded.
     */
    public HashMap<Integer, ArrayList<ActionEntity>> getActionsMap() {
        HashMap<Integer, ArrayList<ActionEntity>> actionMap = new HashMap<>();
        for (ActionEntity action : mActions) {
            if (!actionMap.containsKey(action.getPageId())) {
                actionMap.put(action.getPageId(), new ArrayList<ActionEntity>());
            }
            actionMap.get(action.getPageId()).add(action);
        }

        return actionMap;
    }

    /**
     * Matches another DataItemEntity or a DataItem by id; on a DataItem match, deletes stored
     * actions the given item no longer contains
     * @param obj query object
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Another DataItemEntity matches by id alone, as hashCode does.
        boolean result = obj instanceof DataItemEntity && ((DataItemEntity) obj).mItemId == mItemId;

        try {
            if (obj instanceof DataItem) {
                DataItem targetItem = (DataItem) obj;
                result = targetItem.getId() == mItemId;
                // A DataItem with another id returns false here before any action is touched.
                if (!result) {
                    return false;
                }
                
                // Each stored action that the given item's action list does not contain is deleted
                // through DBManager; which actions count as contained depends on how that list's
                // elements compare with an ActionEntity.
                for (ActionEntity action: mActions) {
                    if (!targetItem.getActions().contains(action)) {
                        DBManager.getInstance().deleteAction(action);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from reading the target or deleting an action makes the result false,
            // even when earlier deletions have already taken place.
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Combines only the id, so it agrees with equals for two DataItemEntity objects; for id 5
        // it yields 17 * 7 + 5 = 124.
        int hash = 7;
        hash = 17 * hash + mItemId;
        return hash;
    }
}
