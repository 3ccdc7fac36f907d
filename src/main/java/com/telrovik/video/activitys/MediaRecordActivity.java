/*
 * Video capture screen. onResume opens the camera, and the preview starts once both camera and
 * surface are ready. Holding the record view runs a MediaRecorder on the unlocked camera, while a
 * tick fills the progress bar. Release or reaching the maximum ends it through stopRecord, which
 * drops a too-short file or returns its path and details. onPause discards a recording in progress
 * and frees the camera.
 */
package com.telrovik.video.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrovik.video.R;
import com.telrovik.video.bean.item.MediaItem;
import com.telrovik.video.config.constants.ProConstants;
import com.telrovik.video.utils.CameraUtils;
import com.telrovik.video.utils.DevUtils;

import java.io.File;
import java.io.IOException;

/**
 * The record screen: hold the record button to record, up to the maximum time; a finished
 * recording goes back with RESULT_OK, the back button with RESULT_CANCELED.
 */
public class MediaRecordActivity extends Activity implements SurfaceHolder.Callback {

    /** The maximum when MaxRecordTime is 0 (not given), seconds. */
    static final int DEFAULT_MAX_RECORD_TIME = 10;
    private static final int TICK = 100;

    /**
     * maxTime and minTime hold milliseconds, the units of the progress bar and of the tick's
     * elapsed time.
     */
    private int maxTime;
    private int minTime;
    private String minTimeText;
    private int videoW;
    private int videoH;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private Camera camera;
    private boolean isFrontCamera;
    private boolean surfaceReady;
    private MediaRecorder recorder;
    private File videoFile;
    private long recordStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is taken from uptimeMillis, which doesn't jump with wall-clock changes.
            // The bar's max is maxTime, so milliseconds go in directly.
            long took = SystemClock.uptimeMillis() - recordStart;
            progressBar.setProgress((int) took);
            if (took >= maxTime) {
                stopRecord();
            } else {
                progressBar.postDelayed(this, TICK);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_zysmallvideo_activity_media_record);
        Intent intent = getIntent();
        int max = intent.getIntExtra("MaxRecordTime", 0);
        // Example: MaxRecordTime 15 gives 15000 ms. A value of 0, a missing extra or a negative
        // value falls back to 10 s, which is 10000 ms.
        maxTime = (max > 0 ? max : DEFAULT_MAX_RECORD_TIME) * 1000;
        // Left at 0, no recording counts as too short, since took is never below 0.
        minTime = intent.getIntExtra("MinRecordTime", 0) * 1000;
        minTimeText = intent.getStringExtra("MinTimeText");
        videoW = intent.getIntExtra("mVideoSizeW", 720);
        videoH = intent.getIntExtra("mVideoSizeH", 1280);
        String videoColor = intent.getStringExtra("videoColor");
        if (!TextUtils.isEmpty(videoColor)) {
            // Color.parseColor throws for a string it cannot read; an empty or missing extra keeps
            // the default background.
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(videoColor));
        }

        surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        progressBar = findViewById(R.id.amr_record_pbar);
        progressBar.setMax(maxTime);
        findViewById(R.id.amr_back_igview).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.amr_camera_igview).setOnClickListener(v -> {
            // Switching cameras is ignored while recording, since the recorder holds the current
            // camera.
            if (recorder == null) {
                isFrontCamera = !isFrontCamera;
                camera = CameraUtils.initCamera(camera, isFrontCamera);
                startPreview();
            }
        });
        findViewById(R.id.amr_recordview).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecord();
            }
            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP or
            // ACTION_CANCEL.
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = CameraUtils.initCamera(camera, isFrontCamera);
        startPreview();
    }

    /** Leaving the screen drops a recording in progress and frees the camera. */
    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            // The tick is removed first so it no longer updates the bar or calls stopRecord. The
            // partial file is deleted and the bar reset.
            progressBar.removeCallbacks(tick);
            recorder.release();
            recorder = null;
            videoFile.delete();
            progressBar.setProgress(0);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            return;
        }
        camera.setDisplayOrientation(isPortrait() ? 90 : 0);
        camera.startPreview();
    }

    private void startRecord() {
        // A second press while recording, or a press with no camera, is ignored.
        if (recorder != null || camera == null) {
            return;
        }
        videoFile = new File(DevUtils.getCachePath(this, ProConstants.AP_VIDEO_RECORD_PATH),
                System.currentTimeMillis() + ".mp4");
        // Camera.unlock must come before setCamera so MediaRecorder can use the camera. stopRecord
        // and the prepare failure path lock it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The sensor is landscape: a portrait size is recorded turned, and the hint turns it back.
        recorder.setVideoSize(Math.max(videoW, videoH), Math.min(videoW, videoH));
        // Example: the default 720 by 1280 gives 2,764,800 bits per second.
        recorder.setVideoEncodingBitRate(videoW * videoH * 3); // about 3 bits a pixel
        // Stored in the file so players turn the frames upright: 90 for the back camera and 270
        // for the front one in portrait, 0 in landscape.
        recorder.setOrientationHint(rotation());
        recorder.setOutputFile(videoFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // When prepare fails, the recorder is freed and the camera locked back, leaving the
            // state as it was before the press.
            recorder.release();
            recorder = null;
            camera.lock();
            return;
        }
        recorder.start();
        recordStart = SystemClock.uptimeMillis();
        progressBar.postDelayed(tick, TICK);
    }

    /** A recording shorter than the minimum shows MinTimeText and is dropped; a longer one is the result. */
    private void stopRecord() {
        // Guards against a release with no recording, such as after a failed start or after the
        // tick has already stopped at the maximum.
        if (recorder == null) {
            return;
        }
        progressBar.removeCallbacks(tick);
        long took = SystemClock.uptimeMillis() - recordStart;
        recorder.stop();
        recorder.release();
        recorder = null;
        camera.lock();
        // Example: MinRecordTime 3 gives minTime 3000. Releasing after 2500 ms deletes the file
        // and resets the bar, and the screen stays open for another try.
        if (took < minTime) {
            videoFile.delete();
            progressBar.setProgress(0);
            Toast.makeText(this, minTimeText, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("mediaUri", videoFile.getAbsolutePath());
        data.putExtra("mediaType", MediaItem.MediaTypeEnum.VIDEO.getValue());
        data.putExtra("mediaRotate", rotation());
        data.putExtra("isPortrait", isPortrait());
        data.putExtra("isFrontCamera", isFrontCamera);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private int rotation() {
        if (!isPortrait()) {
            return 0;
        }
        return isFrontCamera ? 270 : 90;
    }
}
