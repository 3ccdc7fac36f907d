/*
 * Builds the standard player control surface on top of the gesture-driven base controller. It
 * binds the lock, screenshot, loading and speed-overlay views from its layout, then adds the
 * prepare, complete, error and gesture components plus either a live or an on-demand control bar,
 * and forwards their clicks as JSON to a module callback. Player and playback state callbacks from
 * the base class decide which overlay buttons and which spinner are visible. In full screen, the
 * lock button and (when enabled) the screenshot button follow the controller's show/hide. A long
 * press runs playback at speed 3 until the finger lifts.
 */
package com.ox.module.tiny.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.ox.module.tiny.play.GestureVideoController;
import com.ox.module.tiny.play.player.L;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.module.tiny.util.HttpTask;
import com.ox.module.tiny.util.HttpsTask;
import com.ox.module.tiny.util.ImageSaveTask;
import com.ox.module.tiny.view.component.CompleteView;
import com.ox.module.tiny.view.component.ErrorView;
import com.ox.module.tiny.view.component.GestureView;
import com.ox.module.tiny.view.component.LiveControlView;
import com.ox.module.tiny.view.component.MainView;
import com.ox.module.tiny.view.component.PrepareView;
import com.ox.module.tiny.view.component.TitleView;
import com.ox.module.tiny.widget.SmartImageView;
import com.ox.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播/点播控制器
 */
