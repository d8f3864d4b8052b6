/*
 * Palette callback that paints the proceed button and three accent views of a MobilePrepaid screen
 * with the palette's vibrant colour, or with the app's color_1 resource when the palette has none.
 */
package com.fennotro.home;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.fennotro.R;

class VibrantColorListener implements Palette.PaletteAsyncListener {
    final MobilePrepaid activity;

    VibrantColorListener(final MobilePrepaid activity) {
        this.activity = activity;
    }

    public void onGenerated(Palette palette) {
        int defaultColor = ContextCompat.getColor(activity, R.color.color_1);
        int mutedColor = palette.getVibrantColor(defaultColor);
        activity.btnProceed.setBackgroundColor(mutedColor);
        activity.view1.setBackgroundColor(mutedColor);
        activity.view2.setBackgroundColor(mutedColor);
        activity.view3.setBackgroundColor(mutedColor);
    }
}
