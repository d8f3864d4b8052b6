package com.fennotro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennotro.AppTest;
import com.fennotro.R;
import com.fennotro.profile.ReferAndEarn;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: refer and earn. */
public class ReferTest extends AppTest {

    @Test
    public void sharesTheReferralCodeWithALink() {
        signIn("9876543210");
        ReferAndEarn refer = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        TextView code = refer.findViewById(R.id.tvReferCode);
        waitFor(() -> code.getText().length() > 0);
        assertEquals("RAVI1001", code.getText().toString());

        refer.onReferNowClick(null);
        Intent[] chooser = {null};
        waitFor(() -> (chooser[0] = shadowOf(refer).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("REFERRAL CODE: RAVI1001"));
    }
}
