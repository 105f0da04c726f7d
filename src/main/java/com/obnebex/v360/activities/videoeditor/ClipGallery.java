/*
 * Shows the videos whose stored path contains the V360 Clips folder on external storage in a grid,
 * newest first, and lets the user play, share or delete them. onCreate queries the media store and
 * hands the cursor to the adapter. A tap opens a clip in a viewer, and a long press starts a
 * multi-choice action mode whose selection the adapter tracks. The actionMode field is set while
 * that mode is open, so onIdle, onPause and the delete dialog can end it.
 */
package com.obnebex.v360.activities.videoeditor;

import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.ClipGalleryAdapter;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipGallery extends CaligraphyActivity implements AdapterView.OnItemClickListener, IdleListener {
    private StickyGridHeadersGridView gridView;
    /**
     * Package-visible so the nested delete dialog can read the selection through the activity.
     */
    ClipGalleryAdapter adapter;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; onIdle finishes it when it
     * is set.
     */
    ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clip_gallery);

        // Setup action bar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup action bar navigation
        getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        gridView = (StickyGridHeadersGridView)findViewById(R.id.gridView1);

        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };
        // Used as a LIKE pattern with % on both ends, so any DATA value that contains this folder
        // path anywhere matches.
        String[] args = new String[] { "%" + Environment.getExternalStorageDirectory() + "/V360/V360 Clips%" };

        // Sorting by DATE_TAKEN descending puts the newest clips first. The cursor goes to the
        // adapter and is not closed here.
        Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,  MediaStore.Video.Media.DATA + " like?", args, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        adapter = new ClipGalleryAdapter(this, cur);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // In multiple-modal choice, a long press starts the action mode below, and taps then
        // toggle items instead of reaching onItemClick.
        gridView.setChoiceMode(StickyGridHeadersGridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Set in onCreateActionMode, which runs before any check-state callback, so the
            // visibility toggles below always have an item to act on.
            private MenuItem shareItem;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter is updated first so the count used for the title and share item
                // includes this change. For example, checking a third item gives the title "3 "
                // followed by the plural text for 3.
                adapter.setItemSelected(position, checked);
                mode.setTitle(adapter.getSelectedCount() + " " + getResources().getQuantityString(R.plurals.mediabrowser_items_selected, adapter.getSelectedCount()));

                // Sharing is offered only while exactly one clip is selected, so the loop in the
                // share action normally sends a single file.
                if (adapter.getSelectedCount() == 1) {
                    shareItem.setVisible(true);
                } else {
                    shareItem.setVisible(false);
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.clipgallery_cab, menu);
                shareItem = menu.findItem(R.id.action_share);
                // The adapter switches to its selection display, and the mode is kept so that
                // onIdle can close it later.
                adapter.enterSelectionMode();
                actionMode = mode;

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing changes on prepare, so returning false tells the framework the menu
                // needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        List<String> files = new ArrayList<>();

                        // Turns each selected position into the path string that the adapter holds
                        // for it.
                        for (int i : adapter.getSelectedPositions())
                            files.add((String) adapter.getItem(i));

                        for (String file : files) {
                            File f = new File(file);

                            // A path whose file no longer exists is skipped without any message.
                            if (f.exists()) {

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                startActivity(Intent.createChooser(intent, "Share"));
                            }
                        }

                        // Finishing the mode leads to onDestroyActionMode, which resets the
                        // adapter's selection.
                        mode.finish();
                        return true;
                    case R.id.action_delete:
                        FragmentManager fm = getFragmentManager();
                        // The mode stays open while the dialog is shown, because the dialog reads
                        // the selection only when the user confirms.
                        final ConfirmDialogFragment f = new DeleteClipsDialog();

                        // The selected count chooses the plural form and also fills the count into
                        // the title. For example, with 2 selected, the title is the plural text
                        // for 2.
                        f.setTitle(String.format(getResources().getQuantityString(R.plurals.dialog_clipgallery_delete, adapter.getSelectedCount(), adapter.getSelectedCount())));

                        Bundle args = new Bundle();
                        args.putInt("layout", R.layout.dialog_clips_delete);
                        f.setArguments(args);
                        f.show(fm, "fragment_delete_clips");
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // This runs whenever the mode ends, whether by finish, Back or the done button, so
                // selection state is reset in this one place.
                adapter.exitSelectionMode();
                actionMode = null;
            }
        });



    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + (String) adapter.getItem(i)), "video/*");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onIdle() {
        // Does nothing when no selection is open.
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onIdleChanged(boolean inUse) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any open selection, so it is not kept while the activity is in
        // the background.
        onIdle();
    }

    /**
     * Confirms deleting the selected clips. A public static class, so the framework can create it
     * again when the activity is recreated with the dialog open.
     */
    public static final class DeleteClipsDialog extends ConfirmDialogFragment {
        @Override
        public void confirmDialog() {
            super.confirmDialog();
            ClipGallery activity = (ClipGallery) getActivity();

            // Paths are read when the user confirms, not when the dialog opens, and before the
            // selection ends.
            List<String> filesDel = new ArrayList<>();

            for (int i : activity.adapter.getSelectedPositions())
                filesDel.add((String) activity.adapter.getItem(i));

            for (String file : filesDel) {
                // The media store row whose DATA equals the path is removed before the file
                // itself, so the gallery query no longer returns the clip.
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file});

                File f = new File(file);

                // A file that is already missing is skipped.
                if (f.exists())
                    f.delete();
            }

            // Ends the selection as onIdle does; a recreated activity has none open.
            activity.onIdle();
            dismiss();
        }

        @Override
        public void cancelDialog() {
            ((ClipGallery) getActivity()).onIdle();
            dismiss();
        }
    }
}
