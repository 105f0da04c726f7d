/*
 * Shows the stored cameras in a list and lets the user add, edit or delete them. A tap opens the
 * add/edit dialog, filled in with the tapped device's endpoint. A long press selects one row and
 * opens a contextual action mode whose delete item asks for confirmation through
 * DeleteCameraDialog. That dialog removes the device from DeviceStore and reloads the list. The
 * list, the action mode callbacks and the dialog share deviceAdapter, which is rebuilt on each
 * load, and actionMode, which is non-null only while the mode is open.
 */
package com.obnebex.v360.activities.connection;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionButton;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.DeviceListAdapter;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.dialogs.CameraAddDialog;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;

import java.util.List;

public class CamListActivity extends CaligraphyActivity implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private ListView listView;

  /**
   * Holds the selected row that the delete action reads; it is replaced by every loadDevices call,
   * which drops any selection.
   */
  DeviceListAdapter deviceAdapter;

  /**
   * Set in onCreateActionMode and cleared in onDestroyActionMode; the click handlers, the add
   * button and the dialog check it for null before acting.
   */
  ActionMode actionMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cam_list);

    // Setup toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
    ActionBar bar = getSupportActionBar();
    bar.setDisplayShowHomeEnabled(true);
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setDisplayUseLogoEnabled(true);

    // Setup List
    listView = (ListView) findViewById(R.id.lvDeviceList);
    //add a listener, if something is clicked
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    // With single choice the list does not open the action mode by itself; onItemLongClick starts
    // it with this activity as the callback.
    listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
    listView.setEmptyView(findViewById(android.R.id.empty));
    listView.setMultiChoiceModeListener(this);

    loadDevices();

    // Init fab
    FloatingActionButton fabBtn = (FloatingActionButton) findViewById(R.id.fabAdd);
    fabBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes any open action mode first, which clears the selection before the dialog appears.
        if(actionMode != null) {
          actionMode.finish();
        }
        showConnectDialog(null);
      }
    });
  }

  /**
   * Reads the devices afresh from storage and binds a new adapter. It runs at creation, after a
   * saved dialog and after a deletion.
   */
  final void loadDevices() {
    List<V360Device> devices = DeviceStore.loadDevices(getApplicationContext());

    deviceAdapter = new DeviceListAdapter(getApplicationContext(), R.layout.list_custom_item, devices);
    listView.setAdapter(deviceAdapter);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.customdevice_cab, menu);
    actionMode = mode;
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // False tells the framework the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete:
        // A value of -1 means no row is selected, and the delete item then does nothing. The
        // position travels in the arguments so the dialog can find the device even after the
        // activity is recreated.
        final int selectedPosition = deviceAdapter.getSelectedPosition();
        if(selectedPosition != -1) {
          FragmentManager fragmentManager = getFragmentManager();
          ConfirmDialogFragment dialog = new DeleteCameraDialog();
          Bundle b = new Bundle();
          b.putInt("layout", R.layout.dialog_camlist_delete);
          b.putInt("position", selectedPosition);
          dialog.setArguments(b);
          dialog.show(fragmentManager, "fragment_delete_camera");
        }

        break;
    }
    // Returning false leaves the action mode open; the dialog's cancel or confirm closes it.
    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    actionMode = null;
    deviceAdapter.clearSelection();
    //reset listview
    listView.setItemChecked(listView.getCheckedItemPosition(), false);
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    deviceAdapter.setSelected(position, checked);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    // Intercept click in actionMode
    if(actionMode != null) {
      deviceAdapter.setSelected(position, true);
      listView.setItemChecked(position, true);
    } else {  // Launch custom config dialog

      V360Device device = (V360Device) adapterView.getAdapter().getItem(position);
      showConnectDialog(device);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
    if(actionMode != null) {
      // A long press during an open mode is not consumed and starts nothing new.
      return false;
    }
    deviceAdapter.setSelected(position, true);
    listView.setItemChecked(position, true);
    // Start the CAB with this activity as its callback
    startActionMode(this);

    // True consumes the long press, so no click follows it.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      default:
        res = super.onOptionsItemSelected(item);
    }
    return res;
  }

  /**
   * Popup to add or edit a manual camera
   *
   * @param device initialize with device parameters
   */
  private void showConnectDialog(V360Device device) {
    CameraAddDialog dialog = new CameraAddDialog(this);
    if(device != null) {
      // A null device means a new camera, so the fields stay empty.
      dialog.setEndpoint(device.getIP(), device.getPort(), device.getStreamingPort());
    }
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      private CamListActivity activity = CamListActivity.this;

      @Override
      public final void onDismiss(DialogInterface dialog) {
        CameraAddDialog addDialog = (CameraAddDialog) dialog;
        // The list reloads only when the dialog reports a save; cancelling leaves it as it is.
        if(addDialog.isSaved()) {
          // Reload device list
          activity.loadDevices();
        }

      }
    });
    dialog.show();
  }

  /**
   * Confirms deleting the camera at the "position" argument. A public static class, so the
   * framework can create it again when the activity is recreated with the dialog open.
   */
  public static final class DeleteCameraDialog extends ConfirmDialogFragment {
    @Override
    public final void cancelDialog() {
      dismiss();
      CamListActivity activity = (CamListActivity) getActivity();
      // A recreated activity has no action mode open.
      if (activity.actionMode != null) {
        activity.actionMode.finish();
      }
    }

    @Override
    public final void confirmDialog() {
      super.confirmDialog();
      CamListActivity activity = (CamListActivity) getActivity();
      // The device is looked up in the current adapter and then removed from a freshly loaded
      // list. The removal matches with V360Device equality, and only the first equal entry is
      // removed. If nothing matches, nothing is saved.
      V360Device device = activity.deviceAdapter.getItem(getArguments().getInt("position"));
      Context context = activity.getApplicationContext();
      List<V360Device> devices = DeviceStore.loadDevices(context);
      boolean mustSave = devices.remove(device);
      if (mustSave) {
        DeviceStore.saveDevices(context, devices);
      }

      // Rebuilds the adapter so the removed camera disappears; the new adapter has no selection.
      activity.loadDevices();

      dismiss();
      // Finishing the mode runs onDestroyActionMode, which clears the selection and unchecks the
      // row.
      if (activity.actionMode != null) {
        activity.actionMode.finish();
      }
    }
  }
}
