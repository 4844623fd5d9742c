/*
 * Builds a row of dots, one per page of a ViewPager's adapter, and recolours them when the pager
 * reports a newly selected page. setViewPager rebuilds the dots and moves the one page listener
 * from the old pager to the new one. markPage repaints every dot, so only the current page's dot
 * gets the on colour and the selected state.
 */
package com.quanorix.medical.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quanorix.medical.R;

/**
 * One dot per page of a ViewPager's adapter; the dot of the current page is marked.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager mViewPager;

    private final ViewPager.SimpleOnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markPage(position);
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager keeps it from repainting these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        removeAllViews();
        // A pager with no adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Dots are 8 dp square with 4 dp each side; at density 2 that is 16 px dots with 16 px
        // between neighbours.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        viewPager.addOnPageChangeListener(mPageListener);
        markPage(viewPager.getCurrentItem());
    }

    /**
     * A position outside 0 to count-1 leaves every dot off.
     */
    private void markPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(getContext(), i == position ? R.color.indicator_on : R.color.indicator_off));
            getChildAt(i).setBackground(circle);
            getChildAt(i).setSelected(i == position);
        }
    }
}
