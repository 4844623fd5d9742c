/*
 * Stores one issue as a row in ORMLite's basic_issue table: id, title, full name, language id and
 * a binary language mask, plus read, downloaded and visited flags and a local file path. The
 * remote cover image and PDF addresses are built by appending the stored full name to a fixed base
 * URL.
 */
package com.quanorix.medical.database.tables;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.net.MalformedURLException;
import java.net.URL;

@DatabaseTable(tableName = "basic_issue")
public final class BasicIssueEntity {

    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_FULL_NAME = "full_name";
    public static final String FIELD_LANGUAGE_ID = "language_id";
    public static final String FIELD_LANGUAGE_MASK = "language_mask";
    public static final String FIELD_READED = "readed";
    public static final String FIELD_DOWNLOADED = "downloaded";
    public static final String FIELD_VISITED = "visited";

    /**
     * Of the column names, only this one is private, so nothing outside this class refers to it.
     */
    private static final String FIELD_FILE_PATH = "file_path";

    private static final String BASE_URL = "http://demos.publisher.example/";

    /**
     * Assigned id, not generated: the five-argument constructor or setId must set it before the
     * row is created.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    private int id;

    @DatabaseField(columnName = FIELD_TITLE)
    private String mTitle;

    @DatabaseField(columnName = FIELD_FULL_NAME)
    private String mFullName;

    @DatabaseField(columnName = FIELD_LANGUAGE_ID)
    private int mLanguageId;

    @DatabaseField(columnName = FIELD_LANGUAGE_MASK)
    private String mLanguageMask;

    /**
     * These defaults apply to new instances; rows loaded from the table get their stored values
     * instead.
     */
    @DatabaseField(columnName = FIELD_READED)
    private boolean mReaded = false;

    @DatabaseField(columnName = FIELD_DOWNLOADED)
    private boolean mDownloaded = false;

    @DatabaseField(columnName = FIELD_VISITED)
    private boolean mVisited = false;

    @DatabaseField(columnName = FIELD_FILE_PATH)
    private String mFilePath;

    public BasicIssueEntity() {

    }

    public BasicIssueEntity(int id, String title, String fullName, int languageId, String languageMask) {
        this.id = id;
        this.mTitle = title;
        this.mFullName = fullName;
        this.mLanguageId = languageId;
        this.mLanguageMask = languageMask;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isReaded() {
        return mReaded;
    }

    public void setReaded(boolean readed) {
        this.mReaded = readed;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public boolean isVisited() {
        return mVisited;
    }

    public void setVisited(boolean visited) {
        this.mVisited = visited;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public String getLanguageMask() {
        return mLanguageMask;
    }

    // language mask is stored as a binary string
    public int getLanguageMaskInt() {
        // Parses in base 2, so "101" yields 5; a null or non-binary mask, or one whose value
        // exceeds Integer.MAX_VALUE, throws NumberFormatException.
        return Integer.parseInt(this.mLanguageMask, 2);
    }

    public void setLanguageMask(String languageMask) {
        this.mLanguageMask = languageMask;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public Uri getImageUri() {
        // replace changes every occurrence of "pdf" in the name, not just the extension, so
        // "pdf_issue.pdf" becomes "jpg_issue.jpg"; a null full name throws NullPointerException.
        return Uri.parse(BASE_URL + mFullName.replace("pdf", "jpg"));
    }

    public URL getPdfUri() {
        // Stays null when the joined string is not a valid URL, so callers must check the result
        // for null.
        URL url = null;
        try {
            url = new URL(BASE_URL + mFullName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
