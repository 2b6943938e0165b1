/*
 * Keeps the on-screen notification list on platforms before API 21, where a notification is
 * identified by its package, id and tag. Each full snapshot, post or removal edits the shared
 * items list in place and sends the matching fine-grained RecyclerView notification, then
 * refreshes the footer. Rows stay in the base class's priority order, and minimum-priority
 * notifications are never kept.
 */
package raldezo.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.List;

import raldezo.notification.utils.RemoteActionCollector.NotificationEntry;

final class LegacyNotificationAdapter extends NotificationListAdapter {
    LegacyNotificationAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Linear search for the entry with the same package, id and tag, where two null tags count as
     * equal; returns -1 when nothing matches.
     */
    private static int findIndexOfSame(StatusBarNotification sbn, List<NotificationEntry> list) {
        for (int i = 0; i < list.size(); i++) {
            StatusBarNotification other = list.get(i).notification;
            if (other.getPackageName().equals(sbn.getPackageName()) && other.getId() == sbn.getId()) {
                boolean sameTag;
                if ((other.getTag() == null && sbn.getTag() == null) || (other.getTag() != null && other.getTag().equals(sbn.getTag()))) {
                    sameTag = true;
                } else {
                    sameTag = false;
                }
                if (sameTag) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    final void postNotification(StatusBarNotification sbn) {
        int old = findIndexOfSame(sbn, this.items);
        int idx;
        if (old < 0) {
            if (isMinPriority(sbn)) {
                return;
            }
            idx = NotificationListAdapter.findInsertionIndex(sbn, this.items, -1);
            this.items.add(idx, new NotificationEntry(sbn));
            notifyItemInserted(idx);
        } else {
            // findInsertionIndex skips the old slot, so it returns old + 1 exactly when the
            // updated notification still sorts into the same place; e.g. with five rows and old =
            // 2, a result of 3 means replace in place.
            idx = NotificationListAdapter.findInsertionIndex(sbn, this.items, old);
            if (idx == old + 1) {
                if (isMinPriority(sbn)) {
                    this.items.remove(old);
                    notifyItemRemoved(old);
                } else {
                    this.items.set(old, new NotificationEntry(sbn));
                    notifyItemChanged(old);
                }
            } else {
                this.items.remove(old);
                notifyItemRemoved(old);
                if (!isMinPriority(sbn)) {
                    // Removing the old row shifts every later row up by one, so an index past it
                    // must drop by one: old = 1 and idx = 4 give 3.
                    if (idx >= old) {
                        idx--;
                    }
                    this.items.add(idx, new NotificationEntry(sbn));
                    notifyItemInserted(idx);
                }
            }
        }
        updateFooter();
    }

    @Override
    final void setNotifications(StatusBarNotification[] sbnArray) {
        this.items.clear();
        // A null or empty snapshot leaves the list empty; otherwise the list is rebuilt, sorted
        // once, and a single full refresh follows.
        if (!(sbnArray == null || sbnArray.length == 0)) {
            for (StatusBarNotification notification : sbnArray) {
                if (!NotificationListAdapter.isMinPriority(notification)) {
                    this.items.add(new NotificationEntry(notification));
                }
            }
            Collections.sort(this.items, NotificationListAdapter.NotificationComparator.instance);
        }
        notifyDataSetChanged();
        updateFooter();
    }

    @Override
    final void removeNotification(StatusBarNotification sbn) {
        int old = findIndexOfSame(sbn, this.items);
        if (old >= 0) {
            this.items.remove(old);
            notifyItemRemoved(old);
            updateFooter();
        }
    }
}
