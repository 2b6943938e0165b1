/*
 * Builds and runs the lock screen inside the given root view. It holds a clock layer with date,
 * time and optional message, an optional battery view, a notification list, and one of two unlock
 * modes chosen by preference. Gesture mode checks a drawn gesture, accepts fingerprint, adds a
 * keypad after a failed gesture when a password is saved, and can take a front camera photo after
 * a set number of failures. Pager mode unlocks when the clock page is swiped off to either side.
 * Both end in unlock(), which plays a sound and asks the overlay service to animate with a reason
 * code, while screen, animation and recycle callbacks pause, resume or release the shared
 * resources.
 */
package raldezo.gesture.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldezo.animation.LockerUnlockAnimator;
import raldezo.common.LockerBase;
import raldezo.common.LockerOverlayService;
import raldezo.common.LockerService;
import raldezo.common.intruder.IntruderCapture;
import raldezo.common.utils.DisplayUtils;
import raldezo.common.utils.NotificationUtils;
import raldezo.common.utils.SecurityManager;
import raldezo.gesture.common.battery.BatteryMonitor;
import raldezo.gesture.common.editor.DateTimeView;
import raldezo.gesture.common.editor.EditorActivity;
import raldezo.gesture.common.editor.UiPrefs;
import raldezo.gesture.recognizer.GestureController;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.dialog.KeypadSettings;
import raldezo.material.settings.IntruderSettingsFragment;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.notification.NotificationListAdapter;
import raldezo.notification.utils.NotificationTheme;
import raldezo.password.Keypad;
import raldezo.password.KeypadState;
import raldezo.utils.SoundPlayer;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

public class Locker extends LockerBase {

    /**
     * Set once in the constructor. The unlock animation callbacks toggle its swipe handling.
     */
    private BaseUnlocker mUnlocker;
    private NotificationListAdapter mNotificationAdapter;
    private SoundPlayer mPlayer;
    private BatteryMonitor mBatteryMonitor;
    private DateTimeView mDateTimeView;
    /**
     * Null when the message is hidden. Gesture mode pulses it on a notification tap, and its
     * layout feeds the computed notification bounds.
     */
    private View mMsgView;
    /**
     * Null when SecurityManager.create returns null, and each use checks for that.
     */
    private SecurityManager mFingerprintUtils;
    
    @Override
    public String getUnlockAnimationName() {
        return MainActivity.getUnlockAnimation(mContext);
    }

    @Override
    public LockerOverlayService.UnlockAnimator getUnlockAnimator() {
        return new LockerUnlockAnimator(this);
    }

    /**
     * Each mode is passed to the notification list as its Expandable listener, and each decides
     * how touches are blocked or restored while the unlock animation runs.
     */
    private abstract class BaseUnlocker implements NotificationListAdapter.Expandable {
    	abstract void setSwipeEnabled(boolean enabled) ;
    }

