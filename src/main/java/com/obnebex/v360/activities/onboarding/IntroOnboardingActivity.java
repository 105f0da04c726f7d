/*
 * Runs the intro onboarding screen: a pager of intro pages with a dot indicator, a looping
 * background video read from the app assets, and three circle views. On the first window focus,
 * each circle is given a queue of morph states that take it onto the circle buttons, shift the
 * highlight between them, move onto the connect buttons and end as rings around the connect
 * button. Every touch passes through a TouchTracker before normal dispatch. Package-visible
 * fields, getCircle and the four show methods are reachable by the pager adapter and page
 * listener, which both receive this activity. Skip and Connect both store an intro-finished flag,
 * open the Bluetooth screen and finish this one, while the get-camera button opens a store link.
 */
package com.obnebex.v360.activities.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.font.FontContextWrapper;
import com.obnebex.common.view.paging.CirclePageIndicator;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.views.onboarding.AnimateableView;
import com.obnebex.v360.views.onboarding.CircleLineView;
import com.obnebex.v360.views.onboarding.MorphState;
import com.obnebex.v360.views.onboarding.TextureVideoView;

import java.io.IOException;

public class IntroOnboardingActivity extends CaligraphyActivity implements View.OnClickListener
{
    static
    {
        // Creates the logger for this screen; the result is not kept
        LogManager.getLogger(IntroOnboardingActivity.class.getSimpleName());
    }

    /**
     * Ensures the morph states are queued only on the first focus gain; later focus gains only
     * restart the video.
     */
    private boolean animationStarted;

