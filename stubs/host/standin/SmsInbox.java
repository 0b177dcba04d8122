package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's SMS store (content://sms, the system's telephony provider): its inbox
 * (_id, body, read, date) as the app queries it and marks messages read; receive() is an SMS
 * arriving, which the store announces as a change of content://sms/inbox.
 */
public class SmsInbox extends ContentProvider {

    private static final List<Object[]> inbox = new ArrayList<Object[]>();

    public static void receive(String body) {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        synchronized (inbox) {
            inbox.add(new Object[] {String.valueOf(inbox.size() + 1), body, "0", System.currentTimeMillis()});
        }
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The inbox, newest first, in the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and sort order are ignored and rows always come newest first, unlike the
        // telephony provider, which applies them.
        String[] columns = projection != null ? projection : new String[] {"_id", "body", "read", "date"};
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (inbox) {
            for (int i = inbox.size() - 1; i >= 0; i--) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = inbox.get(i)[java.util.Arrays.asList("_id", "body", "read", "date").indexOf(columns[c])];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** Sets "read" of the message whose _id is the first argument. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (inbox) {
            for (Object[] message : inbox) {
                // The selection text is ignored; its first argument is taken as the _id.
                if (message[0].equals(selectionArgs[0]) && values.containsKey("read")) {
                    message[2] = values.getAsString("read");
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
