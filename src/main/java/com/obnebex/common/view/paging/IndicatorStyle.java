/*
 * Maps integer codes to indicator styles whose declaration order differs from their code order;
 * fromCode scans every value and returns null for an unknown code.
 */
package com.obnebex.common.view.paging;

public enum IndicatorStyle {
   None(0),
   Point(3),
   Triangle(1),
   Underline(2),
   TriangleTop(4);

   private int code;

   public static IndicatorStyle fromCode(int code) {
      IndicatorStyle[] arr = values();

      for (IndicatorStyle style : arr) {
         if (style.code == code) {
            return style;
         }
      }

      return null;
   }

   IndicatorStyle(int value) {
      this.code = value;
   }
}
