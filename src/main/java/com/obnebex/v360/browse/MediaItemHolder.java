/*
 * Caches the views of one media grid row so getView and the thumbnail listener reach them without
 * lookups.
 */
package com.obnebex.v360.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnebex.v360.views.image.HarryPotterView;

final class MediaItemHolder {
    public View infoContainer;
    public TextView infoText;
    public View progressContainer;
    public ImageView progressIcon;
    HarryPotterView thumbnailView;
    public ImageView typeIcon;
}
