package standin;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stands in for the device's camera and media scanner (the gallery's images): add(name) puts a
 * photo (a PNG, or a JPEG by the name's ending) into the media store (Robolectric's media
 * provider) and writes its file where the store says it lies, as the camera app would; the app's
 * gallery queries then find it.
 */
public class Gallery {

    /** A photo on the device; returns its path. */
    public static String add(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        android.database.Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(BackendServer.png(320, 240, name.hashCode()));
        out.close();
        return file.getPath();
    }
}
