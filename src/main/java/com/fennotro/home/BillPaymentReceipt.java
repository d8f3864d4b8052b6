/*
 * Shows the receipt of one bill payment passed in the launching intent and lets the user save it
 * as a PDF or print it. onCreate fills the views from a serialized Transaction. Choosing a menu
 * item records the wanted action in menuClick and goes through getPermissions, which either calls
 * generatePDF at once or waits for onRequestPermissionsResult. generatePDF snapshots the receipt
 * layout into the shared bitmap field. createPdf then scales that bitmap onto a one-page PDF,
 * writes it to the Documents folder under the app's name, and opens or prints the resulting Uri
 * according to menuClick.
 */
package com.fennotro.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.PrintPDF;
import com.fennotro.data.ToastType;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class BillPaymentReceipt extends AppCompatActivity {

    private ImageView ivOperatorImage;
    private TextView tvAmount, tvDate, tvOperatorName, tvConsumerNumber, tvService, tvStatus, tvTransactionID, tvOperatorReference, tvMessage, tvConsumerName;
    private LinearLayout linear_layout, consumerNameLayout;
    /**
     * Request code that links the permission dialog's result in onRequestPermissionsResult back to
     * this screen's storage request.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Set by generatePDF and read by createPdf, which replaces it with a copy scaled to the page
     * size.
     */
    private Bitmap bitmap;
    /**
     * Stays 0 until a menu item is chosen, then becomes 1 for download-and-open or 2 for print.
     * createPdf reads it after writing, and it keeps its last value across later requests.
     */
    private int menuClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAmount = findViewById(R.id.tvAmount);
        tvDate = findViewById(R.id.tvDate);
        ivOperatorImage = findViewById(R.id.ivOperatorImage);
        tvOperatorName = findViewById(R.id.tvOperatorName);
        tvConsumerNumber = findViewById(R.id.tvConsumerNumber);
        tvService = findViewById(R.id.tvService);
        tvStatus = findViewById(R.id.tvStatus);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvOperatorReference = findViewById(R.id.tvOperatorReference);
        tvMessage = findViewById(R.id.tvMessage);
        linear_layout = findViewById(R.id.linear_layout);
        tvConsumerName = findViewById(R.id.tvConsumerName);
        consumerNameLayout = findViewById(R.id.consumerNameLayout);


        Intent intent = getIntent();
        // Without this extra every view keeps its layout text. With it, the Transaction is read
        // back from the serialized extra.
        if (intent.hasExtra("Transaction")) {
            Transaction transaction = (Transaction) intent.getSerializableExtra("Transaction");
            tvDate.setText(transaction.getTransactionDateTime());
            Global.loadImage(BillPaymentReceipt.this, ivOperatorImage, URLPaths.OPERATOR_IMAGE_PATH + transaction.getOperatorImage());
            tvOperatorName.setText(transaction.getOperator());
            tvConsumerNumber.setText(transaction.getNumber());
            tvService.setText(transaction.getServiceType());
            tvTransactionID.setText(transaction.getTransactionID());
            tvOperatorReference.setText(transaction.getOperatorReference());
            tvMessage.setText(transaction.getError());
            tvConsumerName.setText(transaction.getConsumerName());
            tvAmount.setText(transaction.getAmount());
            // The status string is compared against five TransactionStatus constants. A status
            // matching none of them leaves tvStatus as the layout defines it.
            if (transaction.getStatus().equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (transaction.getStatus().equals(TransactionStatus.CONST_FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (transaction.getStatus().equals(TransactionStatus.CONST_PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (transaction.getStatus().equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (transaction.getStatus().equals(TransactionStatus.CONST_REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }
            // An empty consumer name hides its whole row rather than showing a blank value.
            if (transaction.getConsumerName().equals("")) {
                consumerNameLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items produce the same PDF. menuClick only decides what createPdf does with it
        // afterward.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            menuClick = 1;
            getPermissions();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            menuClick = 2;
            getPermissions();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPermissions() {
        // From Q onward the file is written through MediaStore, so no storage permission is
        // requested and the PDF is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generatePDF();
        } else {
            // On older versions the write permission must already be granted. If it is missing,
            // read and write are requested together, and generatePDF then runs only from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(BillPaymentReceipt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(BillPaymentReceipt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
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
                // Only the first result, the write permission, is checked. An empty result array,
                // as after an interrupted request, counts as denied and shows the warning toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePDF();
                } else {
                    Global.showToast(BillPaymentReceipt.this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    private void generatePDF() {
        // The layout is captured at its current on-screen size, so it must already be laid out.
        // This snapshot is exactly what the PDF page shows.
        bitmap = loadBitmapFromView(linear_layout, linear_layout.getWidth(), linear_layout.getHeight());
        createPdf();
    }

    /**
     * Draws the view onto a fresh ARGB_8888 bitmap of the given size, so the result holds what the
     * view draws within those bounds.
     */
    private Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private void createPdf() {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int hight = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Page keeps the layout's aspect ratio at screen width
            double imgheight = (double) linear_layout.getHeight() / linear_layout.getWidth();
            // For example, a 1000 by 1500 layout on a 1080-pixel-wide screen gives a ratio of 1.5
            // and a page of 1080 by 1620.
            int scaleWidth = width;
            int scaleHeight = (int) (scaleWidth * imgheight);

            int convertWidth = scaleWidth;
            int convertHighet = scaleHeight;

            PdfDocument document = new PdfDocument();
            // The page is created in those pixel units and numbered 1. The document holds only
            // this page.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            // A fresh Paint fills the page with its default black before the bitmap is drawn. The
            // scaled bitmap covers the whole page, so that fill shows only through transparent
            // pixels.
            canvas.drawPaint(paint);
            bitmap = Bitmap.createScaledBitmap(bitmap, convertWidth, convertHighet, true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            document.finishPage(page);
            OutputStream outputStream;
            // The file name joins the consumer number and the transaction id, so "9876543210" and
            // "TX42" give "9876543210 (TX42).pdf".
            String title = tvConsumerNumber.getText().toString().trim() + " (" + tvTransactionID.getText().toString().trim() + ")";
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".pdf");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                // The entry is placed under Documents/<app name>/ in shared storage. A null Uri
                // from insert makes requireNonNull throw, and the outer catch turns that into the
                // failed toast.
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Q the same folder is built as a real path and created if missing.
                // FileOutputStream overwrites any existing file with the same name.
                String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File filePath = new File(targetPath);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File file = new File(targetPath, title + ".pdf");
                outputStream = new FileOutputStream(file);
                // A FileProvider Uri is used so the viewer or print service can be granted read
                // access to the file. The authority must match the provider declared for the app.
                uri = FileProvider.getUriForFile(BillPaymentReceipt.this, "com.fennotro.bksmartpay" + ".fileprovider", file);
            }
            try {
                document.writeTo(outputStream);
            } finally {
                // This runs even when writeTo throws, so the stream and the document are released
                // before the exception reaches the outer catch.
                Objects.requireNonNull(outputStream).close();
                document.close();
            }

            // The Uri from whichever branch ran is handed on. If menuClick is still 0, nothing
            // further happens.
            if (menuClick == 1) {
                openPDF(uri);
            } else if (menuClick == 2) {
                printPDF(uri);
            }
        } catch (Exception e) {
            // Any failure, including write errors, is logged and shown to the user as a toast.
            e.printStackTrace();
            Global.showToast(BillPaymentReceipt.this, ToastType.WARNING, getResources().getString(R.string.failed));
        }
    }

    private void openPDF(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any earlier flags, which is why the read grant is added afterward.
        // Without that grant the viewer could not open the content or FileProvider Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(BillPaymentReceipt.this, ToastType.INFORMATION, getResources().getString(R.string.no_application_available_to_view_pdf));
        }
    }

    private void printPDF(Uri uri) {
        // Printing is handed to PrintPDF along with this activity and the saved file's Uri.
        PrintPDF.doPrint(BillPaymentReceipt.this, uri);
    }

}
