/*
 * Reads CPU and memory facts from text files under /proc and /sys, and falls back to an empty text
 * or 0 when a file is missing, unreadable or not a number. getCpu scans the text that readCpuInfo
 * returns line by line. The memory getters share readMemInfo, which parses "Name: value kB" lines.
 * getAvailMem asks ActivityManager first and reads /proc/meminfo only when there is no application
 * context or no service; getTotalMem and getMemory just return getTotalMemory.
 */
package com.baidu;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device's CPU and memory facts from /proc, for the device reports.
 */
public class CpuInfo {
    private static final String CPU_INFO = "/proc/cpuinfo";
    private static final String MEM_INFO = "/proc/meminfo";
    /**
     * sysfs file holding the first core's highest frequency as one number in kHz.
     */
    private static final String MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /** The text of /proc/cpuinfo, or an empty text when it can't be read. */
    public static String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(CPU_INFO));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line ends, so '\n' is added back for getCpu to split on.
                    sb.append(line).append('\n');
                }
            } finally {
                // The reader is closed even when a read throws; an IOException, including a
                // missing file, then gives "".
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    /** The CPU's name ("Hardware" or "model name" of /proc/cpuinfo), or an empty text. */
    public static String getCpu() {
        String hardware = "";
        for (String line : readCpuInfo().split("\n")) {
            int colon = line.indexOf(':');
            // Lines without a colon, such as blank separators, have no key and are skipped.
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            // "Hardware" is returned as soon as it is found, wherever it is; otherwise the first
            // "model name" or "Processor" value is kept, so a file with only "model name : X"
            // gives "X".
            if ("Hardware".equals(key)) {
                return line.substring(colon + 1).trim();
            }
            if (hardware.isEmpty() && ("model name".equals(key) || "Processor".equals(key))) {
                hardware = line.substring(colon + 1).trim();
            }
        }
        return hardware;
    }

    /** The highest CPU frequency in kHz, or 0 when unknown. */
    public static long getCpuFrequency() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(MAX_FREQ));
            try {
                String line = reader.readLine();
                // An empty file gives 0; a line that is not a number makes parseLong throw, and
                // the catch below turns that into 0.
                return line == null ? 0 : Long.parseLong(line.trim());
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /** Total memory in kB (MemTotal of /proc/meminfo), or 0 when unknown. */
    public static long getTotalMemory() {
        return readMemInfo("MemTotal");
    }

    public static long getTotalMem() {
        return getTotalMemory();
    }

    public static long getMemory() {
        return getTotalMemory();
    }

    /** Memory available now in kB. */
    public long getAvailMem() {
        Context context = AppContext.getApplication();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // availMem is in bytes; dividing by 1024 gives kB like the meminfo values, so
                // 2097152 bytes become 2048.
                return info.availMem / 1024;
            }
        }
        return readMemInfo("MemAvailable");
    }

    private static long readMemInfo(String name) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(MEM_INFO));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The colon in the prefix keeps a key from matching a longer key that starts
                    // with the same name.
                    if (line.startsWith(name + ":")) {
                        String value = line.substring(name.length() + 1).trim();
                        int space = value.indexOf(' ');
                        // Example: "MemTotal:  3809532 kB" leaves "3809532 kB" after the trim, and
                        // the number before the space is 3809532.
                        return Long.parseLong(space < 0 ? value : value.substring(0, space));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        // Reached when no line carries the key.
        return 0;
    }
}
