/*
 * A builder keeps the content, error-correction level and margin until getQRCode runs. That method
 * encodes them with zxing into a bit matrix and paints each module black or white into an ARGB
 * bitmap. The size is fixed when the helper is created and none of the setters change it.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code bitmap with zxing. The bitmap is square, sized to the smaller side of the
 * screen: newInstance(context).setContent(text).setErrorCorrectionLevel(level).setMargin(m).getQRCode().
 */
public class QRCodeHelper {

    private String content = "";
    /**
     * Without a setter call the level is L, the lowest redundancy, and the margin is 4 modules.
     */
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    private int margin = 4;
    private final int size;

    private QRCodeHelper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The bitmap uses the smaller screen side, so a 1080x2340 screen gives 1080. A display
        // that reports zero or a negative size falls back to 512 pixels.
        size = side > 0 ? side : 512;
    }

    public static QRCodeHelper newInstance(Context context) {
        return new QRCodeHelper(context);
    }

    public QRCodeHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public QRCodeHelper setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.errorCorrectionLevel = level;
        return this;
    }

    /**
     * The quiet zone around the code, in modules.
     */
    public QRCodeHelper setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Returns null when there is nothing to encode or zxing cannot encode the content.
     */
    public Bitmap getQRCode() {
        if (content == null || content.isEmpty()) {
            return null;
        }

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        // UTF-8 keeps non-Latin text intact, since zxing otherwise encodes bytes as ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);

        try {
            // zxing scales the code by whole modules to fit within size and centres it, so the
            // matrix can carry white padding beyond the margin.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // matrix.get takes the column first and then the row. The pixel array is
                    // row-major, with one int per pixel.
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
