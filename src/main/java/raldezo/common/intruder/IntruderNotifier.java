package raldezo.common.intruder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.io.File;

import raldezo.common.R;
import raldezo.utils.pref.Prefs;

/**
 * The notification of a captured intruder photo: it opens the app, its Delete action asks
 * LockerService to delete the photo, and its E-mail action, when an address is set ("ei"), hands the
 * photo to an e-mail app.
 */
public final class IntruderNotifier {
    private static final int NOTIFICATION_ID = 51203;

    public static void showCapturedNotification(Context context, String path) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent delete = new Intent(IntruderCapture.getDeleteAction(context))
                .setPackage(context.getPackageName()).putExtra("path", path);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Intruder detected")
                .setContentText(path)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, "Delete", PendingIntent.getBroadcast(context, 0, delete,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        String email = Prefs.getString(context, "ui", "ei", null);
        if (!TextUtils.isEmpty(email)) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                    .putExtra(Intent.EXTRA_SUBJECT, "Intruder detected")
                    .putExtra(Intent.EXTRA_STREAM, path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            builder.addAction(0, context.getString(R.string.itd_email_send), PendingIntent.getActivity(context, 1,
                    Intent.createChooser(send, null), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (path.startsWith("/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap photo = BitmapFactory.decodeFile(path, options);
            if (photo != null)
                builder.setLargeIcon(photo).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(photo));
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
