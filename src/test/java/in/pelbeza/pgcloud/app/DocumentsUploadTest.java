/*
 * Tests the documents screen's three upload slots against the test backend: showing stored images,
 * uploading from camera or from gallery through crop, retrying a failed upload, previewing and
 * deleting, and the permission and checked-in rules. Setup pauses Choreographer frames and idle is
 * overridden to advance one frame delay, so the endless progress animation cannot keep the looper
 * busy. A camera capture is simulated by writing a JPEG to the path the screen reads, then
 * delivering the activity result. Requests and results are checked through the server's request
 * log and its store.
 */
package in.pelbeza.pgcloud.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import app.util.PermissionHelper;
import backend.BackendServer;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.views.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Documents shown, uploaded from camera or gallery (with crop), retried, previewed and deleted. */
public class DocumentsUploadTest extends ScreenTestCase {
    /**
     * The seeded tenant's account id, used in document paths and in store lookups.
     */
    private String uuid;

    @Before
    public void signedInTenant() {
        // The upload buttons' FABProgressCircle arc animates without end; with frames run at once
        // the main looper would never go idle. Frames are paused and each idle() runs one frame.
        ShadowChoreographer.setPaused(true);
        // FileProvider keeps the roots of the first test's files dir in a static cache; each
        // Robolectric test has its own dir.
        try {
            // Clears the static root cache by reflection; a reflection failure fails the setup.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        loginAsTenant();
        // Read after logging in so it matches the account the server issues tokens for.
        uuid = server.store().account(BackendServer.SEED_MOBILE).uuid;
        // What the landing screen caches for the tenant.
        CheckInStatus.setUserPreference(context, ExtraKey.USER_ID.get(), uuid);
    }

    @Override
    protected void idle() {
        // Advances the main looper by one frame delay, running one paused frame and any tasks due
        // by then, rather than draining all work.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private DocumentsActivity open() {
        DocumentsActivity documents = start(DocumentsActivity.class, new Intent());
        // Each slot asks for its stored image; a missing one leaves the button on "upload".
        waitUntil(() -> documents.findViewById(R.id.upload_photo_button).hasOnClickListeners()
                && documents.findViewById(R.id.upload_id_button).hasOnClickListeners()
                && documents.findViewById(R.id.upload_address_proof_button).hasOnClickListeners());
        // The photo slot's lookup reached the server.
        assertTrue(requested("GET /rest/user/" + uuid + "/document/PHOTO"));
        return documents;
    }

    /**
     * Writes an 80 by 60 RGB JPEG with a filled rectangle, creating parent folders first; the
     * assert fails if ImageIO found no JPEG writer.
     */
    private static void writeJpeg(File file) throws IOException {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(10, 10, 40, 30);
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    /**
     * Taps an upload button, picks an option in its chooser dialog, checks that the dialog closed
     * and returns the intent read from the application's shadow. The dialog must exist, so the
     * slot must be in its upload state.
     */
    private Intent pick(DocumentsActivity documents, int fab, int option) {
        click(documents, fab);
        Dialog picker = dialog();
        assertNotNull(picker);
        picker.findViewById(option).performClick();
        idle();
        assertFalse(picker.isShowing());
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * image.jpg in the app's external pictures folder, where the camera path reads its capture.
     */
    private File pictures(Activity activity) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
    }

    @Test
    public void cameraPhotoIsUploadedThenShownPreviewedAndDeleted() throws IOException {
        shadowOf(app()).grantPermissions(PermissionsOf.CAMERA);
        DocumentsActivity documents = open();
        Intent capture = pick(documents, R.id.upload_photo_button, R.id.cameraOption);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture is simulated by writing the JPEG before delivering RESULT_OK with no data.
        writeJpeg(pictures(documents));
        shadowOf(documents).receiveResult(capture, Activity.RESULT_OK, null);
        // The upload runs in the background, so the test waits until the store has a PHOTO
        // document.
        waitUntil(() -> server.store().document(uuid, "PHOTO") != null);
        assertTrue(requested("POST /rest/user/document"));
        assertTrue(server.store().document(uuid, "PHOTO").size > 0);
        // The temporary image hides once the uploaded photo is shown.
        waitUntil(() -> documents.findViewById(R.id.user_photo_temp).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, documents.findViewById(R.id.user_photo).getVisibility());

        // The next visit loads the stored photo with the token; tapping it opens the preview.
        DocumentsActivity again = open();
        View photo = again.findViewById(R.id.user_photo);
        waitUntil(photo::hasOnClickListeners);
        photo.performClick();
        idle();
        // The preview is a popup window whose TouchImageView has a drawable loaded.
        PopupWindow preview = popup();
        assertTrue(preview.isShowing());
        assertNotNull(((TouchImageView) preview.getContentView().findViewById(R.id.image_preview)).getDrawable());
        preview.dismiss();

        // Its button now deletes, after a confirmation.
        click(again, R.id.upload_photo_button);
        // Confirming sends the DELETE; the photo view is hidden afterwards.
        dialog().findViewById(R.id.positiveButton).performClick();
        waitForText(again, text(R.string.deleted_successfully));
        assertTrue(requested("DELETE /rest/user/document/PHOTO"));
        assertNull(server.store().document(uuid, "PHOTO"));
        assertEquals(View.GONE, photo.getVisibility());
    }

    @Test
    public void galleryPickGoesThroughCropAndAFailedUploadCanBeRetried() throws IOException {
        // Only the images permission is granted, which is enough for the gallery path.
        shadowOf(app()).grantPermissions(PermissionsOf.STORAGE);
        DocumentsActivity documents = open();
        Intent gallery = pick(documents, R.id.upload_id_button, R.id.galleryOption);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(documents.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The gallery result carries a file Uri pointing to a JPEG in the cache folder.
        shadowOf(documents).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent[] crop = new Intent[1];
        // The crop activity starts after the picked file is handled, so the test polls for it; the
        // one-element array lets the lambda hand the intent out.
        waitUntil(() -> (crop[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals("com.android.camera.action.CROP", crop[0].getAction());

        // The server refuses the first upload (expired session); the button then offers a retry.
        server.expireTokens();
        // Delivering the crop result starts the upload, which fails against the expired token.
        shadowOf(documents).receiveResult(crop[0], Activity.RESULT_OK, null);
        waitForText(documents, text(R.string.file_upload_error));
        assertNull(server.store().document(uuid, "ID_PROOF"));
        // A fresh token is stored, then the same button retries without a new pick, and the stored
        // file is named image.jpg.
        CheckInStatus.setAuthorization(context, server.issueToken(BackendServer.SEED_MOBILE));
        click(documents, R.id.upload_id_button);
        waitUntil(() -> server.store().document(uuid, "ID_PROOF") != null);
        assertEquals("image.jpg", server.store().document(uuid, "ID_PROOF").fileName);
    }

    @Test
    public void uploadNeedsPermissionsAndIsRefusedWhenCheckedIn() {
        // No permission is granted here, so choosing the camera asks for it.
        DocumentsActivity documents = open();
        click(documents, R.id.upload_photo_button);
        dialog().findViewById(R.id.cameraOption).performClick();
        idle();
        String[] asked = shadowOf(documents).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Granting from the permission dialogs asks for the sets that the checks look at.
        assertArrayEquals(PermissionsOf.CAMERA, grantFromDialog(documents, 102));
        assertArrayEquals(PermissionsOf.STORAGE, grantFromDialog(documents, 103));

        // With a PG name stored, the address-proof button shows the checked-in error and opens no
        // picker dialog.
        CheckInStatus.setUserPreference(context, ExtraKey.PG_NAME.get(), "Green Nest PG");
        click(documents, R.id.upload_address_proof_button);
        waitForText(documents, text(R.string.checked_in_error));
        assertNull(dialog());
    }

    /**
     * Shows the helper's permission dialog for a request code, accepts it and returns the
     * permissions the activity then requested.
     */
    private String[] grantFromDialog(DocumentsActivity documents, int requestCode) {
        new PermissionHelper().showPermissionDialog(documents, requestCode);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(documents).getLastRequestedPermission().requestedPermissions;
    }

    /** The runtime permissions the two pickers need on this SDK. */
    private static final class PermissionsOf {
        /**
         * The camera set also holds the images permission, so the camera path asks for both.
         */
        static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        static final String[] STORAGE = {Manifest.permission.READ_MEDIA_IMAGES};
    }
}
