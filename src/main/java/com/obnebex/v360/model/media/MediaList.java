package com.obnebex.v360.model.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data class representing the content of a directory.
 */
public final class MediaList implements Serializable, Cloneable {

    /**
     * Prefix for thumbnail URLs only; download URLs leave it out.
     */
    private String hostUrl;

    /**
     * The name of the directory.
     */
    private String directory;

    /**
     * List of items in the directory
     */
    private List<MediaItem> items;

    public MediaList() {
        this.items = new ArrayList<>();
    }

    /**
     * Constructs a directory listing.
     *
     * @param directory The full path of the directory.
     * @param hostUrl The URL for the camera by which media can be streamed.
     */
    public MediaList(String directory, String hostUrl) {
        this();
        this.directory = directory;
        this.hostUrl = hostUrl;
    }

    /**
     * Adds an item to this list.
     *
     * @param item The item to add.
     * @return Returns {@code true} if the item was added.
     */
    public final boolean addItem(MediaItem item) {
        // URLs come from this list's directory and host. An item added to another list is
        // overwritten with that list's URLs.
        item.setThumbnailUrl(resolveHostUrl(item.getFileName()));
        item.setDownloadUrl(resolveLocalUrl(item.getFileName()));
        return items.add(item);
    }

    @Override
    public final Object clone() {
        // Shallow: the clone holds the same MediaItem objects, so rewriting their URLs also
        // changes them as seen from this list.
        MediaList newList = new MediaList(directory, hostUrl);
        Collection<MediaItem> list = items;
        for (MediaItem item : list) {
            item.setThumbnailUrl(newList.resolveHostUrl(item.getFileName()));
            item.setDownloadUrl(newList.resolveLocalUrl(item.getFileName()));
        }
        newList.items.addAll(list);
        return newList;
    }

    /**
     * Gets the remote URL for content on the camera.
     */
    private String resolveHostUrl(String fileName) {
        StringBuilder builder = new StringBuilder();
        builder.append(hostUrl);
        if (!directory.startsWith("/")) {
            builder.append("/");
        }
        builder.append(directory);
        if (!directory.endsWith("/")) {
            builder.append("/");
        }
        builder.append(fileName);
        return builder.toString();
    }

    /**
     * Gets the path to the content without the host URL.
     */
    private String resolveLocalUrl(String fileName) {
        // Same path rules as resolveHostUrl, e.g. /DCIM/a.mp4.
        StringBuilder builder = new StringBuilder();
        if (!directory.startsWith("/")) {
            builder.append("/");
        }
        builder.append(directory);
        if (!directory.endsWith("/")) {
            builder.append("/");
        }
        builder.append(fileName);
        return builder.toString();
    }

    /**
     * Gets the item at the specified index.
     *
     * @param index The index of the item to retrieve.
     * @return Returns the item at the specified index.
     */
    public final MediaItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Gets the items in this list.
     *
     * @return Returns the items in this list.
     */
    public final List<MediaItem> getItems() {
        // Returns the live list. Items added through it skip the URL setup done in addItem.
        return items;
    }

    /**
     * Removes an item from this list.
     *
     * @param item The item to remove.
     * @return Returns {@code true} if the item was removed.
     */
    public final boolean removeItem(MediaItem item) {
        return items.remove(item);
    }

    /**
     * Gets the number of items in this list.
     *
     * @return Returns the number of items in this list.
     */
    public final int size() {
        return items.size();
    }

    /**
     * Sorts the items in this list by date.
     */
    public final void sortByDate() {
        // Sort by date
        Collections.sort(items, new Comparator<MediaItem>() {

            @Override
            public int compare(MediaItem first, MediaItem second) {
                // Sort newest first
                return second.getDate().compareTo(first.getDate());
            }
        });
    }

    /**
     * Sorts the items in this list by name.
     */
    public final void sortByName() {
        // Sort by name
        Collections.sort(items, new Comparator<MediaItem>() {

            @Override
            public int compare(MediaItem first, MediaItem second) {
                return first.compareByName(second);
            }
        });
    }

}
