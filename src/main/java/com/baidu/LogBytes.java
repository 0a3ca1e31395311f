/*
 * Singleton that joins the files read by StatisticsManager and StatManager into one byte array,
 * with the StatisticsManager bytes first.
 */
package com.baidu;

public class LogBytes {
   private static LogBytes instance;

   public static LogBytes getInstance() {
      if (instance == null) {
         synchronized(LogBytes.class) {
            if (instance == null) {
               instance = new LogBytes();
            }
         }
      }

      return instance;
   }

   public byte[] concatBytes() {
      byte[] statisticsData = StatisticsManager.getInstance().readBytes();
      byte[] statData = StatManager.getInstance().readBytes();
      // Returns null only when both reads fail; if one is missing, the result is just the other.
      if (statisticsData == null && statData == null) {
         return null;
      } else {
         int totalSize = 0;
         // writeOffset marks where the second block starts; e.g. 100 and 40 bytes give a 140-byte
         // array with the StatManager data at offset 100.
         int writeOffset = 0;
         if (statisticsData != null) {
            totalSize += statisticsData.length;
            writeOffset += statisticsData.length;
         }

         if (statData != null) {
            totalSize += statData.length;
         }

         byte[] result = new byte[totalSize];
         if (statisticsData != null) {
            System.arraycopy(statisticsData, 0, result, 0, statisticsData.length);
         }

         if (statData != null) {
            System.arraycopy(statData, 0, result, writeOffset, statData.length);
         }

         return result;
      }
   }
}
