package com.rallano.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's microphone behind MediaRecorder (registered in
 * robolectric.properties): Robolectric's MediaRecorder records nothing, so on stop() this writes
 * the AMR-NB file at the setOutputFile path, one 20 ms frame of silence for each 20 ms of
 * (Robolectric) time between start() and stop().
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    /** An AMR-NB 12.2 kbit/s frame: header byte, then 31 bytes of speech data (silence here). */
    private static final int FRAME_BYTES = 32;
    private static final int FRAME_MILLIS = 20;

    private String path;
    private long startedAt;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long frames = (SystemClock.elapsedRealtime() - startedAt) / FRAME_MILLIS;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[FRAME_BYTES];
            frame[0] = 0x3C;
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
