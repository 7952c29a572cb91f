/*
 * Chooses, checks and requests runtime permissions. Storage-related sets switch at API 33
 * (TIRAMISU): earlier versions ask for READ_EXTERNAL_STORAGE, later ones for READ_MEDIA_IMAGES.
 * The static arrays serve the static getters, while the contacts and phone/network arrays belong
 * to each instance. showPermissionDialog explains a set before asking, and the request code it
 * passes to ActivityCompat.requestPermissions is the one the calling activity gets back in its
 * permission result callback.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private static final String[] legacyStoragePermissions =
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String[] mediaStoragePermissions =
            new String[]{Manifest.permission.READ_MEDIA_IMAGES};

    private static final String[] legacyCameraStoragePermissions =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String[] cameraMediaPermissions =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    private static final String[] locationPermissions =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

    private final String[] contactsPermissions =
            new String[]{ Manifest.permission.READ_CONTACTS };

    private String[] phoneNetworkPermissions = new String[]
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};

    /**
     * Returns the shared static array itself, not a copy, so a caller that edits its elements
     * changes it for every later caller.
     */
    public static String[] getCameraStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return legacyCameraStoragePermissions;
        return cameraMediaPermissions;
    }

    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return legacyStoragePermissions;
        return mediaStoragePermissions;
    }

    public boolean hasCameraStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return this.hasPermissions(context, legacyCameraStoragePermissions);
        return this.hasPermissions(context, cameraMediaPermissions);
    }

    public boolean hasStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return this.hasPermissions(context, legacyStoragePermissions);
        return this.hasPermissions(context, mediaStoragePermissions);
    }

    /**
     * Stops at the first permission for which Android advises showing a rationale; an empty array
     * gives false.
     */
    public boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean shouldShowRationale = false;
        for(String permission : permissions) {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if(shouldShowRationale)
                break;
        }
        return shouldShowRationale;
    }

    /**
     * Codes 102 to 105 pick the camera, storage, contacts or phone/network set together with the
     * dialog text. Cancel only closes the dialog, while Grant closes it and then asks Android for
     * the chosen set with the same code.
     */
    public void showPermissionDialog(Activity activity, int requestCode) {

        String permissionDialogTitle = "", permissionDialogMessage = "";
        String[] requestedPermissions = null;

        switch (requestCode) {
            case 102:
                requestedPermissions = getCameraStoragePermissions();
                permissionDialogTitle = "Need Camera Permission";
                permissionDialogMessage = "This feature needs camera permission.";
                break;
            case 103:
                requestedPermissions = getStoragePermissions();
                permissionDialogTitle = "Need Storage Permission";
                permissionDialogMessage = "This feature needs storage permissions.";
                break;
            case 104:
                requestedPermissions = contactsPermissions;
                permissionDialogTitle = "Need Contact Permission";
                permissionDialogMessage = "This feature needs contact permissions.";
                break;
            case 105:
                requestedPermissions = phoneNetworkPermissions;
                permissionDialogTitle = "Need Network Permission";
                permissionDialogMessage = "This feature needs network and internet permissions.";
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Copied into a local that is never reassigned so the anonymous listener can capture it.
        String[] finalRequestedPermissions = requestedPermissions;
        builder.setTitle(permissionDialogTitle);
        builder.setMessage(permissionDialogMessage);
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(activity, finalRequestedPermissions,
                        requestCode);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });
        builder.show();
    }

    /**
     * Needs every listed permission to be granted and stops at the first one that is not; an empty
     * array passes.
     */
    public boolean hasPermissions(Context context, String[] requiredPermissions){
        for (String permission: requiredPermissions){
            // READ_PHONE_NUMBERS only exists from API 28 on
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
                    permission.equals(Manifest.permission.READ_PHONE_NUMBERS))
                continue;
            // Both denied and not-yet-asked permissions differ from PERMISSION_GRANTED, so either
            // one fails the check.
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public String[] getNetworkPermissions() {
        return this.phoneNetworkPermissions;
    }

    /**
     * INTERNET is a normal permission granted at install when declared, so the outcome rests on
     * READ_PHONE_STATE.
     */
    public boolean hasNetworkPermissions(Context context) {
        return this.hasPermissions(context, this.phoneNetworkPermissions);
    }

    /**
     * Uses 105, the same code as the network case in showPermissionDialog, so the result handler
     * sees one code for both paths.
     */
    public void requestNetworkPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, this.phoneNetworkPermissions,
                105);
    }
}
