package com.fennotro.reports;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.AppTest;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.URLPaths;

import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * Helpers of the reports and settings tests: requests as the app's screens send them, and finding
 * what the user sees.
 */
public abstract class ReportsBase extends AppTest {

    /** Posts through the app's own request class, as a screen does, and gives the reply ("" on error). */
    protected String post(String url, String... keysAndValues) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], Global.encrypt(keysAndValues[i + 1]));
        }
        String[] reply = {null};
        new ServerRequest(host, host, url, params, (response, isError) -> reply[0] = isError ? "" : response, false).execute();
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** A prepaid recharge as the recharge screen sends it; the reply {status, txn_id, ...}. */
    protected String recharge(String operatorId, String number, String amount) {
        return post(URLPaths.RECHARGE_REQUEST_URL, "service_type", "1", "operator_id", operatorId, "promocode_id", "",
                "checkToken", "", "number", number, "circle", "1", "amount", amount);
    }

    /** The shown view whose text is this, or null. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text (its clickable parent when the text itself is not). */
    protected static void click(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }
}
