/*
 * Shows a zoomable plan image: the PlanImage extra is appended to BuildConfig.IMAGE_PATH and
 * Picasso loads the result into the PhotoView. Without that extra, nothing is loaded and the view
 * stays blank.
 */
package com.fennotro.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.squareup.picasso.Picasso;

public class PlanSheet extends AppCompatActivity {

    private PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_sheet);

        imageView = (PhotoView) findViewById(R.id.imageView);

        Intent intent = getIntent();
        if(intent.hasExtra("PlanImage")) {
            String plan_image = intent.getStringExtra("PlanImage");
            String path = BuildConfig.IMAGE_PATH + plan_image;
            Picasso.get().load(path).into(imageView);
        }
    }
}
