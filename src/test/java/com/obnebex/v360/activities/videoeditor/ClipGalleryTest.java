package com.obnebex.v360.activities.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obnebex.common.view.grid.StickyGridHeadersBaseAdapterWrapper;
import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.v360.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The gallery of exported clips, read from the media store: grouped under month headers, and
 * deleted through the selection bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipGalleryTest {

    /** The phone's media store: video rows of the clips folder and one elsewhere. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<Object[]> found = new ArrayList<>();
            String folder = args[0].replace("%", "");
            for (Object[] row : rows) {
                if (((String) row[1]).contains(folder)) {
                    found.add(row);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare((Long) b[4], (Long) a[4]));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[column(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private static int column(String name) {
            switch (name) {
                case "_id": return 0;
                case "_data": return 1;
                case "_display_name": return 2;
                case "_size": return 3;
                default: return 4;
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            rows.removeIf(row -> row[1].equals(args[0]));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String clipPath(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "V360/V360 Clips");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 14, 5);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        Locale.setDefault(Locale.US);
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.rows.add(new Object[]{1L, clipPath("Beach.mp4"), "Beach.mp4", 10L, date(2024, Calendar.MARCH, 20)});
        MediaStoreProvider.rows.add(new Object[]{2L, clipPath("Hike.mp4"), "Hike.mp4", 10L, date(2024, Calendar.JANUARY, 3)});
        MediaStoreProvider.rows.add(new Object[]{3L, clipPath("Park.mp4"), "Park.mp4", 10L, date(2024, Calendar.MARCH, 2)});
        MediaStoreProvider.rows.add(new Object[]{4L, "/sdcard/DCIM/Other.mp4", "Other.mp4", 10L, date(2024, Calendar.MARCH, 5)});
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @Test
    public void clipsAreGroupedByMonthNewestFirst() {
        ClipGallery gallery = Robolectric.buildActivity(ClipGallery.class).setup().get();
        StickyGridHeadersGridView grid = gallery.findViewById(R.id.gridView1);
        StickyGridHeadersBaseAdapterWrapper cells = (StickyGridHeadersBaseAdapterWrapper) grid.getAdapter();

        // Two columns: March = header row + 2 clips, January = header row + 1 clip + 1 filler.
        assertEquals(8, cells.getCount());
        assertEquals("March 2024", headerText(cells, grid, 0));
        assertTrue(((String) cells.getItem(2)).endsWith("Beach.mp4"));
        assertTrue(((String) cells.getItem(3)).endsWith("Park.mp4"));
        assertEquals("January 2024", headerText(cells, grid, 4));
        assertTrue(((String) cells.getItem(6)).endsWith("Hike.mp4"));
    }

    private static String headerText(StickyGridHeadersBaseAdapterWrapper cells, StickyGridHeadersGridView grid, int position) {
        return ((TextView) cells.getView(position, null, grid).getTag()).getText().toString();
    }

    @Test
    public void deletingASelectedClipRemovesItsRowAndFile() {
        ClipGallery gallery = Robolectric.buildActivity(ClipGallery.class).setup().get();
        StickyGridHeadersGridView grid = gallery.findViewById(R.id.gridView1);
        String park = (String) MediaStoreProvider.rows.get(2)[1];

        // Grid cell 3 is the second clip of March.
        grid.setItemChecked(3, true);
        assertEquals(1, gallery.adapter.getSelectedCount());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        gallery.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) gallery.getFragmentManager().findFragmentByTag("fragment_delete_clips");
        dialog.getView().findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, MediaStoreProvider.rows.size());
        for (Object[] row : MediaStoreProvider.rows) {
            assertFalse(row[1].equals(park));
        }
        assertFalse(new File(park).exists());
        assertTrue(new File((String) MediaStoreProvider.rows.get(0)[1]).exists());
    }
}
