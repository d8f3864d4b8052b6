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

        // Inflated without a parent, the layout's own size is lost: the badge is drawn at the size of
        // an action bar icon.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dimen_35dp);
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
