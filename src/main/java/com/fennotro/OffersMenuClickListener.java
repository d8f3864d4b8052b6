/*
 * Forwards a click on a view to HomeActivity.onOptionsItemSelected with the stored Offers item, so
 * a custom action view acts like choosing that menu item.
 */
package com.fennotro;

import android.view.MenuItem;
import android.view.View;

class OffersMenuClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final MenuItem miOffers;

    OffersMenuClickListener(final HomeActivity homeActivity, final MenuItem miOffers) {
        this.homeActivity = homeActivity;
        this.miOffers = miOffers;
    }

    @Override
    public void onClick(View v) {
        homeActivity.onOptionsItemSelected(miOffers);
    }
}
