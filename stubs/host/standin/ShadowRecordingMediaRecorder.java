package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;

/**
 * Stands in for what a device's MediaRecorder gives (Robolectric's own writes nothing): once
 * recording starts, the output file exists and holds the recording, an MP4 file ('ftyp' box
 * first) as the device's encoder writes it. Playing it back goes through Robolectric's
 * MediaPlayer, which StartApp gives a media description.
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (getOutputPath() == null) {
            return;
        }
        try {
            // Only these fixed bytes are written, never recorded sound, unlike a device's
            // MediaRecorder.
            FileOutputStream out = new FileOutputStream(getOutputPath());
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
            out.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
