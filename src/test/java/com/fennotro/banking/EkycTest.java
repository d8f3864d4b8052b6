/*
 * Opens the eKYC screen the way the money-transfer activation gate does, from the home screen's
 * banking button through the instructions screen, and checks the OTP step and its outcome in the
 * backend. Tests that need the public IP first swap a request queue into the app's Volley
 * singleton by reflection; that queue answers the IP echo address locally and passes every other
 * request to a real HTTP stack. The @After method puts the app's own queue back, so a later test
 * sees it again.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.Global;
import com.fennotro.data.VolleySingleton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The Aadhaar-OTP eKYC as the activation gate opens it. The screen asks an outside address for the
 * public IP before each step; none is reachable here, so where a test needs the answer, that one
 * address is answered in the app's own request queue, every other request going out as usual.
 */
public class EkycTest extends BankingTest {

    /**
     * The singleton's queue before the swap; null when a test made no swap, which tells
     * restoreQueue to leave the singleton alone.
     */
    private RequestQueue original;

    @After
    public void restoreQueue() throws Exception {
        if (original != null) {
            queueField().set(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), original);
        }
    }

    @Test
    public void verifiesTheAadhaarOtpAndTheActivationThenGoesThrough() throws Exception {
        // Any address serves; this one is from the range reserved for documentation.
        answerPublicIp("203.0.113.25");
        EKYC ekyc = openEkycFromTheActivationGate();

        click(ekyc, R.id.btnVerify);
        View otpLayout = ekyc.findViewById(R.id.otp_layout);
        waitFor(() -> otpLayout.getVisibility() == View.VISIBLE);
        ((TextView) ekyc.findViewById(R.id.otp_view)).setText(otpSentTo("9876543214"));
        click(ekyc, R.id.btnVerifyOTP);
        waitFor(ekyc::isFinishing);
        synchronized (backend.store()) {
            // The backend marks eKYC done before the screen finishes.
            assertEquals("1", backend.store().customer("105").str("ekyc_status"));
        }

        // Handing the result back lets the instructions screen refresh the signed-in user, whose
        // eKYC status the next wait checks; only then does proceeding open the transfer request.
        returnResult(instructions, ekyc);
        waitFor(() -> "1".equals(Global.user.getEkyc_status()));
        click(instructions, R.id.btnProceed);
        next(instructions, MoneyTransferRequest.class);
        synchronized (backend.store()) {
            assertEquals("1", backend.store().find("money_transfer_requests", "customer_id", "105").optString("request_type"));
        }
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        answerPublicIp("203.0.113.25");
        EKYC ekyc = openEkycFromTheActivationGate();
        click(ekyc, R.id.btnVerify);
        View otpLayout = ekyc.findViewById(R.id.otp_layout);
        waitFor(() -> otpLayout.getVisibility() == View.VISIBLE);
        String otp = otpSentTo("9876543214");
        ((TextView) ekyc.findViewById(R.id.otp_view)).setText(otp.equals("111111") ? "222222" : "111111");
        click(ekyc, R.id.btnVerifyOTP);
        waitForToast("Invalid OTP");
        // The screen stays open and the stored status stays at 0.
        assertTrue(!ekyc.isFinishing());
        synchronized (backend.store()) {
            assertEquals("0", backend.store().customer("105").str("ekyc_status"));
        }
    }

    @Test
    public void withoutThePublicIpNoOtpIsAsked() {
        // No swap here, so the IP request reaches no server and fails.
        EKYC ekyc = openEkycFromTheActivationGate();
        click(ekyc, R.id.btnVerify);
        waitForToast("Error fetching IP Address.");
        assertEquals(View.GONE, ekyc.findViewById(R.id.otp_layout).getVisibility());
        synchronized (backend.store()) {
            // The failure stops the flow before any OTP is sent to the customer's mobile.
            assertEquals(null, backend.store().lastMessageTo("9876543214"));
        }
    }

    /**
     * Kept for the main test, which hands the eKYC result back to this screen and proceeds from
     * it.
     */
    private MoneyTransferInstructions instructions;

    /** Kiran (KYC done, eKYC not) asks for DMT and is sent to the eKYC; a bank account is picked. */
    private EKYC openEkycFromTheActivationGate() {
        HomeActivity home = home("9876543214");
        HomeActivity.fabBanking.performClick();
        instructions = next(home, MoneyTransferInstructions.class);
        ((android.widget.RadioButton) instructions.findViewById(R.id.cbDMT)).setChecked(true);
        click(instructions, R.id.btnProceed);
        EKYC ekyc = nextForResult(instructions, EKYC.class);
        deliverLocation(ekyc);
        AutoCompleteTextView bank = ekyc.findViewById(R.id.txtBank);
        // The bank list arrives asynchronously; picking before it is filled would find no entry.
        waitFor(() -> bank.getAdapter() != null && bank.getAdapter().getCount() > 0);
        assertEquals("9876543214", ((TextView) ekyc.findViewById(R.id.txtMobileNumber)).getText().toString());
        // Calls the picker's listener as a tap on the first entry would; that bank account's
        // number then appears.
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("40112233445", ((TextView) ekyc.findViewById(R.id.tvAccountNumber)).getText().toString());
        return ekyc;
    }

    /** The outside IP echo's answer, given in the app's request queue. */
    private void answerPublicIp(String ip) throws Exception {
        VolleySingleton volley = VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
        // Saved before the swap so restoreQueue can put it back.
        original = volley.getRequestQueue();
        // Requests to any other address go out through this stack unchanged.
        HurlStack hurl = new HurlStack();
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
                if (request.getUrl().startsWith("https://checkip.amazonaws.com")) {
                    // The echo answers with the address followed by a newline, sent back as a 200
                    // response with no headers.
                    byte[] body = (ip + "\n").getBytes(StandardCharsets.UTF_8);
                    return new HttpResponse(200, Collections.emptyList(), body.length, new ByteArrayInputStream(body));
                }
                return hurl.executeRequest(request, headers);
            }
        }));
        // A new queue dispatches nothing until started.
        queue.start();
        queueField().set(volley, queue);
    }

    private static Field queueField() throws NoSuchFieldException {
        // The queue sits in the singleton's private field requestQueue, reached by reflection both
        // to install the test queue and to restore the original.
        Field f = VolleySingleton.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        return f;
    }
}
