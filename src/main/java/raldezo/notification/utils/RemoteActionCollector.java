/*
 * Walks the actions recorded inside a RemoteViews object by reflection and pulls out click
 * PendingIntents that open an activity. collect matches two action classes by name. A click action
 * whose intent resolves to an activity has its PendingIntent field cleared and is recorded as a
 * ViewAction. A group action is recursed into, and its nested actions are tagged with the group's
 * view ID and a per-group sequence number. NotificationEntry pairs a StatusBarNotification with
 * the ViewActions collected for it.
 */
package raldezo.notification.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import raldezo.utils.Reflection;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class RemoteActionCollector {

    /**
     * Describes one intercepted click: the PendingIntent taken from it, the view it was attached
     * to, and which of several repeated group actions it came from.
     */
    public static final class ViewAction {
        /** 对应的 Pending Intent */
        public PendingIntent pendingIntent;
        /** 对应 view 在 remote view 中的 ID */
        public int viewId;
        /** 组视图的 ID，若该动作不在组视图中变化则为 0 */
        public int groupViewId;
        /** 同组视图变化序号 */
        public int sequence;
    }

    public static final class NotificationEntry {
        /** 原始通知信息 */
        public StatusBarNotification notification;
        /** 视图动作 */
        public List<ViewAction> actions;
        public boolean handled;

        public NotificationEntry(StatusBarNotification sbn) {
            notification = sbn;
        }
    }

    /**
     * requestBuffer is added to requests at most once, and only when an activity click is found,
     * so callers should pass a fresh object each time. viewGroups carries sequence counters across
     * calls and should be shared for one RemoteViews. Action classes other than the two matched
     * here are ignored.
     */
    public static void collect(Context context, Object action, SparseIntArray viewGroups,
                               ViewAction requestBuffer, List<ViewAction> requests)
            throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        String name = action.getClass().getName();
        if ("android.widget.RemoteViews$SetOnClickPendingIntent".equals(name)) {
            PendingIntent pendingIntent =
                    (PendingIntent) Reflection.getFieldValue(action, "pendingIntent");
            if (pendingIntent != null) {
                Intent requestIntent = (Intent) Reflection.invokeMethod(pendingIntent,
                        "getIntent");
                boolean hasActivity = false;
                if (requestIntent != null) {
                    PackageManager pm = context.getPackageManager();
                    // 看点击操作是否需要跳转到 Activity
                    List<ResolveInfo> resolves = pm.queryIntentActivities(requestIntent, 0);
                    // If the intent resolves to no activity, the action is left untouched, so the
                    // RemoteViews still handles that click itself.
                    hasActivity = resolves != null && !resolves.isEmpty();
                }
                if (hasActivity) {
                    // 记录下需要拦截的事件，阻止 RemoteView 处理
                    Field pendingIntentField = Reflection.findField(action, "pendingIntent");
                    pendingIntentField.setAccessible(true);
                    // Clearing the field changes the live action object, so the RemoteViews no
                    // longer fires this PendingIntent on click. The taken intent is kept in
                    // requestBuffer instead.
                    pendingIntentField.set(action, null);
                    requestBuffer.pendingIntent = pendingIntent;
                    requestBuffer.viewId = (Integer) Reflection.getFieldValue(action, "viewId");
                    requests.add(requestBuffer);
                }
            }
        } else if ("android.widget.RemoteViews$ViewGroupAction".equals(name)) {
            RemoteViews nestedViews = (RemoteViews) Reflection.getFieldValue(action, "nestedViews");
            if (nestedViews != null) {
                int groupViewId = (Integer) Reflection.getFieldValue(action, "viewId");
                // 记录组视图变换依次数；可能有多个同种的组视图变换
                int sequence = viewGroups.get(groupViewId, -1) + 1;
                viewGroups.put(groupViewId, sequence);

                //noinspection unchecked
                Collection<Object> operations =
                        (Collection<Object>) Reflection.getFieldValue(nestedViews, "mActions");
                if (operations != null) {
                    // RemoteViews 的动作可以嵌套
                    for (Object operation : operations) {
                        // 每个嵌套动作用自己的缓冲，后面的不会覆盖前面的
                        ViewAction nested = new ViewAction();
                        nested.groupViewId = groupViewId;
                        nested.sequence = sequence;
                        // A group nested inside this one recurses again, and its own buffers take
                        // the inner group's ID and sequence.
                        collect(context, operation, viewGroups, nested, requests);
                    }
                }
            }
        }
    }

}
