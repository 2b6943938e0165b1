package raldezo.common.intruder;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.util.List;

import raldezo.utils.pref.Prefs;

/**
 * Intruder photo: the front camera, the sizes to take it with, the folder it goes to, and the
 * broadcasts that report a captured photo or ask to delete one (extra "path": a file path, or a
 * document URI when it does not start with '/').
 */
public final class IntruderCapture {

    public static String getCapturedAction(Context context) {
        return context.getPackageName() + ".action.INTRUDER_CAPTURED";
    }

    public static String getDeleteAction(Context context) {
        return context.getPackageName() + ".action.INTRUDER_DELETE";
    }

    /**
     * Returns the id of the first front-facing camera, or -1 if there is none.
     */
    public static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1;
    }

    /**
     * Returns the folder for the photos: a directory path, or the document tree URI the user picked.
     */
    public static String getSavePath(Context context) {
        String path = Prefs.getString(context, "ui", "intruder_path", null);
        return path != null ? path : new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Intruders").getAbsolutePath();
    }

    public static void saveIntruderPath(Context context, String path) {
        Prefs.setString(context, "ui", "intruder_path", path);
    }

    /**
     * Returns the largest supported preview size.
     */
    public static Camera.Size getPreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height)
                best = size;
        }
        return best;
    }

    /**
     * Returns the supported picture size whose area is closest to the screen's.
     */
    public static Camera.Size getPictureSize(Camera.Parameters parameters, int height, int width) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size best = null;
        long target = (long) height * width;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs((long) size.width * size.height - target)
                    < Math.abs((long) best.width * best.height - target))
                best = size;
        }
        return best;
    }

    /**
     * Takes the picture from a previewing camera, saves it, reports it by broadcast and releases
     * the camera.
     */
    public static final class PictureTaker implements Runnable, Camera.PictureCallback {
        private final Camera camera;
        private final Context context;

        public PictureTaker(Camera camera, Context context) {
            this.camera = camera;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                camera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                com.crashlytics.android.Crashlytics.logException(e);
                camera.release();
            }
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            camera.release();
            String path = IntruderStorage.savePhoto(context, data);
            if (path != null)
                context.sendBroadcast(new Intent(getCapturedAction(context)).putExtra("path", path));
        }
    }
}
