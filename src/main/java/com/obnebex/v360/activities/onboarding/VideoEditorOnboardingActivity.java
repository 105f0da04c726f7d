/*
 * Shows a four-page tutorial over a transparent media player editor, and showIfFirstRun decides
 * from a stored preference flag whether to open it. The activity is its own page listener and
 * click listener. The carousel reports page changes to onPageSelected, which fades groups of
 * overlay views in or out, and touches on the activity are passed to the pager, which is tied to
 * that carousel. Skipping and completing both record an analytics event, set the flag that
 * showIfFirstRun reads, and finish the activity. The timeline shown on the third page, index 2, is
 * filled with fixed sample shots during onCreate.
 */
package com.obnebex.v360.activities.onboarding;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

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
import com.obnebex.v360.model.dolly.DollyShotModel;
import com.obnebex.v360.views.onboarding.OnboardingCarousel;
import com.obnebex.v360.views.video.ViewMode;
import com.obnebex.v360.views.videoeditor.ClipControl;
import com.obnebex.v360.views.videoeditor.ClipView;

public class VideoEditorOnboardingActivity extends CaligraphyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Created in onCreate and kept so that the stream callback and every page change can reach it.
     */
    MediaPlayerFragment editorFragment;
    private Button completeButton;
    private View completeTooltip;
    private Button skipButton;
    private TouchableFragmentContainer pager;
    private OnboardingCarousel carousel;
    private View recordButton;
    private View playbackButton;
    private ClipControl clipControl;
    private View clipControlIndicator;
    private View clipControlTooltip;
    private ClipView clipView;
    /**
     * Holds the sample shots and reports them to clipView, its listener.
     */
    private DollyShotModel timelineCurve;
    private View timelineContainer;
    private View timelineTooltip;

    public static void showIfFirstRun(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag defaults to false, so every call starts the tutorial until skip or complete
        // stores true under this same key.
        boolean firstRun = preferences.getBoolean("key-onboarding-editor", false);
        if(!firstRun) {
            activity.startActivity(new Intent(activity, VideoEditorOnboardingActivity.class));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in FontContextWrapper before the superclass stores it, so calls
        // the activity passes to its base context reach the wrapper first.
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        switch(v.getId()) {
            case R.id.btnSkip:
                // The skip event carries the carousel page the user left from; the finished event
                // below carries none.
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Skip, null, carousel.getPosition());
                // commit writes the flag before finish runs, so a later showIfFirstRun call reads
                // true and does not reopen the tutorial.
                preferences.edit().putBoolean("key-onboarding-editor", true).commit();
                finish();
                break;
            case R.id.btnComplete:
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Finished);
                preferences.edit().putBoolean("key-onboarding-editor", true).commit();
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below looks up an id from activity_onboarding_editor, so it must come
        // after setContentView.
        setContentView(R.layout.activity_onboarding_editor);

        recordButton = findViewById(R.id.btnRecord);
        playbackButton = findViewById(R.id.tooltip_playback_button);

        clipControl =  (ClipControl)findViewById(R.id.clip_control);
        clipControlTooltip = findViewById(R.id.tooltip_clipcontrol);
        clipControlIndicator = findViewById(R.id.clip_control_indicator);

        completeButton = (Button)findViewById(R.id.btnComplete);
        // Both buttons send their taps to onClick, which tells them apart by view id.
        completeButton.setOnClickListener(this);
        completeTooltip = findViewById(R.id.tooltip_complete);
        skipButton = (Button)findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);


        carousel = (OnboardingCarousel)findViewById(R.id.indicator);
        // The activity receives page callbacks from the carousel, and a page count of 4 matches
        // cases 0 to 3 in onPageSelected.
        carousel.setListener(this);
        carousel.setPageCount(4);

        timelineContainer = findViewById(R.id.timeline_container);
        timelineTooltip = findViewById(R.id.tooltip_timeline);
        clipView = (ClipView)findViewById(R.id.clipView);
        clipView.setMaxDuration(52000);
        timelineCurve = new DollyShotModel();
        // The listener is attached before the first start call, so clipView is registered for
        // every call below. The data forms two shots: one from 0 to 8734 with three updates in
        // between, and one from 8735 to 12474 whose second argument stays at 235.
        timelineCurve.setListener(clipView);
        timelineCurve.startDollyShot(0, 0);
        timelineCurve.updateDollyShot(200, 35);
        timelineCurve.updateDollyShot(3200, 43);
        timelineCurve.updateDollyShot(6342, 123);
        timelineCurve.endDollyShot(8734, 97);
        timelineCurve.startDollyShot(8735, 235);
        timelineCurve.endDollyShot(12474, 235);
        pager = (TouchableFragmentContainer)findViewById(R.id.pager);
        // Links the pager to the carousel; onTouchEvent below forwards the activity's touches to
        // this pager.
        pager.setCarousel(carousel);

        editorFragment = MediaPlayerFragment.newInstance(ViewMode.EditorTransparent);

        // Once the superclass has handled the new texture, the onboarding drawable is decoded and
        // set as the editor's thumbnail, so the thumbnail is set only after the surface exists.
        editorFragment.setListener(new StreamCallbacks(){
            @Override
            public void onTextureReady(SurfaceTexture surface) {
                super.onTextureReady(surface);
                editorFragment.setThumbnail(BitmapUtils.decodeResource(VideoEditorOnboardingActivity.this, R.drawable.onboarding));
            }

        });
        // The commit schedules the replacement of the container's content, so the fragment is
        // attached after this call rather than during it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, editorFragment);
        fragmentTransaction.commit();
        // Panning is also switched off again at the start of every page case, so the editor view
        // stays fixed for the whole tutorial.
        editorFragment.setPanEnabled(false);
        carousel.jumpTo(0);
    }

    /**
     * Only page selection drives the overlays; scroll progress and scroll state are not used.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }



    @Override
    public final void onPageScrollStateChanged(int state){

    }

    @Override
    public final void onPageSelected(int position){
        // Each case fades views toward its page's layout with 400 ms alpha animators. A view is
        // animated only when its alpha is exactly at the start value, so a view already at its
        // target, or one still partway through a fade, is left as it is. For example,
        // completeButton at alpha 0.5 during a fast swipe gets no new animator.
        switch(position) {
            // Page 0: every overlay except the record and playback buttons fades out, and the
            // record button is enlarged.
            case 0:
                editorFragment.setPanEnabled(false);
                skipButton.setVisibility(View.VISIBLE);
                if(completeTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(completeButton.getAlpha() == 1f) {
                    // The button is disabled only inside this check, together with its fade-out.
                    completeButton.setEnabled(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineContainer.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineContainer, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlIndicator.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlIndicator, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControl.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControl, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                // The record and playback buttons fade in only from a fully hidden state, which
                // pages 1 to 3 can leave behind.
                if(recordButton.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(playbackButton.getAlpha() == 0) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(playbackButton, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                // Scales the record button from 1 to 1.2 on both axes around its center;
                // setFillAfter keeps the larger size after the 400 ms, until clearAnimation on
                // page 1 or 2 removes it.
                Animation scaleAnimation = new ScaleAnimation(1, 1.2f,1, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(400);
                scaleAnimation.setFillAfter(true);
                recordButton.startAnimation(scaleAnimation);
                break;

            // Page 1: the clip control, its indicator and its tooltip appear, the timeline and
            // playback button fade out, and the clip control is set inactive.
            case 1:
                editorFragment.setPanEnabled(false);
                skipButton.setVisibility(View.VISIBLE);
                clipControl.setActive(false);

                if(completeTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(completeButton.getAlpha() == 1f) {
                    completeButton.setEnabled(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineContainer.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineContainer, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                // These fade in from exactly 0, for example when arriving from page 0 or 3, both
                // of which fade them out.
                if(clipControlIndicator.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlIndicator, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControl.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControl, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlTooltip.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlTooltip, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(recordButton.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                // Removes the page-0 scale animation so the record button goes back to normal
                // size.
                recordButton.clearAnimation();
                if(playbackButton.getAlpha() == 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(playbackButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                break;
            // Page 2: the timeline and its tooltip appear, the clip control stays visible and
            // becomes active, and its indicator and tooltip fade out.
            case 2:
                editorFragment.setPanEnabled(false);
                skipButton.setVisibility(View.VISIBLE);
                clipControl.setActive(true);
                if(completeTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(completeButton.getAlpha() == 1f) {
                    completeButton.setEnabled(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                // The timeline container fades in only on this page; every other case fades it
                // out.
                if(timelineContainer.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineContainer, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineTooltip.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineTooltip, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlIndicator.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlIndicator, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControl.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControl, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(recordButton.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                recordButton.clearAnimation();
                if(playbackButton.getAlpha() == 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(playbackButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                break;
            // Page 3: skip is hidden and every editor overlay, including the record button, fades
            // out, while the complete tooltip and button fade in.
            case 3:
                editorFragment.setPanEnabled(false);
                clipControl.setActive(false);
                skipButton.setVisibility(View.INVISIBLE);
                if(timelineTooltip.getAlpha() == 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(timelineContainer.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(timelineContainer, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlIndicator.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlIndicator, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControl.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControl, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(clipControlTooltip.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(clipControlTooltip, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(playbackButton.getAlpha() == 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(playbackButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(recordButton.getAlpha() == 1f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 1f, 0f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(completeTooltip.getAlpha() == 0f) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeTooltip, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                if(completeButton.getAlpha() == 0f) {
                    // The complete button is enabled only here, together with its fade-in, so the
                    // tap that finishes the tutorial is available only from the last page.
                    completeButton.setEnabled(true);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 0f, 1f);
                    animator.setDuration(400);
                    animator.start();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen view on every start, including a return from the background.
        EventTracker.getInstance().sendScreen("onboarding_clip_editor");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity is also handed to the pager, and the pager's
        // result is ignored; the superclass then decides the returned value.
        pager.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
