package raldezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import raldezo.common.intruder.IntruderCapture;
import raldezo.common.intruder.IntruderNotifier;
import raldezo.gesture.common.Locker;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.editor.DateTimeView;
import raldezo.gesture.recognizer.GestureController;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.password.KeypadBase;
import raldezo.utils.pref.Prefs;

/**
 * The lock screen as the app runs it: LockerService locks on screen off, LockerOverlayService
 * shows the Locker, and a gesture or the password unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerFlowTest {
    private static final Gesture CIRCLE = circle();
    private static final Gesture LINE = stroke(new float[]{0, 0, 40, 40, 80, 80, 120, 120, 160, 160, 200, 200, 240, 240});

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.setBoolean(app, "ui", "enable_locker", true);
        Prefs.setBoolean(app, "ui", "enable_sound", false);
    }

    private static Gesture stroke(float[] xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2)
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    private static Gesture circle() {
        float[] xy = new float[2 * 33];
        for (int i = 0; i <= 32; i++) {
            xy[2 * i] = 200 + 100 * (float) Math.cos(i * Math.PI / 16);
            xy[2 * i + 1] = 200 + 100 * (float) Math.sin(i * Math.PI / 16);
        }
        return stroke(xy);
    }

    /** Records the circle as the settings screen does: drawn twice, then saved. */
    private void setGesture() {
        GestureOverlayView overlay = new GestureOverlayView(app);
        new FrameLayout(app).addView(overlay);
        GestureController controller = new GestureController(null, overlay);
        controller.startNewGesture(new GestureController.GestureCallback() {
            @Override
            public void onHintChanged(int mode) {
            }

            @Override
            public void onGestureResult(Gesture gesture, int mode) {
                if (mode == GestureController.ModeType.VERIFY)
                    MainActivity.saveGesture(app, gesture);
            }
        });
        controller.onGesturePerformed(overlay, CIRCLE);
        controller.onGesturePerformed(overlay, CIRCLE);
        assertTrue(MainActivity.isGestureEnabled(app));
    }

    /**
     * Creates LockerOverlayService with a context of its own, as a device does: Robolectric's
     * ServiceController gives services the application's context, whose inflater would make the
     * lock view in the application's context instead of the service's.
     */
    private LockerOverlayService startOverlay() throws ClassNotFoundException {
        LockerOverlayService service = new LockerOverlayService();
        Context base = app.createConfigurationContext(app.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
        ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                ClassParameter.from(Context.class, base),
                new ClassParameter<>(Class.forName("android.app.ActivityThread"), null),
                ClassParameter.from(String.class, LockerOverlayService.class.getName()),
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(Application.class, app),
                ClassParameter.from(Object.class, null));
        service.onCreate();
        return service;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ViewGroup lockView() {
        for (View view : windows())
            if (view.getTag() instanceof Locker)
                return (ViewGroup) view;
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void draw(Gesture gesture) {
        GestureOverlayView overlay = find(lockView(), GestureOverlayView.class);
        List<GestureOverlayView.OnGesturePerformedListener> listeners =
                ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
        listeners.get(0).onGesturePerformed(overlay, gesture);
        ShadowLooper.idleMainLooper();
    }

    private void type(String digits) {
        KeypadBase keypad = find(lockView(), KeypadBase.class);
        KeypadBase.KeyTapListener listener = ReflectionHelpers.getField(keypad, "tapListener");
        for (char c : digits.toCharArray())
            listener.onKeyTapped(c);
        ShadowLooper.idleMainLooper();
    }

    private ServiceController<LockerService> startLockerService() {
        ServiceController<LockerService> controller = Robolectric.buildService(LockerService.class);
        controller.create().startCommand(0, 1);
        return controller;
    }

    private Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        return null;
    }

    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                count++;
        return count;
    }

    @Test
    public void screenOffLocksAfterTheLockDelay() {
        Prefs.setString(app, "ui", "lock_delay", "0;0;5");
        startLockerService();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(nextStarted(LockerOverlayService.class));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(nextStarted(LockerOverlayService.class));
        assertEquals(1, broadcasts(LockerService.getLockAction(app)));
    }

    @Test
    public void lockDelayReadsSecondsAloneAndScreenOnCancels() {
        startLockerService();
        Prefs.setString(app, "ui", "lock_delay", "3");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(nextStarted(LockerOverlayService.class));

        Prefs.remove(app, "ui", "lock_delay");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNotNull(nextStarted(LockerOverlayService.class));
    }

    @Test
    public void lockViewShowsEditorElementsAndBackground() throws Exception {
        startOverlay();

        ViewGroup root = lockView();
        assertNotNull(root);
        ImageView background = (ImageView) root.findViewById(R.id.background);
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) { // loaded on an AsyncTask
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(background.getDrawable());
        DateTimeView clock = find(root, DateTimeView.class);
        assertTrue(clock.getShowTime() && clock.getShowDate());
        assertTrue(find(root, android.widget.TextView.class) != null);
    }

    @Test
    public void statusBarModes() throws Exception {
        // shown (default) and covered: an alert window plus a status-bar strip
        LockerOverlayService overlay = startOverlay();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) lockView().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, lp.type);
        assertEquals(2, windows().size());
        overlay.onDestroy();
        assertEquals(0, windows().size());

        Prefs.setBoolean(app, "ui", "disable_status_bar", false);
        overlay = startOverlay();
        assertEquals(1, windows().size());
        overlay.onDestroy();

        Prefs.setBoolean(app, "ui", "show_status_bar", false);
        startOverlay();
        lp = (WindowManager.LayoutParams) lockView().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, lp.type);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        assertTrue((lockView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(1, windows().size());
    }

    @Test
    public void wrongGestureIsRefusedRightGestureUnlocks() throws Exception {
        setGesture();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LockerOverlayService overlay = startOverlay();

        draw(LINE);
        assertNotNull(lockView());

        draw(CIRCLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(lockView());
        assertEquals(0, windows().size());
        assertEquals(1, broadcasts(LockerService.getUnlockAction(app)));
        assertEquals(12, nextStarted(LockerService.class).getIntExtra("extra.START_REASON", -1));
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds); // no longer listening
    }

    @Test
    public void wrongPasswordIsRefusedRightPasswordUnlocks() throws Exception {
        setGesture();
        PasswordPageFragment.savePassword(app, "1234");
        startOverlay();

        draw(LINE); // a failed gesture offers the keypad icon
        View keypadIcon = null;
        ViewGroup panel = (ViewGroup) lockView().getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++)
            if (panel.getChildAt(i).hasOnClickListeners())
                keypadIcon = panel.getChildAt(i);
        keypadIcon.performClick();
        assertEquals(View.VISIBLE, ((View) find(lockView(), KeypadBase.class).getParent()).getVisibility());

        type("1111");
        assertNotNull(lockView());

        type("1234");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(lockView());
        assertEquals(1, broadcasts(LockerService.getUnlockAction(app)));
    }

    @Test
    public void intruderPhotoAfterTheSetNumberOfFailuresIsNotifiedAfterUnlock() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Prefs.setString(app, "ui", "intruder_attempt", "2");
        Prefs.setString(app, "ui", "ei", "owner@example.com"); // as the e-mail entry saves it
        setGesture();
        ServiceController<LockerService> service = startLockerService();
        LockerService.startLock(app);
        service.withIntent(nextStarted(LockerService.class)).startCommand(0, 2);
        startOverlay();
        String captured = IntruderCapture.getCapturedAction(app);

        draw(LINE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, broadcasts(captured));

        draw(LINE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, broadcasts(captured));
        String path = Prefs.getString(app, "misc", "ifn", null);
        assertTrue(new File(path).exists());

        draw(LINE); // the count starts again
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, broadcasts(captured));

        draw(CIRCLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.withIntent(nextStarted(LockerService.class)).startCommand(0, 3);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertFalse(Prefs.contains(app, "misc", "ifn"));
        Intent chooser = shadowOf(shown.get(0).actions[1].actionIntent).getSavedIntent();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
        assertArrayEquals(new String[]{"owner@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Prefs.setString(app, "ui", "ei", ""); // entry emptied: no e-mail action
        IntruderNotifier.showCapturedNotification(app, path);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).actions.length);

        File other = new File(app.getFilesDir(), "keep.jpg"); // delete requests outside the folder, or with no path, do nothing
        assertTrue(other.createNewFile());
        app.sendBroadcast(new Intent(IntruderCapture.getDeleteAction(app)).putExtra("path", other.getPath()));
        app.sendBroadcast(new Intent(IntruderCapture.getDeleteAction(app)));
        app.sendBroadcast(shadowOf(shown.get(0).actions[0].actionIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(other.exists());
        assertFalse(new File(path).exists());
    }

    @Test
    public void callEndsTheLockViewAndLocksAgainAfterIt() {
        ServiceController<LockerService> service = startLockerService();
        LockerService.startLock(app);
        service.withIntent(nextStarted(LockerService.class)).startCommand(0, 2);
        assertNotNull(nextStarted(LockerOverlayService.class));

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertEquals(LockerOverlayService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, broadcasts(LockerService.getUnlockAction(app)));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        assertNotNull(nextStarted(LockerOverlayService.class));
        assertFalse(Prefs.contains(app, "misc", "au"));
    }

    @Test
    public void overlayPromptNeverAskAgainStopsTheLockerDialog() {
        Prefs.setInt(app, "misc", "op", 2);
        assertTrue(raldezo.common.utils.PermissionUtils.showLockerDialog(app, false));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(GlobalDialog.class, prompt).setup();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CheckBox neverAsk = find(dialog.getWindow().getDecorView(), android.widget.CheckBox.class);
        neverAsk.setChecked(true);
        assertFalse(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(-1, Prefs.getInt(app, "misc", "op", 0));
        assertFalse(raldezo.common.utils.PermissionUtils.showLockerDialog(app, false));
    }
}
