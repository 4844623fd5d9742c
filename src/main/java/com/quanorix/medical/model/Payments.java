/*
 * Holds purchase data that buildItem reads from the keys bought, price and validDueDate. There are
 * no setters, so the fields are fixed once built; it implements Serializable, and all three fields
 * are of serializable types.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public final class Payments implements Serializable {

    private int mPrice;
    private boolean mBought;
    private String validDueDate;

    public int getPrice() {
        return mPrice;
    }

    public String getValidDueDate() {
        return validDueDate;
    }

    public boolean isBought() {
        return mBought;
    }

    public static Payments buildItem(JsonObject object) {
        final Payments point = new Payments();
        point.mBought = object.get("bought").getAsBoolean();
        point.mPrice = object.get("price").getAsInt();
        // The due date stays a string; a JSON null here makes getAsString throw.
        point.validDueDate = object.get("validDueDate").getAsString();
        return point;
    }
}
