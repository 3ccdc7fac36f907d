package com.ox.module.tiny.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ox.module.tiny.view.FixdPlayView;

/**
 * The floating (picture in picture) window: one player view at a time, in a window of its own
 * over the app, half the screen wide at 16:9, its top left at x, y in pixels.
 */
public class PIPManager {

    private static PIPManager instance;
    private FixdPlayView mVideoView;
    private FrameLayout mFloatView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private boolean mIsShowing;

    public static PIPManager getInstance() {
        if (instance == null) {
            instance = new PIPManager();
        }
        return instance;
    }

    /**
     * Only prepares the window; nothing shows until startFloatWindow. This must be called before
     * startFloatWindow.
     */
    public void addVideoView(FixdPlayView view, Context context, int x, int y) {
        // Window manager and frame use the application context, so the window is not tied to the
        // calling activity.
        Context app = context.getApplicationContext();
        mVideoView = view;
        mWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        mFloatView = new FrameLayout(app);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        mParams = new WindowManager.LayoutParams();
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android 8.0 on, and TYPE_PHONE
        // before that. Both need permission to draw over other apps.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input, back included, goes to the app behind the window.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // x and y count from the top left of the screen.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = x;
        mParams.y = y;
        mParams.width = metrics.widthPixels / 2;
        // Integer maths: a 1080px-wide screen gives 540 x 303.
        mParams.height = mParams.width * 9 / 16;
    }

    /** Moves the view into the floating window and switches it to its tiny-window look. */
    public void startFloatWindow() {
        if (mIsShowing) {
            return;
        }
        // The view must have no parent at this point, or addView throws.
        mFloatView.addView(mVideoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindowManager.addView(mFloatView, mParams);
        mVideoView.enterTinyWindow();
        mIsShowing = true;
    }

    /** Closes the floating window; the view leaves it with its usual look, ready to go elsewhere. */
    public void stopFloatWindow() {
        if (!mIsShowing) {
            return;
        }
        // Removed at once rather than on the next frame, so the view can be moved elsewhere right
        // after.
        mWindowManager.removeViewImmediate(mFloatView);
        mFloatView.removeView(mVideoView);
        mVideoView.exitTinyWindow();
        mIsShowing = false;
    }

    /** Plays on in the floating window if the view is not playing. */
    public void resume() {
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    /** Ends the floating play: the view is released and let go. */
    public void reset() {
        // Leaves the window as it is; stopFloatWindow is the call that closes it.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }
}
