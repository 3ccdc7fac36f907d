/*
 * Exposes video capture to a script page through a UZModule. openNew lays an inline recording view
 * from a camera library over the page, and open launches a full-screen recording activity. The
 * other methods clear cached media, build a cover image for a video and list the camera's sizes.
 * Each result goes back as JSON through a module context. For the two recording paths that context
 * is kept in mJsCallback, so the listener callbacks and onActivityResult answer the most recent
 * openNew or open call. Cover images are PNG frames taken one second into a video and fitted to
 * 720 by 1280, and file sizes are given in megabytes with two decimals.
 */
package com.telrovik.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cjt2325.cameralibrary.CameraSDKManager;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.PageParam;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrovik.video.activitys.MediaRecordActivity;
import com.telrovik.video.bean.item.MediaItem;
import com.telrovik.video.config.constants.ProConstants;
import com.telrovik.video.utils.CameraUtils;
import com.telrovik.video.utils.DevUtils;
import com.telrovik.video.widget.ScreenUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zySmallVideo extends UZModule {
    /**
     * x, y, w and h hold the rect of the last openNew call: the margins and size of the inline
     * page, with a width or height of 0 turned into FILL_PARENT.
     */
    public int x = 0;
    public int y = 0;
    public int w, h;
    /**
     * Callback of the latest openNew or open call; the camera listeners and onActivityResult all
     * reply through it, so a second call made before the first finishes takes over its reply.
     */
    private UZModuleContext mJsCallback;
    /**
     * The inflated page last placed over the web view; jsmethod_close removes it from the window
     * but keeps this reference.
     */
    android.view.View CameraPage;
    /**
     * Used only by jsmethod_getScreenWidth to read supported sizes, and released right after.
     */
    private Camera mCamera;//视频流
    private JCameraView jCameraView;
    private PageParam pageParam;
    /**
     * Passed to CameraUtils.initCamera when sizes are queried; no code in this class assigns it,
     * so the query always uses false.
     */
    private boolean isFrontCamera = false;//默认后置
    /**
     * Orders camera sizes by width alone, ascending.
     */
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();

    public zySmallVideo(UZWebView webView) {
        super(webView);
    }

    /*
     *打开拍摄
     */
    public void jsmethod_openNew(final UZModuleContext moduleContext) {
        // Kept in the field because the listeners created below fire after this method has
        // returned.
        mJsCallback = moduleContext;

        //参数设置
        pageParam = CameraSDKManager.getInstance().getPageParam();
        int MaxRecordTime = moduleContext.optInt("MaxRecordTime", 10);//最长拍摄时间
        int MinRecordTime = moduleContext.optInt("MinRecordTime", 1);  //最短拍摄时间
        String MinTimeText = moduleContext.optString("MinTimeText", "录制时间过短");//拍摄过短提示

        int setFeatures = moduleContext.optInt("setFeatures", 1003);//拍摄功能设置
        String setTip = moduleContext.optString("setTip", "");//拍摄时底部的提示文字
        // The default is the product 1920*1080, that is 2073600, handed to setMediaQuality.
        int setMediaQuality = moduleContext.optInt("setMediaQuality", 1920 * 1080);//设置比特率

        pageParam.setMinTimeText(MinTimeText);
        pageParam.setMinRecordTime(MinRecordTime);
        // Seconds become milliseconds plus 600, so the default of 10 gives 10600.
        pageParam.setMaxRecordTime((MaxRecordTime * 1000) + 600);

        int setBackShow = moduleContext.optInt("setBackShow", 1);//设置拍摄页左上角返回图标
        String setBackIcon = moduleContext.optString("setBackIcon", "");//返回图标
        pageParam.setBackShow(setBackShow);
        // An empty path leaves the back icon of pageParam unchanged; any other path is resolved
        // with makeRealPath and loaded as a local bitmap.
        if (!setBackIcon.equals("")) {
            setBackIcon = moduleContext.makeRealPath(setBackIcon);
            pageParam.setBackIcon(new BitmapDrawable(moduleContext.getContext().getResources(),
                    UZUtility.getLocalImage(setBackIcon)));
        }

        int setCameraShow = moduleContext.optInt("setCameraShow", 1);//设置拍摄页右上切换前后摄像头的图标
        String setCameraIcon = moduleContext.optString("setCameraIcon", "");//切换前后摄像头的图标
        pageParam.setCameraShow(setCameraShow);
        // Same handling as the back icon: only a non-empty path replaces the camera-switch icon.
        if (!setCameraIcon.equals("")) {
            setCameraIcon = moduleContext.makeRealPath(setCameraIcon);
            pageParam.setCameraIcon(new BitmapDrawable(moduleContext.getContext().getResources(),
                    UZUtility.getLocalImage(setCameraIcon)));
        }

        // Each styling object below is forwarded to pageParam as given, without checks.
        JSONObject cameraInfo = moduleContext.optJSONObject("cameraInfo");
        pageParam.setCameraInfo(cameraInfo);

        JSONObject foucsInfo = moduleContext.optJSONObject("foucsInfo");
        pageParam.setFoucsInfo(foucsInfo);

        JSONObject recordInfo = moduleContext.optJSONObject("recordInfo");
        pageParam.setRecordInfo(recordInfo);

        JSONObject confirmInfo = moduleContext.optJSONObject("confirmInfo");
        pageParam.setConfirmInfo(confirmInfo);

        JSONObject cancelInfo = moduleContext.optJSONObject("cancelInfo");
        pageParam.setCancelInfo(cancelInfo);

        JSONObject videoInfo = moduleContext.optJSONObject("videoInfo");
        pageParam.setVideoInfo(videoInfo);

        pageParam.setUZModuleContext(moduleContext);
        // 尺寸大小，不设置默认全屏
        JSONObject rectObj = moduleContext.optJSONObject("rect");
        // Without a rect, the defaults below give a page at 0,0 that fills its parent.
        if (rectObj == null) {
            rectObj = new JSONObject();
        }
        x = rectObj.optInt("x", 0);
        y = rectObj.optInt("y", 0);
        w = rectObj.optInt("w", 0);
        h = rectObj.optInt("h", 0);
        // A value of 0 means not set. For example, rect {x:0, y:100, w:0, h:400} gives a page of
        // full width and 400 high, placed 100 from the top.
        if (w == 0) {
            w = FrameLayout.LayoutParams.FILL_PARENT;
        }
        if (h == 0) {
            h = FrameLayout.LayoutParams.FILL_PARENT;
        }
        // 是否与网页同层
        String fixedOn = moduleContext.optString("fixedOn");
        // fixed defaults to true; fixedOn and fixed are only forwarded to insertViewToCurWindow at
        // the end.
        boolean fixed = moduleContext.optBoolean("fixed", true);

        // The layout is inflated anew on each open; a page still shown is removed first, so that
        // CameraPage always names the one on screen.
        jsmethod_close(moduleContext);
        CameraPage = View.inflate(moduleContext.getContext(), R.layout.mo_zysmallvideo_activity_camera, null);
        jCameraView = CameraPage.findViewById(R.id.jcameraview);
        // Videos go to a zySmallVideo folder at the root of external storage, the same folder that
        // jsmethod_clearCache empties.
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "zySmallVideo");
        jCameraView.setFeatures(setFeatures);
        jCameraView.setTip(setTip);
        jCameraView.setMediaQuality(setMediaQuality);

        // Permission failures are reported through success with status false and a message, not
        // through error, and the page is closed afterwards.
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", false).put("result", "请检查相机权限");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mJsCallback.success(ret, true);
                jsmethod_close(mJsCallback);
            }

            @Override
            public void AudioPermissionError() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", false).put("result", "请检查录音权限");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mJsCallback.success(ret, true);
                jsmethod_close(mJsCallback);
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            // A still photo is saved through FileUtil.saveBitmap, and its path is returned with
            // type captureSuccess before the page closes.
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String path = FileUtil.saveBitmap("zySmallVideo", bitmap);

                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("type", "captureSuccess");
                    ret.put("result", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mJsCallback.success(ret, true);
                jsmethod_close(mJsCallback);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // The first frame is saved as the cover and returned as result, while the video
                // path itself is returned as url.
                String path = FileUtil.saveBitmap("zySmallVideo", firstFrame);//前置封面



                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(url);
                // The duration comes back as text; it is parsed to an int when the reply is built.
                String duration = mmr.extractMetadata(mmr.METADATA_KEY_DURATION);

                JSONObject ret = new JSONObject();
                try {
                    // An exception anywhere in this block skips the remaining puts, so the reply
                    // can carry only some of the fields.
                    mmr.release();

                    // The byte count is divided by 1,000,000 and formatted with "###.00". For
                    // example, 2,500,000 bytes gives "2.50", and 500,000 bytes gives ".50" because
                    // the integer digits are optional.
                    String fileSize = new DecimalFormat(("###.00")).format(getFileSize(new File(url))/1000000f);

                    ret.put("status", true);
                    ret.put("type", "recordSuccess");
                    ret.put("result", path);//视频封面
                    ret.put("url", url);//视频url
                    ret.put("fileSize", fileSize);//视频大小
                    // METADATA_KEY_DURATION is in milliseconds, so a clip of 3.2 s reports 3200.
                    ret.put("duration", Integer.parseInt(duration));//视频时长
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mJsCallback.success(ret, true);
                jsmethod_close(mJsCallback);

            }
        });

        //左边关闭按键监听
        jCameraView.setLeftClickListener(new ClickListener() {
            // The back button reports status false with result "cancel" and then closes the page.
            @Override
            public void onClick() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", false).put("result", "cancel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mJsCallback.success(ret, true);
                jsmethod_close(mJsCallback);
            }
        });

        //右边按键监听
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(mJsCallback.getContext(), "Right", Toast.LENGTH_SHORT).show();
            }
        });

        // The rect becomes a RelativeLayout size, with x and y used as the left and top margins.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
        rlp.leftMargin = x;
        rlp.topMargin = y;
        insertViewToCurWindow(CameraPage, rlp, fixedOn, fixed);
    }

    /**
     * Sends no reply of its own. It runs at the start of openNew and after each listener outcome,
     * and it only removes the view when one has been inflated.
     */
    public void jsmethod_close(UZModuleContext moduleContext) {
        if (CameraPage != null) {
            removeViewFromCurWindow(CameraPage);
        }
    }

    /*
     *打开拍摄
     */
    public void jsmethod_open(final UZModuleContext moduleContext) {
        // Replaces any earlier callback, so a page from openNew that is still open would now reply
        // here.
        mJsCallback = moduleContext;

        //参数设置
        int MaxRecordTime = mJsCallback.optInt("MaxRecordTime");//最长拍摄时长 s
        int MinRecordTime = moduleContext.optInt("MinRecordTime", 1);//最短拍摄时长 s
        String MinTimeText = moduleContext.optString("MinTimeText", "录制时间过短");//拍摄过短提示

        int mVideoSizeW = mJsCallback.optInt("mVideoSizeW", 720);//宽
        int mVideoSizeH = mJsCallback.optInt("mVideoSizeH", 1280);//高
        String videoColor = mJsCallback.optString("videoColor");//背景颜色

        // The settings travel as extras to MediaRecordActivity; the reply is sent from
        // onActivityResult when that activity finishes.
        Intent intent = new Intent(mJsCallback.getContext(), MediaRecordActivity.class);
        intent.putExtra("MaxRecordTime", MaxRecordTime);//最长拍摄时长 s
        intent.putExtra("MinRecordTime", MinRecordTime);//最短拍摄时长 s
        intent.putExtra("MinTimeText", MinTimeText);//录制时间过短提示
        intent.putExtra("mVideoSizeW", mVideoSizeW);// 宽
        intent.putExtra("mVideoSizeH", mVideoSizeH);// 高
        intent.putExtra("videoColor", videoColor);// 背景颜色

        // The request code 10006 must match the case handled in onActivityResult.
        startActivityForResult(intent, 10006);
    }

    /*
     *清空缓存
     */
    public void jsmethod_clearCache(final UZModuleContext moduleContext) {

        // Two folders are emptied: the app cache folder, which also holds covers written by
        // getThumbnail and onActivityResult, and the external zySmallVideo folder used by openNew.
        File file = new File(DevUtils.getCachePath(moduleContext.getContext(), ProConstants.AP_VIDEO_RECORD_PATH) + File.separator);
        deleteFile(file);

        File file2 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "zySmallVideo");
        deleteFile(file2);

        JSONObject ret = new JSONObject();
        try {
            ret.put("result", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports success whatever deleteFile managed to remove.
        moduleContext.success(ret, true);
    }

    /*
     *获取缩略图
     */
    public void jsmethod_getThumbnail(final UZModuleContext moduleContext) {

        // fileUrl is resolved with makeRealPath each time it is opened.
        String fileUrl = moduleContext.optString("fileUrl");//视频地址
        String fileName = moduleContext.optString("fileName");//视频封面名称
        Log.e("mparam", fileUrl);
        Log.e("mparam", moduleContext.makeRealPath(fileUrl));
        // Without a name, the cover is named after the video. For "/a/b/clip.mp4", lastLine is 5
        // and lastPoint is 9, which gives "clip".
        if (fileName.equals("")) {
            int lastPoint = fileUrl.lastIndexOf(".");
            int lastLine = fileUrl.lastIndexOf("/") + 1;
            fileName = fileUrl.substring(lastLine, lastPoint);
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        Bitmap bitmap;
        try {
            // A missing or unreadable video is reported as an error.
            mmr.setDataSource(moduleContext.makeRealPath(fileUrl));

            // 1,000,000 microseconds is one second into the video.
            bitmap = mmr.getFrameAtTime(1000000);//单位为微秒
            mmr.release();
        } catch (Exception e) {
            thumbnailError(moduleContext, e);
            return;
        }
        // Scales and centre-crops the frame to exactly 720 by 1280.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 1280);

        File cacheDir = new File(DevUtils.getCachePath(moduleContext.getContext(), ProConstants.AP_VIDEO_RECORD_PATH) + File.separator);
        // fileName comes from the caller, so the path is checked below before anything is written.
        File file = new File(cacheDir, fileName + ".png");

        String fileSize = "";
        try {
            // A name such as "../x" resolves outside the cache folder and is refused before any
            // file is opened.
            if (!isInsideDir(cacheDir, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 70 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.close();

            // The reported size is that of the video, not of the cover image.
            fileSize = new DecimalFormat(("###.00")).format(getFileSize(new File(moduleContext.makeRealPath(fileUrl)))/1000000f);
        } catch (Exception e) {
            // A rejected name, a missing frame or a failed write leaves no thumbnail.
            thumbnailError(moduleContext, e);
            return;
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("result", "success");
            ret.put("filePic", file.getAbsolutePath());//视频缩略图路径
            ret.put("fileSize", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     *支持的尺寸
     */
    public void jsmethod_getScreenWidth(final UZModuleContext moduleContext) {
        // Only the parameters are read from the camera obtained through CameraUtils.initCamera;
        // they are copied before the camera is released.
        mCamera = CameraUtils.initCamera(mCamera, isFrontCamera);
        Camera.Parameters params = mCamera.getParameters();
        // Only the sizes are needed, so the camera is freed for the camera view and other apps.
        mCamera.release();
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        // The lists are sorted by ascending width and the loops below walk from the end, so the
        // widest size comes first.
        Collections.sort(pictureSizes, sizeComparator);
        Collections.sort(previewSizes, sizeComparator);

        JSONObject ret = new JSONObject();
        try {
            ret.put("result", "success");
            int sWidth = new ScreenUtil(moduleContext.getContext()).getScreenSize("width");

            int sHeight = new ScreenUtil(moduleContext.getContext()).getScreenSize("height");

            // The screen size is written width first, while the camera sizes below are written
            // height first.
            ret.put("mysize", sWidth +"-"+sHeight );

            JSONArray sizes = new JSONArray();

            for (int i = pictureSizes.size() - 1; i >= 0; i--) {
                JSONObject list = new JSONObject();


                // Each entry is {"sizes": "height-width"}, so a 1920 by 1080 size gives
                // "1080-1920".
                list.put("sizes", pictureSizes.get(i).height + "-" + pictureSizes.get(i).width);
                sizes.put(list);
            }
            ret.put("size", sizes);

            // size2 lists the preview sizes in the same form.
            JSONArray sizes2 = new JSONArray();
            for (int i = previewSizes.size() - 1; i >= 0; i--) {

                JSONObject list2 = new JSONObject();
                list2.put("sizes", previewSizes.get(i).height + "-" + previewSizes.get(i).width);
                sizes2.put(list2);
            }

            ret.put("size2", sizes2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * 删除文件或文件夹
     */
    private void deleteFile(File file) {

        // Recurses into folders but deletes only plain files, so every folder, the top one
        // included, is kept.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null if the directory cannot be listed; it is then left as it is.
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10006 from jsmethod_open is handled; for any other code no reply is sent.
        switch (requestCode) {
            case 10006:
                // RESULT_OK without data, or any result code other than OK and CANCELED, sends no
                // reply.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String mediaUri = data.getStringExtra("mediaUri");//视频地址
                    int mediaType = data.getIntExtra("mediaType", MediaItem.MediaTypeEnum.UNKNOWN.getValue());
                    int mediaRotate = data.getIntExtra("mediaRotate", -1);
                    boolean isPortrait = data.getBooleanExtra("isPortrait", false);
                    // This local shadows the field of the same name.
                    boolean isFrontCamera = data.getBooleanExtra("isFrontCamera", true);

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(mediaUri);

                    String duration = mmr.extractMetadata(mmr.METADATA_KEY_DURATION);

                    // Takes the frame one second in, as getThumbnail does.
                    Bitmap bitmap = mmr.getFrameAtTime(1000000);//单位为微秒

                    //保存成图片
                    Log.e("mparam", mediaUri);
                    int lastPoint = mediaUri.lastIndexOf(".");
                    int lastLine = mediaUri.lastIndexOf("/") + 1;
                    // The cover takes the video's name, so "/x/clip.mp4" writes clip.png in the
                    // cache folder and replaces any earlier cover with that name.
                    String lastName = mediaUri.substring(lastLine, lastPoint);

                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 1280);
                    File file = new File(DevUtils.getCachePath(mJsCallback.getContext(), ProConstants.AP_VIDEO_RECORD_PATH) + File.separator, lastName + ".png");

                    String fileSize = "";
                    // A failure here is only logged; the reply is still sent, with fileSize set to
                    // "" and the cover path included even when no file was written.
                    try {
                        mmr.release();
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                        out.close();

                        fileSize = new DecimalFormat(("###.00")).format(getFileSize(new File(mediaUri)) / 1000000f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("result", "success");
                        ret.put("fileUrl", mediaUri);//视频地址
                        ret.put("filePic", file.getAbsolutePath());//视频缩略图
                        ret.put("fileSize", fileSize);
                        ret.put("duration", Integer.parseInt(duration));//视频时长
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mJsCallback.success(ret, true);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled recording replies with result "cancel" and no status field.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("result", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mJsCallback.success(ret, true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * getThumbnail failures go through error rather than success; String.valueOf turns a null
     * message into "null".
     */
    private void thumbnailError(UZModuleContext moduleContext, Exception e) {
        e.printStackTrace();
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("result", "error");
            err.put("msg", String.valueOf(e.getMessage()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        moduleContext.error(ret, err, true);
    }

    /**
     * The separator is appended so that a sibling such as ".../video2" is not taken to be inside
     * ".../video"; canonical paths resolve ".." and symbolic links first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * The size is the byte count from FileInputStream.available(), and a file that does not exist
     * gives 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * Sizes of equal width compare as equal whatever their height, and Collections.sort is stable,
     * so such sizes keep the order the list already had.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

    }
}
