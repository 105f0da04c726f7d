/*
 * Displays one intro page: newInstance stores a title and a text string resource id in the
 * arguments bundle, and onCreateView inflates the intro layout and fills both text views from
 * those ids.
 */
package com.obnebex.v360.fragments.intro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnebex.v360.R;

/**
 * Shows a title and a text, both passed as string resource ids.
 */
public final class IntroFragment extends Fragment {
    /**
     * Both ids must be valid string resources, because onCreateView passes them to setText as
     * resource ids rather than as text.
     */
    public static IntroFragment newInstance(int titleResId, int textResdId) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putInt("text", textResdId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_intro,
                null);

        Bundle args = getArguments();

        TextView title = (TextView) rootView.findViewById(R.id.tvTitle);
        title.setText(args.getInt("title"));
        TextView text = (TextView) rootView.findViewById(R.id.tvText);
        text.setText(args.getInt("text"));

        return rootView;
    }
}
