package raldezo.notification.utils;

import android.graphics.Canvas;

import raldezo.notification.NotificationListAdapter;
import raldezo.notification.NotificationService;

/**
 * 滑动取消通知回调
 */
public final class SwipeDismissCallback extends android.support.v7.widget.a.a_2.d {

    private final NotificationListAdapter notifications;

    public SwipeDismissCallback(NotificationListAdapter notifications) {
        this.notifications = notifications;
    }

    @Override
    public final int a(android.support.v7.widget.RecyclerView.v viewHolder) {
        int sourceIdx = viewHolder.d();
        // 可清除的通知允许左右滑动
        int swipeDirs = (sourceIdx != -1 && notifications.isClearable(sourceIdx)) ? 12 : 0;
        return b(0, swipeDirs);
    }

    @Override
    public final void a(Canvas c, android.support.v7.widget.RecyclerView recyclerView,
                        android.support.v7.widget.RecyclerView.v viewHolder,
                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float ratio = 1 - Math.abs(dX) / viewHolder.a.getWidth();
        ratio = ratio * ratio * ratio;
        viewHolder.a.setAlpha(ratio);
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final void b(android.support.v7.widget.RecyclerView.v viewHolder) {
        NotificationListAdapter adapter = notifications;
        int position = viewHolder.d();
        RemoteActionCollector.NotificationEntry entry = adapter.items.remove(position);
        adapter.e(position);
        adapter.onItemsChanged();
        NotificationService.cancelNotification(adapter.context, entry.notification);
    }

    @Override
    public final boolean b() {
        return false;
    }

}
