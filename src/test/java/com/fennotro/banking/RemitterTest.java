/*
 * Follows a new remitter from the mobile search on the hub through registration, the mobile OTP
 * and the fingerprint KYC, to the beneficiary list. Each screen is opened for result by the one
 * before, and each result is handed back by hand in reverse order of opening, so the search screen
 * moves on only once registration has finished. The other two tests stop early, at a wrong OTP or
 * an empty Aadhaar field, and check that the backend record stays unverified or is never created.
 */
package com.fennotro.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTBeneficiaries;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTMobileVerification;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTRemitterRegistration;
import com.fennotro.banking.dmt.pay2new.Pay2NewDMTVerificationCode;
import com.fennotro.banking.dmt.pay2new.Pay2NewSenderKyc;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;
import org.junit.Test;

/** Pay2New money transfer: a new remitter registers with an OTP and a fingerprint KYC. */
public class RemitterTest extends BankingTest {

    /**
     * A mobile with no remitter record, so searching it leads to registration.
     */
    private static final String NEW_REMITTER = "9123456781";

    @Test
    public void registersANewRemitterWithTheOtpAndFingerprintKyc() {
        Pay2NewDMTMobileVerification search = searchRemitter(NEW_REMITTER);
        Pay2NewDMTRemitterRegistration registration = nextForResult(search, Pay2NewDMTRemitterRegistration.class);
        // The searched mobile is carried into the registration form.
        assertEquals(NEW_REMITTER, text(registration, R.id.txtMobileNumber));
        setText(registration, R.id.txtAadhaarNumber, "567823451234");
        click(registration, R.id.btnRegister);

        Pay2NewDMTVerificationCode code = nextForResult(registration, Pay2NewDMTVerificationCode.class);
        // Typing the OTP alone submits it; no button is pressed.
        setText(code, R.id.otp_view, otpSentTo(NEW_REMITTER));
        waitFor(code::isFinishing);
        returnResult(registration, code);

        Pay2NewSenderKyc kyc = nextForResult(registration, Pay2NewSenderKyc.class);
        // The KYC screen gets the location and the installed capture service before the scan, and
        // the chip picks which capture device is used.
        deliverLocation(kyc);
        installRdService();
        ((ChipGroup) kyc.findViewById(R.id.chip_group)).check(R.id.chipMantra);
        click(kyc, R.id.btnLogin);
        // Answers the capture request the KYC screen sends out after the login button.
        answerFingerprintCapture(kyc);
        waitFor(kyc::isFinishing);
        returnResult(registration, kyc);
        waitFor(registration::isFinishing);
        returnResult(search, registration);

        Pay2NewDMTBeneficiaries beneficiaries = next(search, Pay2NewDMTBeneficiaries.class);
        // The new remitter opens with 25000 shown as available and no beneficiaries.
        assertEquals("Anita Kale", text(beneficiaries, R.id.tvSenderName));
        assertEquals("25000", text(beneficiaries, R.id.tvAvailable));
        assertEquals(0, ((ListView) beneficiaries.findViewById(R.id.lvBeneficiaries)).getAdapter().getCount());
        synchronized (backend.store()) {
            JSONObject remitter = backend.store().find("dmt_remitters", "mobile", NEW_REMITTER);
            // Status 2 after both the OTP and the KYC; the wrong-OTP test below leaves it at 0.
            assertEquals("2", remitter.optString("status"));
            assertEquals("Nashik", remitter.optString("city"));
        }
    }

    @Test
    public void aWrongOtpLeavesTheMobileUnverified() {
        Pay2NewDMTMobileVerification search = searchRemitter(NEW_REMITTER);
        Pay2NewDMTRemitterRegistration registration = nextForResult(search, Pay2NewDMTRemitterRegistration.class);
        setText(registration, R.id.txtAadhaarNumber, "567823451234");
        click(registration, R.id.btnRegister);

        Pay2NewDMTVerificationCode code = nextForResult(registration, Pay2NewDMTVerificationCode.class);
        String otp = otpSentTo(NEW_REMITTER);
        // A value sure to differ from the real OTP: 000000, or 111111 if 000000 was the one sent.
        setText(code, R.id.otp_view, otp.equals("000000") ? "111111" : "000000");
        waitForToast("Invalid OTP");
        assertFalse(code.isFinishing());
        synchronized (backend.store()) {
            // The record exists from the register step but stays at status 0.
            assertEquals("0", backend.store().find("dmt_remitters", "mobile", NEW_REMITTER).optString("status"));
        }
    }

    @Test
    public void anEmptyAadhaarNumberIsNotSent() {
        Pay2NewDMTMobileVerification search = searchRemitter(NEW_REMITTER);
        Pay2NewDMTRemitterRegistration registration = nextForResult(search, Pay2NewDMTRemitterRegistration.class);
        // Register is pressed with the Aadhaar field left empty.
        click(registration, R.id.btnRegister);

        EditText aadhaar = registration.findViewById(R.id.txtAadhaarNumber);
        // The field shows the error and no remitter record is created, so nothing reached the
        // backend.
        assertEquals(registration.getString(R.string.please_enter_valid_aadhar_number), String.valueOf(aadhaar.getError()));
        synchronized (backend.store()) {
            assertNull(backend.store().find("dmt_remitters", "mobile", NEW_REMITTER));
        }
    }

    /** Ravi opens money transfer from the banking hub and keys in the remitter's mobile. */
    private Pay2NewDMTMobileVerification searchRemitter(String mobile) {
        MoneyTransferAEPS hub = hub("9876543210");
        tile(hub, R.id.glDMT, R.string.money_transfer);
        Pay2NewDMTMobileVerification search = next(hub, Pay2NewDMTMobileVerification.class);
        keyIn(search, mobile);
        return search;
    }
}
