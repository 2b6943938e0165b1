package raldezo.gesture.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.v4.i.af;
import android.support.v4.i.u;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import raldezo.animation.LockerUnlockAnimator;
import raldezo.battery.BatteryMonitor;
import raldezo.common.LockerBase;
import raldezo.common.LockerOverlayService;
import raldezo.common.LockerService;
import raldezo.common.utils.CameraUtils;
import raldezo.common.utils.CameraUtils$1;
import raldezo.common.utils.FingerprintUtils;
import raldezo.gesture.common.editor.DateTimeView;
import raldezo.gesture.common.editor.EditorActivity;
import raldezo.gesture.common.editor.EditorPrefs;
import raldezo.gesture.common.helper.GestureHelper;
import raldezo.gesture.core.GestureController;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.helper.IntruderHelper;
import raldezo.material.helper.UiHelper;
import raldezo.material.settings.PasswordSettings;
import raldezo.notification.LegacyNotificationAdapter;
import raldezo.notification.LollipopNotificationAdapter;
import raldezo.notification.NotificationAdapter;
import raldezo.notification.utils.NotificationPrefs;
import raldezo.password.PasswordController;
import raldezo.utils.NotificationAccess;
import raldezo.utils.SoundPlayer;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.PrefUtils;

public class Locker extends LockerBase {

    private BaseUnlocker mUnlocker;
    private NotificationAdapter mNotificationAdapter;
    private SoundPlayer mPlayer;
    private BatteryMonitor mBatteryMonitor;
    private DateTimeView mDateTimeView;
    private View mMsgView;
    private FingerprintUtils mFingerprintUtils;
    
    @Override
    public String getUnlockAnimationName() {
        return MainActivity.getAnimationName(mContext);
    }

    @Override
    public LockerOverlayService.UnlockAnimator getUnlockAnimator() {
        return new LockerUnlockAnimator(this);
    }

    private abstract class BaseUnlocker implements NotificationAdapter.Listener {
    	abstract void setSwipeEnabled(boolean enabled) ;
    }

    private final class GestureUnlocker extends BaseUnlocker
            implements View.OnClickListener, PasswordController.OnPasswordListener {

        private GestureOverlayView mGestureView;
        private View mPasswordView;
        private ImageView mLockIcon;
    	private int mFailedAttempts;

        GestureUnlocker(RelativeLayout rootView, View clockView) {
            mGestureView = (GestureOverlayView) View.inflate(
                    mContext, R.layout.gesture_overlay, null);
            mGestureView.setGestureVisible(!MainActivity.isGestureHidden(mContext));
            final GestureController controller = GestureHelper.attach(mGestureView);
            controller.setListener(new GestureListener());

            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(-1, -1);
            final RelativeLayout topView = new RelativeLayout(mContext);
            topView.addView(mGestureView, params);
            topView.addView(clockView, params);

            createNotificationView(topView, this);
            rootView.addView(topView, params);
            
            mFingerprintUtils = new FingerprintUtils(mContext);
            if (mFingerprintUtils.isAvailable()) {
            	mFingerprintUtils.attach(rootView);
                
            	mFingerprintUtils.callback = new FingerprintUtils.Callback() {
                    @Override
                    public void onError(CharSequence err) {
                    }

                    @Override
                    public void onAuthenticated(boolean succeeded) {
                        if (succeeded)
                            controller.getListener().onGesturePerformed(null, GestureController.Source.FINGERPRINT);
                        else
                            controller.getListener().onGestureStarted(GestureController.Source.FINGERPRINT);
                    }
                };
                
                if (LockerService.isScreenOn(mContext)) {
                    mFingerprintUtils.startListening();
                }
                
            } else mFingerprintUtils = null;
            
            // -1 disables the intruder photo.
            mFailedAttempts = PrefUtils.getBoolean(
                    mContext, "ui", "enable_intruder", true) ? 0 : -1;
        }
        
        @Override
        void setSwipeEnabled(boolean enabled) {
            ViewUtils.setViewEnabled((View) mGestureView.getParent().getParent(), enabled);
        }

        @Override
        public boolean playMessageAnimation() {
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
                if (mFailedAttempts >= IntruderHelper.getMaxAttempts(mContext)) {
                    Context context = mContext;
                    int cameraId = CameraUtils.findCameraId();
                    if (cameraId != -1) {
                        try {
                            Camera camera = Camera.open(cameraId);
                            camera.stopPreview();
                            Camera.CameraInfo info = new Camera.CameraInfo();
                            Camera.getCameraInfo(cameraId, info);
                            int degrees;
                            switch (((WindowManager) context.getSystemService("window")).getDefaultDisplay()
                                    .getRotation()) {
                                case 1:
                                    degrees = 90;
                                    break;
                                case 2:
                                    degrees = 180;
                                    break;
                                case 3:
                                    degrees = 270;
                                    break;
                                default:
                                    degrees = 0;
                                    break;
                            }
                            camera.setDisplayOrientation(info.facing == 1
                                    ? (360 - (degrees + info.orientation) % 360) % 360
                                    : (info.orientation - degrees + 360) % 360);
                            Camera.Parameters parameters = camera.getParameters();
                            Camera.Size previewSize = CameraUtils.getPreviewSize(parameters);
                            parameters.setPreviewSize(previewSize.width, previewSize.height);
                            Point screenSize = CameraUtils.getScreenSize(context);
                            Camera.Size pictureSize = CameraUtils.getPictureSize(parameters,
                                    screenSize.y, screenSize.x);
                            parameters.setPictureSize(pictureSize.width, pictureSize.height);
                            parameters.setRotation(270);
                            parameters.setPictureFormat(256);
                            parameters.setJpegQuality(70);
                            parameters.setFlashMode("off");
                            camera.setParameters(parameters);
                            // Preview into an offscreen texture, then take the picture a second later.
                            camera.setPreviewTexture(new SurfaceTexture(10));
                            camera.startPreview();
                            new Handler().postDelayed(new CameraUtils$1(camera, context), 1000L);
                        } catch (Exception e) {
                            com.a.a.a_2.a(e);
                        }
                    }
                    mFailedAttempts = 0;
                }
            }
        }