    /**
     * Created at the end of onCreate and fed every touch event in dispatchTouchEvent.
     */
    TouchTracker touchTracker;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontContextWrapper(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The direction is recorded before dispatch, so it is updated even when a child view
        // consumes the event.
        touchTracker.trackMotion(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stays null until the window first gains focus.
     */
    private TextureVideoView videoView;

    ViewPager pager;
    private CirclePageIndicator indicator;

    View introTextLayout;
    View connectContainer;

    Button skipButton;
    Button connectButton;
    Button getV360Button;

    View actionButtonLayout;
    View circleBtn1;
    View circleBtn2;
    View circleBtn3;

    View connectButtonLayout;
    private View connectBtn1;
    private View connectBtn2;
    private View connectBtn3;

    CircleLineView line1;
    CircleLineView line2;

    AnimateableView circle1;
    AnimateableView circle2;
    AnimateableView circle3;

    private IntroPagerAdapter pagerAdapter;
    private IntroPageChangeListener pageListener;

    /**
     * Maps indexes 0, 1 and 2 to circle1, circle2 and circle3; any other index, such as 3 or -1,
     * gives null.
     */
    AnimateableView getCircle(int index)
    {
        AnimateableView circle;
        switch(index)
        {
            case 0:
                circle = circle1;
                break;
            case 1:
                circle = circle2;
                break;
            case 2:
                circle = circle3;
                break;
            default:
                circle = null;
                break;
        }
        return circle;
    }

    /**
     * Each of the four show methods gives one layout full alpha and the other three zero; the two
     * lines are visible only together with the connect buttons.
     */
    void showIntroText()
    {
        introTextLayout.setAlpha(1.0F);
        actionButtonLayout.setAlpha(0.0F);
        connectButtonLayout.setAlpha(0.0F);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        connectContainer.setAlpha(0.0F);
    }

    void showActionButtons()
    {
        introTextLayout.setAlpha(0.0F);
        actionButtonLayout.setAlpha(1.0F);
        connectButtonLayout.setAlpha(0.0F);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        connectContainer.setAlpha(0.0F);
    }

    void showConnectButtons()
    {
        introTextLayout.setAlpha(0.0F);
        actionButtonLayout.setAlpha(0.0F);
        connectButtonLayout.setAlpha(1.0F);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        connectContainer.setAlpha(0.0F);
    }

    void showConnectContainer()
    {
        introTextLayout.setAlpha(0.0F);
        actionButtonLayout.setAlpha(0.0F);
        connectButtonLayout.setAlpha(0.0F);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        connectContainer.setAlpha(1.0F);
    }

    private int getDimen(int resId)
    {
        // getDimension returns pixels as a float, and the cast truncates, so 12.75 becomes 12.
        return (int) getResources().getDimension(resId);
    }

    private Rect getPaddedBounds(View v)
    {
        // The padding is negated so the rect grows: a padding of 10 turns bounds (0,0)-(100,100)
        // into (-10,-10)-(110,110).
        return getInsetBounds(v, -getDimen(R.dimen.circle_padding));
    }

    private static Rect getInsetBounds(View v, int padding)
    {
        Rect bounds = DeviceUtils.getViewBounds(v);
        // Rect.inset moves every edge inward by the given amount, and a negative amount moves them
        // outward.
        bounds.inset(padding, padding);
        return bounds;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnSkip:
            {
                // The settled page index is sent as the event value, so skipping from the third
                // page logs 2.
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Skip, (String) null, (long) pageListener.getSettledPage());
                Intent next = new Intent(this, BluetoothActivity.class);
                // The flag is written before the next activity starts, and commit writes it
                // synchronously.
                saveIntroFinished();
                startActivity(next);
                finish();
                break;
            }

            case R.id.btnConnect:
            {
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.Finished);
                Intent next = new Intent(this, BluetoothActivity.class);
                saveIntroFinished();
                startActivity(next);
                finish();
                break;
            }

            case R.id.btnGetv360:
                EventTracker.getInstance().track(TrackingCategory.ONBOARDING, TrackingAction.GetCamera);
                // The link comes from string resources and opens through ACTION_VIEW; this
                // activity stays open.
                String url = getString(R.string.store_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_intro);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        introTextLayout = findViewById(R.id.llIntroText);
        connectContainer = findViewById(R.id.llConnectContainer);
        skipButton = (Button) findViewById(R.id.btnSkip);
        connectButton = (Button) findViewById(R.id.btnConnect);
        getV360Button = (Button) findViewById(R.id.btnGetv360);
        actionButtonLayout = findViewById(R.id.rlActionButton);
        circleBtn1 = findViewById(R.id.circleBtn1);
        circleBtn2 = findViewById(R.id.circleBtn2);
        circleBtn3 = findViewById(R.id.circleBtn3);
        connectButtonLayout = findViewById(R.id.rlConnectButton);
        connectBtn1 = findViewById(R.id.connectBtn1);
        connectBtn2 = findViewById(R.id.connectBtn2);
        connectBtn3 = findViewById(R.id.connectBtn3);
        circle1 = (AnimateableView) findViewById(R.id.circle1);
        circle2 = (AnimateableView) findViewById(R.id.circle2);
        circle3 = (AnimateableView) findViewById(R.id.circle3);
        line1 = (CircleLineView) findViewById(R.id.line1);
        line2 = (CircleLineView) findViewById(R.id.line2);

        // Both lines start at the middle circle: line1 ends at circle1 and line2 at circle3, and
        // their arc settings differ only in the second flag.
        line1.setFromView(circle2);
        line1.setToView(circle1);
        line1.configureArc(true, false);

        line2.setFromView(circle2);
        line2.setToView(circle3);
        line2.configureArc(true, true);

        pagerAdapter = new IntroPagerAdapter(this, getFragmentManager());
        pageListener = new IntroPageChangeListener(this, (byte) 0);

        pager.setAdapter(pagerAdapter);

        indicator.setViewPager(pager);

        // The listener is attached to the indicator, which is bound to the pager just above.
        indicator.setOnPageChangeListener(pageListener);

        skipButton.setOnClickListener(this);

        connectButton.setOnClickListener(this);

        getV360Button.setOnClickListener(this);

        // Connect and get-camera start unclickable, while Skip works from the start.
        connectButton.setClickable(false);

        getV360Button.setClickable(false);

        touchTracker = new TouchTracker();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The video view is only looked up on the first window focus.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EventTracker.getInstance().sendScreen("onboarding_intro");
    }

