/*
 * Hosts the e-commerce screen: a navigation drawer around a frame holding EcommerceFragmentNew.
 * The drawer and its header views are published in static fields for other classes to use. Back
 * and up both close an open drawer first, and otherwise finish the activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static, so other classes can reach these views without an instance. They point at the most
     * recently created instance and are null until onCreate runs and after that instance is destroyed.
     */
    public static DrawerLayout drawer_layout;
    public static NavigationView nav_drawer_view;
    public static TextView tvCustomerName;
    public static CircleImageView civProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);

        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nav_drawer_view = findViewById(R.id.nav_drawer_view);
        drawer_layout = findViewById(R.id.drawer_layout);

        View header = nav_drawer_view.getHeaderView(0);
        tvCustomerName = header.findViewById(R.id.tvCustomerName);
        civProfile = header.findViewById(R.id.civProfile);

        EcommerceFragmentNew fragment = new EcommerceFragmentNew();
        // The fragment is tagged with its simple class name and added to the back stack; the back
        // key is handled in onBackPressed without popping that stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves the same as back: an open drawer is closed, and otherwise the activity
        // finishes.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The fields are cleared only if they still point at this instance's drawer, so an older
        // instance destroyed after a newer one was created leaves the newer one's references in
        // place.
        if (drawer_layout == findViewById(R.id.drawer_layout)) {
            drawer_layout = null;
            nav_drawer_view = null;
            tvCustomerName = null;
            civProfile = null;
        }
        super.onDestroy();
    }
}