        @Override
        public void onPasswordChanged(int length) {
            if (mPlayer != null)
                mPlayer.play(MainActivity.getTouchSound(mContext));
            checkIntruder();
        }

        @Override
        public void onPasswordUnlocked(String pwd, int length) {
        	unlock();
        }

        @Override
        public void onClick(View v) {
            if (mPasswordView.getVisibility() == View.VISIBLE) {
                // Switch to gesture
                ((View) mGestureView.getParent()).setVisibility(View.VISIBLE);
                mPasswordView.setVisibility(View.GONE);
                if (MainActivity.isLockIconVisible(mContext))
                    mLockIcon.setImageResource(R.drawable.password);
            } else {
                // Switch to password
                ((View) mGestureView.getParent()).setVisibility(View.GONE);
                mPasswordView.setVisibility(View.VISIBLE);
                if (MainActivity.isLockIconVisible(mContext))
                    mLockIcon.setImageResource(R.drawable.gesture);
            }
        }
        
        private final class GestureListener implements GestureController.OnGestureListener {

            @Override
            public void onGestureStarted(int attempts) {
            	if (mPlayer != null)
                    mPlayer.play(MainActivity.getTouchSound(mContext));
                
                if (mPasswordView == null) {
                    RelativeLayout root = (RelativeLayout)
                            mGestureView.getParent().getParent();
                    mPasswordView = ViewUtils.inflate(
                            mContext, R.layout.pwd, root);
                    mPasswordView.setVisibility(View.GONE);
                    PasswordController pwdController = new PasswordController<>(mPasswordView);
                    pwdController.setup(
                            PasswordSettings.getPassword(mContext), GestureUnlocker.this,
                            R.string.pwd_unlock, false);
                    UiHelper.applyStyle(pwdController);

                    mLockIcon = UiHelper.addLockIcon(
                            root, MainActivity.isLockIconVisible(mContext), R.drawable.password);
                    mLockIcon.setOnClickListener(GestureUnlocker.this);
                }
                checkIntruder();
            }

