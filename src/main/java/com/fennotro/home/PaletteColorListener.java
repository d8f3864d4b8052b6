/*
 * Once a palette is generated for the Service screen, it applies the palette's vibrant colour to
 * the proceed button and passes it to the screen.
 */
package com.fennotro.home;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.fennotro.R;

class PaletteColorListener implements Palette.PaletteAsyncListener {
    final Service service;

    PaletteColorListener(final Service service) {
        this.service = service;
    }

    @Override
    public void onGenerated(Palette palette) {
        // The app's color_1 resource is used when the palette finds no vibrant swatch.
        int dominantColor = palette.getVibrantColor(ContextCompat.getColor(service, R.color.color_1));
        service.btnProceed.setBackgroundColor(dominantColor);
        service.setColor(dominantColor);
    }
}
