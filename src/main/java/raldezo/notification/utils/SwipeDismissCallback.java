/*
 * Lets the user swipe clearable notification rows away through ItemTouchHelper. getMovementFlags
 * allows left and right swipes only for clearable items, and onChildDraw fades the row as it
 * moves. onSwiped removes the entry from the adapter's list, refreshes the list and footer, and
 * cancels the system notification. Dragging is disabled both by zero drag flags and by
 * isLongPressDragEnabled.
 */
package raldezo.notification.utils;

import android.graphics.Canvas;
import android.support.v7.widget.helper.ItemTouchHelper;

import raldezo.notification.NotificationListAdapter;
import raldezo.notification.NotificationService;

/**
 * 滑动取消通知回调
 */
public final class SwipeDismissCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

    private final NotificationListAdapter notifications;

    public SwipeDismissCallback(NotificationListAdapter notifications) {
        this.notifications = notifications;
    }

    @Override
    public final int getMovementFlags(android.support.v7.widget.RecyclerView recyclerView,
                                      android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        int sourceIdx = viewHolder.getAdapterPosition();
        // 可清除的通知允许左右滑动
        int swipeDirs = (sourceIdx != -1 && notifications.isClearable(sourceIdx)) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipeDirs);
    }

    @Override
    public final void onChildDraw(Canvas c, android.support.v7.widget.RecyclerView recyclerView,
                        android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float ratio = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
        // Cubing makes the fade faster than the distance moved: a row moved half its width has
        // alpha 0.5³ = 0.125.
        ratio = ratio * ratio * ratio;
        viewHolder.itemView.setAlpha(ratio);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final void onSwiped(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int direction) {
        NotificationListAdapter adapter = notifications;
        int position = viewHolder.getAdapterPosition();
        // The entry is removed before notifyItemRemoved, so the adapter's count already matches
        // the change it reports. The removed entry still supplies the notification to cancel.
        RemoteActionCollector.NotificationEntry entry = adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.updateFooter();
        NotificationService.cancelNotification(adapter.context, entry.notification);
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final boolean onMove(android.support.v7.widget.RecyclerView recyclerView,
                                android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                                android.support.v7.widget.RecyclerView.ViewHolder target) {
        // No item ever moves, which matches the zero drag flags.
        return false;
    }

}
