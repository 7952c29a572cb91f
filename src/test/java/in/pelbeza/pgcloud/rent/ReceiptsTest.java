/*
 * Robolectric tests of the tenant's receipts page: each signs in, opens home with 2, waits for the
 * two paid rows of the RentReceiptsFragment and presses a row's view, e-mail or download button.
 * They check the intent started, the PDF written to app storage, the requests and e-mails the
 * server recorded, and the DownloadManager request seen through Robolectric's shadow.
 */
package in.pelbeza.pgcloud.rent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.util.AmountFormatter;
import app.util.CheckInStatus;

import in.pelbeza.pgcloud.AppTestCase;
import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.fragments.RentReceiptsFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

/** Receipts of paid payments, viewed, e-mailed and downloaded. */
public class ReceiptsTest extends AppTestCase {

    /**
     * Position 0 is the newest receipt (February'25, payment 102); position 1 is payment 101.
     */
    private View receipt(int position) {
        loginAsTenant();
        openHome(2);
        return row(list(fragment(RentReceiptsFragment.class).getView(), R.id.receipts_recycler_view, 2), position);
    }

    @Test
    public void paidRowsAndViewOpensTheDownloadedReceipt() throws Exception {
        // Registers the pdf extension with Robolectric's MimeTypeMap so the opened file's type
        // resolves to application/pdf as asserted below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        View newest = receipt(0);
        assertEquals("February'25", text(newest, R.id.receipt_month));
        assertEquals(AmountFormatter.formatCurrency(8500f, 2), text(newest, R.id.receipt_amount));
        assertEquals("Paid on 04 Feb, 2025", text(newest, R.id.receipt_date));
        // The payment id 102 is kept as the view button's tag; it reappears in the download URL
        // and the file name.
        assertEquals(102L, newest.findViewById(R.id.receipt_view).getTag());

        click(newest.findViewById(R.id.receipt_view));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is shared through the app's fileprovider authority with a read grant, so the
        // viewer can open it.
        assertEquals("in.pelbeza.pgcloud.fileprovider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt_102.pdf");
        // The receipt is saved as receipt_<id>.pdf in the app's Downloads folder, and its first
        // four bytes must be "%PDF".
        assertArrayEquals("%PDF".getBytes(), java.util.Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));
        assertTrue(server.requests().contains("GET /rest/payment/102/downloadReceipt"));
    }

    @Test
    public void emailSendsTheReceiptAndSaysMailed() {
        click(receipt(1).findViewById(R.id.receipt_email));

        waitForText(home, "The receipt was sent to your e-mail");
        // Exactly one mail goes to the tenant's address and names receipt #101.
        assertEquals(1, server.emails().size());
        assertTrue(server.emails().get(0).contains("ravi@example.com"));
        assertTrue(server.emails().get(0).contains("#101"));
    }

    @Test
    public void downloadAsksForStorageAndHandsTheUrlToDownloadManager() {
        View row = receipt(0);
        View download = row.findViewById(R.id.receipt_download);
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);

        // Refused: the permission error, nothing downloaded.
        click(download);
        // Without the permission the click only asks for READ_MEDIA_IMAGES.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Robolectric shows no permission dialog, so the refusal is delivered directly; -1 is
        // PackageManager.PERMISSION_DENIED.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        idle();
        waitForText(home, "Storage permission is needed to download the receipt");
        assertEquals(0, downloads.getRequestCount());

        // Granted: the server's receipt URL with the stored authorization.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(download);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The request targets the server's receipt URL for payment 102 and carries the
        // Authorization header that is stored for the session.
        assertEquals(server.url() + "/rest/payment/102/downloadReceipt", shadow.getUri().toString());
        assertEquals("Payment receipt", shadow.getTitle().toString());
        assertTrue(shadow.getRequestHeaders().contains(
                new Pair<>("Authorization", CheckInStatus.getAuthorization(context))));
    }
}
