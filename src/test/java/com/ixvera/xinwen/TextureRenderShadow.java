/*
 * Makes TextureView usable under Robolectric by keeping one SurfaceTexture per shadowed view. The
 * first onAttachedToWindow creates it and passes it to whatever listener the view holds at that
 * moment. isAvailable and getSurfaceTexture both read that same field, while getBitmap ignores it
 * and builds a fresh bitmap from the view's current size.
 */
package com.ixvera.xinwen;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the renderer that Robolectric lacks: a TextureView becomes available once attached
 * (its listener gets a SurfaceTexture) and getBitmap() returns a blank bitmap of the view's size.
 */
@Implements(TextureView.class)
public class TextureRenderShadow extends ShadowTextureView {

    @RealObject
    private TextureView realView;
    /**
     * Null until the first attach and never cleared, so later attaches neither make a new texture
     * nor call the listener a second time.
     */
    private SurfaceTexture surfaceTexture;

    @Implementation
    protected void onAttachedToWindow() {
        // Runs TextureView's own attach through the reflector's direct call; calling
        // realView.onAttachedToWindow() here would land in this shadow again and recurse.
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
            if (listener != null) {
                // The listener is read at attach time, so one set after the first attach never
                // gets this callback.
                listener.onSurfaceTextureAvailable(surfaceTexture, realView.getWidth(), realView.getHeight());
            }
        }
    }

    @Implementation
    protected boolean isAvailable() {
        return surfaceTexture != null;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Implementation
    protected Bitmap getBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out (0×0)
        // gets a 1×1 bitmap.
        return Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888);
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
