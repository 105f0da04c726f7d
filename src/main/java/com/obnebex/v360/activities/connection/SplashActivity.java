/*
 * Shows a full-screen splash image, then after three seconds opens the next screen based on two
 * saved flags. If the EULA has not been accepted, it opens the EULA screen. If the intro has not
 * been finished, it opens onboarding. Otherwise it opens BluetoothActivity. The delayed jump is
 * posted in onResume and cancelled in onPause, so it only fires while the splash stays in front.
 */
package com.obnebex.v360.activities.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.onboarding.IntroOnboardingActivity;

public class SplashActivity extends CaligraphyActivity
{
    /**
     * A single handler lets onPause remove exactly the delayed jump that onResume posted.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View image = findViewById(R.id.imgSplashscreen);
        // These flags hide the status and navigation bars. With immersive sticky, a swipe shows
        // the bars only briefly.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        image.setSystemUiVisibility(flags);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Each resume posts a fresh full 3000 ms delay. For example, leaving after 2 s and coming
        // back waits another 3 s.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                boolean accept = getSharedPreferences("eula", 0).getBoolean("eula-accept", false);
                boolean finished = getSharedPreferences("onboarding", 0)
                        .getBoolean("intro-finished", false);

                Class<?> activity = BluetoothActivity.class;

                // The EULA check comes first, so onboarding is reached only after acceptance.
                if (!accept)
                    activity = EulaActivity.class;
                else if (!finished)
                    activity = IntroOnboardingActivity.class;

                Intent i = new Intent(SplashActivity.this, activity);
                startActivity(i);
                // Finishing removes the splash, so Back from the next screen does not return here.
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Passing null removes all pending callbacks and messages, which cancels the jump if the
        // splash leaves early.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored, so the user cannot dismiss the splash before it moves on.
        return;
    }
}
