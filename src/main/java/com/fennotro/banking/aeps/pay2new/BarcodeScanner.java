/*
 * Runs a QR-only scanner view that owns the camera between onResume and onPause. Each decoded code
 * goes through getAadhaarNumber. A 12-digit result is handed back to the caller and the screen
 * closes. Anything else shows an error toast and resumes the preview, so scanning continues.
 */
package com.fennotro.banking.aeps.pay2new;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans the QR code printed on an Aadhaar letter and returns the 12-digit Aadhaar number under
 * the "AadhaarNumber" result extra. The code holds either the number itself or a
 * PrintLetterBarcodeData element whose uid attribute is the number.
 */
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        getSupportActionBar().setTitle(R.string.scan_qr_code);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        mScannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        // Only QR codes are decoded; other barcode formats are not reported.
        mScannerView.setFormats(formats);
        contentFrame.addView(mScannerView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so results reach
        // handleResult after the user comes back to the screen.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while paused and reopened by onResume.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        String aadhaarNumber = getAadhaarNumber(result.getText());
        // A code without a 12-digit number keeps the scanner running for another code.
        if (aadhaarNumber.length() == 12) {
            Intent intent = new Intent();
            intent.putExtra("AadhaarNumber", aadhaarNumber);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_scan_another_qr_code));
            // The scanner view stops its preview after it delivers a result, so it must be resumed
            // here or no further code would be read.
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Returns the 12 digits found in the code, or "" when there are none.
     */
    private String getAadhaarNumber(String text) {
        if (text == null) {
            return "";
        }
        String value = text.trim();
        // matches needs the whole trimmed string to be exactly twelve digits. Thirteen digits or
        // inner spaces fail and move on to the XML attempt.
        if (value.matches("\\d{12}")) {
            return value;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(value));
            int event = parser.getEventType();
            // The scan stops at the first PrintLetterBarcodeData tag: its uid either returns, or
            // the search ends with an empty result.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("PrintLetterBarcodeData")) {
                    String uid = parser.getAttributeValue(null, "uid");
                    if (uid != null && uid.trim().matches("\\d{12}")) {
                        return uid.trim();
                    }
                    return "";
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
