package in.pelbeza.pgcloud.app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.keys.PickerRequestType;
import app.util.PermissionHelper;

import java.util.List;

/**
 * Registers the picker, camera, crop and permission launchers on the host's result registry when
 * the host is created, and reports every result to one callback together with its request type.
 */
public class ActivityLifecycleObserver implements DefaultLifecycleObserver {

    private final ComponentActivity host;
    private final ActivityResultRegistry registry;
    private final Callback callback;
    private ActivityResultLauncher<String> getContentLauncher;
    private ActivityResultLauncher<Uri> takePictureLauncher;
    private ActivityResultLauncher<Intent> cropPictureLauncher;
    private ActivityResultLauncher<String[]> permissionsLauncher;

    public ActivityLifecycleObserver(ComponentActivity host, ActivityResultRegistry registry, Callback callback) {
        this.host = host;
        this.registry = registry;
        this.callback = callback;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Keys are the request type texts, so each launcher survives a re-creation of the host.
        getContentLauncher = registry.register(PickerRequestType.GET_CONTENT.get(), owner,
                new ActivityResultContracts.GetContent(),
                result -> callback.onResult(PickerRequestType.GET_CONTENT, result));
        takePictureLauncher = registry.register(PickerRequestType.TAKE_PICTURE.get(), owner,
                new ActivityResultContracts.TakePicture(),
                result -> callback.onResult(PickerRequestType.TAKE_PICTURE, result));
        cropPictureLauncher = registry.register(PickerRequestType.CROP_PICTURE.get(), owner,
                new ActivityResultContracts.StartActivityForResult(),
                result -> callback.onResult(PickerRequestType.CROP_PICTURE, result));
        permissionsLauncher = registry.register(PickerRequestType.MULTIPLE_PERMISSIONS.get(), owner,
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> callback.onResult(PickerRequestType.MULTIPLE_PERMISSIONS, result));
    }

    /**
     * Opens the gallery for any image; a cancelled pick reports a null Uri.
     */
    public void pickImage() {
        getContentLauncher.launch("image/*");
    }

    /**
     * The camera writes into the given uri. With grantUriPermissions, every camera app that can
     * take the picture is granted read and write access to that uri first.
     */
    public void takePicture(Uri uri, boolean grantUriPermissions) {
        if (grantUriPermissions) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameraApps = host.getPackageManager()
                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo cameraApp : cameraApps) {
                host.grantUriPermission(cameraApp.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        takePictureLauncher.launch(uri);
    }

    /**
     * Starts the system crop activity on the image and lets it write the result back into the
     * same uri. An ActivityNotFoundException from launch reaches the caller.
     */
    public void cropImage(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropPictureLauncher.launch(cropIntent);
    }

    public void requestCameraPermissions() {
        permissionsLauncher.launch(PermissionHelper.getCameraStoragePermissions());
    }

    public void requestStoragePermissions() {
        permissionsLauncher.launch(PermissionHelper.getStoragePermissions());
    }

    /**
     * Receives each launcher's result: a Uri for GET_CONTENT, a Boolean for TAKE_PICTURE, an
     * ActivityResult for CROP_PICTURE and a permission map for MULTIPLE_PERMISSIONS.
     */
    public interface Callback {
        void onResult(PickerRequestType action, Object result);
    }
}
