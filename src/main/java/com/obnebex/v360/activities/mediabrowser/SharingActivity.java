/*
 * Second detail screen for one photo. It is opened from PhotoActivity with the item, its
 * auto-animate flag and its scroll offset, and offers two ways to share the photo. onResume binds
 * to ShotglassSharingService, reads the two view settings from the intent and loads the thumbnail
 * through the shared ImageLoader. onLoadingComplete then stores the bitmap and its disk-cache file
 * path, applies the saved view state and enables the menu. A flat share runs SharePhotoTask on the
 * bitmap, cancelling any earlier task, while a 3D share starts the service with the cached path
 * and file name. Both actions can be reached from the floating menu on small screens and from a
 * popup opened by the share action.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.fragments.timer.LibVlcFragment;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.services.ShotglassSharingService;
import com.obnebex.v360.tasks.SharePhotoTask;

public class SharingActivity extends AbstractDetailViewActivity
        implements PopupMenu.OnMenuItemClickListener, ImageLoadingListener {

    /**
     * Key for the MediaItem in both the launching intent and the saved state; PhotoActivity uses
     * it when starting this screen.
     */
    public static String EXTRA_MEDIA_ITEM = "media-item";

    /**
     * The most recent flat-share task, kept so that a new request can cancel one that is still
     * running.
     */
    SharePhotoTask panoramaTask;
    MediaItem mediaItem;
    /**
     * Set in onLoadingComplete, handed to SharePhotoTask, and recycled in onDestroy.
     */
    Bitmap bitmap;
    /**
     * Copied from the launching intent in onResume and applied to the view fragment once the image
     * has loaded.
     */
    private boolean autoAnimate;
    private float scrollingOffset;

    /**
     * Absolute path of the thumbnail's disk-cache file; it is set in onLoadingComplete and sent to
     * the sharing service.
     */
    String imagePath;

    private DisplayImageOptions displayOptions;

    /**
     * Bound in onResume and unbound in onPause. Both callbacks are empty, so the binding only
     * keeps the service created through BIND_AUTO_CREATE while the screen is resumed.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_share_panorama:
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Share, "flat");
                    // Only one flat share runs at a time: an earlier task is cancelled, with
                    // interruption allowed, before a new one starts on the current bitmap.
                    if (panoramaTask != null) {
                        panoramaTask.cancel(true);
                    }
                    panoramaTask = new SharePhotoTask(SharingActivity.this, mediaItem, bitmap);
                    panoramaTask.execute();

                    actionMenu.close(true);
                    break;
                case R.id.action_share_animated:
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Share, "3d");

                    // The service receives the cached file path rather than the bitmap, together
                    // with the item's file name.
                    Intent intent = new Intent(SharingActivity.this, ShotglassSharingService.class);
                    intent.putExtra("extra-image", imagePath);
                    intent.putExtra("extra-image-name", mediaItem.getFileName());
                    startService(intent);

                    actionMenu.close(true);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Collapses an open floating menu first, as in PhotoActivity. actionMenu is null on large
        // screens.
        if (this.actionMenu != null && this.actionMenu.isOpened()) {
            this.actionMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    // INIT

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Let the action bar overlay the content
        if (DeviceUtils.isLargeScreen(this)) {
            this.requestWindowFeature(9);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_share);

        setUpFragment();
        setUpToolbar();

        // Unlike PhotoActivity's options, these add delayBeforeLoading(1), a one-millisecond wait
        // before each load starts.
        this.displayOptions = new DisplayImageOptions.Builder().
                cacheOnDisk(true).
                extraForDownloader("photo").
                delayBeforeLoading(1).
                considerExifParams(true).
                build();

        Bundle bundle = getIntent().getExtras();

        // Only small screens get the floating menu, and the buttons are wired even when the extras
        // check below then finishes the activity.
        if (!DeviceUtils.isLargeScreen(this)) {
            this.actionMenu = (FloatingActionMenu) this.findViewById(R.id.fabMenu);
            findViewById(R.id.action_share_animated).setOnClickListener(clickListener);
            findViewById(R.id.action_share_panorama).setOnClickListener(clickListener);
        }

        if (bundle == null) {
            this.finish();    // Nothing to render
            return;
        }

        this.mediaItem = (MediaItem) bundle.getSerializable(EXTRA_MEDIA_ITEM);
    }

    // MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_default, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ACTIONS

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        getViewFragment().stop();
        setProgressVisible(false);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // DiskCacheUtils maps the loaded URI to its cached file, which exists because
        // displayOptions sets cacheOnDisk(true).
        this.imagePath = DiskCacheUtils.findInCache(
                imageUri,
                ImageLoader.getInstance().getDiskCache()).getAbsolutePath();

        getViewFragment().setThumbnail(loadedImage);
        // The view settings carried over from PhotoActivity are applied only after the thumbnail
        // is in place.
        getViewFragment().setAutoAnimate(this.autoAnimate);
        getViewFragment().setScrollingOffset(this.scrollingOffset);

        bitmap = loadedImage;
        setProgressVisible(false);
        enableMenuItems();
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        getViewFragment().stop();
        setProgressVisible(false);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        getViewFragment().prepare();
        setProgressVisible(true);
    }

    /**
     * Handles the popup opened in onOptionsItemSelected, with the same two actions as
     * clickListener but without closing a floating menu; any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_share_panorama:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Share, "flat");
                if (panoramaTask != null) {
                    panoramaTask.cancel(true);
                }
                panoramaTask = new SharePhotoTask(SharingActivity.this, mediaItem, bitmap);
                panoramaTask.execute();
                result = true;
                break;

            case R.id.action_share_animated:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Share, "3d");

                Intent intent = new Intent(SharingActivity.this, ShotglassSharingService.class);
                intent.putExtra("extra-image", imagePath);
                intent.putExtra("extra-image-name", mediaItem.getFileName());
                startService(intent);

                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            case R.id.action_share:
                // The popup is anchored to the view that has the share item's id.
                View button = findViewById(menuItem.getItemId());
                PopupMenu popupMenu = new PopupMenu(this, button);

                MenuInflater popupMenuInflater = popupMenu.getMenuInflater();
                popupMenuInflater.inflate(R.menu.share_overflow, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the bindService call in onResume, so every resume/pause cycle binds and
        // unbinds once.
        unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled only on destroy, and the field is then cleared so that no later call finds a
        // recycled bitmap.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mediaItem = (MediaItem) savedInstanceState.getSerializable(EXTRA_MEDIA_ITEM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume. Taps toggle the overlay only on large screens.
        getViewFragment().setListener(new StreamCallbacks() {
            @Override
            public final void onTap() {
                super.onTap();
                if (DeviceUtils.isLargeScreen(SharingActivity.this)) {
                    overlayHelper.toggle();
                }
            }
        });

        bindService(
                new Intent(this, ShotglassSharingService.class),
                this.serviceConnection,
                Context.BIND_AUTO_CREATE);

        disableMenuItems();

        // The extras are read again on each resume, and missing keys fall back to false and 0.
        Bundle bundle = getIntent().getExtras();
        LibVlcFragment fragment = getViewFragment();
        if (bundle != null) {
            this.autoAnimate = bundle.getBoolean("auto-animate", false);
            this.scrollingOffset = bundle.getFloat("scrolling-offset", 0);
        }
        fragment.disableOrientation(true);

        // This activity is the listener, so the onLoading callbacks above handle this request.
        ImageLoader.getInstance().loadImage(this.mediaItem.getThumbnailUrl(), displayOptions, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_MEDIA_ITEM, mediaItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the "share" screen to analytics on every start, including a return from another
        // app.
        EventTracker.getInstance().sendScreen("share");
    }

    @Override
    public final void onIdleChanged(boolean inUse) {
        if (inUse) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }
}
