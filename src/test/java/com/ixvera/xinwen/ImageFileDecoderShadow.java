package com.ixvera.xinwen;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the image decoder's native part that Robolectric lacks on SDK 35: decoding a file
 * by its descriptor (as MediaStore.Images.Media.insertImage does) goes to Robolectric's own
 * stream decoder.
 */
@Implements(ImageDecoder.class)
public class ImageFileDecoderShadow extends ShadowImageDecoder {

    /**
     * Only for SDK 34 and up. The length is not used: the descriptor is read as a stream with a
     * 16384-byte buffer.
     */
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
