package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the device's media provider (authority "media"), which the host lacks: the
 * images of the gallery (what a device's camera or downloads put there), the scan that Android
 * does of a file:// EXTRA_OUTPUT before a camera app gets it (MediaStore.scanFile, giving the file
 * a content:// URI), and reading and writing an image through that URI. Also the two system apps
 * that use it: the camera, which writes a photo to the output it was given, and the gallery
 * picker, which hands back one of its images.
 */
public class HostMedia extends ContentProvider {

    /** the images' files, by row (id = index + 1), oldest first */
    private static final List<File> images = new ArrayList<File>();

    /** Registers the provider with the host's content resolver. */
    public static void register() {
        images.clear();
        org.robolectric.Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
    }

    /** A photo in the host's gallery, as a device's camera would have stored it; returns its URI. */
    public static Uri addPhoto(String name, int color) throws Exception {
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        OutputStream out = new FileOutputStream(file);
        photo(out, color);
        return scan(file);
    }

    /** Writes a camera photo: a solid picture of the given colour, as JPEG. */
    static void photo(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static synchronized Uri scan(File file) {
        int index = images.indexOf(file.getAbsoluteFile());
        if (index < 0) {
            images.add(file.getAbsoluteFile());
            index = images.size() - 1;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1);
    }

    private static synchronized File fileOf(Uri uri) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return images.get(index);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return out;
    }

    /** The gallery's images (those of the asked MIME types when the selection names them), oldest first. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Projection, selection text and sort order are ignored, unlike MediaStore, which applies
        // them; only the selection arguments filter by MIME type.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE});
        for (int i = 0; i < images.size(); i++) {
            File file = images.get(i);
            String mime = file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
            if (file.length() == 0 || (args != null && !Arrays.asList(args).contains(mime))) {
                continue;
            }
            cursor.addRow(new Object[] {i + 1, file.getAbsolutePath(), mime, file.getName(),
                    file.lastModified() / 1000, file.lastModified() / 1000, file.length()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Always image/jpeg, even for PNG rows, unlike MediaStore, which gives each item's own type.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Stores nothing and returns null, unlike MediaStore, which adds a row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