            @Override
            public void onGesturePerformed(Gesture gesture, int attempts) {
                unlock();
            }
        }
    }

    private final class PagerUnlocker extends BaseUnlocker
            implements View.OnTouchListener {
        private af mViewPager;

        PagerUnlocker(ViewGroup rootView, RelativeLayout clockView) {
        	createNotificationView(clockView, this);
        	mViewPager = new af(mContext);
            PagerAdapter adapter = new PagerAdapter(clockView);
            mViewPager.setAdapter(adapter);
            mViewPager.a(1, false);
            mViewPager.setOnPageChangeListener(adapter);
            rootView.addView(mViewPager);
        }
        
        
        @Override
        void setSwipeEnabled(boolean enabled) {
        	if (enabled) {
	        	mViewPager.setOnTouchListener(null);
		        mViewPager.a(1, false);
        	} else
	        	mViewPager.setOnTouchListener(this);
        }

        @Override
        public boolean playMessageAnimation() {
            unlock();
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

        private final class PagerAdapter extends u
                implements af.e {

            private View[] mPages = new View[3];

            PagerAdapter(View clockView) {
                mPages[0] = new View(mContext);
                mPages[1] = clockView;
                mPages[2] = new View(mContext);
            }

            @Override
            public Object a(View container, int position) {
                View page = mPages[position];
                ((af) container).addView(page, 0);
                return page;
            }

            @Override
            public void a(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean a(View view, Object object) {
                return view == object;
            }

            @Override
            public void a(int state) {

            }
            
            @Override
            public void a(int position, float positionOffset) {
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

        RelativeLayout child0 = (RelativeLayout) rootView.getChildAt(0);
        RelativeLayout child1 = new RelativeLayout(mContext);
        createDateTimeViews(child1);
        if (EditorPrefs.isMessageEnabled(mContext))
            mMsgView = EditorActivity.addMessageView(child1);
        
        if (EditorPrefs.isBatteryEnabled(mContext))
            mBatteryMonitor = EditorActivity.addBatteryView(child0);
        if (mBatteryMonitor != null)
            mBatteryMonitor.start();

        if (!MainActivity.isGestureUnlock(mContext)) {
            mUnlocker = new PagerUnlocker(child0, child1);
        } else {
            mUnlocker = new GestureUnlocker(child0, child1);
        }
        
        if (MainActivity.isSoundEnabled(mContext)) {
        	mPlayer = new SoundPlayer(mContext);
        	mPlayer.play(MainActivity.getLockSound(mContext));
        }
        
        BackgroundActivity.loadBackground((ImageView) child0.findViewById(R.id.background));
    }

    private void createDateTimeViews(RelativeLayout topView) {
        boolean date = EditorPrefs.isDateEnabled(mContext);
        boolean time = EditorPrefs.isTimeEnabled(mContext);
        if (date || time) {
            mDateTimeView = EditorActivity.addDateTimeView(topView);
            if (date)
                mDateTimeView.showDate();
            if (time)
                mDateTimeView.showTime();
            mDateTimeView.startTicking();
        }
    }

    private void createNotificationView(
    		final RelativeLayout layout, final NotificationAdapter.Listener listener) {
        if (NotificationAccess.isEnabled(mContext) && 
                NotificationPrefs.getDisplayMode(mContext) != 2) {
            final int[] bounds = EditorPrefs.getNotificationBounds(mContext);
            if (bounds != null && bounds.length == 5)
                createNotificationView(layout, listener, bounds);
            else {
                layout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (layout.getHeight() > 0 && layout.getWidth() > 0) {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (bounds == null) {
                                createNotificationView(layout, listener,
                                		EditorActivity.computeNotificationBounds(
                                                layout, mDateTimeView, mMsgView));
                            } else {
                                // Saved bounds without the right padding: compute it and store all five.
                                int rightPadding = layout.getWidth() - bounds[2] - bounds[0];
                                createNotificationView(layout, listener, 
                                		bounds[0], bounds[1], bounds[2], bounds[3], rightPadding);
                                EditorPrefs.saveNotificationBounds(mContext,
                                		bounds[0], bounds[1], bounds[2], bounds[3], rightPadding);
                            }
                        }
                    }
                });
            }
        }
    }

    private void createNotificationView(RelativeLayout parent,
            NotificationAdapter.Listener listener, int... bounds) {
        mNotificationAdapter = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ) ? new LegacyNotificationAdapter(mContext)
                : new LollipopNotificationAdapter(mContext);

        mNotificationAdapter.listener = listener;
        mNotificationAdapter.createView();
        RelativeLayout notificationView = mNotificationAdapter.rootView;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1, bounds[3]);
        params.topMargin = bounds[1];
        parent.addView(notificationView, params);
        
        for (int i = 0, count = notificationView.getChildCount(); i < count; ++ i) {
            View v = notificationView.getChildAt(i);
            if (v.getId() == R.id.recycler) {
                ((ViewGroup) v).setPadding(bounds[0], 0, bounds[4], 0);
                ((ViewGroup) v).setClipToPadding(false);
            } else {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
                if (p.width == -1) {
                    p.leftMargin = bounds[0];
                    p.rightMargin = bounds[4];
                    v.setLayoutParams(p);
                }
            }
        }
    }

    private int getUnlockReason() {
        // 2 when a notification action is pending, otherwise 0.
        return mNotificationAdapter != null
                && mNotificationAdapter.pendingAction != null
                ? 2
                        : 0;
    }

    private void unlock() {
    	LockerService.sendUnlock(mContext, getUnlockReason());
        if (mPlayer != null)
            mPlayer.play(MainActivity.getUnlockSound(mContext));
    }

    @Override
    protected void onScreenOff() {
        if (mDateTimeView != null)
            mDateTimeView.stopTicking();
        if (mBatteryMonitor != null)
            mBatteryMonitor.stop();
        if (mNotificationAdapter != null)
            mNotificationAdapter.pause();
        if (mFingerprintUtils != null)
            mFingerprintUtils.stopListening();
    }

    @Override
    protected void onScreenOn() {
        if (mDateTimeView != null)
            mDateTimeView.startTicking();
        if (mBatteryMonitor != null)
            mBatteryMonitor.start();
        if (mFingerprintUtils != null)
            mFingerprintUtils.startListening();
    }
    
    @Override
    public void onUnlockAnimationStart() {
    	mUnlocker.setSwipeEnabled(false);
    }

    @Override
    public void onUnlockAnimationCancel() {
    	mUnlocker.setSwipeEnabled(true);
    }
    
    @Override
    public void recycle() {
        if (mDateTimeView != null)
            mDateTimeView.stopTicking();
        if (mBatteryMonitor != null)
            mBatteryMonitor.stop();
        if (mNotificationAdapter != null) {
            mNotificationAdapter.clear();
            mNotificationAdapter.destroy();
        }
        if (mPlayer != null)
            mPlayer.release();
        super.recycle();
    }
}
