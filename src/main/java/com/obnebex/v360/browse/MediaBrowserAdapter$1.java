package com.obnebex.v360.browse;

import android.graphics.Bitmap;
import android.view.View;

import com.c.a.b.a.b_2;
import com.c.a.b.f.a_2;

/**
 * Row listener for the thumbnail loader. It holds the row holder and the position that picks the
 * animation direction.
 */
final class MediaBrowserAdapter$1 implements a_2 {
    private MediaBrowserAdapter adapter;
    private MediaItemHolder holder;
    private int position;

    MediaBrowserAdapter$1(MediaBrowserAdapter mediaBrowserAdapter, MediaItemHolder mediaItemHolder, int i) {
        this.adapter = mediaBrowserAdapter;
        this.holder = mediaItemHolder;
        this.position = i;
    }

    @Override
    public final void b(String str) {
        this.holder.progressContainer.clearAnimation();
    }

    @Override
    public final void a(String str, Bitmap bitmap) {
        this.holder.progressContainer.clearAnimation();
        // Only this handler reveals the thumbnail and hides the progress box. The other handlers
        // leave the row showing progress.
        this.holder.thumbnailView.setVisibility(View.VISIBLE);
        this.holder.progressContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void a(b_2 reason) {
        this.holder.progressIcon.clearAnimation();
    }

    @Override
    public final void a_(String str) {
        // Neighbouring items animate in opposite directions
        if (this.position % 2 == 0) {
            this.holder.progressIcon.startAnimation(this.adapter.slideInAnimation);
        } else {
            this.holder.progressIcon.startAnimation(this.adapter.slideOutAnimation);
        }
    }
}
