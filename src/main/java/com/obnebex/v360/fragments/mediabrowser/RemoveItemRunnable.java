/*
 * Removes one deleted item from the list adapter when it runs, after its row's slide-out has
 * ended.
 */
package com.obnebex.v360.fragments.mediabrowser;

import com.obnebex.v360.model.media.MediaItem;

final class RemoveItemRunnable implements Runnable {

    private ConfirmDeleteDialog owner;
    private MediaItem item;

    RemoveItemRunnable(ConfirmDeleteDialog owner, MediaItem mediaItem) {
        this.owner = owner;
        this.item = mediaItem;
    }

    @Override
    public final void run() {
        this.owner.callback.fragment.adapter.removeItem(this.item);
    }
}
