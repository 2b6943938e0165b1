/*
 * Relays notification changes from the listener to the list adapter through an in-process queue.
 * Each posted or removed notification is queued as an Event and an update broadcast follows; the
 * adapter drains the queue when it receives it. In the other direction, static helpers send
 * request broadcasts carrying a per-process random token, asking for a full snapshot, for clearing
 * all or for cancelling one notification, and the receiver registered in onCreate carries them
 * out.
 */
package raldezo.notification;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import raldezo.common.utils.StableUtils;

@TargetApi(18)
public class NotificationService extends StableUtils.ScreenOffListenerService {
    /**
     * Static, so the service and the adapter must share a process; the concurrent queue allows
     * adds and polls from different threads.
     */
    static final ConcurrentLinkedQueue<Event> eventQueue = new ConcurrentLinkedQueue();
    /**
     * Random per process load, so only senders in this process, which read the same value, pass
     * the check in CommandReceiver.
     */
    private static final String REQUEST_TOKEN = UUID.randomUUID().toString();
    private BroadcastReceiver commandReceiver;

    private static Intent newRequestIntent(Context ctx, String what) {
        return new Intent(getRequestAction(ctx)).setPackage(ctx.getPackageName()).putExtra("requestType", what).putExtra("requestToken", REQUEST_TOKEN);
    }

    public static void requestAll(Context ctx) {
        ctx.sendBroadcast(newRequestIntent(ctx, "requestAll"));
    }

    public static void cancelNotification(Context ctx, StatusBarNotification sbn) {
        Intent request = newRequestIntent(ctx, "cancelOne");
        // From API 21 a notification is cancelled by its key; before that by package, tag and id.
        if (Build.VERSION.SDK_INT >= 21) {
            request.putExtra("key", sbn.getKey());
        } else {
            request.putExtra("pkg", sbn.getPackageName()).putExtra("tag", sbn.getTag()).putExtra("id", sbn.getId());
        }
        ctx.sendBroadcast(request);
    }

    private StatusBarNotification[] fetchActiveNotifications() {
        StatusBarNotification[] notifications = null;
        try {
            // Any failure yields null, which setNotifications treats as an empty snapshot and so
            // empties the list.
            notifications = getActiveNotifications();
        } catch (Exception e) {
        }
        return notifications;
    }

    private void broadcastUpdate() {
        sendBroadcast(new Intent(getUpdateAction(this)));
    }

    public static void clearAll(Context ctx) {
        ctx.sendBroadcast(newRequestIntent(ctx, "clearAll"));
    }

    public static String getUpdateAction(Context ctx) {
        return ctx.getPackageName() + ".action.UPDATE_NOTIFICATIONS";
    }

    private static String getRequestAction(Context ctx) {
        return ctx.getPackageName() + ".action.REQUEST_NOTIFICATIONS";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.commandReceiver = new CommandReceiver();
        registerReceiver(this.commandReceiver, new IntentFilter(getRequestAction(this)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.commandReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Queued before the broadcast so the event is present when the receiver drains.
        eventQueue.add(new Event('+', sbn));
        broadcastUpdate();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        eventQueue.add(new Event('-', sbn));
        broadcastUpdate();
    }

    // type is 'a' (full snapshot), '+' (posted) or '-' (removed)
    static final class Event {
        char type;
        Object payload;

        Event(char type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    private final class CommandReceiver extends BroadcastReceiver {
        private CommandReceiver() {
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (!REQUEST_TOKEN.equals(intent.getStringExtra("requestToken"))) {
                return;
            }
            String command = intent.getStringExtra("requestType");
            if ("requestAll".equals(command)) {
                // A snapshot supersedes every pending event, so the queue is cleared before the
                // snapshot is added.
                synchronized (NotificationService.eventQueue) {
                    NotificationService.eventQueue.clear();
                    NotificationService.eventQueue.add(new Event('a', fetchActiveNotifications()));
                }
                broadcastUpdate();
            } else if ("clearAll".equals(command)) {
                cancelAllNotifications();
            } else if ("cancelOne".equals(command)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    cancelNotification(intent.getStringExtra("key"));
                } else {
                    // A missing id extra reads as 0.
                    cancelNotification(intent.getStringExtra("pkg"), intent.getStringExtra("tag"), intent.getIntExtra("id", 0));
                }
            }
        }
    }
}
