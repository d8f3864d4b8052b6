/*
 * Shows a transaction receipt filled from Intent extras, and on the download menu item saves it as
 * a one-page PDF and opens it in a viewer. The visible receipt layout is drawn into a bitmap,
 * scaled to the screen width and placed on a PdfDocument page whose height keeps the layout's
 * aspect ratio. On Android Q and later the file is written through MediaStore into Documents/<app
 * name>/ with no permission prompt. On older versions write access to external storage is
 * requested first, and the file is written directly and shared through a FileProvider URI. Any
 * failure while building or saving the PDF closes the open resources and shows a warning toast.
 */
package com.fennotro.banking.aeps;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Objects;

public class AEPSReceipt extends AppCompatActivity {
    private TextView tvBeneficiaryName, tvAccountNumber, tvBank, tvIFSCCode, tvOperator, tvAmount, tvRRN, tvTransactionID, tvMessage,
            tvTotalAmount, tvCommission, tvCommissionLabel, tvStatus, tvDate, tvAadhaarNumber, tvOrderID, tvAccountBalance;
    private LinearLayout linear_layout, aadhaar_layout, bene_name_layout, ifsc_layout, order_id_layout, account_balance_layout;
    private LinearLayout bankLayout, ac_no_layout, commissionLayout;
    /**
     * Request code that onRequestPermissionsResult matches to resume PDF generation after the
     * prompt.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Set by generatePDF and then replaced inside createPdf by its scaled copy, so generatePDF
     * must run before createPdf.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvBeneficiaryName = findViewById(R.id.tvBeneficiaryName);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvBank = findViewById(R.id.tvBank);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        tvOperator = findViewById(R.id.tvOperator);
        tvAmount = findViewById(R.id.tvAmount);
        tvRRN = findViewById(R.id.tvRRN);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvMessage = findViewById(R.id.tvMessage);
        linear_layout = findViewById(R.id.linear_layout);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvDate = findViewById(R.id.tvDate);
        tvCommission = findViewById(R.id.tvCommission);
        tvCommissionLabel = findViewById(R.id.tvCommissionLabel);
        tvStatus = findViewById(R.id.tvStatus);
        tvAadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        tvOrderID = findViewById(R.id.tvOrderID);
        aadhaar_layout = findViewById(R.id.aadhaar_layout);
        bene_name_layout = findViewById(R.id.bene_name_layout);
        ifsc_layout = findViewById(R.id.ifsc_layout);
        bankLayout = findViewById(R.id.bankLayout);
        ac_no_layout = findViewById(R.id.ac_no_layout);
        commissionLayout = findViewById(R.id.commissionLayout);
        order_id_layout = findViewById(R.id.order_id_layout);
        account_balance_layout = findViewById(R.id.account_balance_layout);
        tvAccountBalance = findViewById(R.id.tvAccountBalance);

        Intent intent = getIntent();
        // All fifteen listed extras must be present; if any is missing no view is filled and no
        // row visibility is changed, leaving the layout defaults. AccountBalance is optional and
        // checked separately below.
        if(intent.hasExtra("Amount") && intent.hasExtra("Date") && intent.hasExtra("BeneficiaryName") && intent.hasExtra("AccountNumber") && intent.hasExtra("Bank") && intent.hasExtra("IFSCCode") && intent.hasExtra("Operator") && intent.hasExtra("RRN") && intent.hasExtra("TransactionID") && intent.hasExtra("CommissionLabel") && intent.hasExtra("Commission") && intent.hasExtra("Message") && intent.hasExtra("Status") && intent.hasExtra("AadhaarNumber") && intent.hasExtra("OrderID")) {
            String amount = intent.getStringExtra("Amount");
            String date = intent.getStringExtra("Date");
            String beneficiaryName = intent.getStringExtra("BeneficiaryName");
            String accountNumber = intent.getStringExtra("AccountNumber");
            String bank = intent.getStringExtra("Bank");
            String ifscCode = intent.getStringExtra("IFSCCode");
            String operator = intent.getStringExtra("Operator");
            String RRN = intent.getStringExtra("RRN");
            String transactionId = intent.getStringExtra("TransactionID");
            String commissionLabel = intent.getStringExtra("CommissionLabel");
            String commission = intent.getStringExtra("Commission");
            String message = intent.getStringExtra("Message");
            String status = intent.getStringExtra("Status");
            String aadhaarNumber = intent.getStringExtra("AadhaarNumber");
            String orderID = intent.getStringExtra("OrderID");

            // Any parse failure, including a null or non-numeric amount, falls back to zero.
            BigDecimal amt;
            try {
                amt = new BigDecimal(amount);
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }

            tvAmount.setText(amount);
            // The raw amount string goes to tvAmount, while the total is normalised: "150.00"
            // becomes "150", "100.50" becomes "100.5", and an unparseable amount shows "0".
            tvTotalAmount.setText(amt.stripTrailingZeros().toPlainString());
            tvDate.setText(date);
            tvBeneficiaryName.setText(beneficiaryName);
            tvAccountNumber.setText(accountNumber);
            tvBank.setText(bank);
            tvIFSCCode.setText(ifscCode);
            tvOperator.setText(operator);
            tvRRN.setText(RRN);
            tvTransactionID.setText(transactionId);
            tvCommissionLabel.setText(commissionLabel);
            tvCommission.setText(commission);
            tvMessage.setText(message);

            tvStatus.setText(status);
            tvAadhaarNumber.setText(aadhaarNumber);
            tvOrderID.setText(orderID);

            // Status is compared with the localised success, failed and pending strings; any other
            // value keeps the layout's default text colour.
            if (status.equals(getResources().getString(R.string.success))) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
            } else if (status.equals(getResources().getString(R.string.failed))) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (status.equals(getResources().getString(R.string.pending))) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
            }

            // A row is hidden when its value is empty or the literal text "null"; the same rule
            // repeats for each optional field below.
            if (aadhaarNumber.equals("") || aadhaarNumber.equals("null")) {
                aadhaar_layout.setVisibility(View.GONE);
            } else {
                aadhaar_layout.setVisibility(View.VISIBLE);
            }

            if (beneficiaryName.equals("") || beneficiaryName.equals("null")) {
                bene_name_layout.setVisibility(View.GONE);
            } else {
                bene_name_layout.setVisibility(View.VISIBLE);
            }

            if (ifscCode.equals("") || ifscCode.equals("null")) {
                ifsc_layout.setVisibility(View.GONE);
            } else {
                ifsc_layout.setVisibility(View.VISIBLE);
            }

            if (bank.equals("") || bank.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankLayout.setVisibility(View.VISIBLE);
            }

            if (accountNumber.equals("") || accountNumber.equals("null")) {
                ac_no_layout.setVisibility(View.GONE);
            } else {
                ac_no_layout.setVisibility(View.VISIBLE);
            }

            if (orderID.equals("") || orderID.equals("null")) {
                order_id_layout.setVisibility(View.GONE);
            } else {
                order_id_layout.setVisibility(View.VISIBLE);
            }

            if (intent.hasExtra("AccountBalance")) {
                account_balance_layout.setVisibility(View.VISIBLE);
                // The balance is shown only when that extra exists, prefixed with the rupee string
                // and a space.
                tvAccountBalance.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("AccountBalance"));
            } else {
                account_balance_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // The download item goes through the permission check, which either generates the PDF
            // at once or waits for the permission result.
            getPermissions();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPermissions() {
        // From Q onward MediaStore writes need no storage permission, so the PDF is generated
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generatePDF();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Both branches make the same request for write and read permission; the
                    // rationale check does not change the outcome.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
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
                // An empty result array, as when the prompt is dismissed, counts as a denial; only
                // the first result, the write permission, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePDF();
                } else {
                    Global.showToast(AEPSReceipt.this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    private void generatePDF() {
        // Uses the layout's current measured size, so the layout must already be laid out;
        // Bitmap.createBitmap rejects a width or height of zero.
        bitmap = loadBitmapFromView(linear_layout, linear_layout.getWidth(), linear_layout.getHeight());
        createPdf();
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Draws the layout and its children onto the canvas that writes into the bitmap.
        v.draw(c);
        return b;
    }

    private void createPdf() {
        PdfDocument pdfDocument = null;
        OutputStream outputStream = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = displayMetrics.widthPixels;

            // Keeps the layout's aspect ratio at screen width: a 540 by 1200 layout on a
            // 1080-pixel-wide screen gives h = 1080 × (1200 / 540) = 2400.
            int h = (int) (width * (linear_layout.getHeight() / (double) linear_layout.getWidth()));

            pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) width, h, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // Fills the page with the default paint before the bitmap, which is scaled to the full
            // page size and covers it.
            canvas.drawPaint(paint);

            // The filter flag smooths the scaling from the layout's size to the page size.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, h, true);

            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // The page must be finished before writeTo, or the document is written without it.
            pdfDocument.finishPage(page);
            // The transaction ID becomes the file name, so a repeated ID reuses the same name.
            String file_name = tvTransactionID.getText().toString().trim();

            Uri pdfFileURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_name + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // Places the file under Documents/<app name>/ in shared storage.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");

                pdfFileURI = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                // insert returns null when the row cannot be created; requireNonNull turns that
                // into an exception handled by the catch below.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(pdfFileURI));
            } else {
                String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(directory_path);
                if (!file.exists()) {
                    // Creates the app folder and any missing parents; its return value is not
                    // checked, so a failure surfaces when the stream is opened.
                    file.mkdirs();
                }
                File pdf_file = new File(directory_path, file_name + ".pdf");
                outputStream = new FileOutputStream(pdf_file);
                // A content URI is needed because a file URI cannot be handed to another app; the
                // authority must match the provider declared in the manifest.
                pdfFileURI = FileProvider.getUriForFile(AEPSReceipt.this, "com.fennotro.bksmartpay.fileprovider", pdf_file);
            }

            pdfDocument.writeTo(outputStream);
            // On success both resources are closed here; on any exception closeQuietly closes
            // whichever of them was opened.
            Objects.requireNonNull(outputStream).close();
            pdfDocument.close();
            openPDF(pdfFileURI);
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(outputStream, pdfDocument);
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.failed));
        }
    }

    /**
     * Each close has its own try, so a failure closing the stream still lets the document close;
     * null arguments are skipped.
     */
    private void closeQuietly(OutputStream outputStream, PdfDocument pdfDocument) {
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception ignored) {
        }
        try {
            if (pdfDocument != null) pdfDocument.close();
        } catch (Exception ignored) {
        }
    }

    private void openPDF(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Grants the viewer app temporary read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Global.showToast(AEPSReceipt.this, ToastType.INFORMATION, getResources().getString(R.string.no_application_available_to_view_pdf));
        }
    }
}
