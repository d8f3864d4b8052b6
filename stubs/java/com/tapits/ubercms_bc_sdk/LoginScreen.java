// Stand-in for the Fingpay (tapits) CMS SDK (not served here): its onboarding screen needs the
// provider's SDK, which is not present, so it closes at once with RESULT_CANCELED.
package com.tapits.ubercms_bc_sdk;

import android.app.Activity;
import android.os.Bundle;

public class LoginScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
