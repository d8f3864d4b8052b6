/*
 * getDrawable gives Html an empty placeholder at once and starts a Picasso load into it. The
 * placeholder is itself the Picasso Target, so when the bitmap arrives it sizes itself and asks
 * the TextView to draw again.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the images of HTML text shown in a TextView with Picasso. Each image starts empty and is
 * drawn once it has arrived, when the TextView is laid out again.
 */
public class PicassoImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public PicassoImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawablePlaceHolder drawable = new BitmapDrawablePlaceHolder();
        // Picasso holds Targets by weak reference, so the load depends on the returned placeholder
        // staying referenced by the text's image span.
        Picasso.get().load(source).into(drawable);
        return drawable;
    }

    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            int height = textView.getLineHeight();
            // The image is scaled to one line of text, keeping its aspect ratio: a 300x100 bitmap
            // with a line height of 40 becomes 120x40. A bitmap of zero height gets a square of
            // line height.
            int width = bitmap.getHeight() == 0 ? height : bitmap.getWidth() * height / bitmap.getHeight();
            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            // Setting the same text again makes the TextView lay out anew and pick up the new
            // bounds.
            textView.setText(textView.getText());
        }

        /**
         * On failure the placeholder stays empty and draws nothing.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
