package com.ox.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ox.module.tiny.util.HttpTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView whose picture is a local bitmap or one loaded from a URL.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the bitmap as the view's background; null clears it. */
    public void setBackBitmap(Bitmap bitmap) {
        // Set as the background, not the image, so the picture is stretched to the view's bounds.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /** Fetches the URL off the main thread; the decoded picture is shown as by setBackBitmap. */
    public void setImageUrl(String url) {
        new HttpTask(url, new HttpTask.ICallback() {
            @Override
            public void getInputStream(InputStream inputStream) {
                // A null stream ends quietly and the current picture stays.
                if (inputStream == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    // The stream is closed here once it is decoded; errors on close are ignored.
                    inputStream.close();
                } catch (IOException ignored) {
                }
                // An undecodable stream also leaves the current picture in place.
                if (bitmap != null) {
                    setBackBitmap(bitmap);
                }
            }
        }).execute();
    }
}
