/*
 * Static helpers that turn an action's page-relative area into a pixel rectangle and place one
 * InteractiveLayout per action on a PageView. prepareInteractiveLayouts converts the percentage
 * values to pixels once, and the attach methods then multiply those pixels by the current zoom.
 * Each view is tagged with its action id, so the first pass creates the view and later passes find
 * it again and only re-lay it out. Link actions with a numeric link flash their background, while
 * other actions get an icon sized from the page and the area.
 */
package com.quanorix.medical.manager;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.medical.R;
import com.quanorix.medical.custom.ColorAnimator;
import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.pdf.PageView;
import com.quanorix.medical.util.Logcat;

import java.util.List;

public final class PageActionManager {
    private static final String TAG = PageActionManager.class.getName();

    /**
     * Converts each action's percentages of the page into pixels, in place. For example, page
     * width 1000 and height 1500 with an area of width 20 and posY 10 give width 200 and posY 150.
     */
    public static void prepareInteractiveLayouts(int width, int height, List<ActionEntity> list) {
        for (ActionEntity item : list) {

            // The flag set below makes the conversion happen only once, and the loop ends at the
            // first item that already carries it.
            if (item.isRecalculated()) break;

            item.setWidth((item.getWidth() * width) / 100);
            item.setHeight((item.getHeight() * height) / 100);
            item.setPosX((item.getPosX() * width) / 100);
            item.setPosY((item.getPosY() * height) / 100);
            // Must run after the width and height lines, because icon offsets are percentages of
            // the area's converted size. iconPosX 50 on a 200-pixel-wide area gives 100, measured
            // from the area's left edge.
            item.setIconPosX((item.getWidth() * item.getIconPosX()) / 100);
            item.setIconPosY((item.getHeight() * item.getIconPosY()) / 100);

            item.setRecalculated(true);
        }
    }

    private static void attachInteractiveLayouts_firsttouch_ico(PageView page, ActionEntity action, InteractiveLayout iv, float zoomScale) {
        // The icon side is 6% of the page's shorter side, capped at the area's shorter side. A
        // page of 800x1200 gives 48, and a 30x100 area then cuts it to 30.
        float iconSize = page.getWidth() < page.getHeight() ? page.getWidth() : page.getHeight();
        iconSize = 0.06f * iconSize;

        float actionMinSide = action.getWidth() < action.getHeight() ? action.getWidth() : action.getHeight();
        Logcat.i(TAG, "ft_ico, icosize: " + iconSize + " item size: " + actionMinSide);
        if (actionMinSide < iconSize)
            iconSize = actionMinSide;

        // An area of mark type 1 has no icon to place.
        if (iv.getChildCount() == 0)
            return;
        // The icon is the layout's first child. Positions are not zoomed here, unlike in
        // the already-existing path.
        iv.getChildAt(0).layout((int) action.getIconPosX(),
                (int) action.getIconPosY(),
                (int) (action.getIconPosX() + iconSize),
                (int) (action.getIconPosY() + iconSize));
    }

    /**
     * Creates the area's view, tags it with the action id so later passes can find it, and places
     * it at the pixel rectangle scaled by zoomScale.
     */
    private static void attachInteractiveLayouts_firsttouch(PageView page, ActionEntity action, InteractiveClickListener listener, float zoomScale) {
        InteractiveLayout layout = new InteractiveLayout(page.getContext(), action, listener);
        layout.setTag(action.getId());
        page.addView(layout);
        layout.layout((int) (action.getPosX() * zoomScale),
                (int) (action.getPosY() * zoomScale),
                (int) ((action.getPosX() + action.getWidth()) * zoomScale),
                (int) ((action.getPosY() + action.getHeight()) * zoomScale));

        // Type 3 with a numeric link flashes its background instead of showing an icon. The cast
        // picks the overload that animates the layout itself.
        if (action.getActionTypeId() == ActionEntity.ACTION_TYPE_LINK && InteractiveLayout.isNumber(action.getFullLink()))
            animateLayout((View) layout);
        else
            attachInteractiveLayouts_firsttouch_ico(page, action, layout, zoomScale);
    }

