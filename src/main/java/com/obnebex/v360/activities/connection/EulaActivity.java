/*
 * Shows the terms screen, where the accept button follows the state of the checkbox. Accepting
 * records the scroll depth and the acceptance, stores a flag in preferences and moves on to
 * onboarding. A share menu item sends the terms text through any mail app the user chooses.
 */
package com.obnebex.v360.activities.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.onboarding.IntroOnboardingActivity;

public class EulaActivity extends CaligraphyActivity {

  ScrollView scrollView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eula);

    scrollView = (ScrollView) findViewById(R.id.container);

    final Button btnAccept = (Button) findViewById(R.id.btnOK);
    btnAccept.setOnClickListener(new View.OnClickListener() {
      private EulaActivity activity = EulaActivity.this;

      @Override
      public final void onClick(View view) {
        // Scroll depth is counted in whole view heights by integer division: scrolled 1500 px in a
        // 600 px view gives 2, and anything under one view height gives 0.
        EventTracker.getInstance().track(TrackingCategory.EULA, TrackingAction.Scroll, (String) null, (long) (activity.scrollView.getScrollY() / activity.scrollView.getHeight()));
        EventTracker.getInstance().track(TrackingCategory.EULA, TrackingAction.Accept);
        // commit writes the flag synchronously, so it is stored before the next activity starts.
        activity.getSharedPreferences("eula", MODE_PRIVATE).edit().putBoolean("eula-accept", true).commit();
        Intent i = new Intent(activity, IntroOnboardingActivity.class);
        activity.startActivity(i);
        // Finishing removes the terms screen, so pressing back from onboarding does not return to
        // it.
        activity.finish();
      }
    });

    CheckBox cbAcceptTerms = (CheckBox) findViewById(R.id.cbAcceptTerms);
    cbAcceptTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        btnAccept.setEnabled(isChecked);
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    EventTracker.getInstance().sendScreen("terms_conditions");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.eula_share, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = true;
    switch (item.getItemId()) {
      case R.id.action_share:
        // ACTION_SENDTO with a mailto URI and an empty address limits the choice to mail apps and
        // leaves the recipient for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.eula_share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.eula_terms));
        startActivity(Intent.createChooser(intent, getString(R.string.eula_share_title)));
        EventTracker.getInstance().track(TrackingCategory.EULA, TrackingAction.Send);
        break;
      default:
        res = super.onOptionsItemSelected(item);
    }
    return res;
  }
}
