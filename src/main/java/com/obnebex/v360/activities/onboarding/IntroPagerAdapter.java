/*
 * Gives the intro pager a fixed set of six fragments, built once in the constructor: plain
 * fragments at both ends and four IntroFragment pages in between, each made from a title and a
 * text string resource.
 */
package com.obnebex.v360.activities.onboarding;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.obnebex.v360.R;
import com.obnebex.v360.fragments.intro.IntroFragment;

public final class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexes 0 to 5 match the page numbers that the intro page listener switches on.
     */
    private final Fragment[] fragments = new Fragment[6];

    public IntroPagerAdapter(IntroOnboardingActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments[0] = new Fragment();
        this.fragments[1] = IntroFragment.newInstance(R.string.onboarding_intro_control_title, R.string.onboarding_intro_control_text);
        this.fragments[2] = IntroFragment.newInstance(R.string.onboarding_intro_media_title, R.string.onboarding_intro_media_text);
        this.fragments[3] = IntroFragment.newInstance(R.string.onboarding_intro_share_title, R.string.onboarding_intro_share_text);
        this.fragments[4] = IntroFragment.newInstance(R.string.onboarding_intro_connect_title, R.string.onboarding_intro_connect_text);
        this.fragments[5] = new Fragment();
    }

    @Override
    public final int getCount() {
        return this.fragments.length;
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the same stored instance on every call; a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return this.fragments[position];
    }
}