    /**
     * Uses the same icon sizing as the first-touch path, but here the offsets are multiplied by
     * zoomScale while the icon size is not. The icon is then raised above its siblings.
     */
    private static void attachInteractiveLayouts_alreadyexist_ico(PageView page, ActionEntity action, InteractiveLayout iv, float zoomScale) {
        float iconSize = page.getWidth() < page.getHeight() ? page.getWidth() : page.getHeight();
        iconSize = 0.06f * iconSize;

        float actionMinSide = action.getWidth() < action.getHeight() ? action.getWidth() : action.getHeight();
        Logcat.i(TAG, "ft_ico_scaled, icosize: " + iconSize + " item size: " + actionMinSide + "scale: " + zoomScale);
        if (actionMinSide < iconSize)
            iconSize = actionMinSide;

        if (iv.getChildCount() == 0)
            return;
        iv.getChildAt(0).layout((int) (action.getIconPosX() * zoomScale),
                (int) (action.getIconPosY() * zoomScale),
                (int) (action.getIconPosX() * zoomScale + iconSize),
                (int) (action.getIconPosY() * zoomScale + iconSize));
        iv.getChildAt(0).bringToFront();
    }

    private static void attachInteractiveLayouts_alreadyexist(PageView page, ActionEntity action, float zoomScale) {
        // Looks up the view by the action id tag and returns quietly when there is none.
        InteractiveLayout layout = (InteractiveLayout) page.findViewWithTag(action.getId());
        if (layout == null)
            return;

        layout.layout((int) (action.getPosX() * zoomScale),
                (int) (action.getPosY() * zoomScale),
                (int) ((action.getPosX() + action.getWidth()) * zoomScale),
                (int) ((action.getPosY() + action.getHeight()) * zoomScale));

        // Numeric link areas get no icon, as in the first-touch path, so only other areas have an
        // icon placed.
        if (!(action.getActionTypeId() == ActionEntity.ACTION_TYPE_LINK && InteractiveLayout.isNumber(action.getFullLink())))
            attachInteractiveLayouts_alreadyexist_ico(page, action, layout, zoomScale);
        // Raising the view keeps the area above the page content and any views added after it.
        layout.bringToFront();
    }

    /**
     * Handles only the actions belonging to pageId. A view is created the first time and only
     * repositioned on later calls, for example after a zoom change, so repeated calls add no
     * duplicate views.
     */
    public static void attachInteractiveLayouts(PageView page, int pageId, List<ActionEntity> list, float zoomScale, InteractiveClickListener listener) {
        for (ActionEntity item : list) {
            if (item.getPageId() != pageId) continue;

            InteractiveLayout existingLayout = (InteractiveLayout) page.findViewWithTag(item.getId());

            Logcat.i(TAG, "InteractiveLayout position ail: " + item.getActionId() + ", " + item.getPosX() + ", " + item.getPosY());
            if (item.getPageId() != pageId || existingLayout != null) {
                attachInteractiveLayouts_alreadyexist(page, item, zoomScale);
            } else {
                attachInteractiveLayouts_firsttouch(page, item, listener, zoomScale);
            }
        }
    }

    /**
     * Flashes each direct InteractiveLayout child that has no children of its own, meaning areas
     * shown without an icon. A null group is ignored.
     */
    public static void animateLayout(ViewGroup viewGroup) {
        if (viewGroup == null) return;

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof InteractiveLayout) {
                if (((ViewGroup)view).getChildCount() == 0) {
                    // view is typed View here, so this calls the private overload that animates
                    // this one view rather than recursing.
                    animateLayout(view);
                }
            }
        }
    }

    private static void animateLayout(View view) {
        // Fades the background from transparent to the interactive colour and back: one repeat in
        // REVERSE mode at 1000 ms per pass, about two seconds in all.
        ObjectAnimator anim = ColorAnimator.ofBackgroundColor(view, android.R.color.transparent, R.color.interactive_background);
        anim.setRepeatCount(1);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setDuration(1000);
        anim.start();
    }
}
