/*
 * Tests the clip gallery screen against a content provider whose rows setUp fills with four clips.
 * Three of the clips are files under the exported-clips folder on external storage; the fourth is
 * elsewhere and never reaches the grid. Each test builds the activity fresh and reads the
 * sticky-header grid and its adapter. Deletion goes through the selection action mode, the delete
 * menu item, and the confirm fragment tagged fragment_delete_clips with its buttons. The
 * provider's rows list is static and shared, so setUp empties it before refilling it.
 */
package com.obnebex.v360.activities.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import standin.phone.PhoneMedia;

/**
 * The gallery of exported clips, read from the media store: grouped under month headers, and
 * deleted through the selection bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipGalleryTest {

    /**
     * Returns the absolute path of a real empty file in the clips folder, so the delete test can
     * check that the file is removed. mkdirs and createNewFile return false rather than throwing
     * when the folder or file already exists, so repeated setUp runs still pass.
     */
    private String clipPath(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "V360/V360 Clips");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    /**
     * Gives millis for 14:05 local time on the given day. clear() drops the current seconds and
     * milliseconds, so each run yields the same value. month is zero-based, like the Calendar
     * constants the callers pass.
     */
    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 14, 5);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() throws Exception {
        // Fixes the locale so month headers format in English, as in "March 2024".
        Locale.setDefault(Locale.US);
        // Each row holds an id, the file path (read back as row[1]), the file name, 10L and a date
        // in millis.
        PhoneMedia.Store.rows.clear();
        PhoneMedia.Store.rows.add(new Object[]{1L, clipPath("Beach.mp4"), "Beach.mp4", 10L, date(2024, Calendar.MARCH, 20)});
        PhoneMedia.Store.rows.add(new Object[]{2L, clipPath("Hike.mp4"), "Hike.mp4", 10L, date(2024, Calendar.JANUARY, 3)});
        PhoneMedia.Store.rows.add(new Object[]{3L, clipPath("Park.mp4"), "Park.mp4", 10L, date(2024, Calendar.MARCH, 2)});
        // This row's path lies outside the clips folder. The eight-cell count below shows it is
        // not listed.
        PhoneMedia.Store.rows.add(new Object[]{4L, "/sdcard/DCIM/Other.mp4", "Other.mp4", 10L, date(2024, Calendar.MARCH, 5)});
        // Registers the provider under the authority "media", so the activity's queries read these
        // rows.
        Robolectric.buildContentProvider(PhoneMedia.Store.class).create("media");
    }

    @Test
    public void clipsAreGroupedByMonthNewestFirst() {
        ClipGallery gallery = Robolectric.buildActivity(ClipGallery.class).setup().get();
        StickyGridHeadersGridView grid = gallery.findViewById(R.id.gridView1);
        StickyGridHeadersBaseAdapterWrapper cells = (StickyGridHeadersBaseAdapterWrapper) grid.getAdapter();

        // Two columns: March = header row + 2 clips, January = header row + 1 clip + 1 filler.
        assertEquals(8, cells.getCount());
        // A header cell's text is held in its view's tag, which headerText reads.
        assertEquals("March 2024", headerText(cells, grid, 0));
        // Beach (the 20th) comes before Park (the 2nd), so clips also run newest first within a
        // month.
        assertTrue(((String) cells.getItem(2)).endsWith("Beach.mp4"));
        assertTrue(((String) cells.getItem(3)).endsWith("Park.mp4"));
        // January's header starts at cell 4 because March filled cells 0 to 3: a two-cell header
        // row and then two clips.
        assertEquals("January 2024", headerText(cells, grid, 4));
        assertTrue(((String) cells.getItem(6)).endsWith("Hike.mp4"));
        // The header row's second cell holds no clip and takes no tap.
        assertNull(cells.getItem(1));
        assertFalse(cells.isEnabled(1));
    }

    private static String headerText(StickyGridHeadersBaseAdapterWrapper cells, StickyGridHeadersGridView grid, int position) {
        return ((TextView) cells.getView(position, null, grid).getTag()).getText().toString();
    }

    @Test
    public void deletingASelectedClipRemovesItsRowFileAndCell() {
        ClipGallery gallery = Robolectric.buildActivity(ClipGallery.class).setup().get();
        StickyGridHeadersGridView grid = gallery.findViewById(R.id.gridView1);
        // rows index 2 is Park, the March clip that grid cell 3 shows.
        String park = (String) PhoneMedia.Store.rows.get(2)[1];

        // Grid cell 3 is the second clip of March.
        grid.setItemChecked(3, true);
        assertEquals(1, gallery.adapter.getSelectedCount());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Showing the dialog only queues a fragment transaction. Executing it is what makes
        // findFragmentByTag and getView work.
        gallery.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) gallery.getFragmentManager().findFragmentByTag("fragment_delete_clips");
        dialog.getView().findViewById(R.id.btnOkay).performClick();
        // Runs the tasks queued on the main looper, so the deletion's posted work finishes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, PhoneMedia.Store.rows.size());
        for (Object[] row : PhoneMedia.Store.rows) {
            assertFalse(row[1].equals(park));
        }
        assertFalse(new File(park).exists());
        // Beach's file is still there, so only the checked clip's file was deleted.
        assertTrue(new File((String) PhoneMedia.Store.rows.get(0)[1]).exists());
        // The store's change reaches the grid's cursor at once: the clip is gone from the grid.
        assertEquals(2, gallery.adapter.getCount());
        for (int i = 0; i < gallery.adapter.getCount(); i++) {
            assertFalse(park.equals(gallery.adapter.getItem(i)));
        }
    }

    @Test
    public void deleteConfirmOpenWhileTheScreenIsRecreatedComesBackAndCancels() {
        // The controller is kept so the same activity can be recreated, as it would be on a
        // configuration change.
        ActivityController<ClipGallery> controller = Robolectric.buildActivity(ClipGallery.class).setup();
        StickyGridHeadersGridView grid = controller.get().findViewById(R.id.gridView1);
        grid.setItemChecked(3, true);
        controller.get().actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);

        // recreate() destroys this instance and builds a new one from its saved state. The new
        // instance's fragment manager must hold the dialog again.
        controller.recreate();
        ClipGallery gallery = controller.get();
        gallery.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) gallery.getFragmentManager().findFragmentByTag("fragment_delete_clips");
        dialog.getView().findViewById(R.id.btnCancel).performClick();
        gallery.getFragmentManager().executePendingTransactions();
        assertNull(gallery.getFragmentManager().findFragmentByTag("fragment_delete_clips"));
        // All four rows remain, so cancelling deleted nothing.
        assertEquals(4, PhoneMedia.Store.rows.size());
    }
}
