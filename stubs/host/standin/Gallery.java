package standin;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stands in for the device's camera and media scanner (the gallery): add(name) puts a photo (a
 * PNG, or a JPEG by the name's ending), addVideo(name) a recorded video, into the media store
 * (Robolectric's media provider) and writes its file where the store says it lies, as the camera
 * app would; the app's gallery queries then find it.
 */
public class Gallery {

    /** A photo on the device; returns its path. */
    public static String add(String name) throws Exception {
        return store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
                Environment.DIRECTORY_PICTURES, BackendServer.png(320, 240, name.hashCode()));
    }

    /** A video the camera recorded (an MP4 file); returns its content URI, as the gallery hands it out. */
    public static android.net.Uri addVideo(String name) throws Exception {
        store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", Environment.DIRECTORY_MOVIES,
                new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
        return last;
    }

    private static android.net.Uri last;

    private static String store(android.net.Uri table, String name, String type, String folder, byte[] data) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        last = resolver.insert(table, values);
        android.database.Cursor row = resolver.query(last, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file.getPath();
    }
}
