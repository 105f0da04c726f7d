/*
 * Maps integer codes to a bottom or top edge position; fromCode scans every value and returns null
 * when no code matches.
 */
package com.obnebex.common.view.paging;

public enum EdgePosition {
   Bottom(0),
   Top(1);

   private int code;

   public static EdgePosition fromCode(int code) {
      EdgePosition[] arr = values();

      for (EdgePosition style : arr) {
         if (style.code == code) {
            return style;
         }
      }

      return null;
   }

   EdgePosition(int value) {
      this.code = value;
   }
}
