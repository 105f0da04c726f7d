package com.obnebex.v360.model.media;

import com.obnebex.common.analytics.LogManager;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a single media item.
 */
public final class MediaItem implements Serializable, Comparable {

    private static final LogManager log = LogManager.getLogger("MediaItem");

    /**
     * Static factory method for making a file listing from a JSON object.
     *
     * @param json A JSON object containing the values.
     * @return Returns a file listing from the JSON object.
     */
    public static MediaItem fromJson(JSONObject json) {
        // Never returns null. On a parse error the error is only logged and the partly filled item
        // is returned, with later fields left at their defaults.
        MediaItem entry = new MediaItem();
        try {
            entry.fileName = json.getString("fname");
            // Camera type codes map to the local types the browser uses (1 burst group, 2 photo
            // timelapse group, 3 photo, 4 video timelapse, 5 video), with the file name telling
            // burst from timelapse. Unknown codes leave type 0.
            switch (json.getInt("type")) {
                case 0:
                    // Single image type: photo
                    entry.type = 3;
                    break;
                case 1:
                    // Video type
                    if (entry.fileName.contains("Video_Timelapse")) {
                        // Video timelapse
                        entry.type = 4;
                    } else {
                        // Video
                        entry.type = 5;
                    }
                    break;
                case 2:
                    // A collection of image type
                    if (entry.fileName.contains("Photo_Burst")) {
                        // Photo burst
                        entry.type = 1;
                    } else {
                        // Photo timelapse
                        entry.type = 2;
                    }
                    break;
            }
            // date is read as milliseconds since the epoch.
            entry.date = new Date(json.getLong("date"));
            // The size is not kept, but a missing sizeInBytes still throws here and leaves items
            // and recLength unset.
            json.getLong("sizeInBytes");
            // items is optional and defaults to 0.
            entry.itemCount = json.optInt("items");
            entry.recordingLength = json.getInt("recLength");
        } catch (JSONException ex) {
            log.info("Error parsing media item: " + json.toString());
        }
        return entry;
    }

    private String downloadUrl;

    private Date date;

    private String fileName;

    private int itemCount;

    private int recordingLength;

    /**
     * 1 burst group, 2 photo timelapse group, 3 photo, 4 video timelapse, 5 video, 0 if unrecognised.
     */
    private int type;

    private String thumbnailUrl;

    /**
     * Throws ClassCastException for anything other than a MediaItem.
     */
    @Override
    public final int compareTo(Object item) {
        return this.compareByName((MediaItem) item);
    }

    /**
     * Sort this item with the other by filename.
     *
     * @param other The other directory listing.
     * @return Returns an integer indicating order.
     */
    public final int compareByName(MediaItem other) {
        // Case-sensitive. Throws NullPointerException if either fileName is null, as after a parse
        // that failed on fname.
        return fileName.compareTo(other.fileName);
    }

    /**
     * Gets the date associated with this entry.
     *
     * @return Returns the date associated with this entry.
     */
    public final Date getDate() {
        return date;
    }

    /**
     * Gets the filename of this directory entry.
     *
     * @return Returns the filename of this directory entry.
     */
    public final String getFileName() {
        return fileName;
    }

    /**
     * Gets the number of items in this collection item.
     *
     * @return Returns the number of items in this collection item.
     */
    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Gets the length of this file if it is a movie file. The value is undefined
     * otherwise.
     * @return Returns the length of this file if is a movie file. The value is undefined otherwise.
     */
    public final int getRecordingLength() {
        return recordingLength;
    }

    /**
     * Gets the URL where the thumbnail image for this content can be retrieved.
     * @return Returns the URL where the thumbnail image for this content can be retrieved.
     */
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Sets the URL where the thumbnail image for this content can be retrieved.
     * @param thumbnailUrl The URL where the thumbnail image for this content can be retrieved.
     */
    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Gets the type of item as an integer.
     *
     * @return Returns the type of item as an integer.
     */
    public final int getType() {
        return type;
    }

    /**
     * Gets the URL where this media item can be downloaded from the camera.
     * @return Returns the URL where this media item can be downloaded from the camera.
     */
    public final String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Sets the URL where this media item can be downloaded from the camera.
     * @param downloadUrl The URL where this media item can be downloaded from the camera.
     */
    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
