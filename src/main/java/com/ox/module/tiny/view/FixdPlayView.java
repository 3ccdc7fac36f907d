/*
 * A video view with rounded corners that plays a list of items described by a module context and
 * reports events back as JSON. setPlayData must run first: it stores the radius, context and
 * listener, then builds the list and control components through fixdPlay or fixzPlay, which start
 * the item at "index". Each item is loaded through start(bean), which records the playing item,
 * rebuilds the title and control components and sets the URL. next, prev, playIndex, selection
 * switches and completion handling release the current item before calling start. mCurPos holds
 * one past the playing index, so neighbours are read as mCurPos and mCurPos - 2.
 */
package com.ox.module.tiny.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.ox.module.tiny.play.player.ExoVideoView;
import com.ox.module.tiny.play.player.VideoView;
import com.ox.module.tiny.util.ModuleUtil;
import com.ox.module.tiny.view.component.MainView;
import com.ox.module.tiny.view.component.TitleView;
import com.ox.module.tiny.view.component.VodControlView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixdPlayView extends ExoVideoView {

    // index of the item after the one currently playing
    private int mCurPos;
    /**
     * Playlist built from the context by ModuleUtil; updateData edits it in place and updateAll
     * swaps the whole reference.
     */
    private List<VideoInfoModel> mBeans;
    // the item now playing, set by start
    private VideoInfoModel mPlayingBean;
    /**
     * Options source; start rereads autoPlay, showShot and hideControl from it for every item, not
     * only the first.
     */
    private UZModuleContext uzContext;
    /**
     * Receives every JSON event through success(json, false); when null, events are dropped.
     */
    private UZModuleContext listener;
    private JSONArray mStyles;
    private Context mContext;
    private StandardVideoController mController;
    private MainView mControlView;
    private TitleView titleView;
    private boolean forceDeviceOrientation;
    private OnSkipListener skipListener;
    private int radius = 0;

    /**
     * Each constructor builds the controller and control view immediately; nothing plays until
     * setPlayData.
     */
    public FixdPlayView(Context context) {
        super(context);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(Context context, AttributeSet attr) {
        super(context, attr);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clips all child drawing to a rounded rectangle of the measured size; with the default
        // radius of 0 this is a plain rectangular clip.
        Path path = new Path();
        // 添加圆角矩形到路径
        RectF rectF = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // From Android P, clipPath with Region.Op.REPLACE throws for apps targeting that level, so
        // the single-argument intersecting form is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        // 继续其他元素的绘制
        super.dispatchDraw(canvas);
    }

    /**
     * Must run before any playback method: it stores the radius and contexts and reads
     * forceDeviceOrientation, defaulting to true, then builds one of two setups, with isZ true
     * selecting fixzPlay.
     */
    public void setPlayData(UZModuleContext context, UZModuleContext listener, boolean isZ, int radius) {
        this.radius = radius;
        uzContext = context;
        this.listener = listener;
        mContext = uzContext.getContext();
        mStyles = uzContext.optJSONArray("styles");
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        if (isZ) {
            fixzPlay();
        } else {
            fixdPlay();
        }
    }

    public void fixdPlay() {
        // Every flag and style below is read with a default, so absent keys keep the full default
        // UI; loop defaults to false.
        boolean isShowBottomProgress = uzContext.optBoolean("showBottomProcess", true);
        boolean isShowSelect = uzContext.optBoolean("showSelect", true);
        boolean isShowSpeed = uzContext.optBoolean("showSpeed", true);
        final boolean isLoop = uzContext.optBoolean("loop", false);
        boolean isShowBack = uzContext.optBoolean("showBack", true);

        JSONObject progressStyle = uzContext.optJSONObject("seekbarStyle");
        JSONObject smallFullStyle = uzContext.optJSONObject("fullSmallIcon");

        JSONObject playStyle = uzContext.optJSONObject("playIcon");
        String startStyle = uzContext.optString("startIcon", "");
        String nextStyle = uzContext.optString("nextIcon", "");

        JSONObject lockStyle = uzContext.optJSONObject("lockIcon");
        String screenShotStyle = uzContext.optString("shotIcon", "");

        boolean smallGesture = uzContext.optBoolean("smallGestureSlide", true);
        boolean fullGesture = uzContext.optBoolean("fullGestureSlide", true);
        setLooping(isLoop);

        mBeans = ModuleUtil.getfixdList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        // index must lie within the list, otherwise get throws before any controller setup.
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mController.setLockStyle(lockStyle, uzContext);
        mController.setShotStyle(screenShotStyle, uzContext);
        mController.setEnableInFull(fullGesture);
        mController.setEnableInNormal(smallGesture);
        mControlView.mIsShowBottomProgress = isShowBottomProgress;
        // The control view receives the playing index itself; mCurPos is moved one past it only
        // just before start.
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles, uzContext);
        mControlView.showSelect(isShowSelect);
        mControlView.showSpeed(isShowSpeed);
        mControlView.showBack(isShowBack);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        mControlView.setProgressStyle(progressStyle, uzContext);
        mControlView.setFullStyle(smallFullStyle, uzContext);
        mControlView.setPlayStyle(playStyle, uzContext);
        mControlView.setStartStyle(startStyle, uzContext);
        mControlView.setNextStyle(nextStyle, uzContext);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int progress) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // mPlayingBean is set by start, so progress events describe the item playing
                    // when they fire, not the first bean.
                    jsonObject.put("vid", mPlayingBean.getVid());
                    jsonObject.put("uid", mPlayingBean.getUid());
                    jsonObject.put("position", progress);
                    jsonObject.put("code", 1);
                    if (listener != null)
                        listener.success(jsonObject, false);
                } catch (JSONException ignored) {
                }
            }
        });
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel infoModel, int position) {
                // Keeps the one-past convention: choosing item 2 sets mCurPos to 3, so a following
                // next plays item 3.
                mCurPos = position + 1;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vid", infoModel.getVid());
                    jsonObject.put("uid", infoModel.getUid());
                    jsonObject.put("index", position);
                    // Code 11 marks a selection switch; progress events use code 1.
                    jsonObject.put("code", 11);
                    if (listener != null)
                        listener.success(jsonObject, false);
                } catch (JSONException ignored) {
                }
                // The old item is released and its control components removed before start re-adds
                // fresh ones for the chosen item.
                release();
                mController.removeAllControlComponent();
                start(infoModel);
            }
        });
        // Example: index 0 makes mCurPos 1, so next reads item 1 and prev finds no earlier item.
        mCurPos++;
        start(bean);
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 5: playback completed
                if (playState == 5) {
                    if (!isLoop) {
                        // With looping off and more than one item, completion calls next, which
                        // shows the end-of-list toast after the last item instead of restarting; a
                        // single item simply stops.
                        if (mBeans.size() > 1)
                            next();
                    }
                }
            }
        });
    }

    public void fixzPlay() {
        // A smaller setup: only showBack, styles and orientation are configured, and looping is
        // not set here.
        mBeans = ModuleUtil.getfixzList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        boolean isShowBack = uzContext.optBoolean("showBack", true);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.showBack(isShowBack);
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles, uzContext);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int progress) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vid", mPlayingBean.getVid());
                    jsonObject.put("uid", mPlayingBean.getUid());
                    jsonObject.put("position", progress);
                    jsonObject.put("code", 1);
                    if (listener != null)
                        listener.success(jsonObject, false);
                } catch (JSONException ignored) {
                }
            }
        });
        // Unlike fixdPlay, this switch sends no event to the listener.
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel infoModel, int position) {
                mCurPos = position + 1;
                release();
                mController.removeAllControlComponent();
                start(infoModel);
            }
        });
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 5: playback completed
                if (playState == 5) {
                    // As in next, mCurPos is the index of the item after the one that finished.
                    if (mBeans.size() > 1 && mCurPos <= mBeans.size() - 1) {
                        // Advances silently: after the last item nothing happens and no toast is
                        // shown, and a single-item list is not replayed.
                        VideoInfoModel infoModel = mBeans.get(mCurPos);
                        mControlView.setData(mBeans, mCurPos);
                        mCurPos++;
                        release();
                        mController.removeAllControlComponent();
                        start(infoModel);
                    }
                }
            }
        });
        // Forwards the control view's JSON, adding only the playing item's vid and uid; any other
        // keys come from MainView.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject jsonObject) {
                try {
                    jsonObject.put("vid", mPlayingBean.getVid());
                    jsonObject.put("uid", mPlayingBean.getUid());
                    if (listener != null)
                        listener.success(jsonObject, false);
                } catch (JSONException ignored) {
                }
            }
        });
        mCurPos++;
        start(bean);
    }

    @Override
    public void next() {
        // With several items, mCurPos <= size - 1 means an item exists after the playing one.
        // Example: three items, playing index 1 (mCurPos 2), plays index 2 and sets mCurPos 3; a
        // second call finds 3 > 2 and shows the no-next toast.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                start(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // A single-item list restarts item 0 and leaves mCurPos unchanged.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }

    @Override
    public void prev() {
        if (mBeans.size() > 1) {
            // mCurPos - 2 is the index before the playing one. Example: playing index 2 (mCurPos
            // 3) starts index 1 and lowers mCurPos to 2; playing index 0 (mCurPos 1) fails the
            // check and shows the no-previous toast.
            if (mCurPos <= mBeans.size() && mCurPos - 2 >= 0) {
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos--;
                release();
                mController.removeAllControlComponent();
                start(bean);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // As in next, a single item is simply restarted.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }

    @Override
    public void playIndex(int index) {
        if (mBeans.size() > 1) {
            // An index outside 0..size-1 is ignored silently; a valid one resets mCurPos to index
            // + 1, so index 4 gives 5.
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                start(bean);
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }

    private void start(VideoInfoModel bean) {
        // Recorded first; the progress and action handlers read vid and uid from this field.
        mPlayingBean = bean;
        boolean isAutoPlay = uzContext.optBoolean("autoPlay", true);
        boolean isShowShot = uzContext.optBoolean("showShot", true);
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();
        // A new TitleView is made per item and replaces the field, so enterTinyWindow acts on the
        // current one; its skip and close clicks go to skipListener, which may be set at any time.
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        titleView.setOnSkipListener(new TitleView.OnSkipListener() {
            @Override
            public void onSkipClick() {
                if (skipListener != null) skipListener.onSkipClick();
            }

            @Override
            public void onCloseClick() {
                if (skipListener != null) skipListener.onCloseClick();
            }
        });
        mController.showShot(isShowShot);
        // Components are added first and then removed again when hideControl is true, leaving the
        // player without controls.
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
        if (uzContext.optBoolean("hideControl", false)) {
            mController.removeAllControlComponent();
        }
        // Headers, when the item has them, go to the two-argument setUrl overload.
        if (bean.getHeaders() != null) {
            setUrl(url, bean.getHeaders());
        } else {
            setUrl(url);
        }
        // With autoPlay false the URL is only set; playback waits for an explicit start.
        if (isAutoPlay) start();
    }

    @Override
    public void enterFullScreen() {
        if (mControlView != null) {
            // Passes the inverse of forceDeviceOrientation to the control view.
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public boolean isLock() {
        if (mController != null) {
            return mController.isLocked();
        }
        return false;
    }

    public void updateData(int index, VideoInfoModel bean) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < mBeans.size()) {
            // Only the list entry is replaced; the item already playing and the control view's
            // data are not refreshed here.
            mBeans.set(index, bean);
        }
    }

    public void updateAll(List<VideoInfoModel> all) {
        // mCurPos is kept, so next, prev and getCurrentItem then index the new list with the old
        // position.
        mBeans = all;
    }

    @Override
    public JSONObject getCurrentItem() {
        JSONObject jsonObject = new JSONObject();
        // Needs start to have run so mCurPos is at least 1; only JSONException is caught, so an
        // out-of-range index propagates to the caller.
        try {
            // mCurPos is one past the playing item.
            VideoInfoModel videoInfoModel = mBeans.get(mCurPos - 1);
            jsonObject.put("currentIndex", mCurPos - 1);
            jsonObject.put("vid", videoInfoModel.getVid());
            jsonObject.put("url", videoInfoModel.getUrl());
            jsonObject.put("userInfo", videoInfoModel.getUserInfo());
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public void showSelectView() {
        if (mControlView != null) {
            mControlView.showSelectView();
        }
    }

    @Override
    public void showSpeedView() {
        if (mControlView != null) {
            mControlView.showSpeedView();
        }
    }

    public void enterTinyWindow() {
        // Tiny-window mode hides the control view entirely (GONE, not INVISIBLE) and switches the
        // title view; exitTinyWindow reverses both.
        if (titleView != null)
            titleView.enterTinyWindow();
        if (mControlView != null) {
            mControlView.setVisibility(GONE);
        }
    }

    public void exitTinyWindow() {
        if (titleView != null)
            titleView.exitTinyWindow();
        if (mControlView != null) {
            mControlView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void clean() {
        // Pauses before releasing the player; the playlist and mCurPos are left as they were.
        pause();
        release();
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.skipListener = onSkipListener;
    }

    /**
     * Receives skip and close clicks relayed from each item's TitleView.
     */
    public interface OnSkipListener {
        void onSkipClick();

        void onCloseClick();
    }
}
