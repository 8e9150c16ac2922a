/*
 * Lists the MediaStore rows of one MIME type under a content URI as MediaItems.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the MediaStore rows of one MIME type.
 */
public final class MediaQuery {

    public static List<MediaItem> query(Context context, Uri uri, String mimeType) {
        List<MediaItem> items = new ArrayList<>();
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        // The MIME type is passed as a bound argument rather than spliced into the selection text.
        // Try-with-resources closes the cursor, and a null cursor skips the loop and gives an
        // empty list.
        try (Cursor cursor = context.getContentResolver().query(uri, columns,
                MediaStore.MediaColumns.MIME_TYPE + "=?", new String[] {mimeType}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the display name, 1 the path
                // and 2 the MIME type.
                items.add(new MediaItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return items;
    }
}
