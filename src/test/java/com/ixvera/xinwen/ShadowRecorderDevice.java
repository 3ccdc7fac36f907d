package com.ixvera.xinwen;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's video recorder, a host (Robolectric's recorder writes nothing): on
 * stop it writes an MP4 header with the time recorded on the clock and the video size, and a
 * data box as long as the bit rate gives. ShadowRetrieverDevice reads it back.
 */
@Implements(MediaRecorder.class)
public class ShadowRecorderDevice extends ShadowMediaRecorder {

    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Uptime is Robolectric's clock, so the length recorded is what the wait steps moved, not
        // real time.
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long ms = SystemClock.uptimeMillis() - started;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getOutputPath())))) {
            // ftyp: 8-byte header, brand, then a 4-byte version, 16 bytes in all.
            box(out, 16, "ftyp");
            out.writeBytes("isom");
            out.writeInt(0);
            // moov 216 = 8-byte header + mvhd 108 + trak 100.
            box(out, 216, "moov");
            // mvhd 108 = 8 header + 12 (version, flags, two times) + timescale 4 + duration 4 +
            // 80; a timescale of 1000 makes the duration milliseconds.
            box(out, 108, "mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt((int) ms);
            out.write(new byte[80]);
            box(out, 100, "trak");
            // tkhd 92 = 8 header + 76 + width 4 + height 4, the layout ShadowRetrieverDevice skips
            // over.
            box(out, 92, "tkhd");
            out.write(new byte[76]);
            // Width and height are 16.16 fixed point, hence the shift.
            out.writeInt(getVideoWidth() << 16);
            out.writeInt(getVideoHeight() << 16);
            // Bytes = bits per second × ms / 8000; 8,000,000 bps for 1000 ms gives 1,000,000
            // bytes. The product is taken in long.
            long data = (long) getVideoEncodingBitRate() * ms / 8000;
            box(out, (int) (8 + data), "mdat");
            for (long i = 0; i < data; i++) {
                out.write(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void box(DataOutputStream out, int size, String type) throws IOException {
        out.writeInt(size);
        out.writeBytes(type);
    }
}
