/*
 * Represents one item of the app's content (folder, issue, video or gallery) parsed from a JSON
 * object. buildItem fills the scalar fields itself and hands nested actions, pages, settings and
 * payments to their own builders, turning JSON nulls into empty lists or default objects. Most
 * setters are private, so parsing is the main way to fill an instance. equals matches a parsed
 * item against a stored DataItemEntity by id and actions, and along the way can write a changed
 * price into that entity's payment row through DBManager.
 */
package com.quanorix.medical.model;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public final class DataItem {
    /**
     * Type codes come from the "type" key: 0 is an issue, 1 a folder, 2 a video and 3 a gallery.
     * FileManager switches on these values.
     */
    public static final int ITEM_TYPE_FOLDER = 1;
    public static final int ITEM_TYPE_ISSUE = 0;
    public static final int ITEM_TYPE_GALLERY = 3;
    public static final int ITEM_TYPE_VIDEO = 2;
    private int mId;
    private int mAppId;
    private int mCId;
    private String mName;
    private int mOrder;
    private String mPriceText;
    private int mParentFolderId;
    private int mType;
    /**
     * The lists start empty, so an item that never went through buildItem still returns non-null
     * lists.
     */
    private List<Page> mPages = new ArrayList<>();
    private List<Action> mActions = new ArrayList<>();
    private String mCoverImageName;
    private Settings mSettings = new Settings();
    /**
     * Stays null until setPayments is called; buildItem always sets it, using an empty Payments
     * when the JSON value is null.
     */
    private Payments mPayments;
    private String mT1;
    private String mT2;
    private String mT3;
    private String mT4;
    private String mD1;
    private String mD2;
    private String mD3;
    private String mD4;
    private int mParTdId;
    private Description mDescription;

    public int getId() {
        return mId;
    }

    private void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getT1() {
        return mT1;
    }

    public void setT1(String t1) {
        mT1 = t1;
    }

    public String getT2() {
        return mT2;
    }

    public void setT2(String t2) {
        mT2 = t2;
    }

    public String getT3() {
        return mT3;
    }

    public void setT3(String t3) {
        mT3 = t3;
    }

    public String getT4() {
        return mT4;
    }

    public void setT4(String t4) {
        mT4 = t4;
    }

    public String getD1() {
        return mD1;
    }

    public void setD1(String d1) {
        mD1 = d1;
    }

    public String getD2() {
        return mD2;
    }

    public void setD2(String d2) {
        mD2 = d2;
    }

    public String getD3() {
        return mD3;
    }

    public void setD3(String d3) {
        mD3 = d3;
    }

    public String getD4() {
        return mD4;
    }

    public void setD4(String d4) {
        mD4 = d4;
    }

    public int getOrder() {
        return mOrder;
    }

    private void setOrder(int order) {
        mOrder = order;
    }

    public String getPriceText() {
        return mPriceText;
    }

    private void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public int getParentFolderId() {
        return mParentFolderId;
    }

    private void setParentFolderId(int parentFolderId) {
        mParentFolderId = parentFolderId;
    }

    public int getType() {
        return mType;
    }

    private void setType(int type) {
        mType = type;
    }

    public List<Page> getPages() {
        Log.i("ABC getPages mPagesa:", Integer.toString(mPages.size()));
        Log.i("ABC getPages mPagesb:", Integer.toString(mPages.size()));
        return mPages;
    }

    private void setPages(List<Page> pages) {
        mPages = pages;

        Log.i("ABC pagesCount:", Integer.toString(mPages.size()));
    }

    public List<Action> getActions() {
        return mActions;
    }

    private void setActions(List<Action> actions) {
        mActions = actions;
    }

    public void setCoverImageName(String coverImageName) {
        mCoverImageName = coverImageName;
    }

    public String getCoverImageName() {
        return mCoverImageName;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getCId() {
        return mCId;
    }

    public void setCId(int cId) {
        mCId = cId;
    }

    public int getParTdId() {
        return mParTdId;
    }

    public void setParTdId(int parTdId) {
        mParTdId = parTdId;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setSettings(Settings settings) {
        mSettings = settings;
    }

    public void setPayments(Payments payments) {
        mPayments = payments;
    }

    public Payments getPayments() {
        return mPayments;
    }

    /**
     * Scalar keys are read without null checks, so each must be present and non-null. actions,
     * pages, settings and payments may hold JSON null, but the keys must still exist, because a
     * missing key makes get return null and isJsonNull then throws.
     */
    public static DataItem buildItem(JsonObject jsonItem) {
        DataItem item = new DataItem();

        item.setId(jsonItem.get("id").getAsInt());
        item.setAppId(jsonItem.get("app_id").getAsInt());
        item.setCId(jsonItem.get("c_id").getAsInt());
        item.setOrder(jsonItem.get("kolejnosc").getAsInt());
        item.setPriceText(jsonItem.get("price_text").getAsString());
        item.setCoverImageName(jsonItem.get("img").getAsString());
        item.setName(jsonItem.get("name").getAsString());
        item.setT1(jsonItem.get("t1").getAsString());
        item.setT2(jsonItem.get("t2").getAsString());
        item.setT3(jsonItem.get("t3").getAsString());
        item.setT4(jsonItem.get("t4").getAsString());
        item.setD1(jsonItem.get("d1").getAsString());
        item.setD2(jsonItem.get("d2").getAsString());
        item.setD3(jsonItem.get("d3").getAsString());
        item.setD4(jsonItem.get("d4").getAsString());
        item.setParentFolderId(jsonItem.get("p_folder").getAsInt());
        item.setType(jsonItem.get("type").getAsInt());

        item.setActions(jsonItem.get("actions").isJsonNull() ? new ArrayList<Action>() : parseActions(jsonItem.get("actions").getAsJsonArray()));
        item.setPages(jsonItem.get("pages").isJsonNull() ? new ArrayList<Page>() : parsePages(jsonItem.get("pages").getAsJsonArray()));
        item.setSettings(jsonItem.get("settings").isJsonNull() ? new Settings() : parseSettings(jsonItem.get("settings").getAsJsonObject()));
        item.setPayments(jsonItem.get("payments").isJsonNull() ? new Payments() : parsePayments(jsonItem.get("payments").getAsJsonObject()));

        return item;
    }

    private static Payments parsePayments(JsonObject jsonObject) {
        return Payments.buildItem(jsonObject);
    }

    /**
     * Skips array elements that are not JSON objects and keeps the others in order.
     */
    private static List<Page> parsePages(JsonArray jsonArray) {
        List<Page> list = new ArrayList<>();
        for (JsonElement el : jsonArray) {
            if (!el.isJsonObject())
                continue;
            list.add(Page.buildItem((JsonObject) el));
        }
        return list;
    }

    private static List<Action> parseActions(JsonArray jsonArray) {
        List<Action> list = new ArrayList<>();
        for (JsonElement el : jsonArray) {
            if (!el.isJsonObject())
                continue;
            list.add(Action.buildItem((JsonObject) el));
        }
        return list;
    }

    private static Settings parseSettings(JsonObject jsonItem) {
        return Settings.buildItem(jsonItem);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        try {
             // Equal means the ids match, the action counts match, and every parsed action is
             // found among the entity's actions.
             if (obj instanceof DataItemEntity) {
                boolean equal = ((DataItemEntity) obj).getId() == mId &&
                        mActions.size() == ((DataItemEntity) obj).getActions().size();

                if (equal) {
                    // When the ids and counts match but the price differs and the item is not
                    // bought, the entity's payment row takes the new price and is stored before
                    // the actions are compared. Calling equals can therefore write to the database
                    // even when it returns false.
                    if (mPayments.getPrice() != ((DataItemEntity) obj).getPayments().getPrice()
                        && !((DataItemEntity) obj).getPayments().isBought()) {
                        // Store the current price for an item that has not been bought
                        PaymentsEntity payments = ((DataItemEntity) obj).getPayments();
                        payments.setPrice(mPayments.getPrice());
                        payments.setIssueId(((DataItemEntity) obj).getId());
                        DBManager.getInstance().storePayments(payments);
                    }

                    for (int i = 0; i < mActions.size(); i++) {
                        // contains works across the two types because List.contains calls
                        // Action.equals on each ActionEntity, which matches on id, type and action
                        // id. The loop stops at the first parsed action with no match.
                        if (!((DataItemEntity) obj).getActions().contains(mActions.get(i))) {
                            equal = false;
                            break;
                        }
                    }
                }
                return equal;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the id feeds the hash, so id 40 gives 7 * 17 + 40 = 159.
        hash = 17 * hash + this.mId;
        return hash;
    }

}
