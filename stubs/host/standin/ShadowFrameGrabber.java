package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Stands in for what a device's frame grabber (MediaMetadataRetriever) gives for a video file on
 * the device: a frame of the camera's size (640x480, one colour, as no decoder runs on the host),
 * where Robolectric's own gives none unless a frame was added for that source.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFrameGrabber extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && path != null && new File(path).isFile()) {
            // A fixed one-colour frame for any existing file and any timeUs, unlike real decoding.
            frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40, 90, 160));
        }
        return frame;
    }
}
