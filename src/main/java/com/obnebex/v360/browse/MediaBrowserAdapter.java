/*
 * Shows media items in a grid grouped under one header per calendar day, each with a type badge,
 * an info label, a thumbnail loaded through Universal Image Loader and a selection overlay.
 * setModel keeps the full MediaList and setFilter copies the matching items into the adapter, so
 * the model is the source and the adapter a filtered view of it. While a thumbnail loads, a
 * ThumbnailLoadingListener animates the row's progress icon with one of the two shared animations
 * and reveals the thumbnail when loading completes. Removal goes through removeItem so an item
 * leaves both the grid and the model.
 */
package com.obnebex.v360.browse;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.common.view.selection.SelectionArrayAdapter;
import com.obnebex.v360.R;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;
import com.obnebex.v360.views.image.HarryPotterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public final class MediaBrowserAdapter extends SelectionArrayAdapter {
    /**
     * The "thumbnail" extra is handed to the image downloader with each request; views reset their
     * image before loading, and results are cached in memory and rotated per EXIF data.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().extraForDownloader("thumbnail").cacheInMemory(true).considerExifParams(true).resetViewBeforeLoading(true).build();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The filter mode last set, kept so setModel can reapply it.
     */
    private int mode;
    private MediaList model;
    /**
     * Type 1 means relative to the view's own size, so this moves the icon from its place to one
     * width to the right, and slideOutAnimation moves it the other way. All rows share both
     * instances.
     */
    TranslateAnimation slideInAnimation = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f, 1, 0.0f);
    TranslateAnimation slideOutAnimation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);

    /**
     * The int argument is not used.
     */
    public MediaBrowserAdapter(Context context, int i) {
        super(context, R.layout.fragment_mediabrowser_item);
        // Repeat count -1 is infinite and mode 2 is REVERSE, so each animation slides back and
        // forth at constant speed, one second per pass.
        this.slideInAnimation.setRepeatCount(-1);
        this.slideInAnimation.setRepeatMode(2);
        this.slideInAnimation.setDuration(1000);
        this.slideInAnimation.setInterpolator(new LinearInterpolator());
        this.slideOutAnimation.setRepeatCount(-1);
        this.slideOutAnimation.setRepeatMode(2);
        this.slideOutAnimation.setDuration(1000);
        this.slideOutAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Mode 1 keeps every item, 2 keeps types 1 and 3, 3 keeps types 4 and 5, and any other mode
     * leaves the adapter empty. Without a model only the mode is stored, to be applied by
     * setModel.
     */
    public final void setFilter(int i) {
        this.mode = i;
        if (this.model != null) {
            super.clear();
            if (i == 1) {
                super.addAll(this.model.getItems());
                return;
            }
            Collection items = this.model.getItems();
            Collection arrayList = new ArrayList();
            for (MediaItem mediaItem : (Collection<MediaItem>) items) {
                if (i == 2) {
                    if (mediaItem.getType() == 1 || mediaItem.getType() == 3) {
                        arrayList.add(mediaItem);
                    }
                } else if (i == 3 && (mediaItem.getType() == 5 || mediaItem.getType() == 4)) {
                    arrayList.add(mediaItem);
                }
            }
            super.addAll(arrayList);
        }
    }

    private Calendar getDateAt(int i) {
        Date date = ((MediaItem) super.getItem(i)).getDate();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Fields 11 to 14 are hour of day, minute, second and millisecond, so this gives local
        // midnight of the item's day and items from the same day share a header id.
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance;
    }

    @Override
    public final long getHeaderId(int i) {
        return getDateAt(i).getTimeInMillis();
    }

    @Override
    public final View getHeaderView(int i, View view, ViewGroup viewGroup) {
        MediaHeaderHolder mediaHeaderHolder;
        if (view == null) {
            mediaHeaderHolder = new MediaHeaderHolder();
            view = LayoutInflater.from(super.getContext()).inflate(R.layout.fragment_mediabrowser_header, viewGroup, false);
            mediaHeaderHolder.titleView = (TextView) view.findViewById(R.id.txtInfo);
            view.setTag(mediaHeaderHolder);
        } else {
            mediaHeaderHolder = (MediaHeaderHolder) view.getTag();
        }
        // The header text uses the device's short date format.
        mediaHeaderHolder.titleView.setText(DateFormat.getDateFormat(super.getContext()).format(getDateAt(i).getTime()));
        return view;
    }

    @Override
    public final void remove(Object item) {
        // Routes removal through removeItem so the item also leaves the model; otherwise a later
        // setFilter would bring it back.
        removeItem((MediaItem) item);
    }

    public final void setModel(MediaList mediaList) {
        this.model = mediaList;
        // Reapplies the current filter so the grid shows the new model at once.
        setFilter(this.mode);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        MediaItemHolder mediaItemHolder;
        MediaItem mediaItem = (MediaItem) super.getItem(i);
        if (view == null) {
            view = LayoutInflater.from(super.getContext()).inflate(R.layout.fragment_mediabrowser_item, viewGroup, false);
            mediaItemHolder = new MediaItemHolder();
            mediaItemHolder.thumbnailView = (HarryPotterView) view.findViewById(R.id.harryPotterView);
            mediaItemHolder.typeIcon = (ImageView) view.findViewById(R.id.imgType);
            mediaItemHolder.infoText = (TextView) view.findViewById(R.id.txtInfo);
            mediaItemHolder.infoContainer = view.findViewById(R.id.mediaInfo);
            mediaItemHolder.progressContainer = view.findViewById(R.id.imgIntermediateProgressContainer);
            mediaItemHolder.progressIcon = (ImageView) view.findViewById(R.id.imgIntermediateProgress);
            view.setTag(mediaItemHolder);
        } else {
            mediaItemHolder = (MediaItemHolder) view.getTag();
        }
        // Groups show their item count, single recordings their length
        switch (mediaItem.getType()) {
            case 1:
                mediaItemHolder.infoContainer.setVisibility(0);
                mediaItemHolder.infoText.setText(String.valueOf(mediaItem.getItemCount()));
                mediaItemHolder.typeIcon.setImageResource(R.drawable.ic_browse_group_burst);
                break;
            case 2:
                mediaItemHolder.infoContainer.setVisibility(0);
                mediaItemHolder.infoText.setText(String.valueOf(mediaItem.getItemCount()));
                mediaItemHolder.typeIcon.setImageResource(R.drawable.ic_browse_group_timelapse);
                break;
            case 4:
                mediaItemHolder.infoContainer.setVisibility(0);
                mediaItemHolder.infoText.setText(TimeFormatter.formatSeconds(mediaItem.getRecordingLength()));
                mediaItemHolder.typeIcon.setImageResource(R.drawable.ic_browse_group_timelapse);
                break;
            case 5:
                mediaItemHolder.infoContainer.setVisibility(0);
                mediaItemHolder.infoText.setText(TimeFormatter.formatSeconds(mediaItem.getRecordingLength()));
                mediaItemHolder.typeIcon.setImageResource(R.drawable.ic_browse_video);
                break;
            default:
                // Type 3 and any other type hide the info label, which keeps its space.
                mediaItemHolder.infoContainer.setVisibility(4);
                break;
        }
        // The thumbnail stays hidden and the progress shown until the listener's onLoadingComplete
        // swaps them.
        mediaItemHolder.thumbnailView.setVisibility(4);
        mediaItemHolder.progressContainer.setVisibility(0);
        // The row position goes to the listener to pick the animation direction.
        this.imageLoader.displayImage(mediaItem.getThumbnailUrl(), mediaItemHolder.thumbnailView, this.displayOptions, new ThumbnailLoadingListener(this, mediaItemHolder, i));
        if (super.isSelected(i)) {
            View findViewById = view.findViewById(R.id.selector);
            if (findViewById != null) {
                findViewById.setVisibility(0);
            }
        } else {
            View findViewById2 = view.findViewById(R.id.selector);
            if (findViewById2 != null) {
                findViewById2.setVisibility(4);
            }
        }
        return view;
    }

    public final void removeItem(MediaItem mediaItem) {
        // This calls the parent's remove directly, so it does not loop back through the remove
        // override above.
        super.remove(mediaItem);
        this.model.removeItem(mediaItem);
    }
}
