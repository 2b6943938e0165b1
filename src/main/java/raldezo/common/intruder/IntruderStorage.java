package raldezo.common.intruder;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes and deletes intruder photos, in a directory or in a document tree picked by the user.
 */
public final class IntruderStorage {

    /**
     * Saves the JPEG data to the folder of {@link IntruderCapture#getSavePath}; returns the file path
     * or the document URI, or null on failure.
     */
    public static String savePhoto(Context context, byte[] jpeg) {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        String folder = IntruderCapture.getSavePath(context);
        try {
            if (folder.startsWith("/")) {
                File dir = new File(folder);
                dir.mkdirs();
                File file = new File(dir, name);
                write(new FileOutputStream(file), jpeg);
                return file.getAbsolutePath();
            }
            Uri document = createDocument(context.getContentResolver(), Uri.parse(folder), name);
            write(context.getContentResolver().openOutputStream(document), jpeg);
            return document.toString();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Uri createDocument(ContentResolver resolver, Uri tree, String name) throws IOException {
        Uri dir = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        Uri document = DocumentsContract.createDocument(resolver, dir, "image/jpeg", name);
        if (document == null)
            throw new IOException("Cannot create " + name);
        return document;
    }

    private static void write(OutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void deleteDocument(Context context, String uri) {
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(uri));
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    /**
     * Returns the folder in readable form: a directory path as it is, a document tree as its path
     * in the volume ("primary:Pictures/Intruders" gives "Pictures/Intruders").
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static CharSequence resolveSavePath(Context context, String path) {
        if (path.startsWith("/"))
            return path;
        String id = DocumentsContract.getTreeDocumentId(Uri.parse(path));
        return id.substring(id.indexOf(':') + 1);
    }
}
