/*
 * Shows the outcome of a money transfer that arrives as intent string extras. Rows whose value is
 * empty or the text "null" are hidden. The total is the successful amount, or else the requested
 * amount, plus charges. The status is coloured by matching it against string resources. The
 * download menu item leads through a storage-permission check, needed only below Android Q, to
 * generatePDF and then createPdf, which share the bitmap field, and the saved file's Uri goes to
 * openPDF for an external viewer.
 */
package com.fennotro.banking.dmt;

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

public class DMTReceipt extends AppCompatActivity {

    /**
     * Filled once in onCreate; tvRequestID and tvBeneficiaryName are read back later to build the
     * PDF file name.
     */
    private TextView tvBeneficiaryCode, tvBeneficiaryName, tvAccountNumber, tvBank, tvIFSCCode, tvMode, tvAmount,
            tvReferenceNumber, tvTransactionID, tvRequestID, tvMessage, tvSuccessAmount, tvFailedAmount,
            tvTotalAmount, tvCharges, tvDate, tvReferenceNoLabel, tvStatus, tvAccountNumberLabel, tvBeneNameLabel;
    /**
     * linear_layout is the view captured as the receipt image; the other layouts wrap single rows
     * and are hidden when their value is absent.
     */
    private LinearLayout linear_layout, failed_layout, ccfLayout, success_layout, beneCodeLayout, bankLayout,
            ifscLayout, beneNameLayout;
    private ImageView ivStatus;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this activity's storage request.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Set by generatePDF from the on-screen snapshot and replaced in createPdf by its scaled copy,
     * so the two methods must run in that order.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvBeneficiaryCode = findViewById(R.id.tvBeneficiaryCode);
        tvBeneficiaryName = findViewById(R.id.tvBeneficiaryName);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvBank = findViewById(R.id.tvBank);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        tvMode = findViewById(R.id.tvMode);
        tvAmount = findViewById(R.id.tvAmount);
        tvReferenceNumber = findViewById(R.id.tvReferenceNumber);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvRequestID = findViewById(R.id.tvRequestID);
        tvMessage = findViewById(R.id.tvMessage);
        tvSuccessAmount = findViewById(R.id.tvSuccessAmount);
        tvFailedAmount = findViewById(R.id.tvFailedAmount);
        linear_layout = findViewById(R.id.linear_layout);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvDate = findViewById(R.id.tvDate);
        tvCharges = findViewById(R.id.tvCharges);
        failed_layout = findViewById(R.id.failed_layout);
        tvReferenceNoLabel = findViewById(R.id.tvReferenceNoLabel);
        ccfLayout = findViewById(R.id.ccfLayout);
        success_layout = findViewById(R.id.success_layout);
        tvStatus = findViewById(R.id.tvStatus);
        beneCodeLayout = findViewById(R.id.beneCodeLayout);
        bankLayout = findViewById(R.id.bankLayout);
        ifscLayout = findViewById(R.id.ifscLayout);
        ivStatus = findViewById(R.id.ivStatus);
        beneNameLayout = findViewById(R.id.beneNameLayout);
        tvAccountNumberLabel = findViewById(R.id.tvAccountNumberLabel);
        tvBeneNameLabel = findViewById(R.id.tvBeneNameLabel);

        // The status branches further down set this icon's image and tint but never change this
        // visibility.
        ivStatus.setVisibility(View.GONE);

