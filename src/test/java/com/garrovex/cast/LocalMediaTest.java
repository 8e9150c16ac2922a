/*
 * Tests browsing local media. A ContentProvider registered under the media authority answers
 * queries by MIME type, and ListActivity lists the matches. Taps lead to PlayVideoActivity and on
 * to ControlActivity, each carrying the file's path and type. list lays out the RecyclerView by
 * hand so its rows exist, and tap clicks a row and returns the intent it started. The last test
 * fetches a file over HTTP from the app's loopback server.
 */
package com.garrovex.cast;

import static android.provider.MediaStore.MediaColumns.DATA;
import static android.provider.MediaStore.MediaColumns.DISPLAY_NAME;
import static android.provider.MediaStore.MediaColumns.MIME_TYPE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class LocalMediaTest extends AppTestBase {

    /** Stands in for MediaStore: answers by the MIME type in the selection arguments. */
    public static class Media extends ContentProvider {
        /**
         * Each row holds a name, path and MIME type. Two rows are video/mp4, so a video query
         * returns Beach then Party, in this order.
         */
        static final String[][] ROWS = {{"Beach.mp4", "/m/Beach.mp4", "video/mp4"},
                {"Cat.png", "/m/Cat.png", "image/png"}, {"Party.mp4", "/m/Party.mp4", "video/mp4"}};

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has only the columns the caller asked for. Adding by column name ignores
            // any column not among them, so the three values fit any projection.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : ROWS) {
                // Only the first selection argument is compared; the selection text itself is
                // ignored.
                if (row[2].equals(args[0])) {
                    cursor.newRow().add(DISPLAY_NAME, row[0]).add(DATA, row[1]).add(MIME_TYPE, row[2]);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        // Registering under "media", the MediaStore authority, sends the app's MediaStore queries
        // to this provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private static RecyclerView list(Intent intent) {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.list_recycle);
        // An exact 800 by 800 measure and layout make the RecyclerView bind its rows, so
        // getChildAt finds them. The height leaves room for every row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 800);
        return rv;
    }

    private static Intent tap(RecyclerView rv, int position) {
        // The child index equals the item position only while the list is unscrolled, as it always
        // is in these tests.
        rv.getChildAt(position).performClick();
        return shadowOf((ListActivity) rv.getContext()).getNextStartedActivity();
    }

    @Test
    public void videoListShowsMatchingItemsAndTapPlaysOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_videos).performClick();
        RecyclerView rv = list(shadowOf(main).getNextStartedActivity());
        // Only the two video/mp4 rows match; Cat.png is left out.
        assertEquals(2, rv.getChildCount());
        assertEquals("Beach.mp4", ((TextView) rv.getChildAt(0)).getText().toString());
        assertEquals("Party.mp4", ((TextView) rv.getChildAt(1)).getText().toString());

        // Tapping the second row plays Party.mp4. A video intent carries path and type, but no
        // type_int.
        Intent play = tap(rv, 1);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/m/Party.mp4", play.getStringExtra("path"));
        assertEquals("video/mp4", play.getStringExtra("type"));
        assertFalse(play.hasExtra("type_int"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals("Party.mp4", ((TextView) player.findViewById(R.id.play_title)).getText().toString());
        assertEquals("/m/Party.mp4", shadowOf((VideoView) player.findViewById(R.id.play_video)).getVideoPath());
    }

    @Test
    public void imageShowsAndCastOpensControlWithPathAndType() {
        // type_int 2 together with a title lists the image row, and the tap passes type_int on.
        Intent intent = new Intent().putExtra("title", "Images").putExtra("type_int", 2);
        Intent play = tap(list(intent), 0);
        assertEquals(2, play.getIntExtra("type_int", 0));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals("Cat.png", ((TextView) player.findViewById(R.id.play_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_image).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play_video).getVisibility());

        player.findViewById(R.id.play_cast).performClick();
        Intent control = shadowOf(player).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("/m/Cat.png", control.getStringExtra("path"));
        assertEquals("image/png", control.getStringExtra("type"));
    }

    @Test
    public void listStaysEmptyWithoutTitleOrWithUnknownType() {
        // A missing title, or a type_int of 4, leaves the adapter with no items.
        assertEquals(0, list(new Intent().putExtra("type_int", 1)).getAdapter().getItemCount());
        assertEquals(0, list(new Intent().putExtra("title", "X").putExtra("type_int", 4)).getAdapter().getItemCount());
    }

    /** A sandbox of its own: its App meets the port held by an App of another class loader. */
    @Test
    @Config(instrumentedPackages = "storage")
    public void serverGivesFileAtRequestPathAnd404OtherwiseOnLoopback() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), bytes);
        HttpURLConnection found = (HttpURLConnection) new URL("http://127.0.0.1:8192" + file.getPath()).openConnection();
        // The content type follows the .mp4 suffix, and the body is the five bytes exactly as
        // written.
        assertEquals("video/mp4", found.getContentType());
        assertArrayEquals(bytes, found.getInputStream().readAllBytes());
        // A path with an extra x names no file and gets 404.
        HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:8192" + file.getPath() + "x").openConnection();
        assertEquals(404, missing.getResponseCode());
    }
}
