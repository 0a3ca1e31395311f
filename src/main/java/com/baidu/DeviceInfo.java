/*
 * Derives screen facts from the application's display metrics and a packed version number from a
 * cached dotted string. Both diagonal methods divide each axis's pixel count by its dots per inch
 * and combine the two inch values with Pythagoras.
 */
package com.baidu;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {
   /**
    * Gives inches to one decimal in the default locale: 1080x1920 px at 420 dpi on both axes is
    * about 2.57 by 4.57 inches, so "5.2"; null metrics or a zero dpi leave both sides at 0 and
    * give "0.0".
    */
   public static String getScreenDiagonal() {
      Context context = InputCoreManager.getApplication();
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      float dx = 0.0F;
      float dy = 0.0F;
      if (metrics != null && metrics.xdpi != 0.0F && metrics.ydpi != 0.0F) {
         dx = (float)metrics.widthPixels / metrics.xdpi;
         dy = (float)metrics.heightPixels / metrics.ydpi;
      }

      double diagonal = Math.sqrt(dx * dx + dy * dy);
      return String.format("%.1f", diagonal);
   }

   /**
    * Whether the device is a tablet: a screen diagonal of 7 inches or more (0 without metrics).
    */
   public static boolean isPad() {
      Context context = InputCoreManager.getApplication();
      if (context == null) {
         return false;
      }
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      if (metrics == null || metrics.xdpi == 0.0F || metrics.ydpi == 0.0F) {
         return false;
      }
      float dx = (float)metrics.widthPixels / metrics.xdpi;
      float dy = (float)metrics.heightPixels / metrics.ydpi;
      return Math.sqrt(dx * dx + dy * dy) >= 7.0;
   }

   public static int parseVersionCode(byte type) {
      int versionCode;
      try {
         if (type != 6 && type != 3) {
            versionCode = 1;
         } else {
            String[] items = InputCoreManager.cachedValueH.split("\\.");
            if (items.length != 4) {
               return Integer.MAX_VALUE;
            }

            versionCode = 0;

            for(int i = 0; i < items.length; ++i) {
               versionCode = versionCode * 100 + Integer.parseInt(items[i]);
            }
         }
      } catch (Exception e) {
         return Integer.MAX_VALUE;
      }

      return versionCode;
   }

   public static class TokenInfo {
      public String token;
      public long timestamp;
      public String cachePath;
   }
}
