/*
 * Shows one item at a time from a MediaList passed in the launching intent, and steps through it
 * with next/previous buttons or a horizontal fling. Each step goes through showItem, which loads
 * the item's thumbnail with ImageLoader into the view fragment, and then through the model's
 * streaming source, which is pointed at the same item. itemPosition is the shared cursor: showItem
 * sets it, and the share, download, delete and property-change handlers all read the item at that
 * index. Deleting goes through DeleteMediaDialog to the model. The resulting MediaOperation
 * property change removes the item, then shows a neighbour or finishes when the list is empty.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;
import com.obnebex.v360.tasks.DownloadPhotoTask;
import com.obnebex.v360.browse.StreamCallbacks;

import java.beans.PropertyChangeEvent;
import java.util.Locale;

/**
 * Media detail viewer for folders
 */
public class FolderActivity extends AbstractDetailViewActivity implements
    GestureDetector.OnGestureListener, View.OnClickListener {

  static final LogManager logger = LogManager.getLogger("FolderActivity");

  // PARAMETERS AND STATES
  int itemPosition;
  /**
   * Built once in onCreate and used for every thumbnail load: cached on disk, tagged "photo" for
   * the downloader, and rotated according to EXIF data.
   */
  private DisplayImageOptions displayOptions;
  private GestureDetector gestureDetector;
  /**
   * The list being browsed, indexed by itemPosition; it comes from the intent extra, is replaced
   * on state restore, and shrinks when the shown item is deleted.
   */
  MediaList mediaList;

  // VIEWS
  private TextView titleView;
  /**
   * These views and the two buttons are only looked up outside the overlay layout and stay null
   * there, so showItem checks the same condition before using them.
   */
  private TextView dateView;
  private TextView numberView;

  private ImageButton nextButton;
  private ImageButton previousButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before the content view is set, so this runs ahead of
    // super.onCreate and setContentView.
    if (DeviceUtils.isOverlayLayout(this)) {
      requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser_folder);

    Bundle extras = getIntent().getExtras();
    // Without extras there is no list to show, so the activity closes at once.
    if (extras == null) {
      finish();
      return;
    }
    setUpFragment();
    setUpToolbar();
    gestureDetector = new GestureDetector(this, this);

    // Get parameters
    mediaList = (MediaList) extras.getSerializable("media-item");

    displayOptions = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .extraForDownloader("photo")
        .considerExifParams(true)
        .build();

    // Prepare animations
    AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
    AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
    AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
    AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

    // In the overlay layout the counter, title, date, arrow buttons and floating menu are not
    // wired at all.
    if (!DeviceUtils.isOverlayLayout(this)) {
      // Connect and Prepare views
      titleView = (TextView) findViewById(R.id.txtTitle);
      dateView = (TextView) findViewById(R.id.txtDate);
      numberView = (TextView) findViewById(R.id.txtNumber);

      nextButton = (ImageButton) findViewById(R.id.btnNext);
      nextButton.setOnClickListener(this);

      previousButton = (ImageButton) findViewById(R.id.btnPrevious);
      previousButton.setOnClickListener(this);

      // actionMenu is inherited; its share and download buttons use actionClickListener rather
      // than the options menu path.
      actionMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
      findViewById(R.id.action_share).setOnClickListener(actionClickListener);
      findViewById(R.id.action_download).setOnClickListener(actionClickListener);
    }

  }

  @Override
  public void onResume() {
    // onRestoreInstanceState runs before onResume, so showCurrentItem shows the restored position
    // rather than 0.
    super.onResume();

    // Show basic properties
    showCurrentItem();

    // Installed on every resume; a tap toggles the overlay only in the overlay layout.
    getViewFragment().setListener(new StreamCallbacks() {

      @Override
      public final void onTap() {
        super.onTap();
        if (DeviceUtils.isOverlayLayout(FolderActivity.this)) {
          overlayHelper.toggle();
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();

    // Clears the stream while paused; showCurrentItem on the next resume sets it back to the
    // current item with mode 2.
    getModel().setStreamingSource((MediaItem) null, 3);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    if (savedInstanceState != null) {
      // Restore the list and the current position
      mediaList = (MediaList) savedInstanceState.getSerializable("media-item");
      // Falls back to the first item when no position was saved.
      itemPosition = savedInstanceState.getInt("item-position", 0);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("item-position", itemPosition);
    outState.putSerializable("media-item", mediaList);

  }

  @Override
  public final void onIdleChanged(boolean inUse) {
    // The action bar is visible while the viewer is in use and hidden when idle.
    if (inUse) {
      getSupportActionBar().show();
    } else {
      getSupportActionBar().hide();
    }
  }

  private void showNextItem() {
    EventTracker.getInstance().track(
        TrackingCategory.Media,
        TrackingAction.Group,
        "change_item"
    );

    // The tracking event above is sent even when no step happens; with 5 items at position 4, 5 <
    // 5 fails and the view stays put.
    if (itemPosition + 1 < mediaList.size()) {

      disableMenuItems();

      showItem(mediaList.getItem(itemPosition + 1), itemPosition + 1);
      // showItem has already moved itemPosition to the new index, so the stream follows the newly
      // shown item.
      getModel().setStreamingSource(mediaList.getItem(itemPosition), 2);
    }
  }

  private void showPreviousItem() {
    EventTracker.getInstance().track(
        TrackingCategory.Media,
        TrackingAction.Group,
        "change_item"
    );

    // At position 0 the check fails and nothing changes apart from the tracking event.
    if (itemPosition - 1 >= 0) {

      disableMenuItems();

      showItem(mediaList.getItem(itemPosition - 1), itemPosition - 1);
      getModel().setStreamingSource(mediaList.getItem(itemPosition), 2);
    }
  }

  /**
   * Re-shows the item at itemPosition without moving; used on resume and after a deletion.
   */
  private void showCurrentItem() {
    disableMenuItems();

    showItem(mediaList.getItem(itemPosition), itemPosition);
    getModel().setStreamingSource(mediaList.getItem(itemPosition), 2);
  }

  private void showItem(MediaItem mediaItem, int position) {

    logger.info("Preparing image at position " + position);

    // With a one-item list, position 0 is both first and last, so both arrow buttons end up
    // disabled.
    if (!DeviceUtils.isOverlayLayout(this)) {
      // Disable navigation at the ends of the list
      if (position == mediaList.size() - 1) {
        nextButton.setEnabled(false);
      } else {
        nextButton.setEnabled(true);
      }
      if (position == 0) {
        previousButton.setEnabled(false);
      } else {
        previousButton.setEnabled(true);
      }

      // Image counter
      int number = mediaList.size();
      // The counter is one-based: position 2 in a list of 7 shows "3/7".
      numberView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, number));

      // Media Properties
      titleView.setText(mediaItem.getFileName());
      // Date and time are formatted separately with the device's own formats and joined by a
      // space.
      dateView.setText(DateFormat.getDateFormat(this)
          .format(mediaItem.getDate()) + " " + DateFormat
          .getTimeFormat(this)
          .format(mediaItem.getDate()));
    }

    // Menu actions stay disabled until onLoadingComplete re-enables them; a failed or cancelled
    // load leaves them off.
    disableMenuItems();

    // The load is asynchronous; the listener drives the fragment's prepare/stop, the progress
    // indicator and the thumbnail.
    ImageLoader.getInstance().loadImage(
        mediaItem.getThumbnailUrl(),
        displayOptions,
        new ImageLoadingListener() {

          @Override
          public void onLoadingStarted(String imageUri, View view) {
            FolderActivity.logger.debug("Image loading started: " + imageUri);
            getViewFragment().prepare();
            setProgressVisible(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            FolderActivity.logger.debug("Loading image failed: " + failReason.getType());
            getViewFragment().stop();
            setProgressVisible(false);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            FolderActivity.logger.debug("Image loaded: " + imageUri);
            getViewFragment().setThumbnail(loadedImage);
            setProgressVisible(false);

            enableMenuItems();
          }

          @Override
          public void onLoadingCancelled(String s, View view) {
            FolderActivity.logger.debug("Loading image was cancelled: " + s);
            getViewFragment().stop();
            setProgressVisible(false);
          }
        }
    );

    // The cursor only moves here, after the load is requested; callers read it straight afterwards
    // to set the streaming source.
    itemPosition = position;
  }

  // ------------- EVENT LISTENERS

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnPrevious:
        showPreviousItem();
        break;
      case R.id.btnNext:
        showNextItem();
        break;
    }
  }

  @Override
  public boolean onDown(MotionEvent arg0) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {

    // Only horizontal start and end points matter, and the velocities are ignored. A fling from
    // x=600 to x=200 (finger moving left) shows the next item, and equal x values count as
    // previous.
    if (e1.getX() > e2.getX()) {
      showNextItem();
    } else {
      showPreviousItem();
    }

    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent event) {

  }

  @Override
  public void onShowPress(MotionEvent event) {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The gesture detector sees every touch so that flings are caught; its result is ignored and
    // super decides the return value.
    gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  // ---------------------------------------------------------- ACTION BAR

  @Override
  public void onBackPressed() {
    // Collapse panel
    if (actionMenu != null && actionMenu.isOpened()) {
      // Back first closes an open floating menu, and only leaves the activity when no menu is
      // open.
      actionMenu.close(true);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays true for the handled actions; unknown items defer to super.
    boolean result = true;

    switch (item.getItemId()) {
      // Sharing
      case R.id.action_share:
        // Callback for tracking
        EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "share");

        logger.info("Sharing " + mediaList.getItem(itemPosition).getDownloadUrl());

        Intent intent = new Intent(this, SharingActivity.class);
        Bundle shareBundle = new Bundle();
        // The viewer's auto-animate flag and scroll offset go along with the item to
        // SharingActivity.
        shareBundle.putBoolean("auto-animate", getViewFragment().isAutoAnimating());
        shareBundle.putFloat("scrolling-offset", getViewFragment().getScrollingOffset());
        shareBundle.putSerializable(SharingActivity.EXTRA_MEDIA_ITEM, mediaList.getItem(itemPosition));
        intent.putExtras(shareBundle);
        startActivity(intent);

        break;

      case R.id.action_download:
        // Callback for tracking
        EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "download");

        logger.info("Downloading " + mediaList.getItem(itemPosition).getDownloadUrl());
        // Initiate copying
        new DownloadPhotoTask(this).execute(new MediaItem[]{mediaList.getItem(itemPosition)});
        break;

      case R.id.action_delete:
        FragmentManager manager = getFragmentManager();
        // Confirming the dialog only asks the model to delete; the list changes later in
        // propertyChange.
        ConfirmDialogFragment dialog = new DeleteMediaDialog();
        // Quantity 1 picks the singular form of the plural title.
        dialog.setTitle(String.format(
            getResources().getQuantityString(R.plurals.dialog_mediabrowser_delete, 1, 1)));
        Bundle bundle = new Bundle();
        bundle.putInt("layout", R.layout.dialog_clips_delete);
        dialog.setArguments(bundle);
        dialog.show(manager, "fragment_delete_media");
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  /**
   * Mirrors the share and download cases of onOptionsItemSelected for the floating menu buttons,
   * and also closes the menu.
   */
  private View.OnClickListener actionClickListener = new View.OnClickListener() {

    @Override
    public final void onClick(View view) {

      switch (view.getId()) {
        // Sharing
        case R.id.action_share:
          // Callback for tracking
          EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "share");

          logger.info("Sharing " + mediaList.getItem(itemPosition).getDownloadUrl());

          Intent intent = new Intent(FolderActivity.this, SharingActivity.class);
          Bundle shareBundle = new Bundle();
          shareBundle.putBoolean("auto-animate", getViewFragment().isAutoAnimating());
          shareBundle.putFloat("scrolling-offset", getViewFragment().getScrollingOffset());
          shareBundle.putSerializable(SharingActivity.EXTRA_MEDIA_ITEM, mediaList.getItem(itemPosition));
          intent.putExtras(shareBundle);
          // The floating menu is closed before the sharing screen starts.
          actionMenu.close(true);
          startActivity(intent);

          break;

        case R.id.action_download:
          // Callback for tracking
          EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Photo, "download");

          logger.info("Downloading " + mediaList.getItem(itemPosition).getDownloadUrl());
          // Initiate copying
          new DownloadPhotoTask(FolderActivity.this).execute(new MediaItem[]{mediaList.getItem(itemPosition)});
          actionMenu.close(true);
          break;
      }
    }
  };

  // ----------------------------------------------------------- ACTION BAR

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_default, menu);
    return super.onCreateOptionsMenu(menu);
  }

  // ------------ CAMERA PROPERTIES

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // A MediaOperation event is matched to the shown item by download URL, so deletions of other
    // items are ignored here.
    super.propertyChange(event);

    // Property change
    if (CameraProperty.MediaOperation.matches(event)) {

      // The shown item was deleted
      if (((MediaItem) event.getNewValue()).getDownloadUrl().equals(mediaList.getItem(itemPosition).getDownloadUrl())) {
        logger.info("Deleted " + ((MediaItem) event.getNewValue()).getFileName());
        // Marks the result as OK so the launching screen can tell an item was deleted.
        setResult(RESULT_OK);
        ToastHelper.show(String.format(getString(R.string.android_notification_deletesuccess_text),
            ((MediaItem) event.getNewValue()).getFileName()));
        // Removal happens before the size checks below, so they see the shortened list.
        mediaList.removeItem((MediaItem) event.getNewValue());

        // No more clips
        if (mediaList.size() == 0) {
          // Deleting the last remaining item closes the viewer.
          finish();
        } else {

          // Show alternative item
          if (itemPosition > mediaList.size() - 1) {
            // Clamp to the new end. If index 3 of 4 is deleted, size becomes 3 and the position
            // moves to 2. If index 1 is deleted, the position stays 1 and now shows the item that
            // followed it.
            itemPosition = mediaList.size() - 1;
          }
          showCurrentItem();
        }
      }
    }

    // HDMI
    else if (CameraProperty.HDMIStatus.matches(event)) {

      // Get value
      boolean active = (Boolean) event.getNewValue();

      // Change viewer action
      getViewFragment().setHdmiMode(active);

      // Callback for tracking
      EventTracker.getInstance()
          .track(TrackingCategory.Media, TrackingAction.Hdmi,
              active ? "on" : "off");

      // After the HDMI mode switch, the streaming source is set again for the shown item.
      getModel().setStreamingSource(mediaList.getItem(itemPosition), 2);
    }
  }

  /**
   * Confirms deleting the shown item. A public static class, so the framework can create it again
   * when the activity is recreated with the dialog open.
   */
  public static final class DeleteMediaDialog extends ConfirmDialogFragment {

    @Override
    public final void cancelDialog() {
      // Cancelling only closes the dialog; nothing is deleted.
      dismiss();
    }

    @Override
    public final void confirmDialog() {
      super.confirmDialog();
      // Assumes the dialog is hosted by a FolderActivity, since it reads that activity's list and
      // cursor directly.
      FolderActivity activity = (FolderActivity) getActivity();

      // Callback for tracking
      EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Item, "delete");

      // Delete current photo
      logger.info("Deleting " + activity.mediaList.getItem(activity.itemPosition).getDownloadUrl());
      // Deletes whatever item is at itemPosition when confirm is pressed; the list itself is
      // updated when the model reports the deletion.
      activity.getModel().deleteMedia(activity.mediaList.getItem(activity.itemPosition));

      dismiss();
    }
  }
}
