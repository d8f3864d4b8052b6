/*
 * doPrint gives the print service an adapter with two steps. onLayout reports one document whose
 * page count is left unset, and onWrite streams the file's bytes unchanged into the printer's
 * file. The job name and file name come from the app_name and receipt strings. The Uri must stay
 * readable through the content resolver for as long as the job runs.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.fennotro.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a PDF that is already written (for example a receipt) to the system print service. The
 * document is copied as it is from its content Uri into the printer's file.
 */
public class PrintPDF {

    public static void doPrint(Activity activity, final Uri uri) {
        // The adapter's callbacks can run after the activity is gone, so they use the application
        // context rather than the activity.
        final Context context = activity.getApplicationContext();
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            Global.showToast(activity, ToastType.ERROR, activity.getResources().getString(R.string.unable_to_execute_request));
            return;
        }

        final String jobName = activity.getResources().getString(R.string.app_name) + " " + activity.getResources().getString(R.string.receipt);

        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName + ".pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                // Passing true marks the content as changed, so the framework asks for onWrite
                // after each layout. The same bytes are written whatever paper or attributes were
                // chosen.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // openInputStream can return null for some providers. In that case input.read
                // throws, and the catch reports the write as failed.
                try (InputStream input = context.getContentResolver().openInputStream(uri);
                     OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Cancellation is checked before each 8 KB chunk, so a cancelled job stops
                        // within one buffer.
                        if (cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            return;
                        }
                        output.write(buffer, 0, read);
                    }
                    // ALL_PAGES is reported whatever pages were asked for, because the PDF is
                    // passed on whole.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };

        // Null attributes leave paper size and other settings to the print dialog.
        printManager.print(jobName, adapter, null);
    }
}
