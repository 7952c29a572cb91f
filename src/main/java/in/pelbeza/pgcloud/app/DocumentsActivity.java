/*
 * Shows a user's photo, ID proof and address proof, each fetched from the server as an image, and
 * lets the user delete or upload each one. A failed fetch turns that document's button into an
 * upload button; a successful fetch turns it into a delete button. An upload records the chosen
 * type, opens the picker, takes a camera or gallery image through the lifecycle observer, and
 * lands in handlePickerResult. There the image is saved at half size to a single image.jpg on a
 * one-thread executor. A DocumentUploader then posts that file from the main thread and switches
 * the button between cancel, retry and delete. The static cameraImageUri, the selectedType field
 * and the shared dialog field carry state between these steps, so selectedType must be set before
 * the picker result arrives.
 */
package in.pelbeza.pgcloud.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import app.keys.ExtraKey;
import app.keys.PickerRequestType;

import com.bumptech.glide.request.RequestListener;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import app.util.ImageLoader;
import app.util.Navigator;
import app.util.PermissionHelper;
import app.util.CheckInStatus;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.ActivityLifecycleObserver;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.DocumentType;
import in.pelbeza.pgcloud.views.TouchImageView;

import dialogs.PromptDialog;
import widgets.ImagePicker;

import network.ApiClient;
import network.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class DocumentsActivity extends BaseActivity {
    private FABProgressCircle photoProgress, idProgress, addressProofProgress;
    private FloatingActionButton photoButton, uploadIdButton, addressProofButton;
    /**
     * The plain image views hold the server copy of each document. The temp views are hidden after
     * a successful upload and shown again when an uploaded document is removed.
     */
    private ImageView userPhoto, userIdImage, userPhotoTemp, userIdTemp, addressProofImage, addressProofTemp;
    /**
     * Shared by both delete flows. Each positive-button handler dismisses whatever prompt is
     * stored here at the time it runs, which is the most recently created one.
     */
    private PromptDialog dialog;
    /**
     * Read once in initViews. It is used in the document fetch URL and as the uuid parameter of
     * every upload.
     */
    private static String userId;
    private Bundle extras;
    private RelativeLayout uploadLayout;
    /**
     * File URI of the one image.jpg in the app's external pictures folder. It is set by
     * createCameraUri and saveBitmapAsUri, and read when loading picker results and when
     * ImageSaveTask uploads.
     */
    private static Uri cameraImageUri;
    /**
     * Written by the upload buttons before the picker opens, and read later by
     * createUploaderForType. A null value falls through to PHOTO.
     */
    private DocumentType selectedType;
    private PermissionHelper permissionHelper;
    private ImagePicker imagePicker;
    private Handler mainHandler;
    /**
     * A single thread, so queued image saves run one at a time in the order they were submitted,
     * and never at the same time on the shared image.jpg.
     */
    private ExecutorService executor;
    private ActivityLifecycleObserver lifecycleObserver;

    private void initViews() {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        permissionHelper = new PermissionHelper();

        uploadLayout = findViewById(R.id.activity_upload);
        userPhotoTemp = findViewById(R.id.user_photo_temp);
        userPhoto = findViewById(R.id.user_photo);
        photoProgress = findViewById(R.id.photoUploadProgressCircle);
        photoButton = findViewById(R.id.upload_photo_button);
        userIdTemp = findViewById(R.id.user_id_temp);
        userIdImage = findViewById(R.id.user_id);
        idProgress = findViewById(R.id.idUploadProgressCircle);
        uploadIdButton = findViewById(R.id.upload_id_button);
        addressProofTemp = findViewById(R.id.user_address_proof_temp);
        addressProofImage = findViewById(R.id.user_address_proof);
        addressProofProgress = findViewById(R.id.addressProofUploadProgressCircle);
        addressProofButton = findViewById(R.id.upload_address_proof_button);

        // The picker's two choices route to onCameraClick and onGalleryClick, which both dismiss
        // it first.
        imagePicker = ImagePicker.create(this)
                .setCancelable(true)
                .setOnCameraClickListener(this::onCameraClick)
                .setOnGalleryClickListener(this::onGalleryClick);

        extras = getIntent().getExtras();
        // Must be read before the three loads below, because each fetch URL is built from userId.
        userId = CheckInStatus.getUserString(this, ExtraKey.USER_ID.get());

        // Each call starts an asynchronous fetch. Its outcome, not this call, decides whether the
        // button offers delete or upload.
        loadDocumentImage(DocumentType.ADDRESS_PROOF, addressProofImage);
        loadDocumentImage(DocumentType.ID_PROOF, userIdImage);
        loadDocumentImage(DocumentType.PHOTO, userPhoto);
    }

    /**
     * Turns the document's button into a close icon. Tapping it only opens a confirmation prompt;
     * nothing is removed until the user confirms.
     */
    private void setupDeleteButton(ImageView image, FloatingActionButton button, DocumentType documentType) {
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.blue)));
        button.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_close_white));
        button.setOnClickListener(v -> confirmDelete(image, button, documentType, v));
    }

    /**
     * Turns the button into a cloud-upload icon that starts the picker flow for this document
     * type.
     */
    private void setupUploadButton(FloatingActionButton button, DocumentType documentType) {
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.blue)));
        button.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_cloud_upload));
        button.setOnClickListener(v -> onUploadClick(documentType, v));
    }

    /**
     * Maps an image view to its own button and document type by view id. A view with any other id
     * gets no action.
     */
    private void setupImageActions(ImageView image) {
        int id = image.getId();
        if (id == R.id.user_photo) {
            setupDeleteButton(image, photoButton, DocumentType.PHOTO);
        } else if (id == R.id.user_id) {
            setupDeleteButton(image, uploadIdButton, DocumentType.ID_PROOF);
        } else if (id == R.id.user_address_proof) {
            setupDeleteButton(image, addressProofButton, DocumentType.ADDRESS_PROOF);
        }
    }

    /**
     * Fetches one document image from the server and shows it in the given view. The view is made
     * visible before the result is known.
     */
    private void loadDocumentImage(DocumentType documentType, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        // The path ends with the document type's string form, so each of the three types has its
        // own endpoint.
        String url = getRequestUrl(this, "https://api.example/rest/user/" + userId + "/document/" + documentType);
        // Wrapping the URL in a GlideUrl lets the fetch carry the Authorization and product
        // headers.
        GlideUrl glideUrl = new GlideUrl(
                url,
                new LazyHeaders.Builder()
                        .addHeader("Authorization", CheckInStatus.getAuthorization(this))
                        .addHeader("product", "android")
                        .build()
        );

        Glide.with(this)
                .asBitmap()
                .load(glideUrl)
                .sizeMultiplier(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Bitmap>() {
                    // Any failure, including a document that does not exist yet, switches that
                    // document's button to upload. Returning false lets Glide still hand the
                    // failure on to the target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        switch (documentType) {
                            case PHOTO:
                                setupUploadButton(photoButton, DocumentType.PHOTO);
                                break;
                            case ID_PROOF:
                                setupUploadButton(uploadIdButton, DocumentType.ID_PROOF);
                                break;
                            case ADDRESS_PROOF:
                                setupUploadButton(addressProofButton, DocumentType.ADDRESS_PROOF);
                                break;
                        }
                        return false;
                    }

                    // Returning false lets the target below receive the bitmap.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new BitmapImageViewTarget(imageView) {
                    // Only a successfully loaded image becomes tappable for a full-screen preview
                    // and gets a delete button.
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener((view) -> openPreview(imageView, view));
                        setupImageActions(imageView);
                    }

                    private void openPreview(ImageView imageView, View view) {
                        showFullscreenPreview(imageView.getDrawable());
                    }
                });
    }

    public void setSelectedType(DocumentType selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * Both branches save a half-size copy, for example 4000x3000 saved as 2000x1500. With resize
     * true, a mutable ARGB_8888 copy is scaled instead of the original bitmap.
     */
    private void saveScaledBitmap(Bitmap bitmap, boolean resize) {
        if (resize) {
            Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            saveBitmapAsUri(scaleHalf(mutable));
            return;
        }

        saveBitmapAsUri(scaleHalf(bitmap));
    }

    /**
     * Stores the prompt in the shared dialog field so onDeleteConfirmed can dismiss it. Cancelling
     * leaves the image and button unchanged.
     */
    private void confirmDelete(ImageView image, FloatingActionButton button, DocumentType type, View v) {
        String msg = this.getString(R.string.file_delete_prompt_text);
        dialog = PromptDialog.create(this)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveText(this.getString(R.string.yes))
                .setPositiveClickListener(innerView -> {
                    onDeleteConfirmed(image, button, type, innerView);
                });
        dialog.show();
    }

    /**
     * Clears the image and restores the upload button before the server answers. The local view
     * therefore shows the document as gone whether or not the delete request succeeds.
     */
    private void onDeleteConfirmed(ImageView image, FloatingActionButton button, DocumentType type, View view) {
        dialog.dismiss();
        image.setImageDrawable(null);
        image.setVisibility(View.GONE);
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.blue)));
        button.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_cloud_upload));
        setupUploadButton(button, type);
        deleteDocument(type);
    }

    /**
     * Uploads are refused while CheckInStatus.hasPgName is true. Otherwise the type is recorded
     * before the picker opens, because the picker result handled later reads it through
     * createUploaderForType.
     */
    private void onUploadClick(DocumentType type, View v) {
        if (CheckInStatus.hasPgName(this)) {
            showErrorMessage(uploadLayout, this.getString(R.string.checked_in_error));
            return;
        }

        setSelectedType(type);
        imagePicker.show();
    }

    /**
     * Without the camera and storage permissions, the camera is not launched and permissions are
     * requested instead.
     */
    private void onCameraClick(View v) {
        imagePicker.dismiss();

        if (permissionHelper.hasCameraStoragePermissions(this)) {
            // createCameraUri recreates an empty image.jpg and points cameraImageUri at it before
            // the camera is asked to write there.
            lifecycleObserver.takePicture(createCameraUri(), true);
        } else {
            lifecycleObserver.requestCameraPermissions();
        }
    }

    private void onGalleryClick(View v) {
        imagePicker.dismiss();

        if (permissionHelper.hasStoragePermissions(this)) {
            lifecycleObserver.pickImage();
        } else {
            lifecycleObserver.requestStoragePermissions();
        }
    }

    /**
     * Dispatches on the request type. The result object's type depends on that request: a Uri for
     * GET_CONTENT, an ActivityResult for CROP_PICTURE and a permission map for
     * MULTIPLE_PERMISSIONS. A TAKE_PICTURE result is not read; the image is reloaded from
     * cameraImageUri.
     */
    private void handlePickerResult(PickerRequestType action, Object result) {
        if (action.equals(PickerRequestType.GET_CONTENT)) {
            try {
                // The gallery image is saved full size to image.jpg, which also updates
                // cameraImageUri. Cropping is then started on the FileProvider URI of that file.
                Bitmap bitmap = loadBitmap(this,(Uri) result);
                Uri selectedImage = saveBitmapAsUri(bitmap);
                lifecycleObserver.cropImage(selectedImage);
            } catch (ActivityNotFoundException e) {
                try {
                    Bitmap bitmap = loadBitmap(this, cameraImageUri);
                    executor.execute(new ImageSaveTask(bitmap, createUploaderForType()));

                } catch (Exception ex) {
                    showErrorMessage(uploadLayout, ex.getMessage());
                }
            } catch (Exception e) {
                showErrorMessage(uploadLayout, this.getString(R.string.file_upload_error));
            }
        } else if (action.equals(PickerRequestType.CROP_PICTURE)) {
            try {
                // Only RESULT_OK uploads. A cancelled crop leaves every view and button as it was.
                if (RESULT_OK == ((ActivityResult) result).getResultCode()) {
                    Bitmap bitmap = loadBitmap(this, cameraImageUri);
                    executor.execute(new ImageSaveTask(bitmap, createUploaderForType()));
                }
            } catch (Exception e) {
                showErrorMessage(uploadLayout, this.getString(R.string.file_upload_error));
            }
        } else if (action.equals(PickerRequestType.TAKE_PICTURE)) {
            try {
                // Reloads the file that createCameraUri prepared before the camera was launched.
                Bitmap bitmap = loadBitmap(this, cameraImageUri);
                executor.execute(new ImageSaveTask(bitmap, createUploaderForType()));
            } catch (Exception e) {
                showErrorMessage(uploadLayout, this.getString(R.string.file_upload_error));
            }
        } else if (action.equals(PickerRequestType.MULTIPLE_PERMISSIONS)) {
            // If the full camera and storage set is now granted, the camera starts straight away.
            if (permissionHelper.hasPermissions(this, PermissionHelper.getCameraStoragePermissions())) {
                lifecycleObserver.takePicture(createCameraUri(), true);
            } else {
                Map<String, Boolean> permissionResults = (Map<String, Boolean>) result;

                // A three-entry result map asks for the camera set again, and a two-entry map asks
                // for the storage set. A map of any other size does nothing.
                if (permissionResults.size() == 3) {
                    lifecycleObserver.requestCameraPermissions();
                } else if (permissionResults.size() == 2) {
                    lifecycleObserver.requestStoragePermissions();
                }
            }
        }
    }

    /**
     * Runs on the executor: saves a half-size JPEG over image.jpg, then posts the upload to the
     * main thread because the uploader changes views. The upload path is read from cameraImageUri
     * when the posted runnable runs, not when the task was queued.
     */
    private class ImageSaveTask implements Runnable {
        private final Bitmap bitmap;
        /**
         * Built on the main thread before the task is queued, so it captures the selectedType of
         * that moment.
         */
        private final DocumentUploader uploader;

        public ImageSaveTask(Bitmap bitmap, DocumentUploader uploader) {
            this.bitmap = bitmap;
            this.uploader = uploader;
        }

        @Override
        public void run() {
            saveScaledBitmap(bitmap, false);
            mainHandler.post(this::uploadSavedFile);
        }

        private void uploadSavedFile() {
            // For a file URI, getPath yields the absolute path of image.jpg.
            uploader.upload(cameraImageUri.getPath());
        }
    }

    /**
     * Decodes the whole image through the content resolver. An unreadable URI surfaces as an
     * IOException.
     */
    private static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
    }

    /**
     * Returns the text after the last separator, so "/x/y/image.jpg" gives "image.jpg". A path
     * with no separator gives lastIndexOf -1, so the whole string is returned.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * Binds a new uploader to the views of the selected type. ADDRESS_PROOF and ID_PROOF get their
     * own views; every other value, including null, gets the photo views.
     */
    private DocumentUploader createUploaderForType() {
        DocumentType selectedType = getSelectedType();
        DocumentType documentType = DocumentType.ADDRESS_PROOF;
        DocumentUploader uploader;

        if (documentType == selectedType) {
            uploader = new DocumentUploader(this, documentType);
            uploader.setTempImage(addressProofTemp);
            uploader.setPreviewImage(addressProofImage);
            uploader.setProgressCircle(addressProofProgress);
            uploader.setActionButton(addressProofButton);
        } else if (DocumentType.ID_PROOF == selectedType) {
            documentType = DocumentType.ID_PROOF;
            uploader = new DocumentUploader(this, documentType);
            uploader.setTempImage(userIdTemp);
            uploader.setPreviewImage(userIdImage);
            uploader.setProgressCircle(idProgress);
            uploader.setActionButton(uploadIdButton);
        } else {
            uploader = new DocumentUploader(this, DocumentType.PHOTO);
            uploader.setTempImage(userPhotoTemp);
            uploader.setPreviewImage(userPhoto);
            uploader.setProgressCircle(photoProgress);
            uploader.setActionButton(photoButton);
        }

        return uploader;
    }

    /**
     * Every save goes to the same file name, so each call replaces the previous image. The JPEG is
     * written at quality 80. cameraImageUri changes only when the new file was created, but a
     * content URI for the file is returned either way.
     */
    private Uri saveBitmapAsUri(Bitmap bitmap) {
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = new File(folder.getAbsolutePath() + File.separator + "image.jpg");
        try {
            // The file is deleted first because createNewFile returns false for a file that
            // already exists, which would skip the write.
            if (imageFile.exists()) {
                imageFile.delete();
            }

            if (imageFile.createNewFile()) {
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream); // compress
                outputStream.flush();
                outputStream.close();

                cameraImageUri = Uri.fromFile(imageFile);
            }
        } catch (IOException e) {
            showErrorMessage(uploadLayout, this.getString(R.string.file_save_error));
        }

        // A content URI from FileProvider lets another app, such as a cropper, open the file. The
        // authority has to match a provider declared in the manifest.
        return FileProvider.getUriForFile(this, "in.pelbeza.pgcloud.fileprovider", imageFile);
    }

    private Bitmap scaleHalf(Bitmap bitmap) {
        // Integer halving: 1001x751 becomes 500x375, with filtering on. A side of 1 pixel halves
        // to 0, which createScaledBitmap rejects with an IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
    }

    /**
     * Drives one document's views through an upload. The button shows cancel while the request
     * runs, delete after success, and retry after a failure or cancel. The views must be set
     * through the setters before upload is called.
     */
    private class DocumentUploader {
        private String filePath;
        private final Context context;
        private final DocumentType documentType;
        private FloatingActionButton actionButton;
        private ImageView previewImage;
        private ImageView tempImage;
        /**
         * Replaced on every upload call; cancelUpload acts through the latest client.
         */
        private AsyncHttpClient httpClient;
        private FABProgressCircle progressCircle;

        private DocumentUploader(Context context, DocumentType documentType) {
            this.context = context;
            this.documentType = documentType;
        }

        /**
         * During a request, the close icon cancels the upload instead of deleting.
         */
        private void showCancelButton(String filePath, DocumentType type) {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue)));
            actionButton.setImageDrawable(AppCompatResources.getDrawable(DocumentsActivity.this, R.drawable.ic_close_white));
            actionButton.setOnClickListener(v -> cancelUpload(filePath, type, v));
        }

        private void showDeleteButton(DocumentType type) {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue)));
            actionButton.setImageDrawable(AppCompatResources.getDrawable(DocumentsActivity.this, R.drawable.ic_close_white));
            actionButton.setOnClickListener(v -> confirmRemove(type, v));
        }

        /**
         * Used after removal: hides the progress circle and restarts the pick-and-upload flow for
         * this type.
         */
        private void showUploadButton(DocumentType type) {
            progressCircle.hide();
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue)));
            actionButton.setImageDrawable(AppCompatResources.getDrawable(DocumentsActivity.this, R.drawable.ic_cloud_upload));
            actionButton.setOnClickListener(v -> requestUpload(type, v));
        }

        /**
         * Retry resends whatever file is at filePath when it is tapped. That is the shared
         * image.jpg, so a later save would have replaced its content.
         */
        private void showRetryButton(String filePath, DocumentType type) {
            progressCircle.hide();
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue)));
            actionButton.setImageDrawable(AppCompatResources.getDrawable(DocumentsActivity.this, R.drawable.ic_cloud_upload));
            actionButton.setOnClickListener(v -> retryUpload(filePath, v));
        }

        private void retryUpload(String filePath, View view) {
            upload(filePath);
        }

        /**
         * Cancels the requests tied to this context with interruption allowed, then offers retry
         * of the same file.
         */
        private void cancelUpload(String filePath, DocumentType type, View v) {
            httpClient.cancelRequests(context, true);
            showRetryButton(filePath, type);
        }

        /**
         * Restores the empty state (temp image shown, preview cleared, upload button) before the
         * server delete request completes.
         */
        private void removeDocument(DocumentType documentType, View v) {
            dialog.dismiss();
            progressCircle.hide();
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            tempImage.setVisibility(View.VISIBLE);
            showUploadButton(documentType);
            deleteDocument(documentType);
        }

        /**
         * Stores the prompt in the activity's dialog field so removeDocument can dismiss it.
         */
        private void confirmRemove(DocumentType documentType, View v) {
            String msg = DocumentsActivity.this.getString(R.string.file_delete_prompt_text);
            dialog = PromptDialog.create(DocumentsActivity.this)
                    .setCancelable(true)
                    .setMessage(msg)
                    .setPositiveText(DocumentsActivity.this.getString(R.string.yes))
                    .setPositiveClickListener(innerView -> {
                        this.removeDocument(documentType, innerView);
                    });

            dialog.show();

        }

        /**
         * Each call creates a new client with 30000 ms timeouts, so cancelUpload only affects the
         * latest request. A file that can't be added fails the upload like a failed request, and
         * nothing is sent.
         */
        public void upload(String filePath) {
            // Kept in a field as well as passed to the callbacks, which capture the parameter.
            this.filePath = filePath;
            httpClient = ApiClient.createClient(context, 30000, 30000);
            RequestParams params = new RequestParams();

            try {
                params.put("uuid", userId);
                params.put("file", new File(this.filePath));
                params.put("fileName", getFileName(this.filePath));
                params.put("documentType", this.documentType);
            } catch (IOException e) {
                showRetryButton(filePath, documentType);
                showErrorMessage(uploadLayout, DocumentsActivity.this.getString(R.string.file_upload_error));
                return;
            }

            final String url = getRequestUrl(
                    context,
                    "https://api.example/rest/user/document"
            );

            httpClient.post(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // The spinner and the cancel button appear only once the request actually
                    // starts.
                    progressCircle.show();
                    showCancelButton(filePath, documentType);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The preview is reloaded from the local file only for a jpg, png or jpeg
                    // extension. For "image.jpg" the extension is "jpg", so it is reloaded. For
                    // any extension, the temp image is hidden and delete is offered.
                    progressCircle.beginFinalAnimation();

                    String fileExtension = getFileExtension(filePath);
                    if (isImageExtension(fileExtension)) {
                        ImageLoader.load(
                                context,
                                filePath,
                                previewImage,
                                (bitmap, transition) -> {
                                    previewImage.setImageBitmap(bitmap);
                                    previewImage.setOnClickListener(this::previewFullscreen);
                                }
                        );
                    }

                    tempImage.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    showDeleteButton(documentType);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failed request keeps the same path, so retry can resend it without picking
                    // again.
                    showRetryButton(filePath, documentType);
                    showErrorMessage(uploadLayout, DocumentsActivity.this.getString(R.string.file_upload_error));
                }

                private void previewFullscreen(View view) {
                    showFullscreenPreview(previewImage.getDrawable());
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

        public void setActionButton(FloatingActionButton button) {
            this.actionButton = button;
        }

        public void setPreviewImage(ImageView image) {
            this.previewImage = image;
        }

        public void setProgressCircle(FABProgressCircle circle) {
            this.progressCircle = circle;
        }

        public void setTempImage(ImageView image) {
            this.tempImage = image;
        }

        /**
         * Same checked-in check and type recording as onUploadClick, used when the button returns
         * to upload after a removal.
         */
        private void requestUpload(DocumentType documentType, View v) {
            if (CheckInStatus.hasPgName(DocumentsActivity.this)) {
                showErrorMessage(uploadLayout, DocumentsActivity.this.getString(R.string.checked_in_error));
                return;
            }

            setSelectedType(documentType);
            imagePicker.show();
        }
    }

    /**
     * With a null drawable, that is nothing loaded yet, no popup opens. While the popup is open
     * the status bar is black, and it is restored on dismiss.
     */
    private void showFullscreenPreview(Drawable previewImageDrawable) {
        if (previewImageDrawable == null) {
            return;
        }

        this.setStatusBarColor(Color.BLACK);
        final View viewContent = getLayoutInflater().inflate(R.layout.image_fullscreen_preview, null);
        // MATCH_PARENT for both sides, and true makes the popup focusable so back dismisses
        // it.
        final PopupWindow imageFullscreenPreview = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        imageFullscreenPreview.setAnimationStyle(android.R.style.Animation_Dialog);
        // Taps outside do not close the popup; back or another dismiss path must.
        imageFullscreenPreview.setOutsideTouchable(false);
        imageFullscreenPreview.setBackgroundDrawable(null);
        imageFullscreenPreview.showAtLocation(viewContent, Gravity.CENTER, 0, 0);
        // The popup shows the same drawable instance as the tapped view, not a copy made here.
        TouchImageView imagePreviewTouchView = viewContent.findViewById(R.id.image_preview);
        imagePreviewTouchView.setImageDrawable(previewImageDrawable);
        imageFullscreenPreview.setOnDismissListener(this::restoreStatusBarColor);
    }

    private void restoreStatusBarColor() {
        this.setStatusBarColor(this.getColor(R.color.colorPrimaryDark));
    }

    /**
     * The URL ends with the type's string form, matching the fetch endpoint. The loading dialog is
     * handed to ApiClient, and a failure shows the raw response text.
     */
    private void deleteDocument(final DocumentType documentType) {
        final String url = "https://api.example/rest/user/document/" + documentType;

        LoadingDialog loadingDialog = this.createLoadingDialog(this, this.getString(R.string.deleting));
        new ApiClient(this, url, loadingDialog).delete(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                showSuccessMessage(
                        uploadLayout,
                        DocumentsActivity.this.getString(R.string.deleted_successfully)
                );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response) {
                showErrorMessage(uploadLayout, response);
            }
        });
    }

    public DocumentType getSelectedType() {
        return selectedType;
    }

    /**
     * Compares the lowercased extension, so "JPG" gives true and "gif" gives false.
     */
    public static boolean isImageExtension(String fileExtension) {
        return switch (fileExtension.toLowerCase()) {
            case "jpg", "png", "jpeg" -> true;
            default -> false;
        };
    }

    public static String getFileExtension(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned, so "image" gives
        // "image".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        setupToolbar();
        // The observer is created and added to the lifecycle before initViews, whose picker
        // callbacks call it.
        initLifecycleObserver();
        getLifecycle().addObserver(lifecycleObserver);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Queued saves still run; the thread ends once they are done.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the options screen through Navigator instead of running the default back
        // handling.
        openMoreOptions();
    }

    private void openMoreOptions() {
        Navigator.navigateTo(this, MoreOptionsActivity.class);
    }

    /**
     * Every picker, camera, crop and permission result from the observer is routed to
     * handlePickerResult.
     */
    private void initLifecycleObserver() {
        lifecycleObserver = new ActivityLifecycleObserver(
                this,
                this.getActivityResultRegistry(),
                this::handlePickerResult
        );
    }

    /**
     * Prepares an empty image.jpg for the camera to write into and points cameraImageUri at it.
     * The returned FileProvider URI is what the camera app receives. If the file cannot be
     * created, cameraImageUri keeps its old value.
     */
    private Uri createCameraUri() {
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File imageFile = new File(folder.getAbsolutePath() + File.separator + "image.jpg");

        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }

            if (imageFile.createNewFile()) {
                cameraImageUri = Uri.fromFile(imageFile);
            }

        } catch (IOException e) {
            showErrorMessage(uploadLayout, this.getString(R.string.file_save_error));
        }

        return FileProvider.getUriForFile(this, "in.pelbeza.pgcloud.fileprovider", imageFile);
    }
}
