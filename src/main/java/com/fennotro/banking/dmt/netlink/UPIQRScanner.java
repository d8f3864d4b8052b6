/*
 * Scans QR codes with the camera and returns the UPI ID found in the code's "pa" query parameter
 * to the calling screen as the VPA extra. The scanner view reads only QR codes, is tied to the
 * activity lifecycle, and uses a square viewfinder that draws a text label under its frame. Codes
 * without a usable "pa" value resume the preview so the user can try again.
 */
package com.fennotro.banking.dmt.netlink;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fennotro.R;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class UPIQRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_upiqrscanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);

        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };

        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, on every resume, so results after returning
        // from the background still reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause frees the camera while the screen is not in front; onResume starts it
        // again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        try {
            Uri uri = Uri.parse(result.getText());
            String vpa = uri.getQueryParameter("pa");
            if(vpa == null || vpa.equals("")){
                // The scanner pauses after delivering a result, so the preview must be resumed to
                // keep scanning.
                mScannerView.resumeCameraPreview(this);
            }else{
                Intent intent = new Intent(UPIQRScanner.this, NetlinkUPITransfer.class);
                intent.putExtra("VPA", vpa);
                // The intent's target class is unused by setResult; only the VPA extra reaches the
                // caller's onActivityResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            // Exceptions are logged, the activity stays open and the preview resumes.
            e.printStackTrace();
            mScannerView.resumeCameraPreview(this);
        }
    }

    private static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            // Converts 40 sp to pixels for this display, so the label follows the user's font
            // scale.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawn after the superclass, so the label sits on top of the viewfinder.
            drawTradeMark(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                // The baseline sits one text height plus 10 px below the frame's bottom edge,
                // aligned with its left edge.
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }

}
