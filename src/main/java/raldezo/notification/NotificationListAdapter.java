/*
 * Shows notifications from the listener service as a RecyclerView inside a given layout, with a
 * footer to clear all or minimize the list. attach picks the platform subclass, registers for
 * update broadcasts and requests a snapshot; the receiver then drains the service's event queue
 * into setNotifications, postNotification or removeNotification, which edit the shared items list.
 * onBindViewHolder inflates each notification's RemoteViews, recolors its text and, on first bind,
 * captures its button actions so taps can be routed. A tap stores the row or button as the
 * selection, and destroy later sends its intent.
 */
package raldezo.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import raldezo.notification.utils.FooterDecoration;
import raldezo.notification.utils.GestureHelper;
import raldezo.notification.utils.NotificationTheme;
import raldezo.notification.utils.RemoteActionCollector;
import raldezo.notification.utils.RemoteActionCollector.NotificationEntry;
import raldezo.notification.utils.RemoteActionCollector.ViewAction;
import raldezo.notification.utils.SwipeDismissCallback;
import raldezo.utils.Reflection;
import raldezo.utils.ToastUtils;
import raldezo.utils.ViewUtils;

@TargetApi(18)
public abstract class NotificationListAdapter extends RecyclerView.Adapter implements View.OnClickListener, GestureHelper.TapListener {
    /**
     * Rows in display order, shared with the subclasses; row i shows items.get(i) whenever the
     * list is not minimized.
     */
    public final List<NotificationEntry> items = new ArrayList();
    public Context context;
    /**
     * When true the list reports zero rows but keeps items, so restoring it brings every row back.
     */
    public boolean minimized;
    public BroadcastReceiver updateReceiver;
    /**
     * Tag of the last selected view: a row's StatusBarNotification or a captured button's
     * PendingIntent, or null; destroy consumes it.
     */
    public Object selectedTag;
    private NotificationTheme displayConfig;
    private Expandable expandable;
    private RelativeLayout rootLayout;

    /**
     * Inflates the list layout, wires a vertical RecyclerView to this adapter with the footer
     * decoration and swipe-to-dismiss, and makes this adapter the click listener of both footer
     * buttons.
     */
    NotificationListAdapter(Context ctx) {
        this.context = ctx;
        this.displayConfig = new NotificationTheme(ctx);
        this.rootLayout = (RelativeLayout) View.inflate(ctx, R.layout.n11, null);
        View footer = this.rootLayout.findViewById(R.id.footer_root);
        RecyclerView recycler = (RecyclerView) this.rootLayout.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(this);
        recycler.addItemDecoration(new FooterDecoration(footer, this));
        footer.findViewById(R.id.footer_clear).setOnClickListener(this);
        footer.findViewById(R.id.footer_min_max).setOnClickListener(this);
        new ItemTouchHelper(new SwipeDismissCallback(this)).attachToRecyclerView(recycler);
    }

    /**
     * Returns the first index, other than ignore, whose entry sorts after sbn, or list.size() if
     * none does; equal entries are passed over, so a new one lands after them. Passing the current
     * index as ignore lets an update ask where it belongs without counting itself. Example:
     * priorities [1, 0, 0, -1] with identical times and sbn at priority 0 give 3.
     */
    static int findInsertionIndex(StatusBarNotification sbn, List<NotificationEntry> list, int ignore) {
        int i = 0;
        while (i < list.size()) {
            if (i != ignore && comparePriority(list.get(i).notification, sbn) > 0) {
                return i;
            }
            i++;
        }
        return list.size();
    }

    /**
     * frame holds the placement: index 0 is the left inset, 1 the top margin, 3 the height and 4
     * the right inset, so it needs at least five values; index 2 is not read.
     */
    public static NotificationListAdapter attach(RelativeLayout root, Expandable parent, int... frame) {
        NotificationListAdapter adapter;
        if (Build.VERSION.SDK_INT < 21) {
            adapter = new LegacyNotificationAdapter(root.getContext());
        } else {
            adapter = new LollipopNotificationAdapter(root.getContext());
        }
        adapter.expandable = parent;
        // The receiver is registered before requestAll so the update broadcast answering the
        // snapshot request has a listener.
        adapter.context.registerReceiver(adapter.updateReceiver = adapter.new UpdateReceiver(), new IntentFilter(NotificationService.getUpdateAction(adapter.context)));
        NotificationService.requestAll(adapter.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frame[3]);
        lp.topMargin = frame[1];
        root.addView(adapter.rootLayout, lp);
        for (int i = 0; i < adapter.rootLayout.getChildCount(); i++) {
            View child = adapter.rootLayout.getChildAt(i);
            if (child.getId() == R.id.recycler) {
                // The list keeps full width and takes the insets as padding; with clipToPadding
                // off, rows are still drawn inside the padding while scrolling.
                child.setPadding(frame[0], 0, frame[4], 0);
                ((ViewGroup) child).setClipToPadding(false);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                if (layoutParams.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                    layoutParams.leftMargin = frame[0];
                    layoutParams.rightMargin = frame[4];
                    child.setLayoutParams(layoutParams);
                }
            }
        }
        return adapter;
    }

