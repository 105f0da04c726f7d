/*
 * Builds a MediaList from JSON items, hands it to MediaBrowserAdapter and checks how the adapter
 * groups and filters it. getHeaderId is the start of an item's calendar day, so items on one day
 * share an id and an item just after midnight gets the next day's id. The filter indices are
 * checked by the names they keep: 1 shows everything, 2 the photos and 3 the videos. Under filter
 * 2 the two type-2 items are treated differently, so that filter depends on more than the type
 * field.
 */
package com.obnebex.v360.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obnebex.v360.R;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the media list rests on: one header per calendar day, and the kinds each filter keeps. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserAdapterTest {

    /**
     * Fills the JSON keys that MediaItem.fromJson reads. Only the name, type and date vary between
     * items.
     */
    private static MediaItem item(String name, int cameraType, long date) throws Exception {
        return MediaItem.fromJson(new JSONObject().put("fname", name).put("type", cameraType)
                .put("date", date).put("sizeInBytes", 4).put("recLength", 10).put("items", 3));
    }

    /**
     * Gives millis for a local time in March 2026. clear() zeroes seconds and milliseconds, so
     * header ids can be compared exactly.
     */
    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Collects the names of the items listed under the adapter's current filter. It returns a set,
     * so the order of items does not matter.
     */
    private static Set<String> shown(MediaBrowserAdapter adapter) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((MediaItem) adapter.getItem(i)).getFileName());
        }
        return names;
    }

    @Test
    public void headersGroupItemsByCalendarDay() throws Exception {
        MediaList list = new MediaList("/", "http://127.0.0.1/media");
        list.addItem(item("Photo_0001.jpg", 0, at(3, 9, 30)));
        list.addItem(item("Photo_0002.jpg", 0, at(3, 18, 10)));
        // 00:05 on the 4th falls on a new day, even though it is under six hours after the 18:10
        // item.
        list.addItem(item("Photo_0003.jpg", 0, at(4, 0, 5)));
        MediaBrowserAdapter adapter = new MediaBrowserAdapter(RuntimeEnvironment.getApplication(), R.layout.fragment_mediabrowser_item);
        adapter.setModel(list);
        // Filter 1 keeps every item, so positions 0 to 2 are the three photos.
        adapter.setFilter(1);

        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // The id is midnight of the item's day in millis: 00:05 on the 4th gives 00:00 on the 4th.
        assertEquals(at(4, 0, 0), adapter.getHeaderId(2));
    }

    @Test
    public void cameraTypesFallIntoThePhotoAndVideoFilters() throws Exception {
        MediaList list = new MediaList("/", "http://127.0.0.1/media");
        list.addItem(item("Photo_0001.jpg", 0, at(3, 9, 0)));
        // Both this item and the next carry type 2, yet only this one appears under filter 2.
        list.addItem(item("Photo_Burst_0002", 2, at(3, 9, 1)));
        list.addItem(item("Photo_Timelapse_0003", 2, at(3, 9, 2)));
        list.addItem(item("Video_0004.mp4", 1, at(3, 9, 3)));
        list.addItem(item("Video_Timelapse_0005.mp4", 1, at(3, 9, 4)));
        MediaBrowserAdapter adapter = new MediaBrowserAdapter(RuntimeEnvironment.getApplication(), R.layout.fragment_mediabrowser_item);
        adapter.setModel(list);

        adapter.setFilter(2);
        assertEquals(new HashSet<>(java.util.Arrays.asList("Photo_0001.jpg", "Photo_Burst_0002")), shown(adapter));
        adapter.setFilter(3);
        assertEquals(new HashSet<>(java.util.Arrays.asList("Video_0004.mp4", "Video_Timelapse_0005.mp4")), shown(adapter));
        adapter.setFilter(1);
        // With filter 1 all five items are listed, whatever their type.
        assertEquals(5, adapter.getCount());
    }
}
