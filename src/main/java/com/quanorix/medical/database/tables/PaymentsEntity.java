/*
 * Maps the payment state of one item to the payments_entity table: an issue id, an integer price,
 * a bought flag and a due date kept as text. It has no reference back to its item. DataItemEntity
 * points at it, and creating an item also creates this row.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Payments DB Entity
 */

@DatabaseTable(tableName = "payments_entity")
public final class PaymentsEntity implements Serializable {

    public static final String FIELD_ISSUEID = "issue_id";

    public static final String FIELD_PRICE = "price";

    public static final String FIELD_BOUGHT = "bought";

    public static final String FIELD_VALIDDUEDATE = "validDueDate";

    /**
     * Generated on insert; DataItemEntity stores this value as its foreign key, so it stays 0
     * until the row exists.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = FIELD_ISSUEID)
    private int mIssueId;

    @DatabaseField(columnName = FIELD_PRICE)
    private int mPrice;

    @DatabaseField(columnName = FIELD_BOUGHT)
    private boolean mBought;

    /**
     * Stored and returned exactly as given, with no date parsing or checking here.
     */
    @DatabaseField(columnName = FIELD_VALIDDUEDATE)
    private String mValidDueDate;

    public PaymentsEntity() {
        // empty constructor for OrmLite
    }

    public void setIssueId(int issueId) {
        mIssueId = issueId;
    }

    public int getIssueId() {
        return mIssueId;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setIsBought(boolean isBought) {
        mBought = isBought;
    }

    public boolean isBought() {
        return mBought;
    }

    public void setValidDueDate(String validDueDate) {
        mValidDueDate = validDueDate;
    }

    public String getValidDueDate() {
        return mValidDueDate;
    }
}
