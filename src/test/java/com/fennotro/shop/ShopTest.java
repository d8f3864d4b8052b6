package com.fennotro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.AppTest;
import com.fennotro.server.Ledger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the shop tests: screens started as the app starts them, waiting until every
 * request sent has its answer handled, and reading what a list shows.
 */
public abstract class ShopTest extends AppTest {

    /** Ravi Patil (101): addresses, a wishlist, a review and orders 1-5 in the seed. */
    protected static final String RAVI = "9876543210";

    /** Also runs what the answers posted to the main looper. */
    @Override
    protected void settle() {
        super.settle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen from started last, which must be of this type, now running. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Clicks the view and waits for the requests the click sent. */
    protected void click(View view) {
        view.performClick();
        settle();
    }

    /** Lays a list out on a tall screen so every row it holds is bound. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The rows a list shows now, laid out. */
    protected static List<View> rows(ViewGroup list) {
        layOut(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The texts of the views with this id inside each of the parents. */
    protected static List<String> texts(List<View> parents, int id) {
        List<String> out = new ArrayList<>();
        for (View parent : parents) {
            TextView text = parent.findViewById(id);
            if (text != null && parent.getVisibility() == View.VISIBLE) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The texts of a layout's children, which are text views (chips, radio buttons). */
    protected static List<String> labels(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (View child : children(group)) {
            out.add(((TextView) child).getText().toString());
        }
        return out;
    }

    /** The children of a layout. */
    protected static List<View> children(ViewGroup group) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(group.getChildAt(i));
        }
        return out;
    }

    /** The row (or card) among these whose view with this id shows this text. */
    protected static View rowWith(List<View> rows, int id, String text) {
        for (View row : rows) {
            TextView t = row.findViewById(id);
            if (t != null && t.getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(rows, id));
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The balance of one of the customer's ledgers in the stand-in. */
    protected BigDecimal balance(String customerId, String ledger) {
        synchronized (backend.store()) {
            return backend.store().ledger(customerId, ledger).balance();
        }
    }

    /** Rows of a stand-in table matching key = value (copies). */
    protected List<JSONObject> rowsOf(String table, String key, String value) {
        synchronized (backend.store()) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : backend.store().filter(table, key, value)) {
                try {
                    out.add(new JSONObject(row.toString()));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
            return out;
        }
    }
}
