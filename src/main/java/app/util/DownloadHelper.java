/*
 * Fetches, prints and opens files. downloadFile hands an authenticated request to the system
 * DownloadManager, which downloads in the background, shows a notification and saves the file
 * under the app's own external Downloads folder. printFile streams an existing local file
 * unchanged into the Android print framework, and openFile passes one to another app through a
 * FileProvider URI. The path helpers split names on the last dot or separator, and getMimeType
 * builds on them for both the download request and the view intent.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DownloadHelper {

    public static void downloadFile(Activity activity, String downloadUrl, String fileName,
                     String title, String description, String acceptHeader) {

        // The given path is turned into a full URL by BaseActivity.getRequestUrl before parsing.
        Uri uri = Uri.parse(BaseActivity.getRequestUrl(activity, downloadUrl));
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(
                Context.DOWNLOAD_SERVICE);
        DownloadManager.Request downloadRequest = new DownloadManager.Request(uri);

        // Request headers
        downloadRequest.addRequestHeader("Authorization", CheckInStatus.getAuthorization(activity));
        // Along with the stored authorization, which is sent as an empty string when none is
        // saved, these headers name the client as android and pass the caller's accept type.
        downloadRequest.addRequestHeader("product", "android");
        downloadRequest.addRequestHeader("accept", acceptHeader);

        // Allow mobile and Wi-Fi networks.
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Roaming is allowed too, so the download can also run on mobile data while roaming.
        downloadRequest.setAllowedOverRoaming(true);

        // Set request related information in notification("Downloading File", "File description")
        downloadRequest.setTitle(title);
        // The description line is set only when one is given.
        if(description != null)
            downloadRequest.setDescription(description);

        // Show the download in the system Downloads UI
        downloadRequest.setVisibleInDownloadsUi(true);
        downloadRequest.allowScanningByMediaScanner();

        // Set MIME type of downloaded file.
        downloadRequest.setMimeType(getMimeType(fileName));

        // Set how will be notification visible.
        // Visible while downloading and after downloading is completed.
        downloadRequest.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Set destination of file.
        downloadRequest.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
                fileName);
        // Start download.
        if (downloadManager != null)
            downloadManager.enqueue(downloadRequest);
    }

    /**
     * Returns the text after the last dot, e.g. "report.v2.pdf" gives "pdf"; with no dot,
     * lastIndexOf is -1, so the index becomes 0 and the whole string comes back.
     */
    public static String getFileExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * MimeTypeMap returns null for an extension it does not know, and that null then reaches
     * setMimeType or setDataAndType.
     */
    public static String getMimeType(String filePath) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(filePath));
    }

    public static void printFile(File file, Context context) {

        PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {

            // Reports one document with its page count left unknown, and passes true so the
            // framework treats the layout as changed and goes on to call onWrite.
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                 Bundle extras) {

                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo printDocumentInfo = new PrintDocumentInfo.Builder(
                        getFileNameFromPath(file.getAbsolutePath())).setContentType(
                        PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                callback.onLayoutFinished(printDocumentInfo, true);
            }

            // Copies the file byte for byte in 1 KB chunks, ignores the requested pageRanges and
            // reports ALL_PAGES, so the file has to be in a printable format such as PDF already.
            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {

                InputStream input = null;
                OutputStream output = null;

                try {

                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at end of file and never 0 for a non-empty buffer, so the
                    // loop ends only at the end.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});

                } catch (Exception e) {
                    // The failure is reported to the print framework first and then shown to the
                    // user.
                    callback.onWriteFailed(e.getMessage());
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Both streams are closed even after a failure, and an error while closing is
                    // only shown as a toast.
                    try {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    } catch (IOException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        // Create a print job with name and adapter instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // The print queue shows the app name followed by " Document"; null attributes let the
        // print dialog start from its defaults.
        String jobName = context.getString(R.string.app_name) + " Document";
        printManager.print(jobName, printDocumentAdapter, null);

    }

    /**
     * Opens a local file in an app that views its type. The file is shared through the app's
     * FileProvider, with read access granted to the receiving app.
     */
    public static void openFile(File file, Context context) {
        // getUriForFile throws if the file lies outside the paths configured for this provider
        // authority.
        Uri uri = FileProvider.getUriForFile(context, "in.pelbeza.pgcloud.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity throws ActivityNotFoundException when no installed app handles this type.
        context.startActivity(intent);
    }

    /**
     * Returns the part after the last separator, so "/data/docs/bill.pdf" gives "bill.pdf"; a path
     * with no separator is returned whole.
     */
    public static String getFileNameFromPath(String filePath) {
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }
}
