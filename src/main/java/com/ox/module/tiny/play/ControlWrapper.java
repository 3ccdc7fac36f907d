package com.ox.module.tiny.play;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import com.ox.module.tiny.play.player.VideoView;

/**
 * What the control components may do to the player and to the controller.
 */
public class ControlWrapper {

    private final VideoView mPlayer;
    private final GestureVideoController mController;

    public ControlWrapper(VideoView player, GestureVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void start() {
        mPlayer.start();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void togglePlay() {
        if (isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    public void replay(boolean resetPosition) {
        mPlayer.replay(resetPosition);
    }

    /**
     * The playback speed in use, e.g. 1.5 at 1.5x.
     */
    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public Bitmap doScreenShot() {
        return mPlayer.doScreenShot();
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    public void startFullScreen() {
        mPlayer.startFullScreen();
    }

    public void stopFullScreen() {
        mPlayer.stopFullScreen();
    }

    /**
     * Turns the activity to landscape and enters full screen, or back to portrait and leaves it.
     */
    public void toggleFullScreen(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startFullScreen();
        }
    }

    public void hide() {
        mController.hide();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }

    public void startFadeOut() {
        mController.startFadeOut();
    }

    public void stopFadeOut() {
        mController.stopFadeOut();
    }

    public void toggleLockState() {
        mController.setLocked(!mController.isLocked());
    }

    public boolean hasCutout() {
        return mController.hasCutout();
    }

    public int getCutoutHeight() {
        return mController.getCutoutHeight();
    }
}
