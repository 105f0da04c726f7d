package com.obnebex.v360.activities.connection;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Serves two fixed help pages: position 0 is Authroize and position 1 is Follow.
 */
public final class PinHelpPagerAdapter extends android.support.v13.app.FragmentPagerAdapter
{
    private Fragment[] fragments;

    public PinHelpPagerAdapter(PinHelpActivity activity, FragmentManager fm)
    {
        super(fm);
        // Both fragments are built once here, and getItem returns the same instances each time.
        fragments = new Fragment[2];

        fragments[0] = PinHelpFragment.newInstance(HelpType.Authroize);
        fragments[1] = PinHelpFragment.newInstance(HelpType.Follow);
    }

    @Override
    public Fragment getItem(int position)
    {
        // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getCount()
    {
        return fragments.length;
    }
}
