/*
 * Shows a two-page swipeable help screen with a dot indicator under the pager and a cancel button.
 * PinHelpPagerAdapter supplies the pages and the indicator follows the pager's position.
 */
package com.obnebex.v360.activities.connection;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.view.paging.CirclePageIndicator;
import com.obnebex.v360.R;

public class PinHelpActivity extends CaligraphyActivity implements View.OnClickListener
{
    private PinHelpPagerAdapter pagerAdapter;
    private ViewPager           pager;
    private CirclePageIndicator indicator;
    private Button              cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_help);

        // getFragmentManager() gives the platform manager, which matches the android.app.Fragment
        // pages used by the v13 adapter.
        pagerAdapter = new PinHelpPagerAdapter(this, getFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set, so the pager already has its two pages.
        indicator.setViewPager(pager);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only the cancel button uses this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v)
    {
        finish();
    }
}
