// Test stand-in for the Dynamic Links service of Play services: shortens a link onto the app's link domain.
package com.fennotro.account;

import android.net.Uri;

import com.fennotro.BuildConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;
import java.util.List;

/**
 * Firebase Dynamic Links shortens links through Google Play services, which this host has not: on a
 * phone that has them, the link is shortened on the app's link domain (BuildConfig.DYNAMIC_LINK).
 * Tests that share a link name this shadow in their @Config.
 */
@Implements(DynamicLink.Builder.class)
public class DynamicLinksService {

    @RealObject
    private DynamicLink.Builder builder;

    @Implementation
    protected Task<ShortDynamicLink> buildShortDynamicLink() {
        Uri longLink = builder.buildDynamicLink().getUri();
        Uri shortLink = Uri.parse(BuildConfig.DYNAMIC_LINK + "/" + Integer.toHexString(longLink.toString().hashCode()));
        return Tasks.forResult(new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return shortLink;
            }

            @Override
            public Uri getPreviewLink() {
                return shortLink.buildUpon().appendQueryParameter("d", "1").build();
            }

            @Override
            public List<? extends Warning> getWarnings() {
                return Collections.emptyList();
            }
        });
    }
}
