/*
 * Drives the intro pager's frame-by-frame visuals and its end-of-scroll callbacks for
 * IntroOnboardingActivity. During a swipe, onPageScrolled turns the scroll position into a
 * transition index from 0 to 4 and cross-fades that page pair's views by the scroll offset.
 * onPageSelected records the chosen page and toggles the skip and connect controls. When the pager
 * comes to rest, onPageScrollStateChanged copies the last applied position into settledPage and
 * calls the activity for the selected page. The three callbacks share these fields, so
 * onPageScrolled's fallback depends on the settledPage stored at the last rest.
 */
package com.obnebex.v360.activities.onboarding;

import android.support.v4.view.ViewPager;
import android.view.View;

final class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
   /**
    * Left-hand position last applied by onPageScrolled; it starts at the pager's current item and
    * is copied to settledPage when scrolling stops.
    */
   private int currentPage;
   /**
    * Holds the page index last passed to onPageSelected, not a scroll state.
    */
   private int scrollState;
   /**
    * Page recorded at the last rest; onPageScrolled reads it only when position is outside 0 to 4.
    */
   private int settledPage;
   /**
    * Transition index last sent to the circles; it starts at 0 and limits each update to a step of
    * at most one.
    */
   private int shownIndex;
   private IntroOnboardingActivity activity;

   /**
    * Reads the pager's current item here, so the activity's pager must already be set when this
    * listener is built.
    */
   private IntroPageChangeListener(IntroOnboardingActivity activity) {
      this.activity = activity;
      this.currentPage = this.activity.pager.getCurrentItem();
   }

   IntroPageChangeListener(IntroOnboardingActivity activity, byte b) {
      this(activity);
   }

   public final int getSettledPage() {
      return this.settledPage;
   }

   @Override
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
      // Stays -1 when no branch below matches.
      int index = -1;
      // An offset of 0 means the pager sits exactly on position, so there is nothing to blend.
      if(offset != 0f) {
         // For positions 0 to 4, each branch picks index equal to position, because its first test
         // is true for its own value and its second test is false for the next. Any other position
         // falls through to the settledPage test, which also requires that the touch tracker not
         // report a leftward move. For example, position 6 with settledPage 2 and a rightward drag
         // gives index 1.
         if(position == 0?true:(position == 1?false:this.settledPage == 1 && !this.activity.touchTracker.isMovingLeft())) {
            index = 0;
         } else if(position == 1?true:(position == 2?false:this.settledPage == 2 && !this.activity.touchTracker.isMovingLeft())) {
            index = 1;
         } else if(position == 2?true:(position == 3?false:this.settledPage == 3 && !this.activity.touchTracker.isMovingLeft())) {
            index = 2;
         } else if(position == 3?true:(position == 4?false:this.settledPage == 4 && !this.activity.touchTracker.isMovingLeft())) {
            index = 3;
         } else if(position == 4?true:(position == 5?false:this.settledPage == 5 && !this.activity.touchTracker.isMovingLeft())) {
            index = 4;
         }

         // Skips the frame when index jumps by more than one from the last shown value, for
         // example from 0 to 2; index -1 gets through only while shownIndex is 0 or -1.
         if(Math.abs(this.shownIndex - index) <= 1) {
            int i;
            for(i = 0; i <= 2; ++i) {
               this.activity.getCircle(i).select(index);
            }

            this.shownIndex = index;
            // fadingAlpha goes from 1 at offset 0 to 0.3 at offset 1, and risingAlpha does the
            // reverse; at offset 0.5 both are 0.65. The line alphas run between 0 and 0.3.
            float fadingAlpha = (1.0F - offset) * 1.0F + 0.3F * offset;
            float risingAlpha = offset * 1.0F + 0.3F * (1.0F - offset);
            float lineFadeIn = 0.3F * offset;
            float lineFadeOut = 0.3F * (1.0F - offset);
            switch(index) {
            case 0:
               // Transition 0 to 1: the intro text fades out as the action buttons fade in and the
               // first circle button brightens.
               this.activity.introTextLayout.setAlpha(1.0F - offset);
               this.activity.actionButtonLayout.setAlpha(offset);
               this.activity.circleBtn1.setAlpha(risingAlpha);
               this.activity.circleBtn2.setAlpha(fadingAlpha);
               this.activity.circleBtn3.setAlpha(fadingAlpha);

               for(i = 0; i <= 2; ++i) {
                  this.activity.getCircle(i).setProgress(offset);
               }
               break;
            case 1:
               this.activity.circleBtn1.setAlpha(fadingAlpha);
               this.activity.circleBtn2.setAlpha(risingAlpha);

               for(i = 0; i <= 2; ++i) {
                  this.activity.getCircle(i).applyAlpha(offset);
               }
               break;
            case 2:
               this.activity.circleBtn2.setAlpha(fadingAlpha);
               this.activity.circleBtn3.setAlpha(risingAlpha);

               for(i = 0; i <= 2; ++i) {
                  this.activity.getCircle(i).applyAlpha(offset);
               }
               break;
            case 3:
               this.activity.actionButtonLayout.setAlpha(1.0F - offset);
               this.activity.connectButtonLayout.setAlpha(offset);
               // The lines are hidden when their alpha is exactly 0 and shown otherwise;
               // postInvalidate then requests a redraw of both.
               if(lineFadeIn == 0f) {
                  this.activity.line1.setVisibility(View.INVISIBLE);
                  this.activity.line2.setVisibility(View.INVISIBLE);
               } else {
                  this.activity.line1.setVisibility(View.VISIBLE);
                  this.activity.line2.setVisibility(View.VISIBLE);
                  this.activity.line1.setAlpha(lineFadeIn);
                  this.activity.line2.setAlpha(lineFadeIn);
               }

               this.activity.line1.postInvalidate();
               this.activity.line2.postInvalidate();

               for(i = 0; i <= 2; ++i) {
                  this.activity.getCircle(i).setProgress(offset);
               }
               break;
            case 4:
               // Transition 4 to 5: the connect buttons give way to the connect container while
               // the lines fade back toward 0.
               this.activity.connectButtonLayout.setAlpha(1.0F - offset);
               this.activity.connectContainer.setAlpha(offset);
               if(lineFadeOut == 0f) {
                  this.activity.line1.setVisibility(View.INVISIBLE);
                  this.activity.line2.setVisibility(View.INVISIBLE);
               } else {
                  this.activity.line1.setVisibility(View.VISIBLE);
                  this.activity.line2.setVisibility(View.VISIBLE);
                  this.activity.line1.setAlpha(lineFadeOut);
                  this.activity.line2.setAlpha(lineFadeOut);
               }

               this.activity.line1.postInvalidate();
               this.activity.line2.postInvalidate();

               for(i = 0; i <= 2; ++i) {
                  this.activity.getCircle(i).setProgress(offset);
               }
            }

            // Set only for frames that pass the guard, so a skipped frame leaves the previous
            // position for the next rest.
            this.currentPage = position;
         }

      }
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
      // Runs when the pager comes to rest (state 0): the page shown last becomes the settled
      // page. It dispatches on the last selected page: 0, 1 to 3, 4 and 5 each go to a separate
      // activity method.
      if(state == 0) {
         this.settledPage = this.currentPage;
         switch(this.scrollState) {
         case 0:
            this.activity.showIntroText();
            return;
         case 1:
         case 2:
         case 3:
            this.activity.showActionButtons();
            return;
         case 4:
            this.activity.showConnectButtons();
            return;
         case 5:
            this.activity.showConnectContainer();
            return;
         default:
            return;
         }
      }
   }

   @Override
   public final void onPageSelected(int state) {
      this.scrollState = state;
      // The skip button is hidden on the first and last of the adapter's six pages.
      if(state == 0 || state == 5) {
         this.activity.skipButton.setVisibility(View.INVISIBLE);
      } else {
         this.activity.skipButton.setVisibility(View.VISIBLE);
      }

      // The connect and get buttons accept taps only on the final page, 5.
      if(state == 5) {
         this.activity.connectButton.setClickable(true);
         this.activity.getV360Button.setClickable(true);
      } else {
         this.activity.connectButton.setClickable(false);
         this.activity.getV360Button.setClickable(false);
      }

   }
}
