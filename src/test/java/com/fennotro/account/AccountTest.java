package com.fennotro.account;

import com.fennotro.AppTest;
import com.fennotro.core.PlayServices;

import org.robolectric.annotation.Config;

/**
 * The account tests run on a phone with Google Play services (a location fix, an FCM token, link
 * shortening) and a real TabHost (see RealTabHost). One set of shadows for all of them, so they
 * share one Robolectric sandbox.
 */
@Config(shadows = {PlayServices.ShadowLocationServices.class, PlayServices.ShadowFirebaseMessaging.class,
        DynamicLinksService.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AccountTest extends AppTest {
}
