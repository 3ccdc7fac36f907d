/*
 * Builds the player's control overlay on top of VodControlView. It wires up the play, full-screen,
 * next, back, definition and speed controls, and reports taps and play states to one
 * OnActionListener as JSON objects that carry a numeric "code" and a "text". All three
 * constructors run the same setup, so an edit to one has to be copied to the others. setData must
 * run before the next button, the definition menu or the speed menu is used, because those read
 * the list and the speed adapter that it sets. onVisibilityChanged and onPlayerStateChanged switch
 * the four custom-button containers, setStyles fills them from JSON, and the icon setters take
 * either "widget" paths resolved through the module context or "http" URLs that are fetched
 * asynchronously.
 */
package com.ox.module.tiny.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.ox.module.tiny.util.HttpTask;
import com.ox.module.tiny.util.HttpsTask;
import com.ox.module.tiny.widget.ImageTextButton;
import com.ox.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from getLayoutId. mPlayButton, mFullScreen, mVideoProgress, mControlWrapper and
 * forceDeviceOrientation are inherited fields used alongside this class's own views.
 */
public class MainView extends VodControlView {

    /**
     * Bottom controller row. It is shown only in player state 11 (full screen) and set to GONE in
     * every other state.
     */
    private RelativeLayout mControllerLayout;
    /**
     * Opens the definition popup. It is hidden by setData when there are fewer than two entries,
     * or by showSelect(false).
     */
    private TextView mDefinition;
    /**
     * Opens the speed popup. It is hidden by showSpeed(false).
     */
    private TextView mBeishu;
    private ImageView mNext;
    /**
     * Entries supplied by setData. Both the definition grid and the next button read this list,
     * and mCurIndex indexes into it.
     */
    private List<VideoInfoModel> mMultiRateData;
    /**
     * Speed labels. The label's position is the index that showBsMenu highlights, and its value is
     * parsed by removing "X" when the user picks it.
     */
    private List<String> mMultiBsData = new ArrayList<>();
    /**
     * Index in mMultiRateData of the current entry. setData sets it, the next button advances it,
     * and a tap in the definition grid changes it.
     */
    private int mCurIndex;
    /**
     * Bound to the main looper, so HttpTask callbacks can decode and apply bitmaps on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Full-window popup for the definition grid. Tapping its own background layout dismisses it.
     */
    private PopupWindow mPopupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    /**
     * Full-window popup for the speed grid. It dismisses the same way as the definition popup.
     */
    private PopupWindow mBsppWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    /**
     * Field initialisers run after the super constructor returns, so getContext() is already valid
     * here. The layout is inflated with this view as its parent but not attached to it, and
     * becomes popup content.
     */
    private LinearLayout mPopLayout = (LinearLayout) LayoutInflater.from(getContext())
            .inflate(R.layout.layout_rate_pop, this, false);
    private LinearLayout mBsLayout = (LinearLayout) LayoutInflater.from(getContext())
            .inflate(R.layout.layout_bs_pop, this, false);
    private ImageView mStartPlay;
    private ImageView mFullScreen1;
    private ImageView mPlayButton1;
    private GridView mGridView;
    private GridView mbsGridView;
    private OnRateSwitchListener mOnRateSwitchListener; //分辨率切换监听
    //---------------------------UZMODULE--------------------------------------
    private ImageView tv_back;
    /**
     * Receives every JSON event this view emits. While it is null, events are built and then
     * dropped.
     */
    private OnActionListener listener;
    /**
     * The two "auto" containers follow the controls' show and hide. The plain full and small
     * containers follow only the screen state.
     */
    private RelativeLayout autofullLayout;
    private RelativeLayout autosmallLayout;
    private RelativeLayout fullLayout;
    private RelativeLayout smallLayout;
    private LinearLayout bottomNormal;
    /**
     * Created by setData. showBsMenu sets its highlighted index before showing the speed popup.
     */
    private BGridViewAdapter bGridViewAdapter;
    /**
     * Stored so that leaving full screen can restore the back button. Full screen always hides it.
     */
    private boolean showBack;

