/*
 * Provides the control bar for live streams: a play/pause toggle, a large start button, refresh, a
 * fullscreen toggle and a back button, all taken from the inflated layout, with the whole view
 * starting hidden. The player sends state through the IControlComponent callbacks once attach has
 * stored the ControlWrapper, and each click handler calls that wrapper, so attach must come before
 * any click. Play-state codes change button selection and the view's visibility, and player-state
 * codes change the bottom bar's margins and cutout padding. The style setters replace button
 * images with images from local "widget" paths or downloaded "http" URLs, wrapping icon pairs in
 * StateListDrawables keyed on the selected state.
 */
package com.ox.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.module.tiny.util.HttpTask;
import com.ox.module.tiny.util.HttpsTask;
import com.ox.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control component for live playback that has no progress display; setProgress is left empty and
 * only button states follow the player.
 */
public class LiveControlView extends FrameLayout implements IControlComponent, View.OnClickListener {

    private ControlWrapper mControlWrapper;

    private ImageView mPlayButton;
    private LinearLayout mBottomContainer;
    private ImageView mStartPlay;
    private ImageView mFullScreen;
    private ImageView tv_back;
    /**
     * Bound to the main looper so that download callbacks, which may arrive on a worker thread,
     * can post their ImageView updates back to the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last value given to showBack. Player state 10 reapplies it, because state 11 hides
     * the back button no matter what this holds.
     */
    private boolean showBack;

    public LiveControlView(Context context) {
        super(context);
        // Starts as GONE, and onVisibilityChanged only shows the view from GONE, so the first show
        // request makes it visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs attach to have run, because mControlWrapper stays null until then.
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does nothing itself. It builds a JSON event with code 0 and
                // hands it to the listener set by setOnActionListener; with no listener set, the
                // click has no effect.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", "返回按钮点击事件");
                    obj.put("code", 0);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Repeats the setup of the one-argument constructor line for line, so any change to the wiring
     * must be made in all three constructors.
     */
    public LiveControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", "返回按钮点击事件");
                    obj.put("code", 0);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Same setup as the other two constructors, used when a default style attribute is supplied.
     */
    public LiveControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", "返回按钮点击事件");
                    obj.put("code", 0);
                    if (listener != null) {
                        listener.onClick(obj);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Acts only on a real transition: showing only when the view is GONE and hiding only when
        // it is VISIBLE. For example, a hide request while already GONE neither changes visibility
        // nor starts the animation again.
        if (isVisible) {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    this.startAnimation(anim);
                }
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) {
                    this.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // playback state codes reported by the player
        switch (playState) {
            // Codes 0, 1, 2, -1, 5 and 8 hide the whole bar. Codes 3, 4, 6 and 7 leave the bar's
            // visibility alone and only update the buttons.
            case 0:
            case 1:
                setVisibility(GONE);
                break;
            case 2:
            case -1:
                setVisibility(GONE);
                break;
            case 3:
                // Selecting the play button shows the image that initSelector files under the
                // selected state, which is the "playIcon" image when setPlayStyle was used.
                mPlayButton.setSelected(true);
                mStartPlay.setVisibility(GONE);
                break;
            case 4:
                mPlayButton.setSelected(false);
                // In fullscreen the start button stays hidden, matching player state 11, which
                // hides it on entry.
                if(!mControlWrapper.isFullScreen())
                {
                mStartPlay.setVisibility(VISIBLE);
                }
                break;
            case 6:
            case 7:
                // Codes 6 and 7 copy the wrapper's real isPlaying state instead of setting a fixed
                // selection.
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
            case 5:
            case 8:
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // windowed mode
            case 10:
                // The cast uses FrameLayout.LayoutParams, so the bottom container's parent must
                // give it FrameLayout params. The margins are raw pixels: 10/10 when windowed and
                // 55/130 in fullscreen.
                LayoutParams par0 = (LayoutParams) mBottomContainer.getLayoutParams();
                par0.leftMargin = 10;
                par0.rightMargin = 10;
                mBottomContainer.setLayoutParams(par0);
                mFullScreen.setSelected(false);
                // Restores the back button to the choice last made through showBack, undoing the
                // unconditional hide done in state 11.
                if (showBack) {
                    tv_back.setVisibility(VISIBLE);
                } else {
                    tv_back.setVisibility(GONE);
                }
                break;
            // full screen
            case 11:
                LayoutParams par1 = (LayoutParams) mBottomContainer.getLayoutParams();
                par1.leftMargin = 55;
                par1.rightMargin = 130;
                mBottomContainer.setLayoutParams(par1);
                mFullScreen.setSelected(true);
                mStartPlay.setVisibility(GONE);
                tv_back.setVisibility(GONE);
                break;
        }
        // Runs after the switch for every player state, including codes the switch ignores. On a
        // device with a cutout it pads the side where the cutout sits: landscape with a cutout
        // height of 80 gives padding (80,0,0,0), reverse landscape gives (0,0,80,0), portrait
        // clears the padding, and any other requested orientation leaves it as it was.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }
    
    /**
     * Records the choice for later windowed-mode updates and applies it at once, even in
     * fullscreen.
     */
    public void showBack(boolean bShow){
        showBack = bShow;
        if(bShow){
            tv_back.setVisibility(VISIBLE);
        }else {
            tv_back.setVisibility(GONE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and unlocking shows it again, with no animation in either case.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void setProgress(int duration, int position) {
      
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A single listener serves fullscreen, play and refresh, told apart by view id; the start
        // and back buttons have their own anonymous listeners.
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.iv_refresh) {
            // Restarts playback through the wrapper's replay with true as its argument.
            mControlWrapper.replay(true);
        }
    }

    private void toggleFullScreen() {
        // The activity may be null if none is found up the context chain; it is passed on as it
        // is.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    private OnActionListener listener;

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the back-button event as JSON.
     */
    public interface OnActionListener {
        public void onClick(JSONObject obj);
    }

    /**
     * A "widget" prefix is resolved by makeRealPath and decoded synchronously. An "http" prefix is
     * fetched by HttpTask. Any other prefix, or a null img, is ignored, and a bitmap that fails to
     * decode leaves the current image in place.
     */
    public void setStartStyle(String img, UZModuleContext moduleContext) {
        if (mStartPlay != null && img != null) {
            if (img.startsWith("widget")) {
                String path = moduleContext.makeRealPath(img);
                Bitmap bm = UZUtility.getLocalImage(path);
                if(bm!=null) {
                mStartPlay.setImageBitmap(bm);
                }
            } else if (img.startsWith("http")) {
                new HttpTask(img, new HttpTask.ICallback() {
                    @Override
                    public void getInputStream(final InputStream in) {
                        // The image stream is decoded inside the posted Runnable, so both decoding
                        // and setImageBitmap run on the main thread.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
				    if (in != null) {
                                    Bitmap bm = BitmapFactory.decodeStream(in);
                                    if (bm != null) {
                                        mStartPlay.setImageBitmap(bm);
                                    }
                                    }
                            }
                        });
                    }
                }).execute();
            }
        }
    }

    /**
     * Both icons must use the same scheme. A mixed pair, or a missing key (optString returns ""),
     * changes nothing. The pause icon becomes the normal state and the play icon the selected
     * state.
     */
    public void setPlayStyle(JSONObject jsonObject ,UZModuleContext moduleContext) {
        if (mPlayButton != null && jsonObject != null) {
            String pauseImgStr = jsonObject.optString("pauseIcon","");
            String playImgStr = jsonObject.optString("playIcon","");
            if (pauseImgStr.startsWith("widget") && playImgStr.startsWith("widget")) {
                String path1 = moduleContext.makeRealPath(pauseImgStr);
                String path2 = moduleContext.makeRealPath(playImgStr);
                Bitmap pauseImg = UZUtility.getLocalImage(path1);
                Bitmap playImg = UZUtility.getLocalImage(path2);
                if (pauseImg != null && playImg != null) {
                    mPlayButton.setImageDrawable(initSelector(pauseImg, playImg));
                }
            } else if (pauseImgStr.startsWith("http") && playImgStr.startsWith("http")) {
                new HttpsTask(pauseImgStr, playImgStr, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream in,InputStream in2) {
                        // The image is applied only when both streams are present and both decode;
                        // if either is missing, the old drawable stays.
                        if(in != null && in2 != null){
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        Bitmap bm2 = BitmapFactory.decodeStream(in2);
                        if (bm != null  && bm2 != null ) {
                            mPlayButton.setImageDrawable(initSelector(bm,bm2));
                        }
                        }
                    }
                }).execute();
            } 
        }
    }

