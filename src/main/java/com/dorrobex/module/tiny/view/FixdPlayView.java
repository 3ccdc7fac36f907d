/*
 * A rounded-corner video view that plays a list of entries, on demand or live, configured from a
 * module call context. setPlayData stores the contexts and shared options. fixdPlay or fixzPlay
 * then builds the list, wires control-view listeners that report back through the listener
 * context, and plays the chosen entry via start(bean). mCurPos holds one more than the playing
 * entry's index; next, prev, playIndex and the completion listeners read and update it.
 * setPlayData must run before next, prev, playIndex or updateData, which use the list it builds.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.ox.module.tiny.play.player.ExoVideoView;
import com.ox.module.tiny.play.player.VideoView;
import com.ox.module.tiny.view.StandardVideoController;
import com.ox.module.tiny.view.component.MainView;
import com.ox.module.tiny.view.component.TitleView;
import com.ox.module.tiny.view.component.VodControlView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixdPlayView extends ExoVideoView {

	private Context mContext;

    /**
     * Receives progress, rate-switch and action callbacks; each report is skipped when it is null.
     */
    private UZModuleContext listener;

    /**
     * Source of the play options. start reads autoPlay, showShot and hideControl from it on every
     * switch, so it must stay set after setPlayData.
     */
    private UZModuleContext uzContext;

    /**
     * One past the index of the playing entry: once entry 0 has started it is 1.
     */
    private int mCurPos;

    private List<VideoInfoModel> mBeans;

    // the entry now playing, set by start
    private VideoInfoModel mPlayingBean;

    /**
     * Corner radius for the clip in dispatchDraw; 0 gives square corners.
     */
    private int radius = 0;

    private StandardVideoController mController;

    private MainView mControlView;

    private TitleView titleView;

    private JSONArray mStyles;

    /**
     * From the "forceDeviceOrientation" option, default true. On-demand setup and enterFullScreen
     * pass its inverse to the control view, while live setup passes it as is.
     */
    private boolean forceDeviceOrientation;

    /**
     * Each constructor creates the controller and control view up front, so they exist before
     * setPlayData configures them.
     */
    public FixdPlayView(@NonNull Context context) {
        super(context);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = new StandardVideoController(getContext());
        mControlView = new MainView(getContext());
    }

    /**
     * Clips children to a rounded rectangle of the view's measured size. From Android P the
     * one-argument clipPath is used, since Region.Op.REPLACE is rejected there; older versions
     * replace the clip.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0,0,getMeasuredWidth(),getMeasuredHeight()), radius, radius, Path.Direction.CW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }




	/**
	 * uzContext 播放数据
	 * listener 播放回调
	 */

	public void setPlayData(UZModuleContext uzContext, UZModuleContext listener, boolean isLive, int radius) {
        this.radius = radius;
	    this.uzContext = uzContext;
        this.listener = listener;
        this.mContext = uzContext.getContext();


		// Styles and orientation are read here because both setups use them.
		this.mStyles = uzContext.optJSONArray("styles");
		this.forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);

		if(isLive) {
		    fixzPlay();
        } else {
		    fixdPlay();
        }
	}

	/**
	 * On-demand setup. Display flags default to true and loop to false. It starts the entry named
	 * by the "index" option, default 0; an index outside the list makes mBeans.get throw.
	 */
	public void fixdPlay() {

		boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
		boolean showSelect = uzContext.optBoolean("showSelect", true);
		boolean showSpeed = uzContext.optBoolean("showSpeed", true);
		boolean loop = uzContext.optBoolean("loop", false);
		boolean showBack = uzContext.optBoolean("showBack", true);
		setLooping(loop);
		mBeans = ModuleUtil.getfixdList(uzContext);
		setVideoController(mController);
		mCurPos = uzContext.optInt("index", 0);
		final VideoInfoModel bean = mBeans.get(mCurPos);
		mControlView.mIsShowBottomProgress = showBottomProcess;
		mControlView.setData(mBeans, mCurPos);
		mControlView.setStyles(mStyles,uzContext);
		mControlView.showSelect(showSelect);
		mControlView.showSpeed(showSpeed);
		mControlView.showBack(showBack);
		mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
		// Reports progress with code 1 and the playing entry's ids. mPlayingBean is set by the
		// start(bean) call near the end of this method.
		mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
			@Override
			public void onProcessChanged(int process) {
			    try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", mPlayingBean.getVid());
                    extra.put("uid", mPlayingBean.getUid());
					extra.put("position", process);
					extra.put("code", 1);
					if(listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException e) {

                }
			}
		});
		mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
			@Override
			public void onRateChange(VideoInfoModel bean, int currentIndex) {
			    // currentIndex is the picked entry's index; adding one keeps the one-past rule for
			    // mCurPos.
			    mCurPos = currentIndex + 1;
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", bean.getVid());
                    extra.put("uid", bean.getUid());
                    extra.put("index", currentIndex);
					extra.put("code", 11);
					if(listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException e) {

                }
                // Releasing and clearing components before start(bean) matters because start adds
                // a new title view and default component set on every call.
                release();
				mController.removeAllControlComponent();
				start(bean);
			}
		});
		// Advancing before start makes mCurPos point at the next entry, e.g. index 0 gives mCurPos
		// 1, which next then reads.
		mCurPos++;
		start(bean);
		// On completion, without loop and with more than one entry, next runs; a single entry just
		// stops.
		addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
			@Override
			public void onPlayStateChanged(int playState) {
				// 5: 播放完成
				if(playState == 5) {
					if(!loop) {
						if(mBeans.size() > 1) next();
					}
				}
			}
		});
	}

	/**
	 * Live setup. Action clicks from the control view are forwarded to the listener with the
	 * playing entry's vid and uid added.
	 */
	public void fixzPlay() {

        // Live setup: entries are marked live and the start entry comes from "index" as in
        // fixdPlay.
        mBeans = ModuleUtil.getfixzList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        boolean showBack = uzContext.optBoolean("showBack", true);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.showBack(showBack);
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles,uzContext);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int process) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", mPlayingBean.getVid());
                    extra.put("uid", mPlayingBean.getUid());
                    extra.put("position", process);
                    extra.put("code", 1);
                    if(listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException e) {

                }
            }
        });
        // Unlike the on-demand setup, a switch here restarts playback without notifying the
        // listener.
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel bean, int currentIndex) {
                mCurPos = currentIndex + 1;
                release();
                mController.removeAllControlComponent();
                start(bean);
            }
        });
        // Auto-advance on completion. As in next, it moves on while mCurPos is a valid index;
        // otherwise it stops without a message.
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 5: 播放完成
                if(playState == 5) {
                    if(mBeans.size() > 1) {
                        if(mCurPos <= mBeans.size() - 1) {
                            final VideoInfoModel bean = mBeans.get(mCurPos);
                            mControlView.setData(mBeans, mCurPos);
                            mCurPos ++;
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }
                    }
                }
            }
        });
        // vid and uid are added in place to the control view's own object before it is forwarded.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject extra) {
                try {
                    extra.put("vid", mPlayingBean.getVid());
                    extra.put("uid", mPlayingBean.getUid());
                    if(listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException e) {

                }
            }
        });
        mCurPos++;
        start(bean);
	}


	/**
	 * Plays the entry at mCurPos, the one after the current. With 3 entries playing index 1,
	 * mCurPos is 2, so index 2 plays and mCurPos becomes 3. A further call finds 3 > 2 and shows a
	 * toast. With one entry, it restarts entry 0 and leaves mCurPos alone.
	 */
	public void next() {
		if(mBeans.size() > 1) {
			if(mCurPos <= mBeans.size() - 1) {
				VideoInfoModel bean = mBeans.get(mCurPos);
				mControlView.setData(mBeans, mCurPos);
				mCurPos ++;
				release();
				mController.removeAllControlComponent();
				start(bean);
			} else {
				Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
			}
		} else {
			VideoInfoModel bean = mBeans.get(0);
			mControlView.setData(mBeans, 0);
			release();
			mController.removeAllControlComponent();
			start(bean);
		}
	}

	/**
	 * Example: playing index 2 of 3 gives mCurPos 3, so index 1 plays and mCurPos drops to 2. At
	 * index 0, mCurPos is 1 and a toast is shown. With one entry, it restarts entry 0.
	 */
	public void prev() {
		if(mBeans.size() > 1) {
			// mCurPos 为当前集序号加一，上一集下标为 mCurPos - 2
			if(mCurPos <= mBeans.size() && mCurPos >= 2) {
				VideoInfoModel bean = mBeans.get(mCurPos - 2);
				mControlView.setData(mBeans, mCurPos - 2);
				mCurPos --;
				release();
				mController.removeAllControlComponent();
				start(bean);
			} else {
				Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
			}
		} else {
			VideoInfoModel bean = mBeans.get(0);
			mControlView.setData(mBeans, 0);
			release();
			mController.removeAllControlComponent();
			start(bean);
		}
	}

	/**
	 * Plays the given index and sets mCurPos to index + 1; an index outside the list does nothing.
	 * With one entry, any index restarts entry 0.
	 */
	public void playIndex(int index) {
		if(mBeans.size() > 1) {
			if(mCurPos <= mBeans.size() && index >= 0 &&  index < mBeans.size()) {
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

	/**
	 * Records the entry for the callbacks, rebuilds the title and default components, and sets the
	 * URL. Playback begins only when autoPlay is true; otherwise the view waits for start().
	 */
	private void start(VideoInfoModel bean) {
		mPlayingBean = bean;

		boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);

		String title = bean.getTitle();
		boolean isLive = bean.isLive();
		String videoUrl = bean.getUrl();
		titleView = new TitleView(getContext());
		titleView.setTitle(title);

		mController.showShot(showShot);
		mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
		boolean hideControl = uzContext.optBoolean("hideControl", false);
		// hideControl removes the components right after they are added, leaving the bare video.
		if(hideControl) {
			mController.removeAllControlComponent();
		}
		setUrl(videoUrl);
        if(autoPlay) {
            start();
        }
	}

	public void enterFullScreen() {
		// Passes the same inverted flag that fixdPlay gives the control view.
		if(mControlView != null) mControlView.toggleFullScreen(!forceDeviceOrientation);
	}

	public boolean isLock() {
		// Reports unlocked when there is no controller.
		return mController != null ? mController.isLocked(): false;
	}


	/**
	 * The playing entry is not restarted; a replaced entry is used the next time its index is
	 * started.
	 */
	public void updateData(int index, VideoInfoModel model) {
		// Replaces an entry only when index is within the list.
		if (index >= 0 && index < mBeans.size()) {
			mBeans.set(index,model);
		}
	}

	/**
	 * Swaps the list without changing mCurPos, so next, prev and playIndex count from the old
	 * position in the new list.
	 */
	public void updateAll(List<VideoInfoModel> mBeans) {
		this.mBeans = mBeans;
	}

	/**
	 * Pauses, then releases the player; the entry list, contexts and listeners stay set.
	 */
	public void clean() {
		pause();
		release();
	}
}
