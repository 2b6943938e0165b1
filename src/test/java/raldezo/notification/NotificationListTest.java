package raldezo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import raldezo.common.LockerOverlayService;
import raldezo.gesture.common.Locker;
import raldezo.gesture.common.editor.NotificationPreviewEditor;
import raldezo.gesture.common.editor.UiPrefs;
import raldezo.notification.utils.SwipeDismissCallback;
import raldezo.utils.pref.Prefs;

/** The lock screen's notification list, fed by the program's listener service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private static final int GREEN = 0xFF00FF00;
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationService service;
    private RelativeLayout lockScreen;
    private NotificationListAdapter list;
    private int expandedAsked;
    private int nextId;

    @Before
    public void startListener() {
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private void mount() {
        lockScreen = new RelativeLayout(app);
        list = NotificationListAdapter.attach(lockScreen, () -> {
            expandedAsked++;
            return false;
        }, 10, 20, 460, 600, 10);
        layout();
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        if (lockScreen == null) return;
        lockScreen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lockScreen.layout(0, 0, 480, 800);
    }

    private Notification.Builder note(String title) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/" + title));
        return new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("text of " + title)
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE));
    }

    /** What the system does when another app posts: the notification becomes active and is handed to the listener. */
    private StatusBarNotification post(Notification.Builder builder) {
        StatusBarNotification sbn = new StatusBarNotification("com.other", "com.other", ++nextId, null, 10001, 0,
                builder.build(), Process.myUserHandle(), null, System.currentTimeMillis());
        Shadows.shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        layout();
        return sbn;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.items.size(); i++) {
            titles.add(list.items.get(i).notification.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    private RecyclerView recycler() {
        return (RecyclerView) lockScreen.findViewById(R.id.recycler);
    }

    private RecyclerView.ViewHolder holder(int position) {
        return recycler().findViewHolderForAdapterPosition(position);
    }

    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String shown(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : texts(view, new ArrayList<>())) sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    @Test
    public void postedNotificationsShowSortedInTheSetStyleAndPlace() {
        Prefs.setInt(app, "ui", "notif_text_color", GREEN);
        Prefs.setInt(app, "ui", "content_visibility", 1);
        mount();
        post(note("Mail").setWhen(1000));
        post(note("Hidden").setPriority(Notification.PRIORITY_MIN));
        post(note("Chat").setPriority(Notification.PRIORITY_HIGH).setWhen(500));
        post(note("News").setWhen(2000));

        assertEquals(List.of("Chat", "News", "Mail"), titles());
        assertEquals(3, recycler().getChildCount());
        // title only, in the set colour
        View row = holder(0).itemView;
        assertEquals("Chat|", shown(row));
        assertEquals(GREEN, texts(row, new ArrayList<>()).get(0).getCurrentTextColor());
        // the list sits in the area the editor placed
        View area = lockScreen.getChildAt(0);
        assertEquals(20, area.getTop());
        assertEquals(600, area.getHeight());
        assertEquals(10, recycler().getPaddingLeft());
    }

    /** LockerOverlayService with a context of its own, as on a device (as LockerFlowTest does it). */
    private void startOverlay() throws ClassNotFoundException {
        LockerOverlayService overlay = new LockerOverlayService();
        Context base = app.createConfigurationContext(app.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, overlay));
        ReflectionHelpers.callInstanceMethod(Service.class, overlay, "attach", ClassParameter.from(Context.class, base),
                new ClassParameter<>(Class.forName("android.app.ActivityThread"), null),
                ClassParameter.from(String.class, LockerOverlayService.class.getName()), ClassParameter.from(IBinder.class, null),
                ClassParameter.from(Application.class, (Application) app), ClassParameter.from(Object.class, null));
        overlay.onCreate();
    }

    private View lockWindow() {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.getTag() instanceof Locker) return window;
        }
        return null;
    }

    @Test
    public void lockScreenListsThePostedNotificationsAndATapUnlocksIntoOne() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        UiPrefs.saveLayoutInts(app, 10, 120, 460, 500, 10);
        Prefs.setInt(app, "ui", "tap_mode", 1);
        post(note("Mail").setWhen(2));
        post(note("Chat").setWhen(1));

        startOverlay();
        ShadowLooper.idleMainLooper();
        lockScreen = (RelativeLayout) ((ViewGroup) lockWindow()).getChildAt(0);
        layout();
        RecyclerView shown = recycler();
        assertEquals(2, shown.getAdapter().getItemCount());
        assertEquals(120, ((RelativeLayout.LayoutParams) ((View) shown.getParent()).getLayoutParams()).topMargin);

        // swipe mode: a tap on a notification unlocks at once, then the notification opens
        tap(holder(0).itemView.findViewById(R.id.root));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(lockWindow());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/Mail"), started.getData());
    }

    @Test
    public void fullContentKeepsTheText() {
        mount();
        post(note("Mail"));
        assertTrue(shown(holder(0).itemView).contains("text of Mail"));
    }

    @Test
    public void swipeRemovesAndCancelsOnlyClearableNotifications() {
        mount();
        StatusBarNotification music = post(note("Music").setOngoing(true).setWhen(1));
        post(note("Mail").setWhen(2));
        View clear = lockScreen.findViewById(R.id.footer_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        SwipeDismissCallback swipe = new SwipeDismissCallback(list);

        assertEquals(0, swipe.getMovementFlags(recycler(), holder(1)));
        assertNotEquals(0, swipe.getMovementFlags(recycler(), holder(0)));
        swipe.onSwiped(holder(0), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("Music"), titles());
        StatusBarNotification[] active = service.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(music.getKey(), active[0].getKey());
        // nothing left to clear
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void clearAllCancelsEverythingAndTheListEmpties() {
        mount();
        StatusBarNotification mail = post(note("Mail"));
        StatusBarNotification chat = post(note("Chat"));

        lockScreen.findViewById(R.id.footer_clear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.getActiveNotifications().length);
        // the system then reports each removal
        service.onNotificationRemoved(mail);
        service.onNotificationRemoved(chat);
        layout();

        assertTrue(list.items.isEmpty());
    }

    @Test
    public void minimiseLeavesOnlyTheFooterAndExpandRestores() {
        mount();
        post(note("Mail"));
        View minMax = lockScreen.findViewById(R.id.footer_min_max);
        View footer = lockScreen.findViewById(R.id.footer_root);
        lockScreen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // the footer follows the last row
        assertEquals(View.VISIBLE, footer.getVisibility());
        int rowBottom = holder(0).itemView.getBottom();
        assertTrue(((RelativeLayout.LayoutParams) footer.getLayoutParams()).topMargin > rowBottom);

        minMax.performClick();
        layout();
        lockScreen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(0, ((RelativeLayout.LayoutParams) footer.getLayoutParams()).topMargin);
        assertEquals(0, recycler().getChildCount());
        assertEquals(-1f, minMax.getScaleY(), 0f);
        assertEquals(View.GONE, lockScreen.findViewById(R.id.footer_clear).getVisibility());
        minMax.performClick();
        layout();
        assertEquals(1, recycler().getChildCount());
    }

    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void tapInGestureModeSelectsAndMinimisesTheList() {
        Prefs.setInt(app, "ui", "tap_mode", 1);
        mount();
        StatusBarNotification mail = post(note("Mail"));

        tap(holder(0).itemView.findViewById(R.id.root));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);

        assertSame(mail, list.selectedTag);
        assertEquals(1, expandedAsked);
        assertEquals(0, list.getItemCount());
        // the lock screen goes away: the list no longer follows the listener
        list.destroy();
        list.collapse();
        post(note("Late"));
        assertEquals(List.of("Mail"), titles());
    }

    @Test
    public void doubleTapModeIgnoresSingleTaps() {
        mount();
        post(note("Mail"));
        tap(holder(0).itemView.findViewById(R.id.root));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        assertNull(list.selectedTag);
        list.onDoubleTap(holder(0).itemView.findViewById(R.id.root));
        assertEquals(list.items.get(0).notification, list.selectedTag);
    }

    @Test
    public void groupSummaryStandsForItsChildren() {
        mount();
        post(note("m1").setGroup("g"));
        StatusBarNotification m2 = post(note("m2").setGroup("g"));
        StatusBarNotification summary = post(note("2 messages").setGroup("g").setGroupSummary(true));
        assertEquals(List.of("2 messages"), titles());
        post(note("m3").setGroup("g"));
        service.onNotificationRemoved(m2);
        assertEquals(List.of("2 messages"), titles());

        // a fresh snapshot shows the summary alone too
        NotificationService.requestAll(app);
        layout();
        assertEquals(List.of("2 messages"), titles());

        service.cancelNotification(summary.getKey());
        service.onNotificationRemoved(summary);
        layout();
        assertTrue(list.items.isEmpty());
        NotificationService.requestAll(app);
        layout();
        assertEquals(3, list.items.size());
    }

    @Test
    public void requestsFromOutsideTheProcessAreIgnored() {
        mount();
        post(note("Mail"));
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.REQUEST_NOTIFICATIONS")
                .putExtra("requestType", "clearAll").putExtra("requestToken", "guess"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.getActiveNotifications().length);
    }

    @Test
    public void legacyListReplacesUpdatesByPackageIdAndTag() {
        LegacyNotificationAdapter legacy = new LegacyNotificationAdapter(app);
        Notification first = note("one").setWhen(1).build();
        Notification update = note("two").setWhen(1).build();
        legacy.postNotification(sbn(7, null, first));
        legacy.postNotification(sbn(7, "t", first));
        legacy.postNotification(sbn(7, null, update));
        legacy.removeNotification(sbn(7, "t", update));
        assertEquals(1, legacy.items.size());
        assertSame(update, legacy.items.get(0).notification.getNotification());
    }

    private static StatusBarNotification sbn(int id, String tag, Notification n) {
        return new StatusBarNotification("com.other", "com.other", id, tag, 10001, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void editorPreviewShowsASampleInTheSetStyle() {
        Prefs.setInt(app, "ui", "notif_text_color", GREEN);
        RelativeLayout editor = new RelativeLayout(app);
        new NotificationPreviewEditor(editor, new RelativeLayout.LayoutParams(400, 200));

        List<TextView> texts = texts(editor, new ArrayList<>());
        assertTrue(shown(editor).contains("Demo notification"));
        assertEquals(GREEN, texts.get(0).getCurrentTextColor());
    }
}
