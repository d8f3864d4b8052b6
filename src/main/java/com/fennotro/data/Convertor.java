package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.fennotro.R;

/**
 * Turns a layout into a drawable, e.g. for a menu item icon that carries a count badge.
 */
public class Convertor {

    /**
     * Draws the icon with the count in a badge at its top right corner. A count of 0 or less shows
     * the icon alone; counts above 99 show as "99+".
     */
    public Drawable convertLayoutToImage(Context context, int count, @DrawableRes int drawableId) {
        View view = LayoutInflater.from(context).inflate(R.layout.badge_icon_layout, null);
        ImageView image = view.findViewById(R.id.image);
        TextView tvCount = view.findViewById(R.id.count);

        image.setImageResource(drawableId);
        if (count <= 0) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(count > 99 ? "99+" : String.valueOf(count));
        }

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