        // Device time at opening, as day/month/year and a 12-hour clock with AM/PM marker; it is
        // replaced below when a TransactionDate extra is present.
        String currentTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date());
        tvDate.setText(currentTime);

        Intent intent = getIntent();
        // All fourteen extras must be present; if any one is missing, no field is filled and the
        // layout keeps its default texts, with only the date set above.
        if(intent.hasExtra("BeneficiaryCode") && intent.hasExtra("BeneficiaryName") &&
           intent.hasExtra("AccountNumber") && intent.hasExtra("Bank") &&
           intent.hasExtra("IFSCode") && intent.hasExtra("Mode") &&
           intent.hasExtra("Amount") && intent.hasExtra("ReferenceNumber") &&
           intent.hasExtra("RequestID") && intent.hasExtra("CCF") &&
           intent.hasExtra("Message") && intent.hasExtra("SuccessAmount") &&
           intent.hasExtra("FailedAmount") && intent.hasExtra("Status")) {
            String BeneficiaryCode = intent.getStringExtra("BeneficiaryCode");
            String BeneficiaryName = intent.getStringExtra("BeneficiaryName");
            String AccountNumber = intent.getStringExtra("AccountNumber");
            String Bank = intent.getStringExtra("Bank");
            String IFSCode = intent.getStringExtra("IFSCode");
            String Mode = intent.getStringExtra("Mode");
            String Amount = intent.getStringExtra("Amount");
            String ReferenceNumber = intent.getStringExtra("ReferenceNumber");
            String RequestID = intent.getStringExtra("RequestID");
            String Message = intent.getStringExtra("Message");
            String SuccessAmount = intent.getStringExtra("SuccessAmount");
            String FailedAmount = intent.getStringExtra("FailedAmount");
            String CCF = intent.getStringExtra("CCF");
            String Status = intent.getStringExtra("Status");

            // The literal text "null" is treated like an empty value, so the whole row is hidden
            // instead of showing either.
            if(!BeneficiaryCode.equals("") && !BeneficiaryCode.equals("null")) {
                tvBeneficiaryCode.setText(BeneficiaryCode);
            } else {
                beneCodeLayout.setVisibility(View.GONE);
            }

            if(!BeneficiaryName.equals("") && !BeneficiaryName.equals("null")) {
                tvBeneficiaryName.setText(BeneficiaryName);
            } else {
                beneNameLayout.setVisibility(View.GONE);
            }

            // Always shown, without the empty check applied to the optional rows.
            tvAccountNumber.setText(AccountNumber);

            // For UPI transfers the same rows hold a UPI ID and a name, so only the labels change;
            // the match is exact and case-sensitive.
            if(Mode.equals("UPI")) {
                tvAccountNumberLabel.setText(R.string.upi_id);
                tvBeneNameLabel.setText(R.string.name);
            }

            if(!Bank.equals("") && !Bank.equals("null")) {
                tvBank.setText(Bank);
            } else {
                bankLayout.setVisibility(View.GONE);
            }

            if(!IFSCode.equals("") && !IFSCode.equals("null")) {
                tvIFSCCode.setText(IFSCode);
            } else {
                ifscLayout.setVisibility(View.GONE);
            }

            // These values are shown exactly as received; only the total and charges below are
            // reformatted.
            tvMode.setText(Mode);
            tvAmount.setText(Amount);
            tvReferenceNumber.setText(ReferenceNumber);
            tvRequestID.setText(RequestID);
            tvMessage.setText(Message);
            tvSuccessAmount.setText(SuccessAmount);
            tvFailedAmount.setText(FailedAmount);
            tvStatus.setText(Status);

            // Each amount is parsed on its own, and any failure (empty text, "null", non-numeric,
            // or a null reference) falls back to zero, so a bad value never stops the screen from
            // rendering.
            BigDecimal amt;
            try {
                amt = new BigDecimal(SuccessAmount);
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }

            BigDecimal charges;
            try {
                charges = new BigDecimal(CCF);
            } catch (Exception e) {
                charges = BigDecimal.ZERO;
            }

            BigDecimal transAmt;
            try {
                transAmt = new BigDecimal(Amount);
            } catch (Exception e) {
                transAmt = BigDecimal.ZERO;
            }

            // Total uses the successful amount when there is one, otherwise the requested amount
            BigDecimal totalAmount;
            // compareTo returns 1 only when amt is strictly above zero. With Amount "1000" and CCF
            // "10", SuccessAmount "0" gives 1010, while SuccessAmount "500" gives 510.
            if(amt.compareTo(BigDecimal.ZERO) == 1)
                totalAmount = amt.add(charges);
            else
                totalAmount = transAmt.add(charges);

            // stripTrailingZeros followed by toPlainString drops trailing zeros without switching
            // to exponent form: 1010.00 shows as "1010" and 10.50 as "10.5".
            tvTotalAmount.setText(totalAmount.stripTrailingZeros().toPlainString());
            tvCharges.setText(charges.stripTrailingZeros().toPlainString());

            // Optional and outside the required set above; when present, it replaces the device
            // time.
            if(intent.hasExtra("TransactionDate")) {
                String TransactionDate = intent.getStringExtra("TransactionDate");
                tvDate.setText(TransactionDate);
            }

            // Status must carry exactly the text of one of these string resources in the current
            // locale; any other value leaves the layout's default colour and icon.
            if(Status.equals(getResources().getString(R.string.success))) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.green));
            } else if(Status.equals(getResources().getString(R.string.failed))) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                ivStatus.setImageResource(R.drawable.ic_baseline_cancel_24);
                ivStatus.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));
            } else if(Status.equals(getResources().getString(R.string.pending))) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                ivStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.yellow));
            } else if(Status.equals(getResources().getString(R.string.refund))) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                ivStatus.setImageResource(R.drawable.ic_refund);
                ivStatus.setColorFilter(getResources().getColor(R.color.blue));
            } else if(Status.equals(getResources().getString(R.string.request))) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                ivStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                ivStatus.setColorFilter(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like the back button; the super call only supplies the return value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the download item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the download item starts the PDF path; every selection is still passed on to super.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            getPermissions();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPermissions() {
        // From Android Q the file goes through MediaStore, which needs no storage permission here,
        // so the PDF is generated at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generatePDF();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Either branch asks for write and read permission with the same request code; the
                // answer arrives later in onRequestPermissionsResult, which generates the PDF if
                // it is granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                // Permission is already held, so generate straight away.
                generatePDF();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which is the write permission because it comes
            // first in the requested array; an empty array from a cancelled request counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            } else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    private void generatePDF() {
        // Captures the view at its current laid-out size; a width or height of zero makes
        // createBitmap throw, so the layout must already have been measured.
        bitmap = loadBitmapFromView(linear_layout, linear_layout.getWidth(),
                linear_layout.getHeight());
        createPdf();
    }

    private Bitmap loadBitmapFromView(View view, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);
        // draw renders the view and its children onto the bitmap's canvas, giving a pixel copy of
        // the receipt as displayed.
        view.draw(cv);
        return b;
    }

    private void createPdf() {
        PdfDocument pdfDocument = null;
        OutputStream stream = null;
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The page is as wide as the screen in pixels, and the ratio keeps the layout's shape:
            // a 1000x1500 layout on a 1080-pixel-wide screen gives ratio 1.5 and pageHeight 1620.
            int width = displaymetrics.widthPixels;
            double ratio = (double) linear_layout.getHeight() / linear_layout.getWidth();
            int pageHeight = (int) (width * ratio);

            pdfDocument = new PdfDocument();
            // Page number 1 of a single page; the whole receipt goes on one page however tall it
            // is.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, pageHeight, 1).create();

            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // A fresh Paint fills the whole page with its default colour before the snapshot is
            // drawn over it.
            canvas.drawPaint(paint);

            // Stretches the snapshot to exactly the page size; because pageHeight keeps the
            // layout's ratio, both axes scale evenly, for example 1000x1500 to 1080x1620, with
            // filtering for smoother pixels.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, pageHeight, true);
            // For a full-colour bitmap, drawBitmap uses only the paint's alpha, which is opaque
            // here, so the snapshot covers the fill completely.
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            pdfDocument.finishPage(page);

            // The name is the request ID followed by the beneficiary name in parentheses, both
            // read back from the text views; for example "REQ1" and "NAME" give "REQ1 (NAME).pdf".
            String fileName = tvRequestID.getText().toString().trim() + " (" +
                    tvBeneficiaryName.getText().toString().trim() + ")";

            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // Places the file under Documents/<app name>/ in shared storage without any direct
                // file path.
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" +
                        getResources().getString(R.string.app_name) + "/");
                // insert can return null, which requireNonNull turns into an exception handled by
                // the catch block below.
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), cv);
                stream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Older devices write straight to the public Documents directory; mkdirs also
                // creates missing parents, and its result is not checked, so a failure surfaces
                // when FileOutputStream throws.
                String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        .toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(directory_path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File reportFile = new File(directory_path, fileName + ".pdf");
                stream = new FileOutputStream(reportFile);

                // The viewer app needs a content Uri rather than a file path; the authority must
                // match a FileProvider declared for the app, or getUriForFile throws.
                uri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider",
                        reportFile);
            }

            // The stream and the document are closed before the viewer is launched, so the file is
            // complete when it is read.
            pdfDocument.writeTo(stream);
            Objects.requireNonNull(stream).close();
            pdfDocument.close();

            openPDF(uri);
        } catch (Exception e) {
            // Any failure in the steps above lands here: open resources are closed quietly and the
            // user sees a warning instead of a crash.
            e.printStackTrace();
            try {
                if (stream != null) stream.close();
            } catch (Exception ignored) { }
            try {
                if (pdfDocument != null) pdfDocument.close();
            } catch (Exception ignored) { }
            Global.showToast(this, ToastType.WARNING, "Could not save the receipt");
        }
    }

    /**
     * Hands the saved PDF to whichever installed app can view it.
     */
    private void openPDF(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Gives the viewer temporary read access to the content Uri, which it needs to open a
        // FileProvider or MediaStore item owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.no_application_available_to_view_pdf));
        }
    }
}
