/*
 * Passes touches on a layout to a TitleCarousel so that swiping over page content drives the
 * carousel the same way swiping the carousel does. Gestures have no effect until setCarousel is
 * called. setCarousel installs a gesture listener that mirrors the carousel's own, and
 * onTouchEvent passes raw events on so that down and up reach the carousel's drag handling.
 */
package com.obnebex.common.view.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obnebex.common.view.gesture.GestureTouchListener;

public class TouchableFragmentContainer extends RelativeLayout {
   TitleCarousel carousel;

   public TouchableFragmentContainer(Context context) {
      super(context);
   }

   public TouchableFragmentContainer(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public TouchableFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      if (this.carousel != null) {
         this.carousel.onTouchEvent(ev);
      }

      // RelativeLayout still handles the event afterwards, and the carousel's return value is
      // discarded.
      return super.onTouchEvent(ev);
   }

   public final void setCarousel(TitleCarousel titleCarousel) {
      this.carousel = titleCarousel;
      // The listener reads the carousel field on each callback, so calling setCarousel again
      // replaces both the target and the listener.
      this.setOnTouchListener(new GestureTouchListener(this.getContext()) {
         public final void onHorizontalScroll(float amount) {
            if (carousel.isEnabled()) {
               carousel.dragBy(((int)amount));
            }

         }

         public final void onSwipeLeft() {
            if (carousel.isEnabled() && carousel.getPosition() != carousel.getPageCount() - 1) {
               carousel.selectPosition(carousel.getPosition() + 1, true);
            }

         }

         public final void onSwipeRight() {
            if (carousel.isEnabled() && carousel.getPosition() != 0) {
               carousel.selectPosition(carousel.getPosition() - 1, true);
            }

         }
      });
   }
}