    /**
     * Looks up views, attaches click handlers and fills the speed labels. Each tap-driven event
     * goes to the listener only if one is set.
     */
    public MainView(@NonNull Context context) {
        super(context);
        // setOutsideTouchable(true) lets touches outside the popup dismiss it. Turning clipping
        // off allows the window to extend past the screen edges.
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);
        // The grids belong to the popup layouts, not to this view, so they are looked up there.
        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        //---------------------------UZMODULE--------------------------------------
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = findViewById(R.id.bottom_controller);
        bottomNormal = findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mBeishu = findViewById(R.id.tv_beishu);
        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);
        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negation of forceDeviceOrientation is passed on every tap. isFull is read
                // after the toggle call.
                toggleFullScreen(!forceDeviceOrientation);
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "全屏按钮点击事件");
                    ret.put("isFull", mControlWrapper.isFullScreen());
                    // Code 5 is also the code for the "ready" play state, so a listener needs the
                    // text or the isFull key to tell the two apart.
                    ret.put("code", 5);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPlayButton1 and mStartPlay both toggle playback. onPlayStateChanged keeps their
                // look in step.
                mControlWrapper.togglePlay();
            }
        });
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 16 is sent before the bounds check, so the listener hears about the tap
                // even on the last entry.
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "下一集事件");
                    ret.put("code", 16);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                // With 3 entries and mCurIndex 1, this moves to 2 and switches. At 2, only the
                // toast appears and the index stays put. The OnRateSwitchListener is not called on
                // this path.
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.player_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        //---------------------------UZMODULE--------------------------------------
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });
        // The order must match showBsMenu's mapping: index 2 ("1X") is its fallback, and index 5
        // is "2.0X".
        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");

        // On API 22 and below, the progress bar's height is switched to wrap content.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //---------------------------UZMODULE--------------------------------------
        tv_back = findViewById(R.id.tv_back);
        // The back tap only emits code 0. Any navigation is left to the listener.
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor. Keep all three constructors in step.
     */
    public MainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);
        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        //---------------------------UZMODULE--------------------------------------
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = findViewById(R.id.bottom_controller);
        bottomNormal = findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mBeishu = findViewById(R.id.tv_beishu);
        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);
        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen(!forceDeviceOrientation);
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "全屏按钮点击事件");
                    ret.put("isFull", mControlWrapper.isFullScreen());
                    ret.put("code", 5);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "下一集事件");
                    ret.put("code", 16);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.player_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        //---------------------------UZMODULE--------------------------------------
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });
        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //---------------------------UZMODULE--------------------------------------
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor. Keep all three constructors in step.
     */
    public MainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);
        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        //---------------------------UZMODULE--------------------------------------
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = findViewById(R.id.bottom_controller);
        bottomNormal = findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mBeishu = findViewById(R.id.tv_beishu);
        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);
        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen(!forceDeviceOrientation);
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "全屏按钮点击事件");
                    ret.put("isFull", mControlWrapper.isFullScreen());
                    ret.put("code", 5);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "下一集事件");
                    ret.put("code", 16);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.player_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        //---------------------------UZMODULE--------------------------------------
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });
        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        //---------------------------UZMODULE--------------------------------------
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * The base class inflates this layout, and the constructors look up its ids.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_fixd_main_view;
    }

    /**
     * Only the auto container for the current screen mode can be visible, and only while the
     * controls are showing. For example, in full screen with controls hidden, both auto containers
     * are INVISIBLE.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        if (mControlWrapper.isFullScreen()) {
            autosmallLayout.setVisibility(INVISIBLE);
            if (isVisible) {
                autofullLayout.setVisibility(VISIBLE);
            } else {
                autofullLayout.setVisibility(INVISIBLE);
            }
        } else {
            autofullLayout.setVisibility(INVISIBLE);
            if (isVisible) {
                autosmallLayout.setVisibility(VISIBLE);
            } else {
                autosmallLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Forwards play states to the listener as codes: 2→5, 3→6, 4→7, 7→8 and -1→9. Any other state
     * updates nothing here beyond the superclass.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        JSONObject ret;
        switch (playState) {
            case 2: // 准备就绪
                //---------------------------UZMODULE--------------------------------------
                autofullLayout.setVisibility(INVISIBLE);
                autosmallLayout.setVisibility(INVISIBLE);
                try {
                    ret = new JSONObject();
                    ret.put("code", 5);
                    ret.put("text", "准备就绪");
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                break;
            case 3: // 播放
                //播放状态键
                mPlayButton1.setSelected(true);
                mStartPlay.setVisibility(View.GONE);
                try {
                    ret = new JSONObject();
                    ret.put("code", 6);
                    ret.put("text", "播放");
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                break;
            case 4: // 暂停
                //播放状态键
                mPlayButton1.setSelected(false);
                // The large start overlay comes back on pause only outside full screen. Entering
                // full screen hides it.
                if (!mControlWrapper.isFullScreen()) {
                    mStartPlay.setVisibility(View.VISIBLE);
                }
                try {
                    ret = new JSONObject();
                    ret.put("code", 7);
                    ret.put("text", "暂停");
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                break;
            case 7: // 缓冲
                // During buffering, the button mirrors whether the player still reports playing,
                // rather than forcing a fixed state.
                mPlayButton1.setSelected(mControlWrapper.isPlaying());
                try {
                    ret = new JSONObject();
                    ret.put("code", 8);
                    ret.put("text", "缓冲");
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                break;
            // Every error state is reported with the same code and text.
            case -1: // 错误
                try {
                    ret = new JSONObject();
                    ret.put("code", 9);
                    ret.put("text", "网络错误");
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
                break;
        }
    }

    /**
     * Any state except 11 falls to the default branch, even though that branch is written first.
     * Margins are raw pixel values and are not converted from dp.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            default: //竖屏及其他
                // 修改 controller 样式
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
                params.leftMargin = 10;
                params.rightMargin = 10;
                bottomNormal.setLayoutParams(params);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
                params2.leftMargin = 10;
                params2.rightMargin = 10;
                mControllerLayout.setLayoutParams(params2);

                // In the small view, the base class's play and full-screen buttons are used. Full
                // screen hides them and shows the controller row's own copies.
                mPlayButton.setVisibility(View.VISIBLE);
                mFullScreen.setVisibility(View.VISIBLE);
                // Deselected means the full-screen buttons draw the first bitmap given to
                // setFullStyle.
                mFullScreen1.setSelected(false);
                mControllerLayout.setVisibility(GONE);
                // Leaving full screen closes the definition popup.
                mPopupWindow.dismiss();
                //---------------------------UZMODULE--------------------------------------
                autofullLayout.setVisibility(INVISIBLE);
                autosmallLayout.setVisibility(VISIBLE);
                fullLayout.setVisibility(INVISIBLE);
                smallLayout.setVisibility(VISIBLE);
                // Restores the back button from the last showBack call, because full screen hides
                // it unconditionally.
                if (showBack) {
                    tv_back.setVisibility(VISIBLE);
                } else {
                    tv_back.setVisibility(GONE);
                }
                break;
            case 11: //全屏
                // 修改 controller 样式
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
                // Full screen gets wider side margins: 100 for the normal bar and 50 for the
                // controller row.
                params1.leftMargin = 100;
                params1.rightMargin = 100;
                bottomNormal.setLayoutParams(params1);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
                params3.leftMargin = 50;
                params3.rightMargin = 50;
                mControllerLayout.setLayoutParams(params3);

                mPlayButton.setVisibility(View.GONE);
                mFullScreen.setVisibility(View.GONE);
                mFullScreen1.setSelected(true);
                mControllerLayout.setVisibility(View.VISIBLE);
                //---------------------------UZMODULE--------------------------------------
                mStartPlay.setVisibility(View.GONE);
                autofullLayout.setVisibility(VISIBLE);
                autosmallLayout.setVisibility(INVISIBLE);
                fullLayout.setVisibility(VISIBLE);
                smallLayout.setVisibility(INVISIBLE);
                // The back button is hidden in full screen whatever showBack holds.
                tv_back.setVisibility(GONE);
                break;
        }
    }

    /**
     * Each call replaces the list and creates fresh adapters. The speed highlight therefore resets
     * to "1X" until showBsMenu recomputes it.
     */
    public void setData(List<VideoInfoModel> mMultiRateData, int mCurrentIndex) {
        this.mMultiRateData = mMultiRateData;
        bGridViewAdapter = new BGridViewAdapter();
        mGridView.setAdapter(new GridViewAdapter());
        mbsGridView.setAdapter(bGridViewAdapter);
        // mCurIndex is set only when the definition label exists, so with no label the previous
        // index stays.
        if (mDefinition != null) {
            mCurIndex = mCurrentIndex;
        }
        // Both controls are only ever hidden here. A later call with more entries does not make
        // them visible again.
        if (mMultiRateData.size() <= 1) {
            mDefinition.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
        }
    }

    /**
     * The full-screen tap passes the negation of this value to toggleFullScreen.
     */
    public void setForceDeviceOrientation(boolean forceDeviceOrientation) {
        this.forceDeviceOrientation = forceDeviceOrientation;
    }

    /**
     * Each element is added on its own. An element that throws JSONException or
     * IllegalArgumentException is skipped and the loop goes on. Earlier buttons are never removed,
     * so repeated calls add more. A null array does nothing.
     */
    public void setStyles(JSONArray styles, UZModuleContext moduleContext) {
        if (styles != null) {
            for (int i = 0; i < styles.length(); i++) {
                try {
                    JSONObject style = styles.getJSONObject(i);
                    addComponent(style, moduleContext);
                } catch (JSONException | IllegalArgumentException e) {
                }
            }
        }
    }

    /**
     * Builds one custom button from a style object and adds it to one of four containers. "type"
     * equal to "small" picks the small layout, and any other value picks the full layout.
     * "autoHidden" picks the container that hides along with the controls. Positions and sizes are
     * read as dp and converted to pixels. A missing "rect" throws JSONException, and a malformed
     * colour or alpha IllegalArgumentException; setStyles then skips this style only.
     */
    private void addComponent(JSONObject style, UZModuleContext moduleContext) throws JSONException {
        // Position, size and radius go through dipToPix. textSize and border are passed as given.
        int x = UZUtility.dipToPix(style.optInt("x", 0));
        int y = UZUtility.dipToPix(style.optInt("y", 0));
        int w = UZUtility.dipToPix(style.optInt("w", 0));
        int h = UZUtility.dipToPix(style.optInt("h", 0));
        // Float.parseFloat throws NumberFormatException on a non-numeric alpha.
        String alpha = style.optString("alpha", "1.0");
        // Captured as final so the click handler can send it. It is also stored as the view's tag.
        final int code = style.optInt("code", 0);
        int aln = style.optInt("alignment", 0);
        int radius = UZUtility.dipToPix(style.optInt("radius", 0));
        int textSize = style.optInt("textSize", 12);
        int border = style.optInt("border", 0);
        String text = style.optString("text", "");
        // The colour defaults have a nearly transparent alpha, so a button with no colours set
        // draws almost invisibly. Color.parseColor throws on a malformed colour string.
        String borderColor = style.optString("borderColor", "#01000000");
        String textColor = style.optString("textColor", "#01000000");
        String bgColor = style.optString("backgroundColor", "#01000000");
        JSONObject imgRect = style.getJSONObject("rect");
        String imgPath = style.optString("pic", "");
        String type = style.optString("type", "");
        // Defaults to true, which puts the button in a container that follows the controls' show
        // and hide.
        Boolean autoHidden = style.optBoolean("autoHidden", true);
        Boolean isHtml = style.optBoolean("isHtml", false);
        ImageTextButton layout = new ImageTextButton(getContext());
        // A "widget" path loads a local bitmap. An "http" URL is handed to the button. Any other
        // value leaves it without an image.
        if (imgPath.startsWith("widget")) {
            layout.setBackgroundImage(UZUtility.getLocalImage(moduleContext.makeRealPath(imgPath)));
        } else if (imgPath.startsWith("http")) {
            layout.setBackground(imgPath);
        }
        layout.setText(text, isHtml);
        layout.setTextSize(textSize);
        layout.setTextColor(Color.parseColor(textColor));
        // The plain view background is made transparent, then the button's own background colour
        // and alpha are applied.
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setBackgrundColor(bgColor, Float.parseFloat(alpha));
        layout.setImageRect(imgRect);
        setLabelTextPosition(layout.getTextView(), aln);
        layout.setRadius(radius);
        layout.setStrokeWidth(border);
        layout.setStrokeColor(Color.parseColor(borderColor));
        // Margins place the button at x,y from its container's top-left. A missing w or h gives a
        // zero-size button.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        layout.setTag(code);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every custom button emits its style's code with the same text, so code is what
                // tells the buttons apart.
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", code);
                        ret.put("text", "自定义控件点击事件");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
            }
        });
        if (autoHidden) {
            if (type.equals("small")) {
                autosmallLayout.addView(layout, params);
            } else {
                autofullLayout.addView(layout, params);
            }
        } else {
            if (type.equals("small")) {
                smallLayout.addView(layout, params);
            } else {
                fullLayout.addView(layout, params);
            }
        }
    }

    /**
     * Maps alignment 0–9 to a gravity. Some are combined by adding Gravity constants, and 4, 8 and
     * 9 use literal values. Any other alignment leaves the label's gravity unchanged.
     */
    private void setLabelTextPosition(TextView label, int alignment) {
        if (alignment == 0) {
            label.setGravity(Gravity.CENTER);
        } else if (alignment == 1) {
            label.setGravity(Gravity.TOP);
        } else if (alignment == 2) {
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (alignment == 3) {
            label.setGravity(Gravity.RIGHT);
        } else if (alignment == 4) {
            label.setGravity(56);
        } else if (alignment == 5) {
            label.setGravity(Gravity.LEFT + Gravity.BOTTOM);
        } else if (alignment == 6) {
            label.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
        } else if (alignment == 7) {
            label.setGravity(Gravity.RIGHT + Gravity.BOTTOM);
        } else if (alignment == 8) {
            label.setGravity(88);
        } else if (alignment == 9) {
            label.setGravity(24);
        }
    }

    /**
     * Lets host code open the definition popup without tapping its label.
     */
    public void showSelectView() {
        showRateMenu();
    }

    /**
     * Opens the speed popup. setData must have run first, because showBsMenu uses the adapter that
     * setData creates.
     */
    public void showSpeedView() {
        showBsMenu();
    }

    /**
     * Applies the visibility now, even in full screen, and stores the flag for the next
     * non-full-screen state change.
     */
    public void showBack(boolean isShow) {
        showBack = isShow;
        if (isShow) {
            tv_back.setVisibility(VISIBLE);
        } else {
            tv_back.setVisibility(GONE);
        }
    }

    /**
     * Only hides the label. Passing true does not bring it back.
     */
    public void showSelect(boolean isShow) {
        if (!isShow) {
            mDefinition.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the label. Passing true does not bring it back.
     */
    public void showSpeed(boolean isShow) {
        if (!isShow) {
            mBeishu.setVisibility(View.GONE);
        }
    }

    /**
     * A "widget" path is decoded at once. An "http" URL is fetched by HttpTask, and decoding
     * happens in a Runnable posted to the main handler so the ImageView is touched on the UI
     * thread. A null stream or an undecodable image leaves the current icon. Other prefixes are
     * ignored.
     */
    public void setNextStyle(String icon, UZModuleContext moduleContext) {
        if (mNext != null && icon != null) {
            if (icon.startsWith("widget")) {
                Bitmap bitmap = UZUtility.getLocalImage(moduleContext.makeRealPath(icon));
                if (bitmap != null) {
                    mNext.setImageBitmap(bitmap);
                }
            } else if (icon.startsWith("http")) {
                new HttpTask(icon, new HttpTask.ICallback() {
                    @Override
                    public void getInputStream(final InputStream in) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (in != null) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                                    if (bitmap != null) {
                                        mNext.setImageBitmap(bitmap);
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
     * Works the same way as setNextStyle, applied to the centre start button.
     */
    public void setStartStyle(String start, UZModuleContext moduleContext) {
        if (mStartPlay != null && start != null) {
            if (start.startsWith("widget")) {
                Bitmap bitmap = UZUtility.getLocalImage(moduleContext.makeRealPath(start));
                if (bitmap != null) {
                    mStartPlay.setImageBitmap(bitmap);
                }
            } else if (start.startsWith("http")) {
                new HttpTask(start, new HttpTask.ICallback() {
                    @Override
                    public void getInputStream(final InputStream in) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (in != null) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                                    if (bitmap != null) {
                                        mStartPlay.setImageBitmap(bitmap);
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
     * Both icons must use the same scheme; mixed "widget" and "http" paths change nothing.
     * pauseIcon becomes the normal state and playIcon the selected state, and onPlayStateChanged
     * selects the button while playing.
     */
    public void setPlayStyle(JSONObject play, UZModuleContext moduleContext) {
        if (mPlayButton != null && mPlayButton1 != null && play != null) {
            String pause = play.optString("pauseIcon", "");
            String playIcon = play.optString("playIcon", "");
            if (pause.startsWith("widget") && playIcon.startsWith("widget")) {
                pause = moduleContext.makeRealPath(pause);
                playIcon = moduleContext.makeRealPath(playIcon);
                Bitmap pauseBit = UZUtility.getLocalImage(pause);
                Bitmap playIconBit = UZUtility.getLocalImage(playIcon);
                if (pauseBit != null && playIconBit != null) {
                    mPlayButton.setImageDrawable(initSelector(pauseBit, playIconBit));
                    mPlayButton1.setImageDrawable(initSelector(pauseBit, playIconBit));
                }
            } else if (pause.startsWith("http") && playIcon.startsWith("http")) {
                // Unlike the HttpTask setters, this callback sets the drawables directly and does
                // not post to mMainHandler.
                new HttpsTask(pause, playIcon, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream pauseIn, InputStream playIn) {
                        if (pauseIn != null && playIn != null) {
                            Bitmap pauseBit = BitmapFactory.decodeStream(pauseIn);
                            Bitmap playIconBit = BitmapFactory.decodeStream(playIn);
                            mPlayButton.setImageDrawable(initSelector(pauseBit, playIconBit));
                            mPlayButton1.setImageDrawable(initSelector(pauseBit, playIconBit));
                        }
                    }

                }).execute();
            }
        }
    }

    /**
     * fullIcon is the normal state and smallIcon the selected state. mFullScreen1 is selected in
     * state 11, so it shows smallIcon in full screen.
     */
    public void setFullStyle(JSONObject full, UZModuleContext moduleContext) {
        if (mFullScreen != null && mFullScreen1 != null && full != null) {
            String fullIcon = full.optString("fullIcon", "");
            String smallIcon = full.optString("smallIcon", "");
            if (fullIcon.startsWith("widget") && smallIcon.startsWith("widget")) {
                fullIcon = moduleContext.makeRealPath(fullIcon);
                smallIcon = moduleContext.makeRealPath(smallIcon);
                Bitmap fullBit = UZUtility.getLocalImage(fullIcon);
                Bitmap smallBit = UZUtility.getLocalImage(smallIcon);
                if (fullBit != null && smallBit != null) {
                    mFullScreen.setImageDrawable(initSelector(fullBit, smallBit));
                    mFullScreen1.setImageDrawable(initSelector(fullBit, smallBit));
                }
            } else if (fullIcon.startsWith("http") && smallIcon.startsWith("http")) {
                new HttpsTask(fullIcon, smallIcon, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream fullIn, InputStream smallIn) {
                        if (fullIn != null && smallIn != null) {
                            Bitmap fullBit = BitmapFactory.decodeStream(fullIn);
                            Bitmap smallIconBit = BitmapFactory.decodeStream(smallIn);
                            if (fullBit != null && smallIconBit != null) {
                                mFullScreen.setImageDrawable(initSelector(fullBit, smallIconBit));
                                mFullScreen1.setImageDrawable(initSelector(fullBit, smallIconBit));
                            }
                        }
                    }

                }).execute();
            }
        }
    }

    /**
     * Order matters: StateListDrawable uses the first state set that matches, and the empty set
     * matches everything. Adding the empty set first would hide the selected image.
     */
    private StateListDrawable initSelector(Bitmap normalBit, Bitmap pressedBit) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(pressedBit));
        stateListDrawable.addState(new int[]{}, new BitmapDrawable(normalBit));
        return stateListDrawable;
    }

    /**
     * Shows the full-window popup centred. Its grid highlights mCurIndex as rows are drawn.
     */
    private void showRateMenu() {
        //显示popwindow
        mPopupWindow.showAtLocation(mPopLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Hides the controls and stops progress updates. Callers handle any other effect of the
     * switch.
     */
    private void switchDefinition(final VideoInfoModel videoInfoModel, final int position) {
        mControlWrapper.hide();
        mControlWrapper.stopProgress();

    }

    /**
     * Maps the player's speed to a label index by exact comparison. These five values are exact in
     * binary, so a speed set from a label matches. For example, 1.5 highlights index 4 ("1.5X").
     * Any other speed, 1.0 included, highlights index 2 ("1X").
     */
    private void showBsMenu() {
        double speed = mControlWrapper.getSpeed();
        if (speed == 0.5) {
            bGridViewAdapter.setCurIndex(0);
        } else if (speed == 0.75) {
            bGridViewAdapter.setCurIndex(1);
        } else if (speed == 1.25) {
            bGridViewAdapter.setCurIndex(3);
        } else if (speed == 1.5) {
            bGridViewAdapter.setCurIndex(4);
        } else if (speed == 2.0) {
            bGridViewAdapter.setCurIndex(5);
        } else {
            bGridViewAdapter.setCurIndex(2);
        }
        mBsppWindow.showAtLocation(mBsLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Called from the definition grid only when the user picks an entry other than the current
     * one.
     */
    public interface OnRateSwitchListener {
        void onRateChange(VideoInfoModel videoInfoModel, int position);
    }

    public void setOnRateSwitchListener(OnRateSwitchListener onRateSwitchListener) {
        mOnRateSwitchListener = onRateSwitchListener;
    }

    /**
     * Gets every event as JSON with "code" and "text"; the full-screen tap also adds "isFull".
     */
    public interface OnActionListener {
        void onClick(JSONObject info);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads mMultiRateData live, so it reflects the list set by the last setData call.
     */
    public class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMultiRateData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMultiRateData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call, but for a recycled view it is replaced by the
            // holder stored on that view.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final VideoInfoModel videoInfoModel = mMultiRateData.get(position);
            holder.textView.setText(videoInfoModel.getIndex());
            // The row's position is kept on the text view, so the click handler reads the position
            // last bound to this recycled row, not the one captured when the handler was created.
            holder.textView.setTag(position);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    int clickedPosition = (int) holder.textView.getTag();
                    // A tap on the current entry returns early and leaves the popup open.
                    if (mCurIndex == clickedPosition) {
                        return;
                    }
                    switchDefinition(mMultiRateData.get(clickedPosition), clickedPosition);
                    if (mOnRateSwitchListener != null) {
                        mOnRateSwitchListener.onRateChange(mMultiRateData.get(clickedPosition), clickedPosition);
                    }
                    mPopupWindow.dismiss();
                    // mCurIndex changes after the listener call, so the listener still sees the
                    // old index through this view.
                    mCurIndex = clickedPosition;
                }
            });
            // The current entry is drawn red, and every other row gets the translucent colour.
            if (mCurIndex == position) {
                convertView.setBackgroundColor(Color.RED);
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            }
            return convertView;
        }

        class Holder {
            private TextView textView;
        }
    }

    /**
     * curIndex starts at 2, which is the "1X" label.
     */
    public class BGridViewAdapter extends BaseAdapter {
        private int curIndex = 2;

        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
        }

        @Override
        public int getCount() {
            return mMultiBsData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMultiBsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bs_item, null);
                holder.bs_textView = convertView.findViewById(R.id.bs_textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bs_textView.setText(mMultiBsData.get(position));
            holder.bs_textView.setTag(position);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    int clickedPosition = (int) holder.bs_textView.getTag();
                    // A tap on the highlighted speed does nothing and leaves the popup open.
                    if (curIndex == clickedPosition) {
                        return;
                    }
                    // The tapped row turns red at once. Other rows update only when the grid binds
                    // them again.
                    v.setBackgroundColor(Color.RED);
                    String speedText = mMultiBsData.get(clickedPosition);
                    // Example: "1.25X" becomes "1.25", which is passed as 1.25f.
                    speedText = speedText.replace("X", "");
                    mControlWrapper.setSpeed(Float.parseFloat(speedText));
                    mBsppWindow.dismiss();
                    curIndex = clickedPosition;
                }
            });
            if (curIndex == position) {
                convertView.setBackgroundColor(Color.RED);
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            }
            return convertView;
        }

        class Holder {
            private TextView bs_textView;
        }
    }
}