    private final class GestureUnlocker extends BaseUnlocker
            implements View.OnClickListener, KeypadState.Listener {

        private GestureOverlayView mGestureView;
        private View mPasswordView;
        private ImageView mLockIcon;
    	/**
    	 * Counts refused entries toward the intruder photo. -1 turns counting off, and the count
    	 * resets to 0 after each capture attempt.
    	 */
    	private int mFailedAttempts;

        GestureUnlocker(RelativeLayout rootView, View clockView) {
            mGestureView = (GestureOverlayView) View.inflate(
                    mContext, R.layout.gesture_overlay, null);
            mGestureView.setGestureVisible(!MainActivity.isGestureHidden(mContext));
            final GestureController controller = new GestureController(null, mGestureView);
            controller.startExistingGesture(new GestureListener());

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The gesture overlay and the clock share one match_parent layer, with the clock added
            // second so it draws above. The notification list joins this layer before it goes into
            // the root.
            final RelativeLayout topView = new RelativeLayout(mContext);
            topView.addView(mGestureView, params);
            topView.addView(clockView, params);

            createNotificationView(topView, this);
            rootView.addView(topView, params);
            
            mFingerprintUtils = SecurityManager.create(mContext);
            if (mFingerprintUtils != null) {
            	mFingerprintUtils.attachIcon(rootView);
                
            	// A fingerprint success goes through the gesture success path, and a failure goes
            	// through the gesture failure path. A failed read therefore plays the error sound,
            	// may add the keypad and counts toward the intruder photo.
            	mFingerprintUtils.callback = new SecurityManager.FingerprintCallback() {
                    @Override
                    public void onHelp(CharSequence err) {
                    }

                    @Override
                    public void onResult(boolean succeeded) {
                        if (succeeded)
                            controller.getCallback().onGestureResult(null, GestureController.ModeType.VERIFY);
                        else
                            controller.getCallback().onHintChanged(GestureController.ModeType.VERIFY);
                    }
                };
                
                // When the screen is off now, onScreenOn starts listening later instead.
                if (LockerService.isScreenOn(mContext)) {
                    mFingerprintUtils.startListening();
                }
                
            } else mFingerprintUtils = null;
            
            // -1 disables the intruder photo.
            mFailedAttempts = Prefs.getBoolean(
                    mContext, "ui", "enable_intruder", true) ? 0 : -1;
        }
        
        @Override
        void setSwipeEnabled(boolean enabled) {
            // The overlay's grandparent is the root layout, so this toggles every view under the
            // root, including the keypad and icons added to it.
            ViewUtils.setEnabledRecursive((View) mGestureView.getParent().getParent(), enabled);
        }

        @Override
        public boolean isExpanded() {
            // In gesture mode a notification tap does not unlock. It fades the message out and in
            // over 1000 ms, played twice because of the repeat count of 1, and reports false,
            // where pager mode unlocks and reports true.
            if (mMsgView != null) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mMsgView, View.ALPHA, 1, 0, 1);
                anim.setDuration(1000);
                anim.setRepeatCount(1);
                anim.setInterpolator(new LinearInterpolator());
                anim.start();
            }
            return false;
        }
        
        private void checkIntruder() {
        	// Intruder selfie
            if (mFailedAttempts != -1) {
                ++mFailedAttempts;
                if (mFailedAttempts >= IntruderSettingsFragment.getIntruderAttempts(mContext)) {
                    Context context = mContext;
                    int cameraId = IntruderCapture.findFrontCamera();
                    // With no front camera nothing is captured, but the count below still resets.
                    if (cameraId != -1) {
                        Camera camera = null;
                        try {
                            camera = Camera.open(cameraId);
                            camera.stopPreview();
                            Camera.CameraInfo info = new Camera.CameraInfo();
                            Camera.getCameraInfo(cameraId, info);
                            // Converts the display rotation constant into degrees for the preview
                            // orientation.
                            int degrees;
                            switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                                    .getRotation()) {
                                case Surface.ROTATION_90:
                                    degrees = 90;
                                    break;
                                case Surface.ROTATION_180:
                                    degrees = 180;
                                    break;
                                case Surface.ROTATION_270:
                                    degrees = 270;
                                    break;
                                default:
                                    degrees = 0;
                                    break;
                            }
                            // The front camera is mirrored, so its mount angle is added and the
                            // result negated, while the back camera subtracts. For example, a
                            // front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90,
                            // and a back camera at 90 with rotation 90 gives 0.
                            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                    ? (360 - (degrees + info.orientation) % 360) % 360
                                    : (info.orientation - degrees + 360) % 360);
                            Camera.Parameters parameters = camera.getParameters();
                            Camera.Size previewSize = IntruderCapture.getPreviewSize(parameters);
                            parameters.setPreviewSize(previewSize.width, previewSize.height);
                            Point screenSize = DisplayUtils.getRealDisplaySize(context);
                            // Screen height is passed before width, so the picture size is picked
                            // for portrait.
                            Camera.Size pictureSize = IntruderCapture.getPictureSize(parameters,
                                    screenSize.y, screenSize.x);
                            parameters.setPictureSize(pictureSize.width, pictureSize.height);
                            // The saved JPEG rotation is fixed at 270, independent of the display
                            // orientation computed above.
                            parameters.setRotation(270);
                            parameters.setPictureFormat(ImageFormat.JPEG);
                            parameters.setJpegQuality(70);
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            // Preview into an offscreen texture, then take the picture a second later.
                            camera.setPreviewTexture(new SurfaceTexture(10));
                            camera.startPreview();
                            // The Handler posts on the calling thread's looper. PictureTaker
                            // receives the open camera after 1000 ms, so the preview runs for that
                            // long first.
                            new Handler().postDelayed(new IntruderCapture.PictureTaker(camera, context), 1000L);
                        } catch (Exception e) {
                            com.crashlytics.android.Crashlytics.logException(e);
                            if (camera != null)
                                camera.release();
                        }
                    }
                    // The reset runs whether or not a photo was attempted, so the next photo needs
                    // a full new run of failures.
                    mFailedAttempts = 0;
                }
            }
        }

        @Override
        public void onPasswordChanged(int length) {
        }

        @Override
        public void onEntryRefused(int step) {
            // mPlayer exists only when sound is enabled. A keypad refusal counts toward the
            // intruder photo just like a failed gesture.
            if (mPlayer != null)
                mPlayer.play(MainActivity.getErrorSound(mContext));
            checkIntruder();
        }

        @Override
        public void onPasswordEntered(String pwd, int step) {
        	// Any entry reported here unlocks with no further check in this class.
        	unlock();
        }

        @Override
        public void onClick(View v) {
            // The gesture layer also holds the clock and notifications, so switching to the keypad
            // hides them too. When the keypad icon is enabled, the icon shows the mode a click
            // would switch to.
            if (mPasswordView.getVisibility() == View.VISIBLE) {
                // Switch to gesture
                ((View) mGestureView.getParent()).setVisibility(View.VISIBLE);
                mPasswordView.setVisibility(View.GONE);
                if (MainActivity.isKeypadIconShown(mContext))
                    mLockIcon.setImageResource(R.drawable.password);
            } else {
                // Switch to password
                ((View) mGestureView.getParent()).setVisibility(View.GONE);
                mPasswordView.setVisibility(View.VISIBLE);
                if (MainActivity.isKeypadIconShown(mContext))
                    mLockIcon.setImageResource(R.drawable.gesture);
            }
        }
        
        private final class GestureListener implements GestureController.GestureCallback {

            @Override
            public void onHintChanged(int attempts) {
            	if (mPlayer != null)
                    mPlayer.play(MainActivity.getErrorSound(mContext));
                
                String password = PasswordPageFragment.getSavedPassword(mContext);
                // The keypad is built only once, on the first failure and only if a password is
                // saved. It is inflated hidden into the root, and its switch icon is wired to
                // onClick. Without a saved password, onClick is never attached.
                if (mPasswordView == null && password != null) {
                    RelativeLayout root = (RelativeLayout)
                            mGestureView.getParent().getParent();
                    mPasswordView = ViewUtils.inflateView(
                            mContext, R.layout.pwd, root);
                    mPasswordView.setVisibility(View.GONE);
                    KeypadState pwdController = new KeypadState(mPasswordView, GestureUnlocker.this);
                    pwdController.setPassword(password, false);
                    ((TextView) mPasswordView.findViewById(R.id.pwd_hint)).setText(R.string.pwd_unlock);
                    KeypadSettings.applyStyle((Keypad) pwdController.keypad);

                    mLockIcon = PasswordPageFragment.addConfirmIcon(
                            root, MainActivity.isKeypadIconShown(mContext), R.drawable.password);
                    mLockIcon.setOnClickListener(GestureUnlocker.this);
                }
                checkIntruder();
            }

            @Override
            public void onGestureResult(Gesture gesture, int attempts) {
                // A fingerprint success passes a null gesture here. Either way the result simply
                // unlocks.
                unlock();
            }
        }
    }

    /**
     * Swipe mode uses a three-page ViewPager with blank pages around the clock page, so moving off
     * the clock in either direction unlocks.
     */
    private final class PagerUnlocker extends BaseUnlocker
            implements View.OnTouchListener {
        private ViewPager mViewPager;

        PagerUnlocker(ViewGroup rootView, RelativeLayout clockView) {
        	// Notifications go into the clock page itself, so they scroll with it.
        	createNotificationView(clockView, this);
        	mViewPager = new ViewPager(mContext);
            PagerAdapter adapter = new PagerAdapter(clockView);
            mViewPager.setAdapter(adapter);
            // The page change listener is set after this jump to the clock page, so the initial
            // positioning cannot reach onPageScrolled and unlock.
            mViewPager.setCurrentItem(1, false);
            mViewPager.setOnPageChangeListener(adapter);
            rootView.addView(mViewPager);
        }
        
        
        @Override
        void setSwipeEnabled(boolean enabled) {
        	// While the animation runs, this listener swallows every touch so the pager cannot be
        	// dragged. On cancel, touches are restored and the pager snaps back to page 1, a
        	// position onPageScrolled ignores.
        	if (enabled) {
	        	mViewPager.setOnTouchListener(null);
		        mViewPager.setCurrentItem(1, false);
        	} else
	        	mViewPager.setOnTouchListener(this);
        }

        @Override
        public boolean isExpanded() {
            // In pager mode a notification tap unlocks at once, with the reason taken from
            // getUnlockReason.
            unlock();
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

        private final class PagerAdapter extends android.support.v4.view.PagerAdapter
                implements ViewPager.OnPageChangeListener {

            private View[] mPages = new View[3];

            PagerAdapter(View clockView) {
                mPages[0] = new View(mContext);
                mPages[1] = clockView;
                mPages[2] = new View(mContext);
            }

            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View page = mPages[position];
                ((ViewPager) container).addView(page, 0);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Unlock once the clock page is swiped away to either side.
                if (position == 0 && positionOffset <= 0
                        || position == 2) {
                    unlock();
                }
            }
        };
    };

    public Locker(ViewGroup rootView) {
        super(rootView);

        // The root's first child is the base layout. It holds the background image and receives
        // the battery view and the unlocker's views.
        RelativeLayout baseLayout = (RelativeLayout) rootView.getChildAt(0);
        RelativeLayout clockView = new RelativeLayout(mContext);
        // The clock and message views are created before the unlocker, so a computed notification
        // layout can measure them.
        createDateTimeViews(clockView);
        if (UiPrefs.isMessageShown(mContext))
            mMsgView = EditorActivity.createMessageView(clockView);
        
        if (UiPrefs.isBatteryShown(mContext))
            mBatteryMonitor = EditorActivity.createBatteryView(baseLayout);
        // The null check covers both a hidden battery view and a null return from
        // createBatteryView.
        if (mBatteryMonitor != null)
            mBatteryMonitor.register();

        if (!MainActivity.isGestureEnabled(mContext)) {
            mUnlocker = new PagerUnlocker(baseLayout, clockView);
        } else {
            mUnlocker = new GestureUnlocker(baseLayout, clockView);
        }
        
        // mPlayer exists only when sound is enabled, and every later play or release checks it.
        if (MainActivity.isSoundEnabled(mContext)) {
        	mPlayer = new SoundPlayer(mContext);
        	mPlayer.play(MainActivity.getLockSound(mContext));
        }
        
        BackgroundActivity.loadWallpaper((ImageView) baseLayout.findViewById(R.id.background));
    }

    private void createDateTimeViews(RelativeLayout topView) {
        boolean date = UiPrefs.isDateShown(mContext);
        boolean time = UiPrefs.isTimeShown(mContext);
        // The clock view exists only if date or time is shown, and only the shown parts get a
        // paint. Tickers start here and are stopped on screen off and in recycle.
        if (date || time) {
            mDateTimeView = EditorActivity.createClockView(topView);
            if (date)
                mDateTimeView.initDatePaint();
            if (time)
                mDateTimeView.initTimePaint();
            mDateTimeView.startTickers();
        }
    }

    private void createNotificationView(
    		final RelativeLayout layout, final NotificationListAdapter.Expandable listener) {
        // The list is built only when the notification listener is enabled and the content
        // visibility setting is not 2.
        if (NotificationUtils.isNotificationListenerEnabled(mContext) && 
                NotificationTheme.getContentVisibility(mContext) != 2) {
            final int[] bounds = UiPrefs.getLayoutInts(mContext);
            // Five saved ints are used at once. A null array, or one of another length, waits for
            // the first layout with a nonzero size.
            if (bounds != null && bounds.length == 5)
                createNotificationView(layout, listener, bounds);
            else {
                layout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (layout.getHeight() > 0 && layout.getWidth() > 0) {
                            // The listener removes itself, so the list is built only once.
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (bounds == null) {
                                createNotificationView(layout, listener,
                                		EditorActivity.computeOverlayBounds(
                                                layout, mDateTimeView, mMsgView));
                            } else {
                                // Saved bounds without the right padding: compute it and store all five.
                                int rightPadding = layout.getWidth() - bounds[2] - bounds[0];
                                createNotificationView(layout, listener, 
                                		bounds[0], bounds[1], bounds[2], bounds[3], rightPadding);
                                UiPrefs.saveLayoutInts(mContext,
                                		bounds[0], bounds[1], bounds[2], bounds[3], rightPadding);
                            }
                        }
                    }
                });
            }
        }
    }

    private void createNotificationView(RelativeLayout parent,
            NotificationListAdapter.Expandable listener, int... bounds) {
        mNotificationAdapter = NotificationListAdapter.attach(parent, listener, bounds);
    }

    private int getUnlockReason() {
        // 2 when a notification action is pending, otherwise 0.
        return mNotificationAdapter != null
                && mNotificationAdapter.selectedTag != null
                ? 2
                        : 0;
    }

    private void unlock() {
        // The sound plays before the animation starts, and the reason is read at the moment of the
        // call.
        if (mPlayer != null)
            mPlayer.play(MainActivity.getUnlockSound(mContext));
        // The overlay service animates, removes the lock view and sends UNLOCK.
    	mContext.startUnlockAnimation(getUnlockReason(), this);
    }

    @Override
    public void onScreenOff() {
        if (mDateTimeView != null)
            mDateTimeView.stopTickers();
        if (mBatteryMonitor != null)
            mBatteryMonitor.unregister();
        // Collapsing here means the list is collapsed when the screen comes back on. The player is
        // kept for later sounds.
        if (mNotificationAdapter != null)
            mNotificationAdapter.collapse();
        if (mFingerprintUtils != null)
            mFingerprintUtils.stopListening();
    }

    @Override
    public void onScreenOn() {
        if (mDateTimeView != null)
            mDateTimeView.startTickers();
        if (mBatteryMonitor != null)
            mBatteryMonitor.register();
        // Only listeners and tickers resume here; the notification list stays collapsed.
        if (mFingerprintUtils != null)
            mFingerprintUtils.startListening();
    }
    
    @Override
    public void onUnlockAnimationStart() {
    	// Blocks touches on the active mode so the user cannot keep interacting while the unlock
    	// animates. Cancelling the animation re-enables them.
    	mUnlocker.setSwipeEnabled(false);
    }

    @Override
    public void onUnlockAnimationCancel() {
    	mUnlocker.setSwipeEnabled(true);
    }
    
    @Override
    public void recycle() {
        if (mDateTimeView != null)
            mDateTimeView.stopTickers();
        if (mBatteryMonitor != null)
            mBatteryMonitor.unregister();
        // The adapter is cleared before it is destroyed. The player is released only here, not on
        // screen off.
        if (mNotificationAdapter != null) {
            mNotificationAdapter.clear();
            mNotificationAdapter.destroy();
        }
        if (mPlayer != null)
            mPlayer.release();
        if (mFingerprintUtils != null)
            mFingerprintUtils.stopListening();
        super.recycle();
    }
}
