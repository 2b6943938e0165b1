/*
 * Keeps the notification list from API 21 on, showing each group only as its summary when one is
 * present. activeGroups marks every group whose summary is in items; while a group is marked,
 * posts and removals of its other members are ignored, and a newly listed summary deletes the
 * members already shown. Updates keep items in the base class's priority order, skip
 * minimum-priority notifications, and send fine-grained RecyclerView notifications followed by a
 * footer refresh.
 */
package raldezo.notification;

import android.annotation.TargetApi;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import raldezo.notification.utils.RemoteActionCollector.NotificationEntry;

@TargetApi(21)
final class LollipopNotificationAdapter extends NotificationListAdapter {
    // groups whose summary notification is currently shown in place of its children
    private final Set<String> activeGroups = new HashSet();

    LollipopNotificationAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Matches on notification key and package; returns -1 when nothing matches.
     */
    private static int findIndexOfSame(StatusBarNotification sbn, List<NotificationEntry> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).notification.getKey().equals(sbn.getKey()) && list.get(i).notification.getPackageName().equals(sbn.getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sameGroup(StatusBarNotification a, StatusBarNotification b) {
        return a.getGroupKey().equals(b.getGroupKey()) && a.getPackageName().equals(b.getPackageName());
    }

    /**
     * Builds the activeGroups entry as package, then "::", then group key, so equal group keys
     * from different packages stay apart.
     */
    private static String groupKeyOf(StatusBarNotification sbn) {
        return sbn.getPackageName() + "::" + sbn.getGroupKey();
    }

    @Override
    final void postNotification(StatusBarNotification sbn) {
        boolean summary = NotificationCompat.isGroupSummary(sbn.getNotification());
        String group = groupKeyOf(sbn);
        // A non-summary whose group summary is listed is left out entirely: nothing changes and
        // the footer is not refreshed.
        if (summary || !this.activeGroups.contains(group)) {
            int idx;
            int old = findIndexOfSame(sbn, this.items);
            if (old < 0) {
                if (isMinPriority(sbn)) {
                    return;
                }
                idx = NotificationListAdapter.findInsertionIndex(sbn, this.items, -1);
                this.items.add(idx, new NotificationEntry(sbn));
                notifyItemInserted(idx);
                if (summary) {
                    this.activeGroups.add(group);
                    // Walks backward so a removal never shifts rows still to be checked; the
                    // reference test spares the summary just inserted.
                    for (int i = this.items.size() - 1; i >= 0; i--) {
                        StatusBarNotification other = this.items.get(i).notification;
                        if (other != sbn && sameGroup(other, sbn)) {
                            this.items.remove(i);
                            notifyItemRemoved(i);
                        }
                    }
                }
            } else {
                idx = NotificationListAdapter.findInsertionIndex(sbn, this.items, old);
                // findInsertionIndex skips the old slot, so old + 1 means the notification keeps
                // its place and is replaced or dropped there.
                if (idx == old + 1) {
                    if (isMinPriority(sbn)) {
                        NotificationEntry entry = this.items.remove(old);
                        notifyItemRemoved(old);
                        if (NotificationCompat.isGroupSummary(entry.notification.getNotification())) {
                            this.activeGroups.remove(groupKeyOf(entry.notification));
                        }
                    } else {
                        // The old entry's group mark is cleared first and added back only if the
                        // new version is still a summary, so a summary that stops being one
                        // unmarks its group.
                        NotificationEntry e = this.items.get(old);
                        if (NotificationCompat.isGroupSummary(e.notification.getNotification())) {
                            this.activeGroups.remove(groupKeyOf(e.notification));
                        }
                        this.items.set(old, new NotificationEntry(sbn));
                        notifyItemChanged(old);
                        if (summary) {
                            this.activeGroups.add(group);
                        }
                    }
                } else {
                    // The entry moves: it is removed and its group mark cleared before the
                    // reinsert, and idx drops by one when it lay past the removed row.
                    NotificationEntry entry = this.items.remove(old);
                    notifyItemRemoved(old);
                    if (NotificationCompat.isGroupSummary(entry.notification.getNotification())) {
                        this.activeGroups.remove(groupKeyOf(entry.notification));
                    }
                    if (!isMinPriority(sbn)) {
                        if (idx >= old) {
                            idx--;
                        }
                        this.items.add(idx, new NotificationEntry(sbn));
                        notifyItemInserted(idx);
                        if (summary) {
                            this.activeGroups.add(group);
                        }
                    }
                }
            }
            updateFooter();
        }
    }

    @Override
    final void setNotifications(StatusBarNotification[] sbnArray) {
        // Rebuilds items and activeGroups together from a full snapshot; a null or empty array
        // leaves both empty.
        this.items.clear();
        this.activeGroups.clear();
        if (!(sbnArray == null || sbnArray.length == 0)) {
            StatusBarNotification sbn;
            for (int i = 0; i < sbnArray.length; i++) {
                // First pass: summaries go straight into items and are set to null in the passed
                // array, which is changed in place.
                if (NotificationCompat.isGroupSummary(sbnArray[i].getNotification())) {
                    this.items.add(new NotificationEntry(sbnArray[i]));
                    sbnArray[i] = null;
                }
            }
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                NotificationEntry summaryEntry = (NotificationEntry) it.next();
                // Every array entry in this summary's group is nulled so it is not listed; this
                // happens even when the summary is then dropped as minimum priority, which hides
                // the whole group.
                for (int j = 0; j < sbnArray.length; j++) {
                    sbn = sbnArray[j];
                    if (sbn != null && sameGroup(sbn, summaryEntry.notification)) {
                        sbnArray[j] = null;
                    }
                }
                if (NotificationListAdapter.isMinPriority(summaryEntry.notification)) {
                    it.remove();
                } else {
                    this.activeGroups.add(groupKeyOf(summaryEntry.notification));
                }
            }
            // Only ungrouped notifications and members of groups without a summary are still
            // non-null here.
            for (StatusBarNotification notification : sbnArray) {
                if (notification != null && !NotificationListAdapter.isMinPriority(notification)) {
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
        boolean summary = NotificationCompat.isGroupSummary(sbn.getNotification());
        String group = groupKeyOf(sbn);
        // Members of a marked group are skipped because they are not in items.
        if (summary || !this.activeGroups.contains(group)) {
            int idx = findIndexOfSame(sbn, this.items);
            if (idx >= 0) {
                NotificationEntry e = this.items.remove(idx);
                notifyItemRemoved(idx);
                // Removing a summary only clears its group mark; members dropped earlier are not
                // added back here.
                if (NotificationCompat.isGroupSummary(e.notification.getNotification())) {
                    this.activeGroups.remove(groupKeyOf(e.notification));
                }
                updateFooter();
            }
        }
    }
}
