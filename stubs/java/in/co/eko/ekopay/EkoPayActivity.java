// Stand-in for the Eko AEPS SDK (not served here): its screen needs the provider's SDK and a
// fingerprint device, neither of which is present, so it closes at once with RESULT_CANCELED and a
// message under the "result" extra.
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EkoPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("result", "The Eko AEPS service is not available on this device.");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
