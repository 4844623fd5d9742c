/*
 * Gson model for the catalog's basic-issues response: a result flag, a list of Response records
 * and a language id. toEntity turns each Response into a BasicIssueEntity. It passes on id, title,
 * fullName and languageMask, along with the top-level langId, which every entity shares. The other
 * Response fields are parsed and can be read through getters or toString, but they are not stored
 * in entities. @SerializedName maps JSON keys such as "fullname" and "lang_id" onto the fields.
 * @Expose only has an effect for a Gson built with excludeFieldsWithoutExposeAnnotation.
 */
package com.quanorix.medical.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quanorix.medical.database.tables.BasicIssueEntity;

import java.util.ArrayList;
import java.util.List;

public class BasicIssues {

    /**
     * Boxed Boolean, so a missing "result" key stays null rather than becoming false.
     */
    @SerializedName("result")
    @Expose
    private Boolean result;
    /**
     * Stays null when the JSON has no "response" key, which is why toEntity checks for null before
     * looping.
     */
    @SerializedName("response")
    @Expose
    private List<Response> response = null;
    /**
     * A primitive int, so it defaults to 0 when the key is absent. It has no getter and leaves
     * this object only through toEntity and toString.
     */
    @SerializedName("lang_id")
    @Expose
    private int langId;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public List<Response> getResponse() {
        return response;
    }

    public void setResponse(List<Response> response) {
        this.response = response;
    }

    /**
     * The response list prints through each Response's own toString.
     */
    @Override
    public String toString() {
        return "BasicIssues{" +
                "result=" + result +
                ", response=" + response +
                ", langId=" + langId +
                '}';
    }

    /**
     * Never returns null: a null or empty response yields an empty list. Entities keep the
     * response order, and duplicate ids are not filtered out.
     */
    public List<BasicIssueEntity> toEntity() {
        List<BasicIssueEntity> items = new ArrayList<>();
        if (response != null && response.size() > 0) {
            for (Response resp : response) {
                // The same langId from the top level goes into every entity, since individual
                // records carry no language id of their own.
                items.add(new BasicIssueEntity(resp.id, resp.title, resp.fullName, langId, resp.languageMask));
            }
        }
        return items;
    }

    /**
     * A non-static inner class, so creating one outside Gson needs an enclosing BasicIssues
     * instance.
     */
    public class Response {

        /**
         * A primitive int that is 0 when "id" is absent.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * The JSON key is "fullname", while the accessors below are named getFullname and
         * setFullname even though the field is fullName.
         */
        @SerializedName("fullname")
        @Expose
        private String fullName;
        /**
         * These fields are kept as raw strings even where the values look numeric, and toEntity
         * does not read them.
         */
        @SerializedName("create_date")
        @Expose
        private String createDate;
        @SerializedName("size")
        @Expose
        private String size;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("owner_id")
        @Expose
        private String ownerId;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("page_type")
        @Expose
        private String pageType;
        @SerializedName("page_file_type")
        @Expose
        private String pageFileType;
        @SerializedName("content_folder_id")
        @Expose
        private String contentFolderId;
        @SerializedName("icon_id")
        @Expose
        private String iconId;
        @SerializedName("order")
        @Expose
        private String order;
        @SerializedName("content_group_id")
        @Expose
        private String contentGroupId;
        /**
         * Passed to BasicIssueEntity unchanged as a String, without being parsed.
         */
        @SerializedName("language_mask")
        @Expose
        private String languageMask;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFullname() {
            return fullName;
        }

        public void setFullname(String fullname) {
            this.fullName = fullname;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPageType() {
            return pageType;
        }

        public void setPageType(String pageType) {
            this.pageType = pageType;
        }

        public String getPageFileType() {
            return pageFileType;
        }

        public void setPageFileType(String pageFileType) {
            this.pageFileType = pageFileType;
        }

        public String getContentFolderId() {
            return contentFolderId;
        }

        public void setContentFolderId(String contentFolderId) {
            this.contentFolderId = contentFolderId;
        }

        public String getIconId() {
            return iconId;
        }

        public void setIconId(String iconId) {
            this.iconId = iconId;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getContentGroupId() {
            return contentGroupId;
        }

        public void setContentGroupId(String contentGroupId) {
            this.contentGroupId = contentGroupId;
        }

        public String getLanguageMask() {
            return languageMask;
        }

        public void setLanguageMask(String languageMask) {
            this.languageMask = languageMask;
        }

        /**
         * Every value is wrapped in quotes, including the int id, so a missing string shows as
         * 'null'.
         */
        @Override
        public String toString() {
            return "Response{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", fullname='" + fullName + '\'' +
                    ", createDate='" + createDate + '\'' +
                    ", size='" + size + '\'' +
                    ", type='" + type + '\'' +
                    ", ownerId='" + ownerId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", pageType='" + pageType + '\'' +
                    ", pageFileType='" + pageFileType + '\'' +
                    ", contentFolderId='" + contentFolderId + '\'' +
                    ", iconId='" + iconId + '\'' +
                    ", order='" + order + '\'' +
                    ", contentGroupId='" + contentGroupId + '\'' +
                    ", languageMask='" + languageMask + '\'' +
                    '}';
        }
    }
}
