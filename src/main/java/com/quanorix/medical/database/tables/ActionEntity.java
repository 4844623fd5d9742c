/*
 * Maps one interactive action, typed as audio, gallery, link, video or telephone, to ORMLite's
 * action_entity table. Position, icon placement and size are stored as floats together with page,
 * issue, icon and type ids. Each action links to a parent DataItemEntity and eagerly loads its
 * PhotoEntity children, which getPhotos returns ordered by position. getImageResource maps the
 * action type id to an icon drawable, and equals accepts either another ActionEntity or a model
 * Action, so stored actions can be matched against model ones.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.R;
import com.quanorix.medical.model.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "action_entity")
public final class ActionEntity implements Serializable{

    /**
     * These constants name the columns in the annotations below; changing a value renames the
     * column, which existing databases only pick up once DB_VERSION is raised and the tables are
     * rebuilt.
     */
    public static final String FIELD_ID = "action_id";

    public static final String FIELD_ACTION_ID = "action_action_id";
    public static final String FIELD_FULL_LINK = "action_full_link";
    public static final String FIELD_PAGE_ID = "action_page_id";
    public static final String FIELD_ISHUE_ID = "action_ishue_id";
    public static final String FIELD_ICON_ID = "action_icon_id";
    public static final String FIELD_POS_X = "action_pos_x";
    public static final String FIELD_POS_Y = "action_pos_y";
    public static final String FIELD_ICON_HIDED = "action_icon_hided";
    public static final String FIELD_ICON_POS_X = "action_icon_pos_x";

    public static final String FIELD_ICON_POS_Y = "action_icon_pos_y";
    public static final String FIELD_WIDTH = "action_width";
    public static final String FIELD_HEIGHT = "action_height";
    public static final String FIELD_MARK_TYPE_ID = "action_mark_type_id";
    public static final String FIELD_ACTION_TYPE_ID = "action_action_type_id";
    public static final String FIELD_ACTION_TYPE_NAME = "action_type_name";
	public static final String FIELD_DOWNLOADED = "action_downloaded";

    /**
     * Values compared against mActionTypeId in getImageResource; only gallery, link and tel get an
     * icon of their own.
     */
    public static final int ACTION_TYPE_AUDIO = 1;
    public static final int ACTION_TYPE_GALLERY = 2;
    public static final int ACTION_TYPE_LINK = 3;
    public static final int ACTION_TYPE_VIDEO = 4;
    public static final int ACTION_TYPE_TEL = 5;

    /**
     * The primary key is assigned by the caller, not generated, so setId must be called before a
     * create, and creating a second row with the same id fails on the key constraint.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    private int id;

    @DatabaseField(columnName = FIELD_ACTION_ID)
    private int mActionId;

    @DatabaseField(columnName = FIELD_FULL_LINK)
    private String mFullLink;

    @DatabaseField(columnName = FIELD_PAGE_ID)
    private int mPageId;

    @DatabaseField(columnName = FIELD_ISHUE_ID)
    private int  mIshueId;

    @DatabaseField(columnName = FIELD_ICON_ID)
    private int mIconId ;

    @DatabaseField(columnName = FIELD_POS_X)
    private float mPosX;

    @DatabaseField(columnName = FIELD_POS_Y)
    private float mPosY;

    @DatabaseField(columnName = FIELD_ICON_HIDED)
    private int mIconHided;

    @DatabaseField(columnName = FIELD_ICON_POS_X)
    private float mIconPosX;

    @DatabaseField(columnName = FIELD_ICON_POS_Y)
    private float mIconPosY;

    @DatabaseField(columnName = FIELD_WIDTH)
    private float mWidth;

    @DatabaseField(columnName = FIELD_HEIGHT)
    private float mHeight;

    @DatabaseField(columnName = FIELD_MARK_TYPE_ID)
    private short mMarkTypeId;

    @DatabaseField(columnName = FIELD_ACTION_TYPE_ID)
    private short mActionTypeId;

    @DatabaseField(columnName = FIELD_ACTION_TYPE_NAME)
    private String mActionTypeName;

    /**
     * Only the parent's id is stored in this row; foreignAutoRefresh reloads the full
     * DataItemEntity on each query, following nested foreign references up to three levels deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    /**
     * ORMLite fills this eager collection with every PhotoEntity row whose foreign field refers to
     * this action when the action is read through a DAO. On an instance made with the constructor
     * it stays null, and getPhotos and getPhotoArray then throw NullPointerException.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<PhotoEntity> mPhotos;

	@DatabaseField(columnName = FIELD_DOWNLOADED)
	private boolean mDownloaded;

    /**
     * Not annotated, so it is never persisted: it starts false on every new or freshly loaded
     * instance and exists only in memory.
     */
    private boolean mRecalculated = false;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * ORMLite needs this no-argument constructor to build instances from query results.
     */
    public ActionEntity() {

    }

    public boolean isRecalculated() {
        return mRecalculated;
    }

    public void setRecalculated(boolean mRecalculated) {
        this.mRecalculated = mRecalculated;
    }



    /**
     * @param link the mFullLink to set
     */
    public void setFullLink(String link) {
        this.mFullLink = link;
    }

    /**
     * @return the mFullLink
     */
    public String getFullLink() {
        return mFullLink;
    }

    /**
     * @return the mPageId
     */
    public int getPageId() {
        return mPageId;
    }

    /**
     * @param pageId the mPageId to set
     */
    public void setPageId(int pageId) {
        this.mPageId = pageId;
    }

    /**
     * @param ishueId the mIshueId to set
     */
    public void setIshueId(int ishueId) {
        this.mIshueId = ishueId;
    }

    /**
     * @param iconId the mIconId to set
     */
    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    /**
     * @param posX the mPosX to set
     */
    public void setPosX(float posX) {
        this.mPosX = posX;
    }

    /**
     * Kept as an int column rather than a boolean; the stored value is returned unchanged.
     */
    public int getIconHided() {
        return mIconHided;
    }

    public void setIconHided(int mIconHided) {
        this.mIconHided = mIconHided;
    }

    /**
     * @param posY the mPosY to set
     */
    public void setPosY(float posY) {
        this.mPosY = posY;
    }

    /**
     * @param iconPosX the mIconPosX to set
     */
    public void setIconPosX(float iconPosX) {
        this.mIconPosX = iconPosX;
    }

    /**
     * @param iconPosY the mIconPosY to set
     */
    public void setIconPosY(float iconPosY) {
        this.mIconPosY = iconPosY;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float mWidth) {
        this.mWidth = mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * @return the mMarkTypeId
     */
    public short getMarkTypeId() {
        return mMarkTypeId;
    }

    /**
     * @param markTypeId the mMarkTypeId to set
     */
    public void setMarkTypeId(short markTypeId) {
        this.mMarkTypeId = markTypeId;
    }

    /**
     * @return the mActionTypeId
     */
    public short getActionTypeId() {
        return mActionTypeId;
    }

    /**
     * @param actionTypeId the mActionTypeId to set
     */
    public void setActionTypeId(short actionTypeId) {
        this.mActionTypeId = actionTypeId;
    }

    /**
     * @return the mActionTypeName
     */
    public String getActionTypeName() {
        return mActionTypeName;
    }

    /**
     * @param actionTypeName the mActionTypeName to set
     */
    public void setActionTypeName(String actionTypeName) {
        this.mActionTypeName = actionTypeName;
    }

	public boolean getDownloaded() {
		return mDownloaded;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.mDownloaded = downloaded;
	}

	/**
	 * @return the mActionId
	 */
    public int getActionId() {
        return mActionId;
    }

    /**
     * @param actionId the mActionId to set
     */
    public void setActionId(int actionId) {
        this.mActionId = actionId;
    }

    /**
     * @return the mPosX
     */
    public float getPosX() {
        return mPosX;
    }

    /**
     * @return the mPosY
     */
    public float getPosY() {
        return mPosY;
    }

    /**
     * @return the mIconPosX
     */
    public float getIconPosX() {
        return mIconPosX;
    }

    /**
     * @return the mIconPosY
     */
    public float getIconPosY() {
        return mIconPosY;
    }

    /**
     * @return the mIshueId
     */
    public int getIshueId() {
        return mIshueId;
    }

    /**
     * @return the mIconId
     */
    public int getIconId() {
        return mIconId;
    }

    public void setDataItemEntity(DataItemEntity dataItemEntity){
        this.mDataItemEntity = dataItemEntity;
    }
    
    /**
     * Copies the collection into a new list so the sort does not reorder the collection itself,
     * then orders by ascending position: photos at positions 3, 1, 2 come back as 1, 2, 3. Photos
     * with equal positions keep their collection order, since Collections.sort is stable.
     */
    public List<PhotoEntity> getPhotos() {
        List<PhotoEntity> list = new ArrayList<PhotoEntity>();
        
        for (PhotoEntity entity : mPhotos) {
            list.add(entity);
        }
        
        //sort by position
        Collections.sort(list, new Comparator<PhotoEntity>() {

            @Override
            public int compare(PhotoEntity lhs, PhotoEntity rhs) {
                // A negative difference puts lhs first; for positions 1 and 3 the result is -2, so
                // position 1 comes first.
                return (lhs.getPosition() - rhs.getPosition());
            }
        });
        
        return list;
    }
    
    /**
     * Unlike getPhotos, the array keeps the collection's iteration order and is not sorted by
     * position.
     */
    public PhotoEntity[] getPhotoArray() {
        return mPhotos.toArray(new PhotoEntity[mPhotos.size()]);
    }
    
    /**
     * Return drawable icon resource id, based on action Type ID
     * @return
     */
    public int getImageResource() {
        // Type 1 (audio) has no case of its own, so it, video and any unknown id all fall through
        // to the video icon.
        switch (mActionTypeId) {
        
        case ACTION_TYPE_GALLERY:
            return R.drawable.gallery_interactive_icon;
            
        case ACTION_TYPE_LINK:
            return R.drawable.link_interactive_icon;
            
        case ACTION_TYPE_TEL:
            return R.drawable.tel_interactive_icon;
            
        case ACTION_TYPE_VIDEO:
            
        default:
            return R.drawable.video_interactive_icon;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // An Action compares equal when its IAID, action type id and action id all match this
        // entity's id, type id and action id; another ActionEntity when its id matches, as
        // hashCode does. Any other type, or an exception from the Action getters, gives false.
        if(o==null)
            return false;
        
        try {
            if(o instanceof Action) {
                Action action = (Action)o;
                
                // check common parameters
                if( (action.getIAID() == id) && (action.getActionTypeId() == mActionTypeId) &&
                        (action.getActionId() == mActionId) ){
                    
                    return true;
                    
                } else {
                    return false;
                }
                
            } else {
                return o instanceof ActionEntity && ((ActionEntity) o).getId() == id;
            }
                        
        } catch(Exception ex) {
            
            return false;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Gives 119 plus the id, so id 5 yields 124; it depends only on id, like the ActionEntity
        // branch of equals.
        return 7 * 17 + id;
    }
}
