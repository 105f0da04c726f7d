package com.obnebex.v360.fragments.remotecontrol.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.obnebex.v360.R;

/**
 * Action mode callback whose only job is to fade out and remove the owning settings fragment when
 * the mode closes.
 */
public final class ActionModeCallback implements ActionMode.Callback {

    private BaseSettingsFragment fragment;

    public ActionModeCallback(BaseSettingsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; it has no menu items.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Create the animation
        Animator animation = AnimatorInflater.loadAnimator(fragment.getActivity(), R.anim.easeout);

        // Set the target
        animation.setTarget(fragment.getView());

        // Add animation listener
        animation.addListener(new Animator.AnimatorListener() {

            // Nothing to do
            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            // Nothing to do
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            // Nothing to do
            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {

                // Removal can fail, for example when the fragment is no longer attached. The error
                // is only printed, and actionMode then stays set.
                try {
                    // Remove the fragment
                    FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();

                    // commit runs later, so this is already null when the removal pauses the
                    // fragment. onIdle then does not finish or report a second time.
                    fragment.actionMode = null;
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // Start the animation
        animation.start();
    }

    // Nothing to do
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // No menu items exist, so no click is handled.
        return false;
    }

    // Nothing to do
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // The menu is never changed, so no update is needed.
        return false;
    }
}