public class StandardVideoController extends GestureVideoController
        implements View.OnClickListener {

    /**
     * 锁定按钮
     */
    protected ImageView mLockButton;
    /**
     * 截屏
     */
    protected ImageView mShotButton;

    /**
     * 加载条
     */
    protected ProgressBar mLoadingProgress;
    /**
     * Gates whether the screenshot button may appear in full screen; it is read by
     * onVisibilityChanged and onPlayerStateChanged and written only by showShot(boolean).
     */
    private boolean showShot;
    protected SmartImageView shotImage;
    private LinearLayout speed_layout;
    /**
     * Set by onLongPress and cleared on the next up or cancel event, so the speed is restored
     * exactly once per press.
     */
    public boolean isLongPress = false;

    /**
     * The two shorter constructors funnel here, passing null attrs and style 0 where they lack
     * them.
     */
    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int getLayoutId() {
        // The layout must provide the ids lock, iv_shot, snapshot_image, loading and speed_layout.
        // Otherwise initView stores nulls, and the state callbacks below dereference those fields
        // without checks.
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        // Base setup runs first; the fields bound below are then used throughout the state and
        // click handlers.
        super.initView();
        mLockButton = findViewById(R.id.lock);
        mShotButton = findViewById(R.id.iv_shot);
        shotImage = findViewById(R.id.snapshot_image);
        mLockButton.setOnClickListener(this);
        mShotButton.setOnClickListener(this);
        mLoadingProgress = findViewById(R.id.loading);
        speed_layout = findViewById(R.id.speed_layout);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        // Tells onTouchEvent that the coming release must undo the speed boost.
        isLongPress = true;
        speed_layout.setVisibility(VISIBLE);
        // Speed 3 lasts only while the finger is down; onTouchEvent puts it back to 1.
        mControlWrapper.setSpeed(3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Handling CANCEL as well as UP means a press taken over by a parent view still resets the
        // speed and hides the overlay.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isLongPress) {
                speed_layout.setVisibility(INVISIBLE);
                mControlWrapper.setSpeed(1);
                isLongPress = false;
            }
        }
        // The event is still passed on, so the base gesture handling keeps working during and
        // after a long press.
        return super.onTouchEvent(event);
    }

    /**
     * 是否显示截图
     *
     * @param show
     */
    public void showShot(boolean show) {
        // This toggles only the snapshot preview image right away. The screenshot button itself
        // changes on the next visibility or player-state callback.
        this.showShot = show;
        if (show)
            shotImage.setVisibility(VISIBLE);
        else
            shotImage.setVisibility(View.INVISIBLE);
    }


    /**
     * @param titleView        标题组件
     * @param isLivePlay       是否直播
     * @param mainView         控制栏组件
     * @param moduleContext    控件属性
     * @param bean             视频实体
     * @param context 回调
     */
    public void addDefaultControlComponent(TitleView titleView, boolean isLivePlay, MainView mainView, UZModuleContext moduleContext, VideoInfoModel bean, UZModuleContext context) {
        //准备播放界面
        String holderString = moduleContext.optString("backgroundHolder", "");
        // The alpha defaults to "1.0". Float.parseFloat throws NumberFormatException on a
        // non-numeric value, which stops the method before any component is added.
        String alphaString = moduleContext.optString("backgroundAlpha", "1.0");
        String startIcon = moduleContext.optString("startIcon", "");
        float alpha = Float.parseFloat(alphaString);
        boolean showBack = moduleContext.optBoolean("showBack", true);

        CompleteView completeView = new CompleteView(getContext());
        ErrorView errorView = new ErrorView(getContext());
        // Error-view actions reach the callback as they are, whereas the live and main bars first
        // add vid and uid.
        errorView.setOnActionListener(new ErrorView.OnActionListener() {
            @Override
            public void onClick(JSONObject jsonObject) {
                if (context != null) {
                    context.success(jsonObject, false);
                }
            }
        });
        PrepareView prepareView = new PrepareView(getContext());
        String thumb = bean.getThumb();
        // The same thumb URL serves as the cover and is also passed to the background holder
        // alongside the alpha.
        prepareView.setThumb(moduleContext, thumb); //视频封面图
        prepareView.setBackgroundHolder(moduleContext, holderString, thumb, alpha);
        prepareView.setClickStart();
        prepareView.setListener(context);
        prepareView.showBack(showBack); //设置返回按钮是否显示
        prepareView.setStartStyle(startIcon, moduleContext);

        // These five components are added whether the stream is live or on demand.
        addControlComponent(completeView, errorView, prepareView, titleView, new GestureView(getContext()));

        // Exactly one control bar is added. For live play, the mainView argument is ignored, and a
        // new LiveControlView takes its place.
        if (isLivePlay) {//直播
            JSONObject fullSmallIcon = moduleContext.optJSONObject("fullSmallIcon");
            JSONObject playIcon = moduleContext.optJSONObject("playIcon");
            LiveControlView liveControlView = new LiveControlView(getContext());
            liveControlView.showBack(showBack);
            liveControlView.setFullStyle(fullSmallIcon, moduleContext);
            liveControlView.setPlayStyle(playIcon, moduleContext);
            liveControlView.setStartStyle(startIcon, moduleContext);
            liveControlView.setOnActionListener(new LiveControlView.OnActionListener() {
                @Override
                public void onClick(JSONObject jsonObject) {
                    try {
                        // vid and uid identify the video to the callback receiver. If a put throws
                        // JSONException, the catch skips the success call entirely.
                        jsonObject.put("vid", bean.getVid());
                        jsonObject.put("uid", bean.getUid());
                        if (context != null) {
                            context.success(jsonObject, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
            addControlComponent(liveControlView);
        } else {
            mainView.setOnActionListener(new MainView.OnActionListener() {
                @Override
                public void onClick(JSONObject jsonObject) {
                    try {
                        // Same enrichment as the live bar, so both kinds of bar report events in
                        // one shape.
                        jsonObject.put("vid", bean.getVid());
                        jsonObject.put("uid", bean.getUid());
                        if (context != null) {
                            context.success(jsonObject, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
            //点播控制条
            addControlComponent(mainView);
        }
        //根据是否为直播判断是否需要开启进度条拖动
        setCanChangePosition(!isLivePlay);

    }


    /**
     * 是否自定义增加组件
     */
    public void addFloatControlComponent() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock) {
            // The wrapper flips the lock, and the result comes back through onLockStateChanged,
            // which updates the icon.
            mControlWrapper.toggleLockState();
        } else if (id == R.id.iv_shot) {
            // The capture is shown at once in shotImage, and saving waits 2000 ms on a Handler
            // bound to the calling thread's looper. The final local keeps each delayed save tied
            // to the bitmap taken by its own click.
            final Bitmap bitmap = mControlWrapper.doScreenShot();
            shotImage.setImageBitmap(bitmap);
            shotImage.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ImageSaveTask(getContext(), shotImage, bitmap).execute();
                }
            }, 2000);

        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            // The selected state picks the "lock" image from the selector built by initSelector;
            // unselected shows "unlock".
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.player_locked, Toast.LENGTH_SHORT).show();
        } else {
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.player_unlocked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        //isFullScreen:否为全屏
        if (mControlWrapper.isFullScreen()) {
            if (isVisible) { //是否可见
                
                // Acting only when the button is GONE stops a repeated show from replaying the
                // animation on a button that is already visible.
                if (mLockButton.getVisibility() == GONE) {
                    mLockButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mLockButton.startAnimation(anim);
                    }
                }
                if (showShot && mShotButton.getVisibility() == GONE) {
                    mShotButton.setVisibility(VISIBLE);
                    if (anim != null) {
                        mShotButton.startAnimation(anim);
                    }
                }
            } else {
                mLockButton.setVisibility(GONE);
                if (anim != null) {
                    mLockButton.startAnimation(anim);
                }
                // When showShot is false, the screenshot button is left untouched on hide, as it
                // was never shown on show.
                if (showShot) {
                    mShotButton.setVisibility(GONE);
                    if (anim != null) {
                        mShotButton.startAnimation(anim);
                    }
                }
            }
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            case 10: // PLAYER_NORMAL
                L.e("PLAYER_NORMAL");
                // Returning to normal size makes the controller fill its parent and hides both
                // overlay buttons.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mLockButton.setVisibility(View.GONE);
                mShotButton.setVisibility(View.GONE);
                break;
            case 11: // PLAYER_FULL_SCREEN
                L.e("PLAYER_FULL_SCREEN");
                // On entering full screen, the buttons match whether the controller is currently
                // showing, since onVisibilityChanged only reacts to later changes.
                if (isShowing()) {
                    mLockButton.setVisibility(VISIBLE);
                    if (showShot) {
                        mShotButton.setVisibility(VISIBLE);
                    }
                } else {
                    mLockButton.setVisibility(GONE);
                    mShotButton.setVisibility(GONE);
                }
                break;
        }
        // Only the lock button's side margins are adjusted, and only for the three fixed
        // orientations; any other requested orientation leaves them as they were.
        if (mActivity != null && hasCutout()) {
            int orientation = mActivity.getRequestedOrientation();
            // dp24 holds 24dp in pixels. At density 3 that is 72 px.
            int dp24 = PlayerUtils.dp2px(getContext(), 24);
            int cutoutHeight = getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                lblp.setMargins(dp24, 0, dp24, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                // In landscape the cutout height is added on both sides. At density 3 with a
                // cutout of 80 px, each margin is 72 + 80 = 152 px.
                lblp.setMargins(dp24 + cutoutHeight, 0, dp24 + cutoutHeight, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                FrameLayout.LayoutParams lblp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
                lblp.setMargins(dp24, 0, dp24, 0);
            }
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // The spinner is visible only in PREPARING and BUFFERING; every other listed state hides
        // it, and unlisted states leave it unchanged.
        switch (playState) {
            case 0: // STATE_IDLE
                L.e("STATE_IDLE");
                // Idle clears the selected lock icon, so the next playback starts with the
                // unlocked image.
                mLockButton.setSelected(false);
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 3: // STATE_PLAYING
                L.e("STATE_PLAYING");
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 4: // STATE_PAUSED
                L.e("STATE_PAUSED");
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 2: // STATE_PREPARED
                L.e("STATE_PREPARED");
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case -1: // STATE_ERROR
                L.e("STATE_ERROR");
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 1: // STATE_PREPARING
                L.e("STATE_PREPARING");
                mLoadingProgress.setVisibility(View.VISIBLE);
                break;
            case 6: // STATE_BUFFERING
                L.e("STATE_BUFFERING");
                mLoadingProgress.setVisibility(View.VISIBLE);
                break;
            case 7: // STATE_BUFFERED
                L.e("STATE_BUFFERED");
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 5: // STATE_PLAYBACK_COMPLETED
                L.e("STATE_PLAYBACK_COMPLETED");
                mLoadingProgress.setVisibility(View.GONE);
                // On completion the overlays are hidden and the lock icon is reset, as for idle.
                mLockButton.setVisibility(View.GONE);
                mShotButton.setVisibility(View.GONE);
                mLockButton.setSelected(false);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While locked, back only reveals the controller with a tip and consumes the event, so the
        // player is not left.
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.player_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        // In full screen, back leaves full screen and returns whatever stopFullScreen reports,
        // without reaching the base handler.
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    //锁定按钮
    public void setLockStyle(JSONObject lockIcon, UZModuleContext context) {
        // Both icons are required. Their prefixes must match, so a mix of one widget path and one
        // http URL changes nothing.
        if (mLockButton == null || lockIcon == null) {
            return;
        }
        String open = lockIcon.optString("unlock", "");
        String close = lockIcon.optString("lock", "");

        if (open.startsWith("widget") && close.startsWith("widget")) {
            // Widget paths are resolved by the module context into real file paths before the
            // local images are loaded.
            open = context.makeRealPath(open);
            close = context.makeRealPath(close);
            Bitmap bitmap = UZUtility.getLocalImage(open);
            Bitmap bitmap1 = UZUtility.getLocalImage(close);
            // If either image fails to load, the current drawable is kept rather than building a
            // selector with a missing state.
            if (bitmap != null && bitmap1 != null) {
                mLockButton.setImageDrawable(initSelector(bitmap, bitmap1));
            }
        } else if (open.startsWith("http") && close.startsWith("http")) {
            // 需要访问网络图片
            new HttpsTask(open, close, new HttpsTask.ICallback() {
                @Override
                public void getInputStream(InputStream inputStream1, InputStream inputStream2) {
                    // Both streams must be present; the first ("unlock") becomes the default state
                    // and the second ("lock") the selected state.
                    if (inputStream1 != null && inputStream2 != null) {
                        Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream1);
                        Bitmap bitmap2 = BitmapFactory.decodeStream(inputStream2);
                        mLockButton.setImageDrawable(initSelector(bitmap1, bitmap2));
                    }
                }
            }).execute();
        }
    }


    //截图
    public void setShotStyle(String shotIconPath, UZModuleContext moduleContext) {
        if (mShotButton == null || shotIconPath == null) {
            return;
        }
        // Same prefix rule as setLockStyle, for a single path; any other prefix is ignored.
        if (shotIconPath.startsWith("widget")) {
            Bitmap bitmap = UZUtility.getLocalImage(moduleContext.makeRealPath(shotIconPath));
            if (bitmap != null) {
                mShotButton.setImageBitmap(bitmap);
            }
        } else if (shotIconPath.startsWith("http")) {
            // 需要访问网络图片
            new HttpTask(shotIconPath, new HttpTask.ICallback() {
                @Override
                public void getInputStream(final InputStream inputStream) {
                    // The callback may arrive off the UI thread, so decoding and setImageBitmap
                    // are posted to the main looper where view changes belong.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (inputStream != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                if (bitmap != null) {
                                    mShotButton.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });

                }
            }).execute();
        }
    }

    /**
     * Bound to the main looper, so posts from network callbacks in setShotStyle run on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters: StateListDrawable uses the first entry whose states match. The empty wildcard
     * must come last, otherwise it would always match and the selected (locked) image would never
     * show.
     */
    private StateListDrawable initSelector(Bitmap open, Bitmap close) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(close));
        listDrawable.addState(new int[]{}, new BitmapDrawable(open));
        return listDrawable;
    }
}
