/*
 * Lets the user choose a lock-screen background from a horizontal strip of saved images, a picker
 * tile and an optional live-wallpaper button, previewed in a PhotoView. An image picked from
 * another app comes back through onActivityResult. It is loaded only once the preview has a size,
 * and if reading fails for lack of permission, the load is retried after a storage-permission
 * request. The set-background button either keeps live wallpaper and finishes, or crops the
 * visible part of the preview and writes it to disk on a background task. The imageChosen flag and
 * the live-wallpaper button's tag are the shared state that decides which path runs.
 */
package raldezo.common.bg;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import raldezo.common.R;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.DisplayUtils;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    private PhotoView photoView;
    private Button liveWallpaperButton;

    /**
     * Ties the onActivityResult callback to the image-picker intent started in onClick.
     */
    private final int PICK_IMAGE_REQUEST = 50609;

    /**
     * Inserts the button at child index 1, just after the parent's first child. This activity
     * handles every click, and onClick tells the buttons apart only by the tag.
     */
    private Button addButton(LinearLayout parent, CharSequence text, Object tag) {
        Button button = new AppCompatButton(this);
        button.setText(text);
        button.setOnClickListener(this);
        button.setTag(tag);
        parent.addView(button, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    // The URI pending permission to load.
    // May be set only during permission request.
    private Uri pendingUri;

    /**
     * The loader decodes to the preview's width and height, so before the first layout those are
     * zero. The listener waits for a layout with a positive size, removes itself so it fires only
     * once, and then loads.
     */
    private void loadImageWhenReady(final Uri uri) {
        if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
            loadImage(uri);
        } else {
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (photoView.getWidth() > 0
                            && photoView.getHeight() > 0) {
                        photoView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        loadImage(uri);
                    }
                }
            });
        }
    }

    /**
     * On success it clears pendingUri so a later permission result does not reload an image
     * already shown. On SecurityException it stores the URI and asks for permission only when
     * read-storage is not yet granted; onRequestPermissionsResult then retries through
     * loadImageWhenReady. If the permission is already granted, the exception is swallowed and the
     * preview stays as it was.
     */
    private void loadImage(Uri uri) {
        try {
            // Loading throws if we don't have permission to read the image.
            Bitmap bitmap = BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(uri));
            photoView.setBitmap(bitmap);
            pendingUri = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request for permission and retry later.

                pendingUri = uri;

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Ignores cancelled picks and results that carry no data URI. A valid pick sets
        // imageChosen so applyBackground saves even without a drag, and it leaves live mode
        // because a still image now fills the preview.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && intent != null && intent.getData() != null) {

            // A new image was chosen.
            imageChosen = true;

            resetLiveWallpaperButton();
            loadImageWhenReady(intent.getData());
        }
    }

    /**
     * Once any image is picked, applyBackground always saves; while this is false, only a preview
     * dragged away from centre is saved.
     */
    private boolean imageChosen = false;

    /**
     * The set_background button is matched by id. Every other view is matched by tag: null is the
     * picker tile at adapter position 0, the "lwp_" tags belong to the added button, and any other
     * string is a saved image path from the strip.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_background) {
            // The button is null before KitKat, when live wallpaper is disabled by resources, or
            // when the notification bar is visible, so the preview is simply saved.
            if (null == liveWallpaperButton) {
                applyBackground();
            } else if ("lwp_on".equals(liveWallpaperButton.getTag())) {
                // Keep the live wallpaper.
                Prefs.setBoolean(this, "ui", "use_sys_wp", true);
                finish();
            } else {
                // Turn live wallpaper off and save the image.
                Prefs.setBoolean(this, "ui", "use_sys_wp", false);
                applyBackground();
            }
            return;
        }

        String tag = (String) v.getTag();
        if (null == tag) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(this, "No app found to pick image.");
            }
        } else if ("lwp_help".equals(tag)) {
            // This branch only explains why live wallpaper is unavailable; no state changes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enable live wallpaper");
            builder.setMessage("Live wallpaper is only supported when the notification bar is not visible.\n"
                    + "Please go back and uncheck \"Show notification bar\".");
            builder.setPositiveButton("OK, got it", null);
            builder.show();
        } else if ("lwp_off".equals(tag)) {
            // This will switch into live wallpaper mode.
            liveWallpaperButton.setText("Pick live wallpaper");
            liveWallpaperButton.setTag("lwp_on");
            photoView.setBitmap(null);

            PhotoView.setWallpaperFlag(this, true);
        } else if ("lwp_on".equals(tag)) { // Pick live wallpaper.
            // Opens the system live-wallpaper chooser; the user still returns here to confirm with
            // set_background.
            try {
                Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(this, "Failed to pick live wallpaper, please go homescreen and pick live wallpaper manually.");
            }
        } else {
            // The tag is a saved file path, decoded at the preview's current size.
            imageChosen = true;
            resetLiveWallpaperButton();
            photoView.setBitmap(PhotoView.loadBitmap(tag, photoView));
        }
    }

    /**
     * Leaves live mode by restoring the button's label and tag and no longer showing the system
     * wallpaper behind the window.
     */
    private void resetLiveWallpaperButton() {
        if (null != liveWallpaperButton
                && !"lpw_off".equals(liveWallpaperButton.getTag())) {
            liveWallpaperButton.setText("Use live wallpaper");
            liveWallpaperButton.setTag("lwp_off");
            PhotoView.setWallpaperFlag(this, false);
        }
    }

    /**
     * A transform starts at offset -overflow/2, so overflow*0.5 + offset is the distance the image
     * has been dragged from centre. For example, with overflow 400 the start offset is -200,
     * giving 0; after a drag to -100 the value is 100, which is more than 0.2, so the image is
     * saved.
     */
    private void applyBackground() {
        // Nothing to save when no image was chosen and the current one was not moved.
        if (!imageChosen
                && !(photoView.transform != null
                        && Math.abs(photoView.transform.overflow * 0.5f
                                + photoView.transform.offset) > 0.2f)) {
            finish();
            return;
        }

        // getBitmap returns null until the preview has drawn once; in that case nothing is saved
        // and the activity stays open.
        Bitmap bitmap = photoView.getBitmap();
        if (null != bitmap) {
            new WallpaperSaveTask().execute(bitmap);
        }
    }

    /**
     * The image view itself is the click target, and its tag carries the path that onClick reads.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageHolder(ImageView image) {
            super(image);
            this.image = image;
            this.image.setOnClickListener(BackgroundActivity.this);
        }
    }

    /**
     * Position 0 is the picker tile, and positions 1..n map to paths[position - 1].
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        private final String[] paths;
        private final int thumbnailSize;

        public ImageAdapter(String[] paths) {
            this.paths = paths;
            thumbnailSize = getResources().getDimensionPixelSize(R.dimen.bg_thumbnail_size);
        }

        @Override
        public int getItemCount() {
            // One more item for the image picker.
            return paths.length + 1;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(new ImageView(BackgroundActivity.this));
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            if (position == 0) {
                holder.image.setTag(null);
                holder.image.setImageResource(R.drawable.pick_image);
            } else {
                holder.image.setTag(paths[position - 1]);
                // Decodes with a 128x128 target, then centre-crops to a 128x128 square. The layout
                // params below display it at thumbnailSize.
                Bitmap bitmap = BitmapFactory.decodeFile(paths[position - 1]);
                if (bitmap != null) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 128, 128);
                }
                holder.image.setImageBitmap(bitmap);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    thumbnailSize, thumbnailSize);
            // Adjacent items are separated by two margins, one from each side, so the first and
            // last items get a doubled outer margin to match.
            int margin = (int) DimensionUtils.dpToPx(BackgroundActivity.this, 1);
            params.leftMargin= params.rightMargin = params.topMargin = params.bottomMargin = margin;
            if (position == 0) {
                params.leftMargin = margin * 2;
            }
            if (position == getItemCount() - 1) {
                params.rightMargin = margin * 2;
            }
            holder.image.setLayoutParams(params);
        }
    }

    /**
     * The preview must be found before the live-wallpaper state is applied. In live mode the
     * window shows the system wallpaper instead of loading the saved bitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.makeImmersive(this);
        setContentView(R.layout.background);

        RecyclerView bgs = (RecyclerView) findViewById(R.id.bgs);
        bgs.setHasFixedSize(true);
        bgs.setAdapter(new ImageAdapter(
                PhotoView.getSavedPaths(this).split(";")));
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgs.setLayoutManager(lm);

        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
                && getResources().getBoolean(R.bool.lwp)) {
            if (DeviceUtils.isStatusBarShown(this)) {
                addButton((LinearLayout) bgs.getParent(),
                        "Enable live wallpaper", "lwp_help");
            } else if (Prefs.getBoolean(this, "ui", "use_sys_wp", false)) {
                liveWallpaperButton = addButton((LinearLayout) bgs.getParent(),
                        "Pick live wallpaper", "lwp_on");
            } else {
                liveWallpaperButton = addButton((LinearLayout) bgs.getParent(),
                        "Use live wallpaper", "lwp_off");
            }
        }

        findViewById(R.id.set_background).setOnClickListener(this);

        photoView = (PhotoView) findViewById(R.id.background);
        // The touch handler drags the image along its overflowing axis, and a single tap toggles
        // the control panel.
        photoView.setOnTouchListener(photoView.new TouchHandler(new TapToggleListener()));

        if (null != liveWallpaperButton
                && "lwp_on".equals(liveWallpaperButton.getTag())) {
            PhotoView.setWallpaperFlag(this, true);
        } else {
            photoView.loadSavedBitmap();
        }
        // mkdir creates only the last directory level, and its result is not checked.
        File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + getPackageName());
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    // This is the AsyncTask used to save wallpaper in the background.
    private final class WallpaperSaveTask extends
            AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Shown in onPreExecute on the UI thread and cancelled in onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        /**
         * Only params[0] is written, as JPEG at quality 80, overwriting the background file that
         * loadSavedBitmap reads. An IOException returns false, so onPostExecute shows a message
         * and keeps the activity open.
         */
        private Boolean saveBitmap(Bitmap... params) {
            try {
                File file = PhotoView
                        .getBackgroundFile(BackgroundActivity.this);
                FileOutputStream fos = new FileOutputStream(file);
                params[0].compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Any exception from cancelling is ignored, so the save result alone decides between
            // finishing and showing the message.
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            }
            if (result) {
                finish();
            } else {
                ToastUtils.showToast(BackgroundActivity.this, "Failed to set background");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot dismiss it while the save runs.
            progressDialog = ProgressDialog.show(BackgroundActivity.this, null,
                    "Setting new background...", true, false);
        }
    }

    /**
     * Tapping the preview shows or hides the panel that holds set_background, so the image can be
     * viewed without the controls.
     */
    private final class TapToggleListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View panel = (View) findViewById(R.id.set_background).getParent();
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            } else {
                panel.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    /**
     * Only a grant retries the stored URI. A denial shows a message and leaves pendingUri set.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    if (null != pendingUri) {
                        loadImageWhenReady(pendingUri);
                    }
                } else {
                    ToastUtils.showToast(this, "Permission denied.");
                }
            }
        }
    }

    /**
     * Matches the case label checked in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 1;
}
