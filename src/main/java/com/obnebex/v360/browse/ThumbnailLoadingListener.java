/*
 * Drives one media row's loading display for a single thumbnail request: it starts the progress
 * animation when loading begins and stops it on cancel, failure or completion. Only completion
 * shows the thumbnail and hides the progress container; after a failure or cancel the row keeps
 * its progress view.
 */
package com.obnebex.v360.browse;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ThumbnailLoadingListener implements ImageLoadingListener {
    private MediaBrowserAdapter adapter;
    private MediaItemHolder holder;
    /**
     * The row position at bind time, used only to choose the animation direction.
     */
    private int position;

    ThumbnailLoadingListener(MediaBrowserAdapter mediaBrowserAdapter, MediaItemHolder mediaItemHolder, int i) {
        this.adapter = mediaBrowserAdapter;
        this.holder = mediaItemHolder;
        this.position = i;
    }

    @Override
    public final void onLoadingCancelled(String str, View view) {
        this.holder.progressIcon.clearAnimation();
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        this.holder.progressIcon.clearAnimation();
        this.holder.thumbnailView.setVisibility(View.VISIBLE);
        this.holder.progressContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onLoadingFailed(String str, View view, FailReason reason) {
        this.holder.progressIcon.clearAnimation();
    }

    @Override
    public final void onLoadingStarted(String str, View view) {
        // Neighbouring items animate in opposite directions
        if (this.position % 2 == 0) {
            this.holder.progressIcon.startAnimation(this.adapter.slideInAnimation);
        } else {
            this.holder.progressIcon.startAnimation(this.adapter.slideOutAnimation);
        }
    }
}
