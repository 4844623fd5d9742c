/*
 * Builds, without starting, an ObjectAnimator that moves a view's background through
 * ARGB-interpolated values between two colour resources, resolved from the view's own context.
 */
package com.quanorix.medical.custom;

import android.animation.ObjectAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;

public final class ColorAnimator {

    /**
     * Animates the view's background between two colour resources.
     */
    public static ObjectAnimator ofBackgroundColor(View view, int fromColorRes, int toColorRes) {
        return ObjectAnimator.ofArgb(view, "backgroundColor",
                ContextCompat.getColor(view.getContext(), fromColorRes),
                ContextCompat.getColor(view.getContext(), toColorRes));
    }
}
