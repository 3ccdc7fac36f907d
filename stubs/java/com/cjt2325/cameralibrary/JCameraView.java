/*
 * Stand-in for the camera library com.cjt2325.cameralibrary (not served): the camera page. It
 * opens the camera when attached and releases it when removed, shows the preview and its buttons
 * as PageParam sets them: the capture button (a tap takes a picture, a long press records until
 * released or the maximum time), back (left), right, and the camera switch. Written from its
 * callers; not the library's code.
 */
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** setFeatures: pictures only, videos only, both. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 1001;
    public static final int BUTTON_STATE_ONLY_RECORDER = 1002;

    private final PageParam param = CameraSDKManager.getInstance().getPageParam();
    private final SurfaceView preview;
    private final ImageView back;
    private final ImageView flip;
    private final TextView tip;
    private String savePath;
    private int features;
    private int mediaQuality;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftListener;
    private ClickListener rightListener;
    private Camera camera;
    private boolean front;
    private boolean surfaceReady;
    private MediaRecorder recorder;
    private String videoPath;
    private long recordStart;
    private final Runnable maxReached = this::stopRecord;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        back = button("back", Color.GRAY, Gravity.TOP | Gravity.START, 40);
        flip = button("switch", Color.BLUE, Gravity.TOP | Gravity.END, 40);
        ImageView capture = button("capture", Color.RED, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 72);
        ImageView right = button("right", Color.GREEN, Gravity.BOTTOM | Gravity.END, 40);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(100);
        addView(tip, lp);

        back.setOnClickListener(v -> leftListener.onClick());
        right.setOnClickListener(v -> rightListener.onClick());
        flip.setOnClickListener(v -> {
            if (recorder == null) {
                front = !front;
                releaseCamera();
                openCamera();
            }
        });
        capture.setOnClickListener(v -> takePicture());
        capture.setOnLongClickListener(v -> features != BUTTON_STATE_ONLY_CAPTURE && startRecord());
        capture.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecord();
            }
            return false;
        });
    }

    public void setSaveVideoPath(String path) {
        savePath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /** The text shown above the capture button. */
    public void setTip(String text) {
        tip.setText(text);
    }

    /** The video bit rate. */
    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightListener = listener;
    }

    /**
     * The camera opens on attach and is released on detach; the library's JCameraView leaves this
     * to its onResume and onPause, which the host activity must call, and this stub has neither
     * method.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        back.setVisibility(param.backShow == 1 ? VISIBLE : GONE);
        if (param.backIcon != null) {
            back.setImageDrawable(param.backIcon);
        }
        flip.setVisibility(param.cameraShow == 1 ? VISIBLE : GONE);
        if (param.cameraIcon != null) {
            flip.setImageDrawable(param.cameraIcon);
        }
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(maxReached);
        if (recorder != null) {
            recorder.release();
            recorder = null;
            new File(videoPath).delete();
        }
        releaseCamera();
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
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** A camera that can't be opened (no permission, or in use) is reported once the view is in place. */
    private void openCamera() {
        if (!granted(Manifest.permission.CAMERA)) {
            post(() -> errorListener.onError());
            return;
        }
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            post(() -> errorListener.onError());
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            return;
        }
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null || features == BUTTON_STATE_ONLY_RECORDER) {
            return;
        }
        // The picture goes to captureSuccess as soon as it is taken; the library's view first
        // shows it with confirm and cancel buttons and reports it only on confirm.
        camera.takePicture(null, null, (data, cam) ->
                cameraListener.captureSuccess(BitmapFactory.decodeByteArray(data, 0, data.length)));
    }

    private boolean startRecord() {
        if (camera == null) {
            return false;
        }
        if (!granted(Manifest.permission.RECORD_AUDIO)) {
            errorListener.AudioPermissionError();
            return true;
        }
        File dir = new File(savePath);
        dir.mkdirs();
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(size.width, size.height);
        recorder.setVideoEncodingBitRate(mediaQuality);
        recorder.setOrientationHint(front ? 270 : 90);
        recorder.setOutputFile(videoPath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            errorListener.onError();
            return true;
        }
        recorder.start();
        recordStart = SystemClock.uptimeMillis();
        postDelayed(maxReached, param.maxRecordTime);
        return true;
    }

    /** Ends a recording: one shorter than the minimum shows the minimum-time text and is dropped. */
    private void stopRecord() {
        removeCallbacks(maxReached);
        if (recorder == null) {
            return;
        }
        long took = SystemClock.uptimeMillis() - recordStart;
        recorder.stop();
        recorder.release();
        recorder = null;
        camera.lock();
        if (took < param.minRecordTime * 1000L) {
            new File(videoPath).delete();
            Toast.makeText(getContext(), param.minTimeText, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // The video goes to recordSuccess straight away; the library's view first plays the clip
        // back and reports it only when the user confirms.
        cameraListener.recordSuccess(videoPath, retriever.getFrameAtTime(0));
    }

    private boolean granted(String permission) {
        return getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private ImageView button(String name, int color, int gravity, int size) {
        ImageView button = new ImageView(getContext());
        button.setContentDescription(name);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        button.setImageDrawable(shape);
        LayoutParams lp = new LayoutParams(dp(size), dp(size), gravity);
        lp.setMargins(dp(16), dp(16), dp(16), dp(16));
        addView(button, lp);
        return button;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
