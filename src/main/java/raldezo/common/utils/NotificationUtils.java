/*
 * Helpers for the notification side of the app: checking whether this package is an enabled
 * notification listener, sending the user to the notification access settings, and building the
 * app's minimum-priority notification. buildNotification sets the title, text and click intent,
 * uses createLargeIcon for the launcher-icon bitmap, and then hides the platform's right-hand icon
 * view on Lollipop and later.
 */
package raldezo.common.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import java.util.Set;

import raldezo.common.R;
import raldezo.utils.ToastUtils;

/**
 * Utility class for dealing with notification.
 */
public final class NotificationUtils {
    public static boolean isNotificationListenerEnabled(Context context) {
        Set<String> services = NotificationManagerCompat.getEnabledListenerPackages(context);
        // A null set counts as "not enabled"; the set is matched against this app's package name.
        return services != null && services.contains(context.getPackageName());
    }

    public static void openNotificationAccessSettings(Context ctx) {
        boolean error = false;
        try {
            // If no activity handles the settings action, the error toast asks the user to enable
            // access by hand instead.
            ctx.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } catch (ActivityNotFoundException e) {
            error = true;
        }

        String toastMsg = error ? "Please enable notification access manually" : "Please check " +
                ctx.getString(raldezo.utils.R.string.app_name);
        ToastUtils.showToast(ctx, toastMsg);
    }

    public static Bitmap createLargeIcon(Context context) {
        Resources resources = context.getResources();
        Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
        // The launcher icon is scaled to a square of the platform's large-icon width, without
        // filtering.
        int size = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        return Bitmap.createScaledBitmap(b, size, size, false);
    }

    public static Notification buildNotification(Context context, CharSequence title, CharSequence text,
                                                PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent);

        // minimum priority
        builder.setPriority(NotificationCompat.PRIORITY_MIN);

        builder.setSmallIcon(android.R.color.transparent);
        builder.setLargeIcon(createLargeIcon(context));
        builder.setWhen(0L);

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The view is looked up by name in the android package. A result of 0 means no such
            // view, and then nothing is changed; nor is it from Nougat on, where contentView is null.
            int rightIconId = context.getResources().getIdentifier("right_icon", "id", "android");
            if (rightIconId != 0 && notification.contentView != null) {
                // INVISIBLE rather than GONE keeps the space the icon takes in the layout.
                notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
            }
        }

        return notification;
    }
}
