/*
 * Shows video clips from a MediaStore cursor in a grid with section headers, a thumbnail per cell
 * and a selection overlay. bindView fills each cell with the clip's display name and starts a
 * ClipThumbnailTask that loads the thumbnail off the main thread. getHeaderId and getHeaderView
 * both sort a clip's "datetaken" time into this week, last week, this month or its own calendar
 * month, checked in that order. Selection is a set of cursor positions that enterSelectionMode,
 * setItemSelected and exitSelectionMode change before redrawing. getItem returns the clip's file
 * path from the "_data" column instead of the cursor row.
 */
package com.obnebex.v360.browse;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnebex.common.view.grid.HeaderAdapter;
import com.obnebex.v360.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class ClipGalleryAdapter extends CursorAdapter implements HeaderAdapter {
    Context context;
    private Set<Long> headerKeys;
    /**
     * Only while this is true does setItemSelected redraw the grid; exitSelectionMode clears the
     * selection together with it.
     */
    private boolean selectionMode;
    /**
     * Holds cursor positions, not clip ids, so a selection stays with the position if the cursor's
     * rows change.
     */
    private Set<Integer> selectedPositions;

    public ClipGalleryAdapter(Context context, Cursor cursor) {
        // The third argument asks CursorAdapter to requery and redraw when the cursor's content
        // changes.
        super(context, cursor, true);
        this.context = context;
        this.selectedPositions = new HashSet();
        this.headerKeys = new HashSet();
    }

    /**
     * True when the time falls in the current week number of the current calendar year, judged in
     * the default time zone and locale.
     */
    private static boolean isThisWeek(long j) {
        Calendar instance = Calendar.getInstance();
        int i = instance.get(Calendar.WEEK_OF_YEAR);
        int i2 = instance.get(Calendar.YEAR);
        instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return i == instance.get(Calendar.WEEK_OF_YEAR) && i2 == instance.get(Calendar.YEAR);
    }

    private static boolean isThisMonth(long j) {
        Calendar instance = Calendar.getInstance();
        int i = instance.get(Calendar.MONTH);
        int i2 = instance.get(Calendar.YEAR);
        instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return i == instance.get(Calendar.MONTH) && i2 == instance.get(Calendar.YEAR);
    }

    private static boolean isLastWeek(long j) {
        Calendar instance = Calendar.getInstance();
        // Field 5 is the day of month, so this steps back seven days from now and reads that day's
        // week and year, e.g. from week 10 it compares against week 9.
        instance.add(5, -7);
        int i = instance.get(Calendar.WEEK_OF_YEAR);
        int i2 = instance.get(Calendar.YEAR);
        instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        return i == instance.get(Calendar.WEEK_OF_YEAR) && i2 == instance.get(Calendar.YEAR);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.txtName)).setText(cursor.getString(cursor.getColumnIndex("_display_name")));
        ImageView imageView = (ImageView) view.findViewById(R.id.imgThumbnail);
        long j = cursor.getLong(cursor.getColumnIndex("_id"));
        // Every bind starts its own thumbnail task, which fills this image view when it finishes.
        // A task still running from an earlier bind of this view is cancelled first.
        Object previousTask = imageView.getTag(R.id.imgThumbnail);
        if (previousTask instanceof AsyncTask) {
            ((AsyncTask) previousTask).cancel(true);
        }
        ClipThumbnailTask thumbnailTask = new ClipThumbnailTask(this, j, imageView);
        imageView.setTag(R.id.imgThumbnail, thumbnailTask);
        thumbnailTask.execute(new Void[0]);
        // The cursor position is the key that selectedPositions is checked against.
        int position = cursor.getPosition();
        if (selectedPositions.contains(position)) {
            View findViewById = view.findViewById(R.id.selector);
            if (findViewById != null) {
                findViewById.setVisibility(View.VISIBLE);
                // The overlay is stretched to the cell's current height so it covers the whole
                // cell.
                findViewById.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.getHeight()));
            }
        } else {
            View findViewById = view.findViewById(R.id.selector);
            if (findViewById != null) {
                // Visibility 4 is INVISIBLE, so the overlay keeps its place in the layout but is
                // not drawn.
                findViewById.setVisibility(4);
            }
        }
    }

    /**
     * Positions already in the set stay selected; only the redraw and later setItemSelected calls
     * change.
     */
    public final void enterSelectionMode() {
        this.selectionMode = true;
        super.notifyDataSetChanged();
    }

    public final void exitSelectionMode() {
        // Clearing before the redraw makes every cell bind with its overlay hidden.
        this.selectedPositions.clear();
        this.selectionMode = false;
        super.notifyDataSetChanged();
    }

    public final int getSelectedCount() {
        return this.selectedPositions.size();
    }

    /**
     * Returns the adapter's own set, not a copy, so changes made by a caller change which cells
     * show as selected on the next redraw.
     */
    public final Set<Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    // 0, 1 and 2 stand for this week, last week and this month; older clips are grouped by the start of their month
    @Override
    public final long getHeaderId(int i) {
        // Moves the base cursor to row i; the header comes from that row's capture time.
        Cursor cursor = (Cursor) super.getItem(i);
        long j = cursor.getLong(cursor.getColumnIndex("datetaken"));
        // The checks run in this order, so a clip from last week that is also in the current month
        // gets 1, not 2.
        if (isThisWeek(j)) {
            this.headerKeys.add(0L);
            return 0;
        } else if (isLastWeek(j)) {
            this.headerKeys.add(1L);
            return 1;
        } else if (isThisMonth(j)) {
            this.headerKeys.add(2L);
            return 2;
        } else {
            // Fields 5, 11, 12, 13 and 14 are day of month, hour of day, minute, second and
            // millisecond, so this gives midnight on the first of the clip's month. For example, a
            // clip from the 17th at 14:30 keys to the 1st at 00:00, so all clips of one older
            // month share a header.
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(j);
            instance.set(5, 1);
            instance.set(11, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            this.headerKeys.add(instance.getTimeInMillis());
            return instance.getTimeInMillis();
        }
    }

    @Override
    public final View getHeaderView(int i, View view, ViewGroup viewGroup) {
        ClipHeaderHolder clipHeaderHolder;
        if (view == null) {
            clipHeaderHolder = new ClipHeaderHolder();
            // Inflated against the parent without attaching, and the holder is stored in the tag
            // so a reused header skips the lookup.
            view = LayoutInflater.from(this.context).inflate(R.layout.activity_clip_gallery_header, viewGroup, false);
            clipHeaderHolder.titleView = (TextView) view.findViewById(R.id.txtInfo);
            view.setTag(clipHeaderHolder);
        } else {
            clipHeaderHolder = (ClipHeaderHolder) view.getTag();
        }
        Cursor cursor = (Cursor) super.getItem(i);
        long j = cursor.getLong(cursor.getColumnIndex("datetaken"));
        // Repeats the checks of getHeaderId in the same order so the text matches the group it
        // heads; older months show the month name and year in the default locale.
        if (isThisWeek(j)) {
            clipHeaderHolder.titleView.setText(this.context.getString(R.string.clipgallery_header_current));
        } else if (isLastWeek(j)) {
            clipHeaderHolder.titleView.setText(this.context.getString(R.string.clipgallery_header_lastweek));
        } else if (isThisMonth(j)) {
            clipHeaderHolder.titleView.setText(this.context.getString(R.string.clipgallery_header_lastmonth));
        } else {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(j);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            clipHeaderHolder.titleView.setText(simpleDateFormat.format(instance.getTime()));
        }
        return view;
    }

    @Override
    public final Object getItem(int i) {
        Cursor cursor = (Cursor) super.getItem(i);
        // Callers of getItem receive the file path String, not the Cursor the base class would
        // return.
        return cursor.getString(cursor.getColumnIndex("_data"));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Only inflates; CursorAdapter calls bindView afterwards to fill the cell.
        return LayoutInflater.from(context).inflate(R.layout.activity_clip_gallery_item, viewGroup, false);
    }

    /**
     * Adds or removes position i; a duplicate add or removing an absent position leaves the set
     * unchanged. Outside selection mode the change is stored but not shown until the next redraw.
     */
    public final void setItemSelected(int i, boolean z) {
        if (z) {
            this.selectedPositions.add(i);
        } else {
            this.selectedPositions.remove(i);
        }
        if (this.selectionMode) {
            super.notifyDataSetChanged();
        }
    }
}
