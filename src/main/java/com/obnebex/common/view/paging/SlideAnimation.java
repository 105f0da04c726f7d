/*
 * Drives a TitleCarousel's offset field directly on each frame and redraws it, so the slide is
 * painted by the carousel itself rather than by a view transform or a bounds change.
 */
package com.obnebex.common.view.paging;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Animates the carousel's offset from the start value back to zero.
public final class SlideAnimation extends Animation {
   private float currentOffset;
   private float startOffset;
   private TitleCarousel carousel;

   public SlideAnimation(TitleCarousel carousel, float startOffset, float currentOffset) {
      this.carousel = carousel;
      this.startOffset = startOffset;
      // The constructor argument is not used, so the end value is fixed at zero and every slide
      // finishes with no offset.
      this.currentOffset = 0.0F;
      this.setInterpolator(new AccelerateDecelerateInterpolator());
   }

   @Override
   protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
      super.applyTransformation(interpolatedTime, transformation);
      // Blends linearly from startOffset to currentOffset over the eased time; for example, a
      // start of -0.5 at time 0.5 gives 0.5 * (0 + 0.5) - 0.5 = -0.25.
      this.carousel.offset = interpolatedTime * (this.currentOffset - this.startOffset) + this.startOffset;
      this.carousel.invalidate();
   }

   @Override
   public final boolean willChangeBounds() {
      return false;
   }

   @Override
   public final boolean willChangeTransformationMatrix() {
      return false;
   }
}