    @Override
    public void onWindowFocusChanged(boolean isVisibleToUser)
    {
        super.onWindowFocusChanged(isVisibleToUser);

        // View bounds are read here rather than in onCreate because layout has run by the time the
        // window has focus; before that, the sizes would still be zero.
        if(isVisibleToUser && !animationStarted)
        {
            animationStarted = true;

            // Move the circles onto the three circle buttons
            MorphState s1 = new MorphState(DeviceUtils.getViewBounds(circle1), getPaddedBounds(circleBtn1));
            // Each circle starts from its current alpha, and only circle1 ends fully opaque, so
            // the first button appears highlighted.
            s1.setStartAlpha(circle1.getAlpha());
            s1.setEndAlpha(1F);
            circle1.addFirst(0, s1);

            MorphState s2 = new MorphState(DeviceUtils.getViewBounds(circle2), getPaddedBounds(circleBtn2));
            s2.setStartAlpha(circle2.getAlpha());
            s2.setEndAlpha(0.3F);
            circle2.addFirst(0, s2);

            MorphState s3 = new MorphState(DeviceUtils.getViewBounds(circle3), getPaddedBounds(circleBtn3));
            s3.setStartAlpha(circle3.getAlpha());
            s3.setEndAlpha(0.3F);
            circle3.addFirst(0, s3);

            // These two alpha-only steps move the highlight along: circle2 becomes bright, then
            // circle3. Each step's start alpha matches the previous end, e.g. circle2 goes 0.3,
            // then 1, then 0.3.
            circle1.add(MorphState.ofAlpha(1.0F, 0.3F));
            circle2.add(MorphState.ofAlpha(0.3F, 1.0F));
            circle3.add(MorphState.ofAlpha(0.3F, 0.3F));

            circle1.add(MorphState.ofAlpha(0.3F, 0.3F));
            circle2.add(MorphState.ofAlpha(1.0F, 0.3F));
            circle3.add(MorphState.ofAlpha(0.3F, 1.0F));

            // Move onto the connectBtn views
            MorphState s7 = new MorphState(getPaddedBounds(circleBtn1), DeviceUtils.getViewBounds(connectBtn1));
            // The start alphas continue the previous step, so only circle3 fades from 1 here.
            s7.setStartAlpha(0.3F);
            s7.setEndAlpha(0.3F);
            circle1.add(s7);

            MorphState s8 = new MorphState(getPaddedBounds(circleBtn2), DeviceUtils.getViewBounds(connectBtn2));
            s8.setStartAlpha(0.3F);
            s8.setEndAlpha(0.3F);
            circle2.add(s8);

            MorphState s9 = new MorphState(getPaddedBounds(circleBtn3), DeviceUtils.getViewBounds(connectBtn3));
            s9.setStartAlpha(1.0F);
            s9.setEndAlpha(0.3F);
            circle3.add(s9);

            // Set to the connect button
            MorphState s10 = new MorphState(DeviceUtils.getViewBounds(connectBtn1), getInsetBounds(connectButton, -getDimen(R.dimen.circle_padding_inner)));
            // The three circles surround the connect button with growing outward insets (inner,
            // middle and outer) and with alpha falling from 0.75 to 0.5 to 0.3 toward the outside.
            s10.setStartAlpha(0.3F);
            s10.setEndAlpha(0.75F);
            circle1.add(s10);

            MorphState s11 = new MorphState(DeviceUtils.getViewBounds(connectBtn2), getInsetBounds(connectButton, -getDimen(R.dimen.circle_padding_middle)));
            s11.setStartAlpha(0.3F);
            s11.setEndAlpha(0.5F);
            circle2.add(s11);

            MorphState s12 = new MorphState(DeviceUtils.getViewBounds(connectBtn3), getInsetBounds(connectButton, -getDimen(R.dimen.circle_padding_outer)));
            s12.setStartAlpha(0.3F);
            s12.setEndAlpha(0.3F);
            circle3.add(s12);
        }

        // When focus is lost, the video is paused and nothing is reloaded; each focus gain looks
        // the view up again and restarts the video from the asset.
        if(!isVisibleToUser)
        {
            videoView.pause();
            return;
        }

        videoView = (TextureVideoView) findViewById(R.id.videoView);

        videoView.setScaleMode(1);

        try
        {
            // openFd only works on assets stored uncompressed in the package; otherwise it throws
            // IOException.
            AssetFileDescriptor afd = getAssets().openFd("intro.mp4");
            try
            {
                videoView.setDataSource(afd);
            }
            finally
            {
                // The descriptor is closed right after setDataSource, and also when that call
                // throws, before the exception reaches the catch.
                afd.close();
            }
            videoView.setLooping(true);
            videoView.play();
        }
        catch (IOException e)
        {
            // A failure is only printed, and the screen carries on without the video.
            e.printStackTrace();
        }
    }

    private void saveIntroFinished()
    {
        // The flag goes to a private preferences file named onboarding.
        getSharedPreferences("onboarding", MODE_PRIVATE).edit().putBoolean("intro-finished", true).commit();
    }
}