    /**
     * Records what was tapped; when the parent reports it is not expanded, the list is also
     * minimized.
     */
    private void handleTap(View v) {
        this.selectedTag = v.getTag();
        if (!this.expandable.isExpanded()) {
            setMinimized(true);
        }
    }

    /**
     * Keeps only the title text of a framework layout: every TextView except android.R.id.title is
     * removed from its parent and the title is recolored. Children are visited last to first
     * because each removal shifts the indices of later siblings.
     */
    public static void tintRecursive(View parent, int color) {
        if (parent instanceof TextView) {
            if (parent.getId() != android.R.id.title) {
                ViewUtils.removeFromParent(parent);
            } else {
                ((TextView) parent).setTextColor(color);
            }
        } else if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                tintRecursive(vg.getChildAt(i), color);
            }
        }
    }

    /**
     * getItemCount reads minimized, so a full data-set refresh is what hides or shows every row.
     */
    private void setMinimized(boolean minimized) {
        this.minimized = minimized;
        notifyDataSetChanged();
        updateFooter();
    }

    /**
     * Negative when o1 comes first: higher priority first, then on API 19 and above those that
     * show their time, then the later when value. Example: equal priorities and showWhen flags
     * with a.when = 200 and b.when = 100 give -1, so the newer one comes first; equal when values
     * give 0.
     */
    private static int comparePriority(StatusBarNotification o1, StatusBarNotification o2) {
        Notification a = o1.getNotification();
        Notification b = o2.getNotification();
        if (a.priority > b.priority) {
            return -1;
        }
        if (a.priority < b.priority) {
            return 1;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            boolean showWhen = a.extras.getBoolean("android.showWhen");
            if (showWhen != b.extras.getBoolean("android.showWhen")) {
                return showWhen ? -1 : 1;
            }
        }
        if (a.when > b.when) {
            return -1;
        }
        if (a.when >= b.when) {
            return 0;
        }
        return 1;
    }

    public static void setTextColorRecursive(View inflated, int color) {
        if (inflated instanceof TextView) {
            ((TextView) inflated).setTextColor(color);
        } else if (inflated instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) inflated;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTextColorRecursive(vg.getChildAt(i), color);
            }
        }
    }

    /**
     * True for a priority below PRIORITY_LOW, which among the standard levels is only
     * PRIORITY_MIN; such notifications are not listed.
     */
    static boolean isMinPriority(StatusBarNotification sbn) {
        return sbn.getNotification().priority < Notification.PRIORITY_LOW;
    }

    @Override
    public final int getItemCount() {
        return this.minimized ? 0 : this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationViewHolder holder = new NotificationViewHolder(this.context);
        this.displayConfig.applyBackgroundsAndTaps(holder.itemView, holder.container, this);
        return holder;
    }

    abstract void postNotification(StatusBarNotification statusBarNotification);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RemoteViews remoteView;
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        notificationViewHolder.container.removeAllViews();
        NotificationEntry entry = this.items.get(position);
        StatusBarNotification sbn = entry.notification;
        Notification notification = sbn.getNotification();
        // contentVisibility 0 prefers the expanded view and 1 the normal one, each falling back to
        // the other when null; any other value shows no content but still tags the row.
        if (this.displayConfig.contentVisibility == 0) {
            remoteView = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        } else if (this.displayConfig.contentVisibility == 1) {
            remoteView = notification.contentView != null ? notification.contentView : notification.bigContentView;
        } else {
            remoteView = null;
        }
        // The container carries the notification, so tapping the row selects it.
        notificationViewHolder.container.setTag(sbn);
        if (remoteView != null) {
            // handled is set before the reflective read, so actions are collected at most once per
            // entry even when it throws; on failure the row is still shown. The shared viewGroups
            // map and a fresh ViewAction per action are passed to RemoteActionCollector together
            // with entry.actions.
            if (!entry.handled) {
                try {
                    entry.handled = true;
                    Collection actions = (Collection) Reflection.getFieldValue(remoteView, "mActions");
                    if (!(actions == null || actions.isEmpty())) {
                        SparseIntArray viewGroups = new SparseIntArray();
                        entry.actions = new ArrayList<>();
                        for (Object action : actions) {
                            ViewAction viewAction = new ViewAction();
                            RemoteActionCollector.collect(this.context, action, viewGroups, viewAction, entry.actions);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            View inflated = remoteView.apply(this.context.getApplicationContext(), notificationViewHolder.container);
            // layout ids in the 0x01xxxxxx range belong to the framework
            if (this.displayConfig.contentVisibility == 1 && ((-16777216 & remoteView.getLayoutId()) == 16777216)) {
                tintRecursive(inflated, this.displayConfig.textColor);
            } else {
                setTextColorRecursive(inflated, this.displayConfig.textColor);
            }
            if (entry.actions != null) {
                for (ViewAction viewAction : entry.actions) {
                    View collectedView;
                    // A positive groupViewId means the target lies inside a view group: its child
                    // at index sequence is searched for viewId; otherwise viewId is looked up in
                    // the whole inflated view. A missing group or child leaves that action
                    // unbound.
                    if (viewAction.groupViewId > 0) {
                        View group = inflated.findViewById(viewAction.groupViewId);
                        if (group == null) {
                            collectedView = null;
                        } else {
                            View child = ((ViewGroup) group).getChildAt(viewAction.sequence);
                            if (child == null) {
                                collectedView = null;
                            } else {
                                collectedView = child.findViewById(viewAction.viewId);
                            }
                        }
                    } else {
                        collectedView = inflated.findViewById(viewAction.viewId);
                    }
                    if (collectedView != null) {
                        // The button's tag becomes its PendingIntent, which handleTap stores as
                        // the selection when it is tapped.
                        collectedView.setTag(viewAction.pendingIntent);
                        GestureHelper.attachTapListener(collectedView, this);
                    }
                }
            }
            notificationViewHolder.container.addView(inflated);
        }
    }

    abstract void setNotifications(StatusBarNotification[] statusBarNotificationArr);

    /**
     * When minimized the min/max icon is flipped vertically and clear is hidden; otherwise the
     * icon is upright and clear shows only if at least one row is clearable, so an empty list
     * hides it.
     */
    public final void updateFooter() {
        View footer = this.rootLayout.findViewById(R.id.footer_root);
        View clear = footer.findViewById(R.id.footer_clear);
        ImageView minMax = (ImageView) footer.findViewById(R.id.footer_min_max);
        if (this.minimized) {
            minMax.setScaleY(-1.0f);
            clear.setVisibility(View.GONE);
            return;
        }
        minMax.setScaleY(1.0f);
        boolean areLeft = false;
        for (int i = 0; i < this.items.size(); i++) {
            if (isClearable(i)) {
                areLeft = true;
                break;
            }
        }
        if (areLeft) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }
    }

    abstract void removeNotification(StatusBarNotification statusBarNotification);

    public final void collapse() {
        this.selectedTag = null;
        setMinimized(false);
    }

    /**
     * Empties the rows without touching the footer, the selection or a subclass's group marks.
     */
    public final void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Ends the list with the lock screen. A selection that asked for the unlock is handed on: a row
     * opens its notification, a captured button sends its own intent.
     */
    public final void destroy() {
        ToastUtils.unregisterReceiver(this.context, this.updateReceiver);
        this.updateReceiver = null;
        // The selection is taken and cleared before sending, so it fires at most once; with no
        // selection the cast yields null and nothing is sent.
        Object tag = this.selectedTag;
        this.selectedTag = null;
        PendingIntent action = tag instanceof StatusBarNotification ? ((StatusBarNotification) tag).getNotification().contentIntent : (PendingIntent) tag;
        if (action != null) {
            try {
                action.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    // not FLAG_NO_CLEAR and not FLAG_ONGOING_EVENT
    public final boolean isClearable(int idx) {
        Notification notification = this.items.get(idx).notification.getNotification();
        return (notification.flags & Notification.FLAG_NO_CLEAR) == 0 && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.footer_clear) {
            // Asks the service by broadcast to cancel every clearable notification; rows go as the
            // resulting removal events arrive.
            NotificationService.clearAll(v.getContext());
        } else if (id == R.id.footer_min_max) {
            if (this.minimized) {
                collapse();
            } else {
                setMinimized(true);
            }
        }
    }

    @Override
    public void onDoubleTap(View v) {
        // tapMode 0 selects on double tap and 1 on single tap; any other value never selects.
        if (this.displayConfig.tapMode == 0) {
            handleTap(v);
        }
    }

    @Override
    public void onSingleTap(View v) {
        if (this.displayConfig.tapMode == 1) {
            handleTap(v);
        }
    }

    public interface Expandable {
        boolean isExpanded();
    }

    /**
     * Shared comparator over NotificationEntry rows that delegates to comparePriority; used to
     * sort full snapshots.
     */
    static final class NotificationComparator implements Comparator {
        static NotificationComparator instance = new NotificationComparator();

        @Override
        public final int compare(Object o1, Object o2) {
            return NotificationListAdapter.comparePriority(((NotificationEntry) o1).notification, ((NotificationEntry) o2).notification);
        }
    }

    /**
     * The inflated row fills the width and wraps its height; container is where a notification's
     * view is placed.
     */
    static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;

        NotificationViewHolder(Context ctx) {
            super(View.inflate(ctx, R.layout.n11_item, null));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            this.container = (ViewGroup) itemView.findViewById(R.id.root);
        }
    }

    private final class UpdateReceiver extends BroadcastReceiver {
        private UpdateReceiver() {
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // Drains the whole queue on each broadcast, so one broadcast may apply several events
            // in queue order and a later one may find nothing; it runs on the main thread, since
            // the receiver was registered without a handler.
            while (true) {
                NotificationService.Event event = NotificationService.eventQueue.poll();
                if (event == null) {
                    return;
                }
                if (event.type == 'a') {
                    setNotifications((StatusBarNotification[]) event.payload);
                } else if (event.type == '+') {
                    postNotification((StatusBarNotification) event.payload);
                } else if (event.type == '-') {
                    removeNotification((StatusBarNotification) event.payload);
                }
            }
        }
    }
}
