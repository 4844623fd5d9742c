/*
 * Builds a transparent overlay view for one action record, optionally holding an icon button
 * chosen by the record's action type, mark type and icon-hidden flag. The constructor stores the
 * record and listener, then runs the type switch, which creates the button view and picks its
 * drawable. Link actions whose full link parses as a whole number get no button. itemClicked
 * forwards clicks, with the record, to the listener.
 */
package com.quanorix.medical.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.ActionEntity;

public final class InteractiveLayout extends RelativeLayout
{
    private boolean mShowButton = false;
    /**
     * Stays null until setShowButton(true) runs; every such call creates and adds a new ImageView
     * and points this field at it.
     */
    private ImageView mInteractiveButton;
    private int mActionTypeId;
    private ActionEntity mActionEntity;
    private InteractiveClickListener mClickListener;

    public InteractiveLayout(Context context, ActionEntity actionEntity, InteractiveClickListener clickListener)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        mActionEntity = actionEntity;
        mClickListener = clickListener;
        // Runs last because the switch reads mActionEntity; calling it before the assignments
        // above would dereference a null record.
        setButtonActionType(mActionEntity.getActionTypeId());
    }

    private void setShowButton(boolean showButton)
    {
        mShowButton = showButton;
        if (mShowButton)
        {
            mInteractiveButton = new ImageView(getContext());
            mInteractiveButton.setAdjustViewBounds(true);
            mInteractiveButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mInteractiveButton);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setButtonActionType(int actionTypeId)
    {
        // An id outside the four cases only stores the id, leaving the layout with no child views.
        mActionTypeId = actionTypeId;
        // Action types: 2 gallery, 3 link, 4 video, 5 phone; mark type 1 shows no button
        switch (mActionTypeId)
        {
            case ActionEntity.ACTION_TYPE_GALLERY:
            {
                // A mark type of 1 passes false, so no view is created and the && short-circuit
                // below never touches the null button.
                setShowButton(!(mActionEntity.getMarkTypeId() == 1));
                if (mShowButton && mActionEntity.getIconHided() == 0)
                    mInteractiveButton.setImageResource(R.drawable.gallery_interactive_icon);
                else setBackgroundColor(Color.TRANSPARENT);
                break;
            }
            case ActionEntity.ACTION_TYPE_LINK:
            {
                // A link such as "12a" fails to parse and follows the same icon rules as the
                // gallery case, while "5551234" parses and gets no button.
                if (!isNumber(mActionEntity.getFullLink()))
                {
                    setShowButton(!(mActionEntity.getMarkTypeId() == 1));
                    if (mShowButton && mActionEntity.getIconHided() == 0)
                        mInteractiveButton.setImageResource(R.drawable.link_interactive_icon);
                    else setBackgroundColor(Color.TRANSPARENT);
                }
                else
                {
                    setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_VIDEO:
            {
                setShowButton(mActionEntity.getMarkTypeId() != 1);
                if (mShowButton && mActionEntity.getIconHided() == 0)
                    mInteractiveButton.setImageResource(R.drawable.video_interactive_icon);
                else
                {
                    // In types 4 and 5, a hidden icon, or mark type 1, still adds a button view
                    // with no image set.
                    setShowButton(true);
                    setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_TEL:
            {
                setShowButton(mActionEntity.getMarkTypeId() != 1);
                if (mShowButton && mActionEntity.getIconHided() == 0)
                    mInteractiveButton.setImageResource(R.drawable.tel_interactive_icon);
                else
                {
                    setShowButton(true);
                    setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
        }
    }

    /**
     * Returns true only for strings Long.parseLong accepts: "-42" gives true, while null, "",
     * "12a" or a 20-digit value throw and give false.
     */
    public static boolean isNumber(String uri)
    {
        try
        {
            Long.parseLong(uri);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Does nothing without a listener; otherwise hands it the same entity given to the
     * constructor.
     */
    public void itemClicked()
    {
        if (mClickListener != null)
            mClickListener.onInteractiveViewClicked(mActionEntity);
    }
}
