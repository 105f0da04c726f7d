/*
 * Runs a five-page tutorial for the remote-control screen over an embedded media player, then
 * records in the default SharedPreferences that it has been seen. Callers go through
 * launchIfNotOnboarded, which starts the activity only while the "key-onboarding-remote" flag is
 * unset. It also passes the caller's action bar height so the tutorial content sits below that
 * bar. onCreate wires the overlay views, the carousel and the player fragment; each page change
 * then fades overlay views in or out and switches panning on the fragment. Skip and complete both
 * write the flag and clear the static onboardingLaunched state that callers can query.
 */
package com.obnebex.v360.activities.onboarding;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.font.FontContextWrapper;
import com.obnebex.common.util.graphics.BitmapUtils;
import com.obnebex.common.view.paging.TouchableFragmentContainer;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.fragments.timer.MediaPlayerFragment;
import com.obnebex.v360.views.onboarding.OnboardingCarousel;
import com.obnebex.v360.views.video.ViewMode;

/**
 * The activity is its own click listener for the skip and complete buttons, and is handed to the
 * carousel through setListener. The tutorial is driven only by onPageSelected; the other two
 * page-change callbacks are left empty.
 */
public class RemoteControlOnboardingActivity extends CaligraphyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Overlay views that onPageSelected fades between alpha 0 and 1. Every fade is guarded by an
     * exact comparison with 0 or 1, so a view caught at an intermediate alpha, for example 0.5
     * during a quick swipe, gets no new animation on that page change.
     */
    private View switchWidget, liveViewTooltip, shotGlassTooltip, settingsButton, settingsScreenshot, settingsTooltip, modeIndicator, modeTooltip, quickSettingsButton, completeTooltip;
    private OnboardingCarousel carousel;
    private TouchableFragmentContainer pager;
    private Button completeButton, skipButton;
    /**
     * Package-private so the anonymous StreamCallbacks in onCreate can reach it; it is assigned
     * before that listener is registered, so the callback sees a non-null field.
     */
    MediaPlayerFragment fragment;
    /**
     * Static, so it is shared by every instance and can be read before an instance exists. It is
     * set to true when launchIfNotOnboarded starts the activity, and only the skip and complete
     * handlers in onClick reset it to false.
     */
    private static boolean onboardingLaunched;

    /**
     * Returns true and starts the tutorial when "key-onboarding-remote" is missing or false; the
     * default of false makes a fresh install count as not onboarded. When the flag is already true
     * it returns false and does nothing else.
     */
    public static boolean launchIfNotOnboarded(final AppCompatActivity activity) {
        boolean result;

        // The assignment inside the condition stores the negated flag. For example, on a fresh
        // install getBoolean returns its default false, result becomes true, and the activity is
        // launched.
        if (result = !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key-onboarding-remote", false)) {
            onboardingLaunched = true;
            final Intent i = new Intent(activity, RemoteControlOnboardingActivity.class);
            // The caller must have a support action bar. Its height in pixels travels under
            // "extra-screenshot" and becomes the top margin of the tutorial content in onCreate.
            i.putExtra("extra-screenshot", activity.getSupportActionBar().getHeight());
            activity.startActivity(i);
        }

        return result;
    }

    /**
     * Lets other code check whether the tutorial was started in this process and has not yet been
     * skipped or completed.
     */
    public static boolean isOnboardingLaunched() {
        return onboardingLaunched;
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    public void onClick(final View v) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        switch (v.getId()) {
            case R.id.btnSkip:
                // Skip reports the carousel position, so the event records on which of the five
                // pages the user gave up.
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Skip, null, carousel.getPosition());
                // commit() writes synchronously, so the flag is stored before finish() runs and
                // before the caller can check it again.
                preferences.edit().putBoolean("key-onboarding-remote", true).commit();
                onboardingLaunched = false;
                finish();
                break;
            case R.id.btnComplete:
                // Complete is only enabled on the last page (see onPageSelected), so no position
                // is sent.
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Finished);
                preferences.edit().putBoolean("key-onboarding-remote", true).commit();
                onboardingLaunched = false;
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_remote);
        switchWidget = findViewById(R.id.switchWidget);
        liveViewTooltip = findViewById(R.id.tooltip_liveview);
        shotGlassTooltip = findViewById(R.id.tooltip_shotglass);
        settingsButton = findViewById(R.id.btnSettings);
        settingsScreenshot = findViewById(R.id.settings_screenshot);
        settingsTooltip = findViewById(R.id.tooltip_settings);
        modeIndicator = findViewById(R.id.mode_indicator);
        modeTooltip = findViewById(R.id.tooltip_mode);
        quickSettingsButton = findViewById(R.id.ibQuickSettings);
        completeButton = (Button) findViewById(R.id.btnComplete);
        completeButton.setOnClickListener(this);
        completeTooltip = findViewById(R.id.tooltip_complete);
        skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);

        carousel = (OnboardingCarousel) findViewById(R.id.indicator);
        carousel.setListener(this);
        // Five pages match the cases 0 to 4 in onPageSelected; a position outside that range would
        // change nothing on screen, so a new page needs its own case there.
        carousel.setPageCount(5);
        pager = (TouchableFragmentContainer) findViewById(R.id.pager);
        pager.setCarousel(carousel);

        // offset the content below the caller's action bar
        final View outerContainer = findViewById(R.id.outerContainer);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) outerContainer.getLayoutParams();
        // Without the extra, as when the activity is started directly rather than through
        // launchIfNotOnboarded, the margin falls back to 0 and the content starts at the top. With
        // a 168 px bar, the content starts 168 px down.
        layoutParams.topMargin = getIntent().getIntExtra("extra-screenshot", 0);
        outerContainer.setLayoutParams(layoutParams);

        // The player starts in ShotGlassTransparent mode, so the tutorial overlays sit on top of
        // it.
        fragment = MediaPlayerFragment.newInstance(ViewMode.ShotGlassTransparent);
        fragment.setListener(new StreamCallbacks() {
            @Override
            public final void onTextureReady(SurfaceTexture surfaceTexture) {
                super.onTextureReady(surfaceTexture);
                fragment.setThumbnail(BitmapUtils.decodeResource(RemoteControlOnboardingActivity.this, R.drawable.onboarding));
            }
        });
        // Uses the platform FragmentManager. Its commit is scheduled rather than run at once, so
        // the fragment is not yet attached when the following lines in onCreate run.
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();

        // Runs only after the listener and the page count are set, so position 0 is a valid page
        // of the five.
        carousel.jumpTo(0);
        fragment.disableOrientation(true);
    }

    /**
     * Not needed: the overlay state depends only on which page is selected, not on scroll
     * progress.
     */
    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    /**
     * Not needed either: fades are started once per selection rather than tracking the finger.
     */
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(final int position) {
        switch (position) {
            case 0:
                skipButton.setVisibility(View.VISIBLE);
                //disappear complete
                if (completeButton.getAlpha() == 1) {
                    // The button is disabled as soon as its fade-out starts, so it cannot be
                    // tapped while fading or while invisible; only page 4 enables it again.
                    completeButton.setEnabled(false);
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                if (completeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //disappear settings changes
                if (quickSettingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(quickSettingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide mode text displayed on the screen
                if (modeIndicator.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeIndicator, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //hide mode toast
                if (modeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide settings screenshot
                if (settingsScreenshot.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsScreenshot, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                // hide the toast indicating settings
                if (settingsTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }


                //disappear switch widget
                if (switchWidget.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(switchWidget, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide liveview toast
                if (liveViewTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(liveViewTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //display the shotglass toast
                if (shotGlassTooltip.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(shotGlassTooltip, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings
                if (settingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                // Panning is switched on only here; cases 1 to 4 all switch it off, so only page 0
                // lets the user drag the view.
                fragment.setPanEnabled(true);
                break;
            case 1:
                // Page 1 shows the switch widget and live view tooltip and hides everything else.
                skipButton.setVisibility(View.VISIBLE);
                //disappear complete
                if (completeButton.getAlpha() == 1) {
                    completeButton.setEnabled(false);
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                if (completeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //disappear settings changes
                if (quickSettingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(quickSettingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide mode text displayed on the screen
                if (modeIndicator.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeIndicator, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //hide mode toast
                if (modeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide settings screenshot
                if (settingsScreenshot.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsScreenshot, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                // hide the toast indicating settings
                if (settingsTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }


                //show switch widget
                if (switchWidget.getAlpha() == 0) {
                    // Fading in from exactly 0 pairs with the fade-outs in the other cases, which
                    // all end at exactly 0.
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(switchWidget, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //show liveview toast
                if (liveViewTooltip.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(liveViewTooltip, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide the shotglass toast
                if (shotGlassTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(shotGlassTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings
                if (settingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                // Panning is off on this page, so drags do not move the player view behind the
                // switch widget.
                fragment.setPanEnabled(false);
                break;
            case 2:
            {
                // The braces give translationX, translationY and the animation locals their own
                // scope. Without them they would be visible in the later case labels, which share
                // the switch's scope.
                skipButton.setVisibility(View.VISIBLE);
                // grow the settings screenshot out of the settings button
                final float translationX = settingsScreenshot.getX() - settingsButton.getLeft() - settingsButton.getMeasuredWidth() / 2;
                final float translationY = settingsScreenshot.getY() - settingsButton.getTop();

                final AnimationSet animGroup = new AnimationSet(true);
                final AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                // Scaling from 10% to 100% around the view's own top-left corner keeps that corner
                // on the translated path. The screenshot therefore opens from the button point
                // outward instead of from its centre.
                final ScaleAnimation scaleAnim = new ScaleAnimation(0.10f, 1.0f, 0.10f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                // The starting offsets are negated, so the screenshot begins at the button, 284 px
                // to the right in the example, and slides back to its laid-out place.
                final TranslateAnimation translateAnim = new TranslateAnimation(-translationX, 0.0f, -translationY, 0.0f);

                animGroup.addAnimation(alphaAnim);
                animGroup.addAnimation(scaleAnim);
                animGroup.addAnimation(translateAnim);

                // fillAfter keeps the final transform after the 2000 ms set ends; passing true to
                // AnimationSet gives all three parts one interpolator. The set sets the same
                // duration on its children, which is five times the 400 ms used for the fades.
                animGroup.setFillAfter(true);
                animGroup.setDuration(2000);
                // Unlike the guarded fades, this grow animation restarts every time page 2 is
                // selected.
                settingsScreenshot.startAnimation(animGroup);
                // The view's alpha is set to 1 right away. The AlphaAnimation multiplies with it,
                // so this lets the grow show; it also makes the getAlpha() == 1 checks on other
                // pages fade the screenshot out.
                settingsScreenshot.setAlpha(1);


                //disappear complete
                if (completeButton.getAlpha() == 1) {
                    completeButton.setEnabled(false);
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                if (completeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings changes
                if (quickSettingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(quickSettingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide mode text displayed on the screen
                if (modeIndicator.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeIndicator, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //hide mode toast
                if (modeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                // show the toast indicating settings
                if (settingsTooltip.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsTooltip, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }


                //disappear switch widget
                if (switchWidget.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(switchWidget, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide liveview toast
                if (liveViewTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(liveViewTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide the shotglass toast
                if (shotGlassTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(shotGlassTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //show settings
                if (settingsButton.getAlpha() == 0) {
                    // The settings button is visible only on page 2, as the origin point of the
                    // screenshot animation.
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsButton, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                fragment.setPanEnabled(false);
                break;
            }
            case 3:
                // Page 3 fades in quick settings, the mode indicator and the mode tooltip, and
                // fades out the page 2 views, including the screenshot.
                skipButton.setVisibility(View.VISIBLE);
                //disappear complete
                if (completeButton.getAlpha() == 1) {
                    completeButton.setEnabled(false);
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                if (completeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //show settings changes
                if (quickSettingsButton.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(quickSettingsButton, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //show mode text displayed on the screen
                if (modeIndicator.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeIndicator, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //show mode toast
                if (modeTooltip.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeTooltip, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide settings screenshot
                if (settingsScreenshot.getAlpha() == 1) {
                    // An ObjectAnimator on View.ALPHA overrides the alpha of 1 set on page 2, so
                    // the screenshot fades even though the finished AnimationSet still holds its
                    // final transform.
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsScreenshot, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                // hide the toast indicating settings
                if (settingsTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear switch widget
                if (switchWidget.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(switchWidget, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide liveview toast
                if (liveViewTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(liveViewTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide the shotglass toast
                if (shotGlassTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(shotGlassTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings
                if (settingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                fragment.setPanEnabled(false);
                break;
            case 4:
                // INVISIBLE keeps the skip button's space in the layout while hiding it; the
                // complete button replaces it as the way out on the last page.
                skipButton.setVisibility(View.INVISIBLE);
                if (completeButton.getAlpha() == 0) {
                    // Enabled before the fade-in starts, so the button responds as soon as it
                    // begins to appear; the other four pages disable it again.
                    completeButton.setEnabled(true);
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                if (completeTooltip.getAlpha() == 0) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 0, 1);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings changes
                if (quickSettingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(quickSettingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide mode text displayed on the screen
                if (modeIndicator.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeIndicator, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                //hide mode toast
                if (modeTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(modeTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide settings screenshot
                if (settingsScreenshot.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsScreenshot, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }
                // hide the toast indicating settings
                if (settingsTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear switch widget
                if (switchWidget.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(switchWidget, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide liveview toast
                if (liveViewTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(liveViewTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //hide the shotglass toast
                if (shotGlassTooltip.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(shotGlassTooltip, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                //disappear settings
                if (settingsButton.getAlpha() == 1) {
                    final ObjectAnimator ctAnimator = ObjectAnimator.ofFloat(settingsButton, View.ALPHA, 1, 0);
                    ctAnimator.setDuration(400);
                    ctAnimator.start();
                }

                // Panning stays off on the last page as well, as on pages 1 to 3.
                fragment.setPanEnabled(false);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("onboarding_remote_control");
    }
}
