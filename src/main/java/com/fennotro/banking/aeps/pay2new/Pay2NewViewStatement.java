/*
 * Shows a mini statement passed in the launching Intent as one coloured row per transaction, then
 * turns the report area into a one-page PDF that it either opens or shares. A button click stores
 * the chosen action in btn_click, and onButtonClick gets storage permission first when running
 * below Android Q. generatePDF then draws reportView into the bitmap field, and createPdf scales
 * that image to the screen width, writes the file and acts on btn_click. The two fields carry the
 * state between these steps, so the chosen action survives a permission dialog shown in between.
 */
package com.fennotro.banking.aeps.pay2new;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.InstantPayBank;
import com.fennotro.banking.aeps.pay2new.data.MiniStatement;
import com.fennotro.banking.aeps.pay2new.data.MiniStatementDetails;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class Pay2NewViewStatement extends AppCompatActivity {

    private Button btnSavePDF, btnSharePDF;
    private LinearLayout accountNumberLayout, miniStatementLayout, pdfLayout, reportView;
    private TextView tvBank, tvBankReferenceNumber, tvPDFAccountNumber, tvPDFAccountBalance;
    /**
     * 0 means no action chosen yet, 1 means open after saving and 2 means share after saving. The
     * click handlers set it before onButtonClick, and only the end of createPdf reads it, so the
     * value also carries through the asynchronous permission prompt.
     */
    private int btn_click = 0;
    /**
     * The request code that ties requestPermissions in onButtonClick to the matching case in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    private String aadhaar_number = "", mobile_number = "";
    private InstantPayBank instantPayBank = null;
    /**
     * Holds the snapshot taken by generatePDF until createPdf replaces it with a copy scaled to
     * the page size.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSavePDF = findViewById(R.id.btnSavePDF);
        btnSharePDF = findViewById(R.id.btnSharePDF);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        tvPDFAccountNumber = findViewById(R.id.tvPDFAccountNumber);
        tvPDFAccountBalance = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        pdfLayout = findViewById(R.id.pdfLayout);
        reportView = findViewById(R.id.reportView);
        tvBank = findViewById(R.id.tvBank);
        tvBankReferenceNumber = findViewById(R.id.tvBankReferenceNumber);

        Intent intent = getIntent();
        // All four extras must be present, or the statement rows, balance and bank fields are left
        // unfilled; the save and share buttons still work on whatever the layout shows.
        if (intent.hasExtra("balance") && intent.hasExtra("mini_statement") && intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
            // A serialized list of statements, each with a date and its own list of detail
            // entries.
            ArrayList<MiniStatement> miniStatements = (ArrayList<MiniStatement>) intent.getSerializableExtra("mini_statement");

            if (intent.hasExtra("instant_pay_bank")) {
                instantPayBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
                tvBank.setText(instantPayBank.getBank_name());
            }

            // The account number row is shown only when the extra is supplied and is removed from
            // the layout otherwise.
            if (intent.hasExtra("account_no")) {
                accountNumberLayout.setVisibility(View.VISIBLE);
                tvPDFAccountNumber.setText(intent.getStringExtra("account_no"));
            } else {
                accountNumberLayout.setVisibility(View.GONE);
            }
            tvPDFAccountBalance.setText(intent.getStringExtra("balance"));
            aadhaar_number = intent.getStringExtra("aadhaar_number");
            mobile_number = intent.getStringExtra("mobile_number");

            if (intent.hasExtra("reference_no")) {
                tvBankReferenceNumber.setText(intent.getStringExtra("reference_no"));
            }

            // The outer loop walks the statements and the inner loop their details. Every detail
            // becomes one inflated row appended to miniStatementLayout in list order, and it
            // carries the date of its parent statement.
            for (int i = 0; i < miniStatements.size(); i++) {
                MiniStatement ministatement = miniStatements.get(i);
                String date = ministatement.getDate();
                ArrayList<MiniStatementDetails> details = ministatement.getDetailsList();
                for (int j = 0; j < details.size(); j++) {
                    MiniStatementDetails detail = details.get(j);
                    String txnType = detail.getTxnType();
                    String amount = detail.getAmount();
                    String narration = detail.getNarration();

                    View view = LayoutInflater.from(this).inflate(R.layout.pay2new_mini_statement_report_view, null);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvNarration = view.findViewById(R.id.tvNarration);

                    // Turns a day/month string into day and short month name, e.g. "05/03" becomes
                    // "05 Mar" in an English locale. If parsing fails the row's date stays blank.
                    String dateOutput = "";
                    try {
                        Date dateInput = new SimpleDateFormat("dd/MM").parse(date);
                        dateOutput = new SimpleDateFormat("dd MMM").format(dateInput);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvDate.setText(dateOutput);
                    // Builds the amount text from the rupee string resource, the amount and the
                    // type code, e.g. "<rupee> 500 CR".
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount + " " + txnType);
                    tvNarration.setText(narration);

                    // Only the exact code "CR" is shown in green; any other type code is shown in
                    // red.
                    if (txnType.equals("CR")) {
                        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.green));
                    } else {
                        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                    }

                    miniStatementLayout.addView(view);
                }
            }
        }

        ClickGuard.guard(btnSavePDF, btnSharePDF);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen the same way the back button does, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The save action uses mode 1, so createPdf opens the written file in a viewer.
     */
    public void onSavePDFClick(View view) {
        btn_click = 1;
        onButtonClick();
    }

    /**
     * The share action uses mode 2, so createPdf hands the written file to a share chooser.
     */
    public void onSharePDFClick(View view) {
        btn_click = 2;
        onButtonClick();
    }

    /**
     * From Android Q on, the file is written through MediaStore, so no permission check is made.
     * Below Q, writing to the public Documents folder needs WRITE_EXTERNAL_STORAGE. If that
     * permission is missing, both storage permissions are requested and generation resumes in
     * onRequestPermissionsResult.
     */
    private void onButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generatePDF();
        } else {
            if (ContextCompat.checkSelfPermission(Pay2NewViewStatement.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(Pay2NewViewStatement.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(Pay2NewViewStatement.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(Pay2NewViewStatement.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                generatePDF();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first result is checked, which is the write permission because it is
                // listed first. An empty result array, as when the request is cancelled, is
                // treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePDF();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    private void generatePDF() {
        // reportView must already be laid out with a non-zero width and height, because its
        // on-screen size fixes the snapshot size and createBitmap rejects a zero dimension.
        bitmap = loadBitmapFromView(reportView, reportView.getWidth(), reportView.getHeight());
        createPdf();
    }

    private Bitmap loadBitmapFromView(View view, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, e.g. a 1080 x 3000 view needs 1080*3000*4 = 12,960,000
        // bytes, about 13 MB, before the scaled copy is made.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void createPdf() {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The page keeps the view's aspect ratio at screen width. For example, a 1000 x 2500
            // view on a 1080-pixel-wide screen gives a ratio of 2.5 and a page height of 2700.
            double ratio = (double) reportView.getHeight() / reportView.getWidth();
            int newHeight = (int) (width * ratio);

            // PDF Setup
            PdfDocument pdfDocument = new PdfDocument();
            // PdfDocument page sizes are in PostScript points, so the pixel counts are used
            // directly as point counts; 1 is the page number.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, newHeight, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            canvas.drawPaint(paint);

            // Scale the captured view to the page size
            bitmap = Bitmap.createScaledBitmap(bitmap, width, newHeight, true);

            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            // Finish the page
            pdfDocument.finishPage(page);
            // The name is the mini_statement string, a space and today's day-month-year. Below Q,
            // a second save on the same day uses the same path, and FileOutputStream overwrites
            // the earlier file.
            String pdfFileName = getResources().getString(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            OutputStream out = null;
            Uri pdfUri = null;
            try {
                // On Q and later, a row is inserted under Documents/<app_name>/ in MediaStore. If
                // insert returns null, requireNonNull throws, and the outer catch reports the
                // error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, pdfFileName + ".pdf");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                    pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    out = resolver.openOutputStream(Objects.requireNonNull(pdfUri));
                } else {
                    // Below Q, the file is written directly into the public Documents/<app_name>
                    // folder. Other apps are then given a content URI from FileProvider, because a
                    // plain file path cannot be granted to them.
                    String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File pdfFile = new File(folderPath, pdfFileName + ".pdf");
                    out = new FileOutputStream(pdfFile);
                    pdfUri = FileProvider.getUriForFile(Pay2NewViewStatement.this, "com.fennotro.bksmartpay.fileprovider", pdfFile);
                }

                pdfDocument.writeTo(out);
            } finally {
                if (out != null) {
                    out.close();
                }
                pdfDocument.close();
            }

            // Mode 0 does nothing after saving, so the file is written but neither opened nor
            // shared.
            if (btn_click == 1) {
                openPDF(pdfUri);
            } else if (btn_click == 2) {
                sharePDF(pdfUri);
            }
        } catch (Exception e) {
            // A failure at any step is logged and shown to the user, and the PDF is neither
            // opened nor shared.
            e.printStackTrace();
            Global.showToast(this, ToastType.WARNING, e.toString());
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI. If no app can show
     * PDFs, startActivity throws ActivityNotFoundException, and its message is shown as an
     * information toast.
     */
    private void openPDF(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.INFORMATION, e.getMessage());
        }
    }

    /**
     * Offers the PDF through a system chooser with read access granted on the URI; any failure is
     * only logged and the user is not told.
     */
    private void sharePDF(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share using"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
