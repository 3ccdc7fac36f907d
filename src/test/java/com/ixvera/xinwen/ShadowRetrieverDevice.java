/*
 * Robolectric shadow of MediaMetadataRetriever that answers from an MP4 header. setDataSource
 * walks the file's boxes once and stores the duration, width and height; extractMetadata and
 * getFrameAtTime answer only from those fields. setDataSource therefore has to come first: until
 * an mvhd box is read, duration stays -1 and extractMetadata returns null for every key.
 */
package com.ixvera.xinwen;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's media decoder, a host (Robolectric has none): reads an MP4 file's
 * duration and video size from its header, and gives a blank frame of that size for any time
 * within the video.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowRetrieverDevice {

    /**
     * -1 means no mvhd box has been read.
     */
    private long duration = -1;
    private int width;
    private int height;

    @Implementation
    protected void setDataSource(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            read(file, 0, file.length());
        } catch (IOException e) {
            // Read failures come out unchecked, as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (duration < 0) {
            return null;
        }
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(duration);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(height);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // timeUs is in microseconds and duration in milliseconds: for 3000 ms, 3,000,000 still
        // gives a frame and 3,000,001 gives null.
        if (width == 0 || timeUs > duration * 1000) {
            return null;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Walks the boxes from..to, into moov and trak: mvhd holds the duration, a video tkhd the size. */
    private void read(RandomAccessFile file, long from, long to) throws IOException {
        // A box header needs 8 bytes, the size and the type, so a shorter tail ends the walk.
        while (from + 8 <= to) {
            file.seek(from);
            // The masking reads the size as unsigned 32 bits.
            long size = file.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            file.readFully(type);
            String name = new String(type, "US-ASCII");
            // A size of 1 means a 64-bit size follows, and 0 means the box runs to the end of the
            // range.
            if (size == 1) {
                size = file.readLong();
            } else if (size == 0) {
                size = to - from;
            }
            if (name.equals("moov") || name.equals("trak")) {
                // Container boxes are walked recursively, starting right after their 8-byte
                // header.
                read(file, from + 8, from + size);
            } else if (name.equals("mvhd")) {
                int version = file.read();
                // This skips 3 flag bytes plus the creation and modification times, which take 4
                // bytes each in version 0 and 8 each in version 1.
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = file.readInt();
                long units = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                // For example, a scale of 1000 and 2500 units gives 2500 ms.
                duration = units * 1000 / scale;
            } else if (name.equals("tkhd")) {
                int version = file.read();
                // This skips the flags, the times, track id, reserved and duration fields (20 or
                // 32 bytes), then 52 bytes of reserved, layer, volume and matrix fields before the
                // size.
                file.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                // The size is stored as 16.16 fixed point, so 1280 << 16 becomes 1280.
                int w = file.readInt() >> 16;
                int h = file.readInt() >> 16;
                // A track with width 0, such as audio, leaves the size unchanged; a later video
                // track overwrites it.
                if (w > 0) {
                    width = w;
                    height = h;
                }
            }
            from += size;
        }
    }
}
