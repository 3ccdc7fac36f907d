/*
 * Saves a bitmap as a JPEG into an oxplayer folder on external storage on a background thread,
 * registers the file with the media store, and asks the media scanner to pick it up. Afterwards,
 * on the main thread, it hides the image view passed in. The steps run in a fixed order: write the
 * file, insert it into the gallery, then broadcast the scan, and a failed write stops before the
 * last two.
 */
package com.ox.module.tiny.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ox.module.tiny.widget.SmartImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveTask extends AsyncTask<Integer, Integer, String> {
    private SmartImageView snapshot;

    private Bitmap bitmap;

    private Context context;

    public ImageSaveTask(Context context,SmartImageView snapshot, Bitmap bitmap) {
        this.context=context;
        this.snapshot = snapshot;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Integer... params) {
        saveImageToGallery(context,bitmap);
        // The returned string is not used; onPostExecute hides the view whether or not the save
        // succeeded.
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String result) {
        snapshot.setVisibility(View.INVISIBLE);
    }

    private void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "oxplayer");
        if (!appDir.exists()) {
            // mkdir creates only the last directory level and its result is not checked; a failure
            // shows up later as a write error.
            appDir.mkdir();
        }
        // A millisecond timestamp as the name keeps successive saves from reusing a file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 asks for the highest JPEG setting, and the result of compress is not
            // checked.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // nothing was saved, so nothing goes into the gallery
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // The file name is used as the title and the description is null; a
            // FileNotFoundException is swallowed so the scan broadcast still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
    }
}
