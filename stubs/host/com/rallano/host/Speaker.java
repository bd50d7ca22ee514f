package com.rallano.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's audio playback behind MediaPlayer (registered in
 * robolectric.properties): Robolectric's MediaPlayer only plays sources it was told about, so a
 * file source is made known with the length of its AMR-NB frames (20 ms each); playback then runs
 * in Robolectric time and completes at the end.
 */
@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {

    private static final int FRAME_BYTES = 32;
    private static final int FRAME_MILLIS = 20;
    private static final int AMR_HEADER = 6;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            int millis = (int) Math.max(0, (file.length() - AMR_HEADER) / FRAME_BYTES * FRAME_MILLIS);
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(millis, 0));
        }
        super.setDataSource(path);
    }
}
