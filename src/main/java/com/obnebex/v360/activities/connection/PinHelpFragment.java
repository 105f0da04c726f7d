/*
 * Builds one help page from a HelpType. The type travels in the fragment's argument bundle, and
 * the view is inflated from it when the view is created.
 */
package com.obnebex.v360.activities.connection;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnebex.v360.R;

public final class PinHelpFragment extends Fragment
{
    /**
     * The type is kept in the arguments rather than a field, so the platform restores it when it
     * recreates the fragment.
     */
    public static PinHelpFragment newInstance(HelpType type)
    {
        PinHelpFragment fragment = new PinHelpFragment();

        Bundle args = new Bundle();
        args.putSerializable("help-type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // A missing "help-type" entry gives null, and the switch below then throws
        // NullPointerException.
        HelpType type = (HelpType) args.get("help-type");
        View view = null;

        switch (type)
        {
            case Authroize:
                // attachToRoot is false because the fragment system adds the returned view to the
                // container itself.
                view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pin_help_authorize, container, false);
                break;

            case Follow:
                view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pin_help_follow, container, false);
                break;
        }

        return view;
    }
}
