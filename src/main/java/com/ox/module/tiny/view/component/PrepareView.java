/*
 * Draws the layer shown over the player before and during startup: a cover image, a background
 * holder, a start button, a loading spinner, a mobile-network warning with a continue button, and
 * a back button. The player's play-state codes decide which of these parts show, and most codes
 * hide the whole layer. The back button leaves fullscreen by forcing portrait and calling
 * stopFullScreen; when not in fullscreen, it reports a JSON event through the UZModuleContext
 * given to setListener. The setters load images from local "widget" paths or "http" URLs, and they
 * need attach to have supplied the ControlWrapper before any button is clicked.
 */
package com.ox.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.module.tiny.play.player.VideoViewManager;
import com.ox.module.tiny.util.HttpTask;
import com.ox.module.tiny.widget.SmartImageView;
import com.ox.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    /**
     * Main-thread handler used by setStartStyle to apply downloaded images on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    public PrepareView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_prepare_view, this, true);
        // These fields are declared further down the class; Java allows them to be assigned here
        // anyway.
        holder = findViewById(R.id.backgroundHolder);
        cover_image = findViewById(R.id.cover_image);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        findViewById(R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the warning and sets play-on-mobile-network on VideoViewManager.instance()
                // before calling start, so the flag is already set when start runs.
                mNetWarning.setVisibility(View.GONE);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                mControlWrapper.start();
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The portrait orientation is requested before stopFullScreen. If no activity can
                // be found, even a fullscreen player takes the event branch below instead.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("text", "返回按钮点击事件");
                        obj.put("code", 0);
                        if (listener != null) {
                        	// Sends the JSON with code 0 through the module context's success
                        	// callback, passing false as its second argument. With no listener
                        	// set, nothing is sent.
                        	listener.success(obj, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor; the three constructors must be kept in step.
     */
    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_prepare_view, this, true);
        holder = findViewById(R.id.backgroundHolder);
        cover_image = findViewById(R.id.cover_image);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        findViewById(R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetWarning.setVisibility(View.GONE);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                mControlWrapper.start();
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("text", "返回按钮点击事件");
                        obj.put("code", 0);
                        if (listener != null) {
                        	listener.success(obj, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Third copy of the same setup, used when a default style attribute is supplied.
     */
    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_prepare_view, this, true);
        holder = findViewById(R.id.backgroundHolder);
        cover_image = findViewById(R.id.cover_image);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        findViewById(R.id.status_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetWarning.setVisibility(View.GONE);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                mControlWrapper.start();
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("text", "返回按钮点击事件");
                        obj.put("code", 0);
                        if (listener != null) {
                        	listener.success(obj, false);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }
      /**
       * Module context that receives the back-button event when the player is not in fullscreen.
       */
      private UZModuleContext listener;
      public void setListener(UZModuleContext listener){
            this.listener = listener;
      }

           /**
     * 开始准备播放（直接播放）
     */
    public void setClickStart() {
        // Makes the whole layer a start target; this replaces any click listener set on the view
        // before.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.start();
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

    /**
     * Left empty; this layer's visibility follows only the play-state codes.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // playback state codes reported by the player
        switch (playState) {
            // Codes -1 and 3 through 7 hide the entire layer; its children keep whatever
            // visibility they had, so they reappear as before when a later code shows the layer
            // again.
            case -1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setVisibility(GONE);
                break;
            case 0:
                // Code 0 brings the layer above its sibling components, shows the cover and start
                // button, and clears loading and the warning.
                setVisibility(VISIBLE);
                bringToFront();
                mLoading.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                cover_image.setVisibility(VISIBLE);
                break;
            case 1:
                // Code 1 swaps the start button for the spinner and leaves the cover image as it
                // was, so the cover stays behind the spinner.
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case 8:
                // Code 8 shows the warning on top of the other children without changing their
                // visibility.
                setVisibility(VISIBLE);
                mNetWarning.setVisibility(VISIBLE);
                mNetWarning.bringToFront();
                break;
            default:
                break;
        }
    }

    /**
     * The player-state, progress and lock callbacks are left empty; this layer ignores fullscreen
     * changes and locking.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }
    private SmartImageView holder;
    private SmartImageView cover_image;
    private ImageView mStartPlay;
    private ProgressBar mLoading;
    private FrameLayout mNetWarning;
    private ImageView back;

    /**
     * Affects only the back button's visibility and keeps no state, unlike the live control bar.
     */
    public void showBack(boolean bShow) {
        if (bShow) {
            back.setVisibility(VISIBLE);
        } else {
            back.setVisibility(GONE);
        }
    }
	
	/**
	 * img must not be null, since startsWith is called on it directly. A "widget" path is decoded
	 * and passed to setBackBitmap, even if decoding returned null; an "http" URL is handed to
	 * SmartImageView to load; any other string is ignored.
	 */
	public void setThumb(UZModuleContext moduleContext,String img) {
        if (img.startsWith("widget")) {
            String path = moduleContext.makeRealPath(img);
            Bitmap bm = UZUtility.getLocalImage(path);
            cover_image.setBackBitmap(bm);

        } else if (img.startsWith("http")) {
            cover_image.setImageUrl(img);
        }
    }

    /**
     * img2 is used only when img matches neither prefix. For example, with img "" and an "http"
     * img2, the URL in img2 is loaded. The alpha is applied even when neither string matches.
     */
    public void setBackgroundHolder(UZModuleContext moduleContext,String img,String img2,float alpha) {
        if (img.startsWith("widget")) {
            String path = moduleContext.makeRealPath(img);
            Bitmap bm = UZUtility.getLocalImage(path);
            holder.setBackBitmap(bm);
        } else if (img.startsWith("http")) {
            holder.setImageUrl(img);
        } else if (img2.startsWith("widget")) {
            String path = moduleContext.makeRealPath(img2);
            Bitmap bm = UZUtility.getLocalImage(path);
            holder.setBackBitmap(bm);
        } else if (img2.startsWith("http")) {
            holder.setImageUrl(img2);
        }
        holder.setAlpha(alpha);
    }

    /**
     * Same loading rules as the live control bar's setStartStyle: the local path is decoded
     * synchronously, and the download is decoded and applied on the main thread through
     * mMainHandler.
     */
    public void setStartStyle(String img, UZModuleContext moduleContext) {
        if (mStartPlay != null && img != null) {
            if (img.startsWith("widget")) {
                String path = moduleContext.makeRealPath(img);
                Bitmap bm = UZUtility.getLocalImage(path);
                if (bm != null) {
                    mStartPlay.setImageBitmap(bm);
                }
            } else if (img.startsWith("http")) {
                new HttpTask(img, new HttpTask.ICallback() {
                    @Override
                    public void getInputStream(final InputStream in) {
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

}
