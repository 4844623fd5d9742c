/*
 * Pairs an item name with a picture string in public fields that the constructor sets and callers
 * may overwrite directly.
 */
package com.quanorix.medical.model;

public class StoreModel {

    public String mItemName;
    public String mItemPicture;

    public StoreModel(String itemName, String itemPicture) {
        mItemName = itemName;
        mItemPicture = itemPicture;
    }

}
