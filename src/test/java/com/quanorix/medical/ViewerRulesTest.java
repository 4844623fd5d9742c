/*
 * Checks the rules behind the viewer's interactive areas without opening the viewer. These cover
 * converting an area's percentages to page pixels, the icon for each action type, placing areas on
 * a PageView and passing a tap to the listener. The action helper builds one ActionEntity with
 * fixed percentages, and icon reads the resource id of the drawable in the layout's first child.
 */
package com.quanorix.medical;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.manager.PageActionManager;
import com.quanorix.medical.pdf.PageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the viewer's interactive areas. */
public class ViewerRulesTest extends AppTestSupport {

    /**
     * The area's position and size are percentages of the page; the icon position is a percentage
     * of the area.
     */
    static ActionEntity action(int type, String link, int iconHidden) {
        ActionEntity action = new ActionEntity();
        action.setActionTypeId((short) type);
        action.setFullLink(link);
        action.setIconHided(iconHidden);
        action.setPosX(25);
        action.setPosY(10);
        action.setWidth(50);
        action.setHeight(20);
        action.setIconPosX(50);
        action.setIconPosY(25);
        return action;
    }

    /** The icon drawn on an area, or 0 when it has no icon view. */
    static int icon(ActionEntity action) {
        InteractiveLayout layout = new InteractiveLayout(app(), action, null);
        return layout.getChildCount() == 0 ? 0 : shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void percentagesBecomePixelsOfThePageOnceWithIconOffsetsWithinTheArea() {
        ActionEntity action = action(2, "", 0);
        List<ActionEntity> actions = Collections.singletonList(action);

        // With a 1000 by 2000 page the values become x 250, y 200, width 500 and height 400. The
        // icon, at 50% and 25% of the area, gets 250 and 100. The second call with 500 by 500
        // leaves them unchanged, so the conversion is applied only once.
        PageActionManager.prepareInteractiveLayouts(1000, 2000, actions);
        PageActionManager.prepareInteractiveLayouts(500, 500, actions);

        assertEquals(250f, action.getPosX(), 0f);
        assertEquals(200f, action.getPosY(), 0f);
        assertEquals(500f, action.getWidth(), 0f);
        assertEquals(400f, action.getHeight(), 0f);
        assertEquals(250f, action.getIconPosX(), 0f);
        assertEquals(100f, action.getIconPosY(), 0f);
    }

    @Test
    public void eachActionTypeShowsItsIconAndANumericLinkShowsNone() {
        assertEquals(R.drawable.gallery_interactive_icon, icon(action(2, "", 0)));
        assertEquals(R.drawable.link_interactive_icon, icon(action(3, "http://content.example/about", 0)));
        // A numeric type 3 link gets no icon view, unlike a web address of the same type.
        assertEquals(0, icon(action(3, "12", 0)));
        assertEquals(R.drawable.video_interactive_icon, icon(action(4, "Resources/video/clip.mp4", 0)));
        assertEquals(R.drawable.tel_interactive_icon, icon(action(5, "+48221234567", 0)));
        // getImageResource gives the type 5 icon even with an empty link.
        assertEquals(R.drawable.tel_interactive_icon, action(5, "", 0).getImageResource());
    }

    @Test
    public void anAreaOfMarkType1IsPlacedOnItsPageWithoutAnIcon() {
        ActionEntity gallery = action(2, "", 0);
        gallery.setMarkTypeId((short) 1);
        ActionEntity link = action(3, "http://content.example/about", 0);
        link.setMarkTypeId((short) 1);
        assertEquals(0, icon(gallery));
        assertEquals(0, icon(link));

        PageView page = new PageView(app(), 0, Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), null);
        PageActionManager.attachInteractiveLayouts(page, 0, Collections.singletonList(gallery), 1f, null);
        // The area is attached twice, at scales 1 and 2, and the checks read the page after both.
        PageActionManager.attachInteractiveLayouts(page, 0, Collections.singletonList(gallery), 2f, null);

        assertEquals(2, page.getChildCount());
        assertEquals(100, page.findViewWithTag(0).getWidth());
    }

    @Test
    public void aTapOnAnAreaReachesTheListenerWithItsAction() {
        List<ActionEntity> clicked = new ArrayList<>();
        ActionEntity action = action(5, "+48221234567", 0);
        InteractiveLayout layout = new InteractiveLayout(app(), action, clicked::add);

        layout.itemClicked();
        // A layout with a null listener takes the click without touching the list, so the list
        // holds only the first layout's action.
        new InteractiveLayout(app(), action, null).itemClicked();

        assertEquals(1, clicked.size());
        assertSame(action, clicked.get(0));
    }
}
