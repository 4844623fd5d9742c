/*
 * Stores and reads the app's catalog data in a local SQLite database through the ORMLite DAOs that
 * DBHelper exposes. DataItem models from the network are turned into entity rows for items,
 * settings, payments, actions, photos and pages, and the rows are written in that order. The class
 * also handles bookmarks and the BasicIssueEntity list, and it adds language filtering that runs
 * in memory. init must run once before getInstance is used. Most methods catch SQL errors and
 * print or log them, then return an empty list, null, false or zero.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quanorix.medical.database.DBHelper;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;
import com.quanorix.medical.model.Action;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.Page;
import com.quanorix.medical.model.Payments;
import com.quanorix.medical.model.Photo;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBManager {

    private final static String TAG = DBManager.class.getCanonicalName();

    /**
     * The single shared instance. Only init sets it, so it stays null until init runs.
     */
    private static DBManager instance;

    /**
     * Every table access goes through this one helper, which the constructor creates from the
     * context passed to init.
     */
    private DBHelper helper;

    /**
     * Creates the instance only on the first call, so later calls, even with another context, keep
     * the first helper.
     */
    public static void init(Context context)
    {
        if (instance == null) {
            instance = new DBManager(context);
        }
    }

    /**
     * Returns null if init has not run yet.
     */
    public static DBManager getInstance()
    {
        return instance;
    }

    private DBManager(Context context)
    {
        helper = new DBHelper(context);
    }

    private DBHelper getHelper()
    {
        return helper;
    }

    /**
     * createOrUpdate inserts the row, or updates it when a row with the entity's id exists. A
     * SQLException is printed and not rethrown, so the caller cannot tell that the write failed.
     */
    public void storeItem(DataItemEntity entity) {
        try {
            getHelper().getDataItemTable().createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void storeAction(ActionEntity actionEntity) {
        try {
            getHelper().getActionTable().createOrUpdate(actionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates the payments row by the entity's id, in the same way as storeItem.
     */
    public void storePayments(PaymentsEntity paymentsEntity) {
        try {
            Dao.CreateOrUpdateStatus status = getHelper().getPaymentsTable().createOrUpdate(paymentsEntity);
            if (paymentsEntity.getIssueId() == 1474) {
                Log.e("WAS CREATED", Boolean.toString(status.isCreated()));
                Log.e("WAS UPDATED", Boolean.toString(status.isUpdated()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty result can mean either no rows or a failed query.
     */
    public List<PaymentsEntity> getPaymentsAll() {
        try {
            return getHelper().getPaymentsTable().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void storePage(PageEntity pageEntity) {
        try {
            getHelper().getPagesTable().createOrUpdate(pageEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose page_id column equals pageId. Any exception is ignored. storeItem
     * and updateDataItem call this just before storePage, so each page id keeps one row.
     */
    public void deletePage(int pageId) {
        try {
            DeleteBuilder<PageEntity, String> deleteBuilder =
                    getHelper().getPagesTable().deleteBuilder();
            deleteBuilder.where().eq("page_id", pageId);
            deleteBuilder.delete();
        } catch (Exception ex) {
        }
    }

    /**
     * Removes every photo row of this action, as deletePage does for a page.
     */
    private void deletePhotos(int actionId) {
        try {
            DeleteBuilder<PhotoEntity, String> deleteBuilder =
                    getHelper().getPhotoTable().deleteBuilder();
            deleteBuilder.where().eq("mActionEntity_id", actionId);
            deleteBuilder.delete();
        } catch (Exception ex) {
        }
    }

    private void storePhoto(PhotoEntity photoEntity) {
        try {
            getHelper().getPhotoTable().createOrUpdate(photoEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void storeSettings(SettingsEntity settingsEntity) {
        try {
            getHelper().getSettingsTable().createOrUpdate(settingsEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates by the bookmark's id. toggleBookmark uses this after isBookmarkExist
     * finds no match.
     */
    public void storeBookmark(Bookmarks bookmarks) {
        try {
            getHelper().getBookmarksTable().createOrUpdate(bookmarks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void storePayment(Payments payments) {
        try {
            getHelper().getPaymentsTable().createOrUpdate(payments);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all bookmarks whose data_item_id equals the item's id. When none match, nothing is
     * deleted.
     */
    public void deleteBookmarkIfExist(DataItemEntity issue) {
        try {
            DeleteBuilder<Bookmarks, String> deleteBuilder =
                    getHelper().getBookmarksTable().deleteBuilder();
            deleteBuilder.where().eq("data_item_id", issue.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A row is deleted only when all three columns match. These are the same three keys that
     * isBookmarkExist compares, which lets toggleBookmark pair the two calls.
     */
    public void deleteBookmark(String pathToFolderWithContent, int tag, int pageNumber) {
        try {
            DeleteBuilder<Bookmarks, String> deleteBuilder =
                    getHelper().getBookmarksTable().deleteBuilder();
            deleteBuilder.where()
                    .eq("path_to_file", pathToFolderWithContent)
                    .and()
                    .eq("file_type", tag)
                    .and()
                    .eq("item_index", pageNumber);
            deleteBuilder.delete();
        } catch (Exception ex) {}
    }

    /**
     * Deletes the bookmark of this folder, file type and index if it exists, else stores one for
     * the item under the given app id.
     */
    public void toggleBookmark(int appId, DataItemEntity item, String pathToFolderWithContent, int tag, int index) {
        if (isBookmarkExist(pathToFolderWithContent, tag, index)) {
            deleteBookmark(pathToFolderWithContent, tag, index);
            return;
        }
        Bookmarks bookmark = new Bookmarks();
        bookmark.setDataAppId(appId);
        bookmark.setDataItemId(item.getId());
        bookmark.setItemIndex(index);
        bookmark.setFileName(item.getName());
        bookmark.setFileType(tag);
        bookmark.setPathToFolder(pathToFolderWithContent);
        storeBookmark(bookmark);
    }

    /**
     * Loads the whole bookmarks table and compares in memory. If a row has a null folder path,
     * equals throws, the catch returns false, and later rows are not checked.
     */
    public boolean isBookmarkExist(String pathToFolderWithContent, int tag, int pageNumber) {
        try {
            List<Bookmarks> bookmarks = getBookmarks();
            for (Bookmarks bookmark : bookmarks) {
                if (bookmark.getFileType() == tag &&
                        bookmark.getPathToFolder().equals(pathToFolderWithContent) &&
                        bookmark.getItemIndex() == pageNumber) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Sets the action on each photo before storing it, so every row is linked to actionEntity. The
     * passed entities are changed in place.
     */
    public void storePhotos(List<PhotoEntity> photosEntity, ActionEntity actionEntity) {
        for (PhotoEntity photoEntity: photosEntity) {
            photoEntity.setActionEntity(actionEntity);
            storePhoto(photoEntity);
        }
    }

    /**
     * Returns true only when the query returns null or an empty list. A SQL error returns false,
     * so the table is then treated as not empty.
     */
    public synchronized boolean isDataItemTableEmpty() {
        try {
            Dao<DataItemEntity,Integer> dao = getHelper().getDataItemTable();
            if (dao.queryForAll() == null || dao.queryForAll().size() == 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns an empty list both when no child matches and when the query fails.
     */
    public List<DataItemEntity> getItemsByParentId(int parentId) {
        Dao<DataItemEntity,Integer> dao = getHelper().getDataItemTable();
        try {
            QueryBuilder<DataItemEntity, Integer> query = dao.queryBuilder();
            query.where().eq("item_parent_id", parentId);
            return query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Matches rows whose item_favorite column is true. On error it returns an empty list.
     */
    public List<DataItemEntity> getFavoriteItems() {
        Dao<DataItemEntity,Integer> dao = getHelper().getDataItemTable();
        try {
            QueryBuilder<DataItemEntity, Integer> query = dao.queryBuilder();
            query.where().eq("item_favorite", true);
            return query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Filters getAllItems in memory, so the result keeps the descending item_order. It reads each
     * item's payments, which storeItem attaches before storing the item.
     */
    public List<DataItemEntity> getBoughtItems() {
        List<DataItemEntity> boughtItems = new ArrayList<>();
        List<DataItemEntity> items = getAllItems();
        for (DataItemEntity entity: items) {
            if (entity.getPayments().isBought()) {
                boughtItems.add(entity);
            }
        }
        return boughtItems;
    }

    /**
     * Picks the highest id, not the first row in the list. For example, ids 5, 9, 7 give 9. On
     * equal ids the earlier row is kept.
     */
    public DataItemEntity getLastIssue() {
        List<DataItemEntity> items = getAllItems();
        if (items == null || items.size() == 0) {
            return null;
        }

        DataItemEntity lastIssue = items.get(0);

        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).getId() > lastIssue.getId())
                lastIssue = items.get(i);
        }

        return lastIssue;
    }

    /**
     * getAllItems sorts by item_order in descending order, so this returns the item with the
     * highest order.
     */
    public DataItemEntity getFirstIssue() {
        List<DataItemEntity> items = getAllItems();
        if (items == null || items.size() == 0) {
            return null;
        }

        return items.get(0);
    }

    /**
     * Matches the action_id column, which holds getActionId. The entity id is set from the IAID
     * instead. Returns null when no row matches or the query fails.
     */
    public ActionEntity getActionById(int actionId) {
        Dao<ActionEntity,Integer> dao = getHelper().getActionTable();
        try {
            QueryBuilder<ActionEntity, Integer> query = dao.queryBuilder();
            query.where().eq("action_id", actionId);
            return query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches on item_id. Returns null when no row matches.
     */
    public DataItemEntity getItemById(int itemId) {
        Dao<DataItemEntity,Integer> dao = getHelper().getDataItemTable();
        try {
            QueryBuilder<DataItemEntity, Integer> query = dao.queryBuilder();
            query.where().eq("item_id", itemId);
            return query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up by the settings table's item_id column and returns the first match, or null.
     */
    public SettingsEntity getSettingsByParentId(int itemId) {
        Dao<SettingsEntity,Integer> dao = getHelper().getSettingsTable();
        try {
            QueryBuilder<SettingsEntity, Integer> query = dao.queryBuilder();
            query.where().eq("item_id", itemId);
            return query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passing false to orderBy sorts item_order in descending order. getFirstIssue and the
     * filtering methods rely on this order.
     */
    public List<DataItemEntity> getAllItems() {
        try {
            QueryBuilder<DataItemEntity, Integer> query = getHelper().getDataItemTable().queryBuilder();
            query.orderBy("item_order", false);
            return query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Keeps only issue-type items not yet marked downloaded, in the descending item_order of
     * getAllItems.
     */
    public List<DataItemEntity> getItemsForDownload() {
        List<DataItemEntity> itemsForDownload = new ArrayList<>();

        List<DataItemEntity> itemEntities = getAllItems();
        for (DataItemEntity entity: itemEntities) {
            if (!entity.isItemDownloaded() && entity.getType() == DataItem.ITEM_TYPE_ISSUE) {
                itemsForDownload.add(entity);
            }
        }
        return itemsForDownload;
    }

    /**
     * Stores each item with downloaded, favorite and bought all set to false.
     */
    public void storeDownloadedItems(List<DataItem> items) {
        for (DataItem dataItem: items) {
            storeItem(dataItem, false, false, false);
        }
    }

    /**
     * A public entry to the private storeItem that discards the returned entity.
     */
    public void storeDataItem(DataItem dataItem, boolean isDownloaded, boolean isFavorite, boolean isBought) {
        storeItem(dataItem, isDownloaded, isFavorite, isBought);
    }

    /**
     * Marks each item and its actions as downloaded. Actions are updated before their item. update
     * only changes rows that already exist and inserts nothing.
     */
    public void updateDataItems(DataItemEntity[] itemEntities) {
        for (DataItemEntity entity: itemEntities) {
            entity.setDownloaded(true);
            updateActions(entity.getActions());
            updateDataItem(entity);
        }
    }

    private void updateActions(List<ActionEntity> actionEntities) {
        for (ActionEntity entity: actionEntities) {
            entity.setDownloaded(true);
            updateAction(entity);
        }
    }

    /**
     * update writes by id. If no row has this id, nothing is changed.
     */
    private void updateAction(ActionEntity actionEntity) {
        try {
            getHelper().getActionTable().update(actionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateDataItem(DataItemEntity entity) {
        try {
            getHelper().getDataItemTable().update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first SQLException ends the loop, so the items after it are not deleted.
     */
    public void deleteDataItems(List<DataItemEntity> items) {
        try {
            Dao<DataItemEntity,Integer> dao = getHelper().getDataItemTable();
            for (DataItemEntity item: items) {
                dao.delete(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDataItem(DataItemEntity item) {
        try {
            getHelper().getDataItemTable().delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAction(ActionEntity item) {
        try {
            getHelper().getActionTable().delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges fresh data into a stored item. Only id, downloaded, name, parent, type and cover are
     * copied, so the text fields, price, order and favorite keep their stored values. Unlike
     * storeItem, it writes no settings or payments.
     */
    public void updateDataItem(DataItemEntity dbExistItem, DataItem dataItemNew, boolean isDownloaded) {
        dbExistItem.setId(dataItemNew.getId());
        dbExistItem.setDownloaded(isDownloaded);
        dbExistItem.setName(dataItemNew.getName());
        dbExistItem.setParentId(dataItemNew.getParentFolderId());
        dbExistItem.setType(dataItemNew.getType());
        dbExistItem.setCoverImageName(dataItemNew.getCoverImageName());

        storeItem(dbExistItem);

        // Each new action updates the stored action with its IAID, or is stored as a new one.
        List<ActionEntity> storedActions = dbExistItem.getActions();
        for (Action action: dataItemNew.getActions()) {
            // Starts as a new entity. If a stored action with the same IAID is found, that one is
            // reused, and when several match the last one wins.
            ActionEntity actionEntity = new ActionEntity();
            for (ActionEntity stored : storedActions) {
                if (stored.getId() == action.getIAID()) {
                    actionEntity = stored;
                }
            }
            actionEntity.setId(action.getIAID());
            actionEntity.setFullLink(action.getFullLink());
            actionEntity.setIshueId(action.getIshueId());
            actionEntity.setActionId(action.getActionId());
            actionEntity.setActionTypeId(action.getActionTypeId());
            actionEntity.setHeight(action.getHeight());
            actionEntity.setIconId(action.getIconId());
            actionEntity.setIconPosX(action.getIconPosX());
            actionEntity.setIconPosY(action.getIconPosY());
            actionEntity.setPageId(action.getPageId());
            actionEntity.setIconHided(action.getIconHided());
            actionEntity.setPosX(action.getPosX());
            actionEntity.setPosY(action.getPosY());
            actionEntity.setWidth(action.getWidth());
            actionEntity.setDataItemEntity(dbExistItem);
            storeAction(actionEntity);
            // A new action has no stored photos yet.
            List<PhotoEntity> photos = actionEntity.mPhotos == null ? new ArrayList<PhotoEntity>() : actionEntity.getPhotos();
            // Photos are matched by index. With 2 stored and 3 new, indexes 0 and 1 are
            // overwritten and index 2 is appended as a new entity. Stored photos beyond the new
            // count are left as they are.
            for (int i =0 ; i < action.getExtras().getPhotos().size(); i++) {
                if (photos.size() > i) {
                    photos.get(i).setGfId(action.getExtras().getPhotos().get(i).getGfId());
                    photos.get(i).setGdId(action.getExtras().getPhotos().get(i).getGdId());
                    photos.get(i).setPosition(action.getExtras().getPhotos().get(i).getPosition());
                    photos.get(i).setType(action.getExtras().getPhotos().get(i).getType());
                } else {
                    PhotoEntity photoEntity = new PhotoEntity();
                    photoEntity.setGdId(action.getExtras().getPhotos().get(i).getGdId());
                    photoEntity.setGfId(action.getExtras().getPhotos().get(i).getGfId());
                    photoEntity.setType(action.getExtras().getPhotos().get(i).getType());
                    photoEntity.setPosition(action.getExtras().getPhotos().get(i).getPosition());
                    photos.add(photoEntity);
                }
            }
            // Links every photo, both updated and new, to this action and writes it.
            storePhotos(photos, actionEntity);
        }

        // Each page row is rebuilt. deletePage removes any row with the same page id before the
        // new row is stored.
        if (dataItemNew.getPages() != null) {
            for (Page page : dataItemNew.getPages()) {
                PageEntity pageEntity = new PageEntity();
                pageEntity.setPageId(page.getId());
                pageEntity.setWidth(page.getWidth());
                pageEntity.setHeight(page.getHeight());
                pageEntity.setDataItem(dbExistItem);
                deletePage(page.getId());
                storePage(pageEntity);
            }
        }
    }

    /**
     * Treats the merged item as downloaded.
     */
    public void updateDataItem(DataItemEntity dbExistItem, DataItem dataItemNew) {
        updateDataItem(dbExistItem, dataItemNew, true);
    }

    /**
     * Builds a fresh entity, so every copied field replaces the stored one. Favorite comes from
     * the parameter, not from any stored row. Settings and payments are written first, then the
     * item, its actions with their photos, and last its pages.
     */
    private DataItemEntity storeItem(DataItem item, boolean isDownloaded, boolean isFavorite, boolean isBought) {
        DataItemEntity itemEntity = new DataItemEntity();
        itemEntity.setId(item.getId());
        itemEntity.setDownloaded(isDownloaded);
        itemEntity.setName(item.getName());
        itemEntity.setT1(item.getT1());
        itemEntity.setT2(item.getT2());
        itemEntity.setT3(item.getT3());
        itemEntity.setT4(item.getT4());
        itemEntity.setD1(item.getD1());
        itemEntity.setD2(item.getD2());
        itemEntity.setD3(item.getD3());
        itemEntity.setD4(item.getD4());
        itemEntity.setPriceText(item.getPriceText());
        itemEntity.setOrder(item.getOrder());
        itemEntity.setParentId(item.getParentFolderId());
        itemEntity.setType(item.getType());
        itemEntity.setCoverImageName(item.getCoverImageName());
        itemEntity.setFavorite(isFavorite);

        // The settings row points at itemEntity and is written before the item row itself.
        SettingsEntity settingsEntity = new SettingsEntity();
        settingsEntity.setId(item.getSettings().getId());
        settingsEntity.setLink(item.getSettings().getLink());
        settingsEntity.setGallery(item.getSettings().getGallery());
        settingsEntity.setVideo(item.getSettings().getVideo());
        settingsEntity.setAudio(item.getSettings().getAudio());
        settingsEntity.setSwipeType(item.getSettings().getSwipeType());
        settingsEntity.setSpisPage(item.getSettings().getSpisPage());
        settingsEntity.setDataItemEntity(itemEntity);
        storeSettings(settingsEntity);

        // Payments are keyed to the item by issueId. The bought flag is true when either the
        // server data says so or isBought is set.
        PaymentsEntity paymentsEntity = new PaymentsEntity();
        paymentsEntity.setIssueId(item.getId());
        paymentsEntity.setIsBought(item.getPayments().isBought());
        if (isBought) {
            paymentsEntity.setIsBought(true);
        }
        paymentsEntity.setPrice(item.getPayments().getPrice());
        paymentsEntity.setValidDueDate(item.getPayments().getValidDueDate());
        storePayments(paymentsEntity);

        // Attaching payments before the store lets the item row refer to them. getBoughtItems
        // reads them later.
        itemEntity.mPayments = paymentsEntity;
        storeItem(itemEntity);

        // One entity object is filled and stored for each action. Every write is keyed by the IAID
        // set at the start of the loop body.
        ActionEntity actionEntity = new ActionEntity();
        for (Action action: item.getActions()) {
            actionEntity.setId(action.getIAID());
            actionEntity.setFullLink(action.getFullLink());
            actionEntity.setIshueId(action.getIshueId());
            actionEntity.setActionId(action.getActionId());
            actionEntity.setActionTypeId(action.getActionTypeId());
            actionEntity.setHeight(action.getHeight());
            actionEntity.setIconId(action.getIconId());
            actionEntity.setIconPosX(action.getIconPosX());
            actionEntity.setIconPosY(action.getIconPosY());
            actionEntity.setIconHided(action.getIconHided());
            actionEntity.setPageId(action.getPageId());
            actionEntity.setPosX(action.getPosX());
            actionEntity.setPosY(action.getPosY());
            actionEntity.setWidth(action.getWidth());
            actionEntity.setDownloaded(isDownloaded);
            actionEntity.setDataItemEntity(itemEntity);

            storeAction(actionEntity);
            // getPhotos builds new entities, so the photos already stored for this action are
            // deleted first and each photo keeps one row.
            deletePhotos(actionEntity.getId());
            storePhotos(getPhotos(action), actionEntity);
        }

        if (item.getPages() != null) {
            for (Page page : item.getPages()) {
                PageEntity pageEntity = new PageEntity();
                pageEntity.setPageId(page.getId());
                pageEntity.setWidth(page.getWidth());
                pageEntity.setHeight(page.getHeight());
                pageEntity.setDataItem(itemEntity);
                deletePage(page.getId());
                storePage(pageEntity);
            }
        }

        return itemEntity;
    }

    /**
     * Builds new, unstored entities from the action's extras, in the same order.
     */
    private List<PhotoEntity> getPhotos(Action action) {
        List<PhotoEntity> photoEntities = new ArrayList<>();
        for (Photo photo: action.getExtras().getPhotos()) {
            PhotoEntity photoEntity = new PhotoEntity();
            photoEntity.setGdId(photo.getGdId());
            photoEntity.setGfId(photo.getGfId());
            photoEntity.setType(photo.getType());
            photoEntity.setPosition(photo.getPosition());
            photoEntities.add(photoEntity);
        }
        return photoEntities;
    }

    /**
     * Starts as an empty list so that a failed query still returns a list.
     */
    public List<Bookmarks> getBookmarks() {

        List<Bookmarks> bookmarks = new ArrayList<>();
        try {
            bookmarks = getHelper().getBookmarksTable().queryForAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bookmarks;
    }

    /**
     * Returns only bookmarks whose data_app_id equals appId, or an empty list on error.
     */
    public List<Bookmarks> getBookmarksForApp(int appId) {
        List<Bookmarks> bookmarks = new ArrayList<>();
        try {
            bookmarks = getHelper().getBookmarksTable().queryForEq("data_app_id", appId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Loads every row and keeps those for which LanguageHelper.Is accepts the row's mask and
     * languageId.
     */
    public List<BasicIssueEntity> getBasicIssues(int languageId) {
        try {
            List<BasicIssueEntity> issueEntities = getHelper().getBasicIssueTable().queryForAll();
            List<BasicIssueEntity> filteredEntities = new ArrayList<>();
            for (BasicIssueEntity entity : issueEntities) {
                if (LanguageHelper.Is(entity.getLanguageMaskInt(), languageId)) {
                    filteredEntities.add(entity);
                }
            }
            return filteredEntities;
        } catch (Exception e) {
            Logcat.e(TAG, "getBasicIssues", e);
        }
        return new ArrayList<>();
    }

    /**
     * Only rows with readed false are fetched, and they are then filtered by language as in
     * getBasicIssues.
     */
    public List<BasicIssueEntity> getBasicIssuesUnread(int languageId) {
        try {
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("readed", false);
            List<BasicIssueEntity> issueEntities = getHelper().getBasicIssueTable().queryForFieldValuesArgs(fieldValues);
            List<BasicIssueEntity> filteredEntities = new ArrayList<>();
            for (BasicIssueEntity entity : issueEntities) {
                if (LanguageHelper.Is(entity.getLanguageMaskInt(), languageId)) {
                    filteredEntities.add(entity);
                }
            }
            return filteredEntities;
        } catch (Exception e) {
            Logcat.e(TAG, "getBasicIssuesUnread", e);
        }
        return new ArrayList<>();
    }

    /**
     * Makes the table match the list. Ids that exist are updated, new ids are inserted, and stored
     * rows whose id is not in the list are deleted.
     */
    public void createUpdateBasicIssues(List<BasicIssueEntity> basicIssueEntities) {
        Dao<BasicIssueEntity, Integer> basicIssueEntityIntegerDao = getHelper().getBasicIssueTable();
        for (BasicIssueEntity issue : basicIssueEntities) {
            try {
                if (basicIssueEntityIntegerDao.idExists(issue.getId())) {
                    // Only these four columns change, so local columns such as readed and
                    // downloaded keep their stored values.
                    UpdateBuilder<BasicIssueEntity, Integer> builder = basicIssueEntityIntegerDao.updateBuilder();
                    builder.where().eq("id", issue.getId());
                    builder.updateColumnValue("language_id", issue.getLanguageId());
                    builder.updateColumnValue("full_name", issue.getFullName());
                    builder.updateColumnValue("title", issue.getTitle());
                    builder.updateColumnValue("language_mask", issue.getLanguageMask());
                    builder.update();
                    Logcat.i(TAG, "Update: " + issue.getId() + ", " + issue.getTitle());
                } else {
                    basicIssueEntityIntegerDao.createIfNotExists(issue);
                    Logcat.i(TAG, "Insert: " + issue.getId() + ", " + issue.getTitle());
                }
            } catch (SQLException e) {
                Logcat.e(TAG, "createIfNotExists", e);
            }
        }
        // The delete pass runs even if some writes above failed. An empty input list deletes every
        // stored row.
        List<BasicIssueEntity> basicIssueEntitiesFromDb = null;
        try {
            basicIssueEntitiesFromDb = basicIssueEntityIntegerDao.queryForAll();
            for (BasicIssueEntity entityFromDb : basicIssueEntitiesFromDb) {
                boolean toDelete = true;
                for (BasicIssueEntity entity : basicIssueEntities) {
                    if (entityFromDb.getId() == entity.getId()) {
                        toDelete = false;
                        break;
                    }
                }
                if (toDelete) {
                    basicIssueEntityIntegerDao.delete(entityFromDb);
                    Logcat.i(TAG, "Delete: " + entityFromDb.getId() + ", " + entityFromDb.getTitle());
                }
            }
        } catch (SQLException e) {
            Logcat.e(TAG, "queryForAll", e);
        }
    }

    /**
     * Counts rows not yet downloaded that pass the language filter. A SQL error returns 0.
     */
    public long getBasicIssuesCount(int languageId) {
        Dao<BasicIssueEntity, Integer> basicIssueEntityIntegerDao = getHelper().getBasicIssueTable();
        QueryBuilder<BasicIssueEntity, Integer> queryBuilder = basicIssueEntityIntegerDao.queryBuilder();

        long count = 0;
        try {
            Where<BasicIssueEntity, Integer> where = queryBuilder.where();
            where.eq("downloaded", false);
            queryBuilder.setWhere(where);

            List<BasicIssueEntity> entities = basicIssueEntityIntegerDao.query(queryBuilder.prepare());
            List<BasicIssueEntity> filteredEntities = new ArrayList<>();
            for (BasicIssueEntity entity : entities) {
                if (LanguageHelper.Is(entity.getLanguageMaskInt(), languageId)) {
                    filteredEntities.add(entity);
                }
            }
            count = filteredEntities.size();
        } catch (SQLException e){
            Logcat.e(TAG, "", e);
        }
        return count;
    }

    /**
     * Writes the whole entity by its id. A failure is only logged.
     */
    public void updateBasicIssue(BasicIssueEntity basicIssueEntity) {
        try {
            getHelper().getBasicIssueTable().update(basicIssueEntity);
        } catch (SQLException e) {
            Logcat.e(TAG, "Unable to update BasicIssue", e);
        }
    }
}
