/*
 * Shows a money-transfer receipt filled from intent extras and, from the options menu, saves it as
 * a PDF and opens it in a viewer. onCreate copies the extras into the views. The download menu
 * item goes through getPermissions. On Android 10 and later that calls generatePDF at once; on
 * older versions it first needs write storage permission, granted either already or later through
 * onRequestPermissionsResult. generatePDF snapshots linear_layout into the shared bitmap field,
 * and createPdf then scales that bitmap onto a single PDF page, saves it under Documents and hands
 * its URI to openPDF.
 */
package com.fennotro.banking.dmt.pay2new;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class Pay2NewDMTReceipt extends AppCompatActivity {

    /**
     * linear_layout is the container whose drawing becomes the PDF; the other layouts are rows
     * that onCreate hides when their data is absent or not wanted.
     */
    private LinearLayout linear_layout, ccfLayout, ifscLayout, modeLayout, bankLayout;
    private TextView tvBeneficiaryName, tvAccountNumber, tvBank, tvIFSCCode, tvMode,
            tvAmount, tvTotalAmount, tvCharges, tvReferenceNumber, tvRequestID, tvMessage, tvReferenceNoLabel, tvDate, tvStatus,
            tvTitle;
    private ImageView ivStatus;
    /**
     * Snapshot of linear_layout set by generatePDF and replaced by its scaled copy in createPdf,
     * so it is only meaningful between those two calls.
     */
    private Bitmap bitmap;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the PDF export after the user answers.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvBeneficiaryName = findViewById(R.id.tvBeneficiaryName);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvBank = findViewById(R.id.tvBank);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        tvMode = findViewById(R.id.tvMode);
        tvAmount = findViewById(R.id.tvAmount);
        tvReferenceNumber = findViewById(R.id.tvReferenceNumber);
        tvRequestID = findViewById(R.id.tvRequestID);
        tvMessage = findViewById(R.id.tvMessage);
        linear_layout = findViewById(R.id.linear_layout);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvDate = findViewById(R.id.tvDate);
        tvCharges = findViewById(R.id.tvCharges);
        tvReferenceNoLabel = findViewById(R.id.tvReferenceNoLabel);
        ccfLayout = findViewById(R.id.ccfLayout);
        tvStatus = findViewById(R.id.tvStatus);
        bankLayout = findViewById(R.id.bankLayout);
        ifscLayout = findViewById(R.id.ifscLayout);
        ivStatus = findViewById(R.id.ivStatus);
        tvTitle = findViewById(R.id.tvTitle);
        modeLayout = findViewById(R.id.modeLayout);

        // The status icon stays hidden; the icon and tint chosen further down are still applied to
        // it.
        ivStatus.setVisibility(View.GONE);

        // The current time is the default date, day/month/year then 12-hour time with an AM/PM
        // marker; it is replaced below when the caller passes a date extra.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        String currentDate = sdf.format(new Date());
        tvDate.setText(currentDate);

        Intent intent = getIntent();
        // The fields are filled only when all ten required extras are present; if any one is
        // missing, the layout keeps its default texts and only the date is set.
        if (intent.hasExtra("BeneficiaryName") && intent.hasExtra("AccountNumber") &&
                intent.hasExtra("Bank") && intent.hasExtra("IFSCode") &&
                intent.hasExtra("Amount") && intent.hasExtra("ReferenceNumber") &&
                intent.hasExtra("RequestID") && intent.hasExtra("CCF") &&
                intent.hasExtra("Message") && intent.hasExtra("Status")) {

            String beneficiaryName = intent.getStringExtra("BeneficiaryName");
            String AccountNumber = intent.getStringExtra("AccountNumber");
            String bank = intent.getStringExtra("Bank");
            String IFSCode = intent.getStringExtra("IFSCode");
            String amount = intent.getStringExtra("Amount");
            String ReferenceNumber = intent.getStringExtra("ReferenceNumber");
            String RequestID = intent.getStringExtra("RequestID");
            String message = intent.getStringExtra("Message");
            String ccf = intent.getStringExtra("CCF");
            String status = intent.getStringExtra("Status");

            tvBank.setText(bank);
            tvIFSCCode.setText(IFSCode);
            tvBeneficiaryName.setText(beneficiaryName);
            tvAccountNumber.setText(AccountNumber);
            tvReferenceNumber.setText(ReferenceNumber);
            tvRequestID.setText(RequestID);
            tvMessage.setText(message);
            tvStatus.setText(status);

            BigDecimal Ccf;
            // Missing or unparsable amounts fall back to zero instead of failing the screen: new
            // BigDecimal throws NumberFormatException on text such as "12,50" and
            // NullPointerException on null, and both are caught here.
            try {
                Ccf = new BigDecimal(ccf);
            } catch (Exception e) {
                Ccf = BigDecimal.ZERO;
            }

            BigDecimal Amount;
            try {
                Amount = new BigDecimal(amount);
            } catch (Exception e) {
                Amount = BigDecimal.ZERO;
            }

            // stripTrailingZeros with toPlainString turns "100.50" into "100.5" and "100.00" into
            // "100" with no scientific notation. The total field shows the transfer amount alone;
            // the charges go to their own field.
            tvTotalAmount.setText(Amount.stripTrailingZeros().toPlainString());
            tvAmount.setText(Amount.stripTrailingZeros().toPlainString());
            tvCharges.setText(Ccf.stripTrailingZeros().toPlainString());

            // Two date extras are accepted; TxnDate is checked later, so it wins when both are
            // present.
            if (intent.hasExtra("TransactionDate")) {
                String txnDate = intent.getStringExtra("TransactionDate");
                tvDate.setText(txnDate);
            }

            // Status text is compared case-insensitively with localized strings to pick colour and
            // icon; a status matching none of them keeps the layout's default colour.
            if (status.equalsIgnoreCase(getResources().getString(R.string.success))) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.green));
            } else if (status.equalsIgnoreCase(getResources().getString(R.string.failed))) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                ivStatus.setImageResource(R.drawable.ic_baseline_cancel_24);
                ivStatus.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));
            } else if (status.equalsIgnoreCase(getResources().getString(R.string.pending))) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                ivStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.yellow));
            } else if (status.equalsIgnoreCase(getResources().getString(R.string.refund))) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                ivStatus.setImageResource(R.drawable.ic_refund);
                ivStatus.setColorFilter(getResources().getColor(R.color.blue));
            } else if (status.equalsIgnoreCase(getResources().getString(R.string.request))) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                ivStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.gray));
            }

            // The mode row is shown only when the caller supplies a mode.
            if (intent.hasExtra("Mode")) {
                String mode = intent.getStringExtra("Mode");
                tvMode.setText(mode);
            } else modeLayout.setVisibility(View.GONE);

            if (intent.hasExtra("Title")) {
                String title = intent.getStringExtra("Title");
                tvTitle.setText(title);
            }

            if (intent.hasExtra("TxnDate")) {
                String txnDate = intent.getStringExtra("TxnDate");
                tvDate.setText(txnDate);
            }

            // The charges row is hidden whatever the extras contain.
            ccfLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes the receipt.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // Export is routed through the permission check so that storage access is settled
            // before any file is written.
            getPermissions();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPermissions() {
        // From Android 10 the file is saved through MediaStore, which needs no storage permission
        // here, so the export starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generatePDF();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Both branches issue the same request for write and read storage; the answer
                    // from the system dialog arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                // Permission has already been granted
                generatePDF();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first result, write storage, decides. An interrupted dialog yields an
                // empty array and ends in the denied toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePDF();
                } else Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
        }
    }

    private void generatePDF() {
        // The layout's current laid-out size is used, so the snapshot holds exactly what is on
        // screen when the menu item is tapped.
        bitmap = loadBitmapFromView(linear_layout, linear_layout.getWidth(), linear_layout.getHeight());
        createPdf();
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The view draws itself through the canvas onto a full-colour bitmap of the given size.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void createPdf() {
        PdfDocument pdfDocument = null;
        OutputStream stream = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // The page is as wide as the screen in pixels and keeps the layout's aspect ratio: a
            // 720x1440 layout on a 1080-pixel-wide screen gives ratio 2.0 and a 1080x2160 page.
            double ratio = (double) linear_layout.getHeight() / linear_layout.getWidth();
            int scaledheight = (int) (width * ratio);

            pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, scaledheight, 1).create();
            PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);
            Canvas canvas = myPage.getCanvas();
            Paint paint = new Paint();
            // Fills the page with the default paint before the snapshot is drawn on top.
            canvas.drawPaint(paint);

            // The snapshot is resized to exactly the page size, so drawn at the top-left corner it
            // covers the whole page.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledheight, true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            pdfDocument.finishPage(myPage);

            // The file name is the request ID followed by the beneficiary name in brackets, for
            // example "R123 (Name)" saved as "R123 (Name).pdf".
            String fileName = tvRequestID.getText().toString().trim() + " (" +
                    tvBeneficiaryName.getText().toString().trim() + ")";

            Uri uri;
            // On Android 10 and later the PDF is registered with MediaStore under Documents/<app
            // name>/ and written through the returned content URI. requireNonNull turns a failed
            // insert into an exception handled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" +
                        getResources().getString(R.string.app_name) + "/");

                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                stream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Older versions write straight to the public Documents/<app name> folder,
                // creating it when needed. The file is then wrapped in a FileProvider URI so
                // another app can open it.
                String pdf_folder_path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File folder = new File(pdf_folder_path);
                if (!folder.exists()) folder.mkdirs();

                File file = new File(pdf_folder_path, fileName + ".pdf");
                stream = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider", file);
            }
            // The document is written and both resources are closed before the viewer opens; the
            // finally block closes them again, which also covers the failure path.
            pdfDocument.writeTo(stream);
            Objects.requireNonNull(stream).close();
            pdfDocument.close();
            openPDF(uri);
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.failed));
        } finally {
            try {
                if (stream != null) stream.close();
                if (pdfDocument != null) pdfDocument.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void openPDF(Uri uri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Grants the viewer app read access to the URI, which both the MediaStore content URI and
        // the FileProvider URI require.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // With no installed PDF viewer, the file stays saved and the user is told that no app
            // can open it.
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.INFORMATION,
                    getResources().getString(R.string.no_application_available_to_view_pdf));
        }
    }
}