    /**
     * The full icon shows while the button is unselected (windowed) and the small icon while it is
     * selected, which player state 11 sets on entering fullscreen. As in setPlayStyle, both URLs
     * or both local paths are required.
     */
    public void setFullStyle(JSONObject jsonObject ,UZModuleContext moduleContext) {
        if (mFullScreen != null && jsonObject != null) {
            String fullImgStr = jsonObject.optString("fullIcon","");
            String smallImgStr = jsonObject.optString("smallIcon","");
            if (fullImgStr.startsWith("widget") && smallImgStr.startsWith("widget")) {
                String path1 = moduleContext.makeRealPath(fullImgStr);
                String path2 = moduleContext.makeRealPath(smallImgStr);
                Bitmap fullImg = UZUtility.getLocalImage(path1);
                Bitmap smallImg = UZUtility.getLocalImage(path2);
                if (fullImg != null && smallImg != null) {
                    mFullScreen.setImageDrawable(initSelector(fullImg, smallImg));
                }
            } else if (fullImgStr.startsWith("http") && smallImgStr.startsWith("http")) {
                new HttpsTask(fullImgStr, smallImgStr, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream in,InputStream in2) {
                        if (in != null && in2 != null) {
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            Bitmap bm2 = BitmapFactory.decodeStream(in2);
                            if (bm != null && bm2 != null) {
                                mFullScreen.setImageDrawable(initSelector(bm,bm2));
                            }
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * StateListDrawable uses the first entry that matches, so the empty-state catch-all must come
     * after the selected entry; in the other order the normal image would always show.
     */
    private StateListDrawable initSelector(Bitmap normalImg, Bitmap pressImg) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(pressImg));
        drawable.addState(new int[]{}, new BitmapDrawable(normalImg));
        return drawable;
    }
}
