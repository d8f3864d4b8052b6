// Stand-in for carouselview (not served here): fills one page of the carousel.
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {

    /** view is a fresh or reused page inflated from the carousel's page layout. */
    void onBindView(View view, int position);
}
