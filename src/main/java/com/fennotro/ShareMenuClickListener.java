/*
 * Forwards a click on a view to HomeActivity.onOptionsItemSelected with the stored Share item,
 * which starts the referral code request and sharing flow.
 */
package com.fennotro;

import android.view.MenuItem;
import android.view.View;

class ShareMenuClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final MenuItem miShare;

    ShareMenuClickListener(final HomeActivity homeActivity, final MenuItem miShare) {
        this.homeActivity = homeActivity;
        this.miShare = miShare;
    }

    @Override
    public void onClick(View v) {
        homeActivity.onOptionsItemSelected(miShare);
    }
}
