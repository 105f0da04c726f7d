/*
 * Shows a tab with the media on the active camera connection as a list with sticky headers. It
 * reloads the list on resume and on swipe-to-refresh, and gets results as property-change events
 * while resumed. Tapping a photo or video opens a viewer activity. Tapping a group asks the
 * connection to open a folder, and that result also comes back as an event, which opens
 * FolderActivity. Long-press selection is handled by MultiChoiceModeCallback and its helpers,
 * which reach into this fragment's package-private fields. The floating action menu sets the type
 * filter.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.github.clans.fab.FloatingActionMenu;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.tabs.TabFragment;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.BackPressHandler;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.activities.mediabrowser.FolderActivity;
import com.obnebex.v360.activities.mediabrowser.PhotoActivity;
import com.obnebex.v360.activities.mediabrowser.VideoActivity;
import com.obnebex.v360.browse.MediaBrowserAdapter;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MediaBrowserFragment extends TabFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, IdleListener, BackPressHandler, CountdownListener {

    /**
     * Shared with MultiChoiceModeCallback, which logs deletes through it.
     */
    static final LogManager log = LogManager.getLogger("MediaBrowserFragment");
    /**
     * Set by MultiChoiceModeCallback while selection mode is active and null otherwise; every
     * finish call here checks for null first.
     */
    ActionMode actionMode;
    MediaBrowserAdapter adapter;
    CameraModel mediaRepository;
    private SwipeRefreshLayout refreshLayout;
    FloatingActionMenu fabMenu;
    /**
     * Type filter applied to each media list that arrives; onResume resets it to 1.
     */
    int filter;
    StickyListHeadersListView listView;

    private View.OnClickListener filterClickListener = new FilterClickListener(this);

    @Override
    public final void onIdle() {
        // Ends selection mode, if active, when the user goes idle; onClick reuses this.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by every startActivityForResult call here, and -1 is
        // Activity.RESULT_OK.
        if (requestCode == 0 && resultCode == -1) {
            // The indicator shows until a MediaList event or onTimeChanged turns it off.
            this.refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public final boolean handleBackPressed() {
        boolean handled = true;
        // Returns true only when it closed an open menu, so otherwise the activity handles back as
        // usual.
        if (this.fabMenu.isOpened()) {
            this.fabMenu.close(true);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        onIdle();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // 2 is landscape and 1 is portrait; other values leave the action bar as it is.
        if (configuration.orientation == 2) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        } else if (configuration.orientation == 1) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection is read once here, so later calls go to the one active when the fragment
        // was created.
        this.mediaRepository = V360Application.getModel().getActiveConnection();
        // Created in onCreate rather than onCreateView, so the same adapter is attached again when
        // the view is rebuilt.
        this.adapter = new MediaBrowserAdapter(getActivity(), R.layout.fragment_mediabrowser_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_mediabrowser, null, false);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.media_refresher);
        this.refreshLayout.setOnRefreshListener(this);
        this.listView = (StickyListHeadersListView) view.findViewById(R.id.media_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        // 3 is AbsListView.CHOICE_MODE_MULTIPLE_MODAL: a long press starts the action mode driven
        // by the listener set below.
        this.listView.setChoiceMode(3);
        this.listView.setOnScrollListener(new FabMenuListener(this));
        this.listView.setMultiChoiceModeListener(new MultiChoiceModeCallback(this));
        ((MainActivity) getActivity()).setBackPressHandler(this);
        // fabMenu is used by the scroll and filter listeners, so it must be set before the user
        // can scroll or tap.
        this.fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);
        view.findViewById(R.id.action_filter_all).setOnClickListener(this.filterClickListener);
        view.findViewById(R.id.action_filter_photos).setOnClickListener(this.filterClickListener);
        view.findViewById(R.id.action_filter_videos).setOnClickListener(this.filterClickListener);
        // Matches the action bar to the current orientation when the view is first built, like
        // onConfigurationChanged does later.
        if (DeviceUtils.isLandscape(getActivity())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends selection mode if the fragment leaves its activity while it is active.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    protected final void onTabUnselected() {
        super.onTabUnselected();
        if (this.fabMenu.isOpened()) {
            this.fabMenu.close(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched through the adapter, so the position is read against the adapter's
        // current, filtered contents.
        MediaItem item = (MediaItem) this.adapter.getItem(position);
        // Media types: 1 = folder group, 3 = photo, 4 and 5 = video
        switch (item.getType()) {
            case 3:
                {
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Open, "photo");
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("media-item", item);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);
                    break;
                }
            case 1:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Open, "group");
                // No activity is started here: the connection answers with a MediaFolder event,
                // handled in propertyChange.
                this.mediaRepository.openFolder(item.getFileName());
                break;
            case 5:
            case 4:
                {
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Open, "video");
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("media-item", item);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so events only reach this fragment while it is
        // resumed.
        this.mediaRepository.removeListener((PropertyChangeListener) this);
        if (this.fabMenu.isOpened()) {
            this.fabMenu.close(false);
        }
    }

    @Override
    public final void onTimeChanged(int value) {
        // Any countdown tick stops the refresh indicator.
        this.refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onRefresh() {
        // The indicator that the swipe turned on stays until the MediaList event arrives in
        // propertyChange.
        this.mediaRepository.loadMediaList();
    }

    @Override
    protected final void onTabSelected() {
        super.onTabSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mediaRepository.addListener(this);
        // Every resume goes back to showing all items, even if another filter was chosen before.
        this.filter = 1;
        this.refreshLayout.setRefreshing(true);
        this.mediaRepository.loadMediaList();
        // Only hides; in portrait the action bar is left as onCreateView or onConfigurationChanged
        // set it.
        if (DeviceUtils.isLandscape(getActivity())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("media_browser");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (CameraProperty.MediaList.matches(event)) {
            // The new list replaces the adapter's model first, then the saved filter is applied to
            // it.
            this.adapter.setModel((MediaList) event.getNewValue());
            this.refreshLayout.setRefreshing(false);
            this.adapter.setFilter(this.filter);
        } else if (CameraProperty.MediaOperation.matches(event)) {
            // An operation event with a null new value is not logged.
            if (event.getNewValue() != null) {
                log.info("Deleted " + ((MediaItem) event.getNewValue()).getFileName());
            }
        } else if (CameraProperty.MediaFolder.matches(event)) {
            Intent intent = new Intent(getActivity(), FolderActivity.class);
            Bundle extras = new Bundle();
            // The folder's contents go under the same "media-item" key the viewer activities use.
            extras.putSerializable("media-item", (MediaList) event.getNewValue());
            intent.putExtras(extras);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onIdleChanged(boolean inUse) {
    }
}
