/*
 * Shows one camera media item as a photo. onCreate reads the MediaItem from the launching extras
 * and, on small screens, fills the caption views and wires the floating action menu; onResume then
 * asks the shared ImageLoader for the thumbnail, with this activity as the listener. The loader
 * callbacks drive the view fragment (prepare, setThumbnail, stop), the progress indicator and the
 * menu items, which stay disabled from onResume until a load completes. Share and download can be
 * started from either the floating menu or the options menu, with the same steps. Delete goes
 * through a confirm dialog that calls the model, and propertyChange finishes the screen once the
 * model reports this item as changed.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.tasks.DownloadPhotoTask;

import java.beans.PropertyChangeEvent;

/**
 * Detail screen for one photo. The media item comes from the "media-item" extra or saved state.
 * The image is loaded in onResume, and the four onLoading callbacks below report the outcome.
 */
public class PhotoActivity extends AbstractDetailViewActivity implements ImageLoadingListener {

    /**
     * Static so the nested DeleteMediaDialog can log through it as well.
     */
    final static LogManager logger = LogManager.getLogger("PhotoFragment");

    // VARIABLES

    MediaItem mediaItem;
    /**
     * Last bitmap handed over by onLoadingComplete; onPause recycles it, and the next onResume
     * loads a fresh one.
     */
    private Bitmap bitmap;
    private DisplayImageOptions displayOptions;
    // UI
    private TextView titleText;
    private TextView dateText;
    private TextView timeText;
    /**
     * Handles the floating action buttons, which are wired only on small screens. It repeats the
     * share and download cases of onOptionsItemSelected and also closes the menu; actionMenu is
     * always set on this path, because it is looked up in the same branch that registers this
     * listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_share:
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "share");
                    logger.info("Sharing " + mediaItem.getDownloadUrl());
                    Intent shareIntent = new Intent(PhotoActivity.this, SharingActivity.class);

                    Bundle intentExtras = new Bundle();
                    // SharingActivity reads these two extras in onResume, so its view starts with
                    // the same animation state and scroll position as this one.
                    intentExtras.putBoolean("auto-animate", getViewFragment().isAutoAnimating());
                    intentExtras.putFloat("scrolling-offset", getViewFragment().getScrollingOffset());
                    intentExtras.putSerializable(SharingActivity.EXTRA_MEDIA_ITEM, mediaItem);
                    shareIntent.putExtras(intentExtras);
                    actionMenu.close(true);
                    PhotoActivity.this.startActivity(shareIntent);
                    break;
                case R.id.action_download:
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "download");
                    logger.info("Downloading " + mediaItem.getDownloadUrl());
                    // The task receives a one-element array holding the current item, and the menu
                    // closes once the task has started.
                    new DownloadPhotoTask(PhotoActivity.this).execute(new MediaItem[]{mediaItem});
                    actionMenu.close(true);
                    break;
            }
        }
    };

    // INIT

    @Override
    public void onBackPressed() {
        // A back press first collapses an open floating menu, and only a second press leaves.
        // actionMenu is null on large screens, where it is never looked up.
        if (this.actionMenu != null && this.actionMenu.isOpened()) {
            this.actionMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_photo);

        Bundle bundle = getIntent().getExtras();

        // Without extras there is no media item to show, so the activity ends before any fragment
        // or toolbar setup.
        if (bundle == null) {
            // Nothing to render
            this.finish();
            return;
        }

        setUpFragment();
        setUpToolbar();

        // Built once and reused by every load in onResume. The image is cached on disk, EXIF
        // orientation is honoured, and "photo" is passed as the extra for the downloader.
        displayOptions = new DisplayImageOptions.Builder().extraForDownloader("photo").cacheOnDisk(true).considerExifParams(true).build();

        mediaItem = (MediaItem) bundle.getSerializable("media-item");

        // On large screens none of these views are looked up, so the text fields and actionMenu
        // stay null there.
        if (!DeviceUtils.isLargeScreen(this)) {
            titleText = (TextView) findViewById(R.id.txtTitle);
            dateText = (TextView) findViewById(R.id.txtDate);
            timeText = (TextView) findViewById(R.id.txtTime);


            titleText.setText(this.getString(R.string.mediabrowser_photo_name) + " " + mediaItem.getFileName());
            // Date and time both come from the same getDate() value, each formatted with the
            // device's locale format from android.text.format.DateFormat.
            dateText.setText(this.getString(R.string.mediabrowser_photo_date) + " " +
                    android.text.format.DateFormat.getDateFormat(this).format(mediaItem.getDate()));
            timeText.setText(this.getString(R.string.mediabrowser_photo_time) + " " +
                    android.text.format.DateFormat.getTimeFormat(this).format(mediaItem.getDate()));

            this.actionMenu = (FloatingActionMenu) this.findViewById(R.id.fabMenu);
            findViewById(R.id.action_share).setOnClickListener(clickListener);
            findViewById(R.id.action_download).setOnClickListener(clickListener);

        }

    }

    // MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_default, menu);

        return super.onCreateOptionsMenu(menu);
    }

    // ACTIONS

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load and a failed load end the same way. The menu items stay disabled
        // afterwards, since only onLoadingComplete enables them.
        getViewFragment().stop();
        setProgressVisible(false);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap is kept so that onPause can recycle it, and the menu items become usable only
        // now that an image is shown.
        getViewFragment().setThumbnail(loadedImage);
        setProgressVisible(false);
        enableMenuItems();
        bitmap = loadedImage;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        getViewFragment().stop();
        setProgressVisible(false);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        // Runs before the fetch. The spinner stays visible until one of the three ending callbacks
        // hides it.
        getViewFragment().prepare();
        setProgressVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items handled here return true; any unmatched id falls through to the superclass result.
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.action_download:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "download");
                logger.info("Downloading " + mediaItem.getDownloadUrl());
                new DownloadPhotoTask(this).execute(new MediaItem[]{mediaItem});
                break;

            case R.id.action_share:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "share");
                logger.info("Sharing " + mediaItem.getDownloadUrl());
                Intent shareIntent = new Intent(this, SharingActivity.class);

                Bundle shareExtras = new Bundle();
                shareExtras.putBoolean("auto-animate", getViewFragment().isAutoAnimating());
                shareExtras.putFloat("scrolling-offset", getViewFragment().getScrollingOffset());
                shareExtras.putSerializable(SharingActivity.EXTRA_MEDIA_ITEM, mediaItem);
                shareIntent.putExtras(shareExtras);
                startActivity(shareIntent);
                break;

            case R.id.action_delete:
                FragmentManager fm = this.getFragmentManager();
                ConfirmDialogFragment fragment = new DeleteMediaDialog();

                // Quantity 1 selects the singular plural form, and 1 is also passed as its format
                // argument.
                fragment.setTitle(String.format(this.getResources().getQuantityString(R.plurals.dialog_mediabrowser_delete, 1, 1)));

                Bundle data = new Bundle();
                data.putInt("layout", R.layout.dialog_clips_delete);
                fragment.setArguments(data);

                // The tag names the dialog in the FragmentManager. The dialog reaches back to this
                // activity through getActivity() when the user confirms.
                fragment.show(fm, "fragment_delete_media");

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

        // Recycled here because onResume always loads the thumbnail again. The field is not
        // cleared, so the isRecycled check stops a second pause from recycling the same bitmap
        // twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Paired with setStreamingSource(mediaItem, 2) in onResume.
        getModel().setStreamingSource((MediaItem) null, 3);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the item saved by onSaveInstanceState
        // replaces the one from the extras before it is loaded.
        if (savedInstanceState != null) {
            mediaItem = (MediaItem) savedInstanceState.getSerializable("media-item");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is replaced on every resume. A tap toggles the overlay only on large
        // screens, which have no floating menu.
        getViewFragment().setListener(new StreamCallbacks() {
            @Override
            public final void onTap() {
                super.onTap();
                if (DeviceUtils.isLargeScreen(PhotoActivity.this)) {
                    overlayHelper.toggle();
                }
            }
        });

        // Menu items stay off until onLoadingComplete, so share and download cannot run before an
        // image is shown.
        disableMenuItems();

        // This activity is the loader's listener, so the four onLoading callbacks report on this
        // request.
        ImageLoader.getInstance().loadImage(this.mediaItem.getThumbnailUrl(), displayOptions, this);
        this.getModel().setStreamingSource(this.mediaItem, 2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("media-item", mediaItem);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // A MediaOperation event with a null value is reported as a failed delete. A non-null
        // value is the changed item, and it is compared with the shown one by download URL, so
        // events about other items are ignored.
        if (CameraProperty.MediaOperation.matches(event)) {
            if (event.getNewValue() == null) {
                ToastHelper.show(String.format(getString(R.string.android_notification_deletefailed_text), mediaItem.getFileName()));
            } else {
                // If the media item is this one, we need to head out
                MediaItem changedItem = (MediaItem) event.getNewValue();
                if (changedItem.getDownloadUrl().equals(mediaItem.getDownloadUrl())) {
                    logger.info("Media item successfully deleted, finishing...");
                    ToastHelper.show(String.format(getString(R.string.android_notification_deletesuccess_text), mediaItem.getFileName()));
                    // RESULT_OK tells the caller the item is gone before the screen closes.
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        } else if (CameraProperty.HDMIStatus.matches(event)) {
            // HDMI status carries a Boolean. After the fragment switches mode, the streaming
            // source is set again with the same arguments as in onResume.
            final boolean hdmiOn = (Boolean) event.getNewValue();
            getViewFragment().setHdmiMode(hdmiOn);
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Hdmi, hdmiOn ? "on" : "off");

            getModel().setStreamingSource(mediaItem, 2);
        }
    }

    @Override
    public final void onIdleChanged(boolean inUse) {
        if (inUse) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Confirms deleting the shown photo. A public static class, so the framework can create it
     * again when the activity is recreated with the dialog open.
     */
    public static final class DeleteMediaDialog extends ConfirmDialogFragment {
        @Override
        public final void confirmDialog() {
            super.confirmDialog();
            // The item to delete is read from the hosting PhotoActivity at confirm time. The
            // outcome arrives later through propertyChange.
            PhotoActivity activity = (PhotoActivity) getActivity();
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Item, "delete");
            logger.info("Deleting " + activity.mediaItem.getDownloadUrl());
            activity.getModel().deleteMedia(activity.mediaItem);
            dismiss();
        }

        @Override
        public final void cancelDialog() {
            // Cancelling only closes the dialog; nothing is sent to the model.
            dismiss();
        }
    }
}
