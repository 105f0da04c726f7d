/*
 * Keeps a pager's current page index and fractional scroll offset for an abstract title strip.
 * Subclasses supply the page count and, because the pager listener interface is only partly
 * implemented here, onPageSelected. Scroll reports, drags and swipes all update position and
 * offset and then invalidate the view, and selections are forwarded to an optional listener.
 * setPosition either applies a page at once or runs a SlideAnimation that eases the offset from
 * half a page to zero before announcing the selection. Only position is kept across a state save.
 */
package com.obnebex.common.view.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.view.gesture.GestureTouchListener;

public abstract class TitleCarousel extends View implements ViewPager.OnPageChangeListener, Animation.AnimationListener {
   private LogManager logger = LogManager.getLogger("TitleCarousel");

   private ViewPager.OnPageChangeListener listener;
   protected int touchSlop;
   protected int position;
   /**
    * Fraction of a page by which the strip is shifted; SlideAnimation writes it directly, starting
    * at -0.5 when moving forward and +0.5 when moving back.
    */
   protected float offset;
   /**
    * Touch x recorded at the last ACTION_DOWN.
    */
   private float downX;

   @SuppressLint("ClickableViewAccessibility")
   public TitleCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);

      // Paging touch slop scaled for screen density, used by the move check in onTouchEvent.
      this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this.getContext()));

      // Horizontal scrolls shift the offset through dragBy, while swipes step one page with
      // animation and stop at the first and last page.
      this.setOnTouchListener(new GestureTouchListener(this.getContext()) {
         public final void onHorizontalScroll(float amount) {
            if (TitleCarousel.this.isEnabled()) {
               TitleCarousel.this.dragBy(((int)amount));
            }

         }

         public final void onSwipeLeft() {
            if (TitleCarousel.this.isEnabled() && TitleCarousel.this.getPosition() != TitleCarousel.this.getPageCount() - 1) {
               TitleCarousel.this.selectPosition(TitleCarousel.this.getPosition() + 1, true);
            }

         }

         public final void onSwipeRight() {
            if (TitleCarousel.this.isEnabled() && TitleCarousel.this.getPosition() != 0) {
               TitleCarousel.this.selectPosition(TitleCarousel.this.getPosition() - 1, true);
            }

         }
      });
   }

   /**
    * Overridable entry point for user-driven selection; the gesture listeners call this instead of
    * setPosition.
    */
   public void selectPosition(int newPosition, boolean animated) {
      this.setPosition(newPosition, animated);
   }

   public int getPosition() {
      return this.position;
   }

   public void onAnimationEnd(Animation animation) {}
   public void onAnimationRepeat(Animation animation) {}
   public void onAnimationStart(Animation animation) {}

   /**
    * Stores the reported page and fraction, redraws, then passes the same values to the listener,
    * so drags routed through dragBy reach the listener too.
    */
   public final void onPageScrolled(int newPosition, float positionOffset, int pixels) {
      this.logger.verbose("Position: " + newPosition + " Offset: " + positionOffset + " Pixels: " + pixels);
      this.position = newPosition;
      this.offset = positionOffset;
      this.invalidate();

      if (this.listener != null) {
         this.listener.onPageScrolled(newPosition, positionOffset, pixels);
      }

   }

   public final void onPageScrollStateChanged(int state) {}

   /**
    * When smoothScroll is true and newPosition equals position, nothing changes and no selection
    * is dispatched.
    */
   public final void setPosition(int newPosition, boolean smoothScroll) {
      if (smoothScroll) {
         if (newPosition < this.position) {
            Animation sl = new SlideAnimation(this, 0.5F, 0.0F);
            // Position is set before the animation starts, so drawing and the end callback already
            // use the new page.
            this.position = newPosition;
            sl.setDuration(500L);
            sl.setAnimationListener(new Animation.AnimationListener() {
               public final void onAnimationEnd(Animation anim) {
                  // Offset is zeroed again at the end so the final frame leaves no leftover shift.
                  TitleCarousel.this.offset = 0.0F;
                  TitleCarousel.this.dispatchPageSelected();
               }

               public final void onAnimationRepeat(Animation animation) {}
               public final void onAnimationStart(Animation animation) {}
            });
            this.startAnimation(sl);
         } else if (newPosition > this.position) {
            Animation sl = new SlideAnimation(this, -0.5F, 0.0F);
            this.position = newPosition;
            sl.setDuration(500L);
            sl.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public final void onAnimationEnd(Animation animation) {
                  offset = 0.0F;
                  dispatchPageSelected();
               }

               @Override
               public final void onAnimationRepeat(Animation animation) {}

               @Override
               public final void onAnimationStart(Animation animation) {
                  // Applies again the page already set above, once the animation begins.
                  position = newPosition;
               }
            });
            this.startAnimation(sl);
         }
      } else {
         // Immediate path: clear any offset, redraw and notify at once.
         this.position = newPosition;
         this.offset = 0.0F;
         this.invalidate();
         this.dispatchPageSelected();
      }

   }

   @Override
   public void onRestoreInstanceState(Parcelable state) {
      // Assumes the state came from onSaveInstanceState; offset is not saved, so only the page
      // index comes back.
      SavedState ss = (SavedState)state;
      super.onRestoreInstanceState(ss.getSuperState());
      this.position = ss.position;
      this.requestLayout();
   }

   @Override
   public Parcelable onSaveInstanceState() {
      Parcelable superState = super.onSaveInstanceState();
      SavedState ss = new SavedState(superState);
      ss.position = this.position;
      return ss;
   }

   /**
    * While enabled, every event is consumed so the gesture keeps arriving; release or cancel calls
    * dragBy(0), which reports a zero offset at the current page.
    */
   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      if (!this.isEnabled()) {
         return false;

      } else {
         switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
               this.downX = ev.getX();
               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
               this.dragBy(0);
               break;
            case MotionEvent.ACTION_MOVE:
               float dx = ev.getX() - this.downX;
               if (Math.abs(dx) > (float) this.touchSlop) {
                  ev.getX();
               }
               break;
         }

         return true;
      }
   }

   /**
    * Reports the current position field rather than a passed value, so callers must set position
    * first.
    */
   protected void dispatchPageSelected() {
      if (this.listener != null) {
         this.listener.onPageSelected(this.position);
      }
   }

   public abstract int getPageCount();

   public boolean dragBy(int distance) {
      int viewWidth = this.getWidth();
      int pos = this.getPosition();
      // With a width of 400 and a distance of -100, this gives an offset of -0.25 and pixels of
      // -100.
      float positionOffset = (float) distance / (float) viewWidth;
      int pixels = (int)((float)viewWidth * positionOffset);
      // Negative distances are reported only after the first page and positive ones only before
      // the last; zero is reported whenever either holds, so with a single page nothing is
      // reported.
      if ((pos > 0 && distance <= 0) || (pos < this.getPageCount() - 1 && distance >= 0)) {
         this.onPageScrolled(pos, positionOffset, pixels);
      }

      Math.abs(pixels);
      return true;
   }

   public void jumpTo(int newPosition) {
      this.setPosition(newPosition, false);
   }

   /**
    * Holds a single listener; setting another replaces it, and null stops forwarding.
    */
   public final void setListener(ViewPager.OnPageChangeListener a) {
      this.listener = a;
   }

   /**
    * Parcels the super state followed by the page index; the private constructor reads them back
    * in the same order, and CREATOR lets the framework rebuild the state.
    */
   public static class SavedState extends View.BaseSavedState {
      public int position;

      public SavedState(Parcelable superState) {
         super(superState);
      }

      private SavedState(Parcel in) {
         super(in);
         this.position = in.readInt();
      }

      @Override
      public void writeToParcel(Parcel out, int flags) {
         super.writeToParcel(out, flags);
         out.writeInt(this.position);
      }

      public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
         public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
         }

         public SavedState[] newArray(int size) {
            return new SavedState[size];
         }
      };
   }
}
