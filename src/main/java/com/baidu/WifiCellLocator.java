/*
 * Builds an encoded location fingerprint from the serving mobile cell and nearby Wi-Fi access
 * points. getLocString calls buildLocString, which prefers the registered cell from
 * getAllCellInfo, falls back to the legacy CellLocation, and keeps the last valid cell in lastCell
 * so a failed read reuses the previous one. Wi-Fi scan results are cached in a WifiScanList for
 * 500 ms, sorted by signal strength, and serialised with the connected access point first. The
 * combined text, a timestamp and a package/device key are XOR-masked with a random byte and
 * encoded with a custom 65-symbol alphabet. Failures at each stage are caught, so the result is
 * null when nothing usable is found.
 */
package com.baidu;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WifiCellLocator {
    private Context mContext = null;
    private TelephonyManager telephonyManager = null;
    private CellRecord lastCell = new CellRecord();
    private WifiManager wifiManager = null;
    private WifiScanList wifiScans = null;
    private long lastScanTime = 0;
    private String connectedBssid = null;
    private int connectedSignal = 0;
    private String deviceKey = null;
    /**
     * 65 symbols: indices 0–63 carry data and index 64 is used only for padding.
     */
    private static char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.".toCharArray();
    // Base64-style encoding that indexes the alphabet in reverse; index 64 ('.') pads missing bytes.
    private static String base64Encode(byte[] data) {
        // Every 3 input bytes become 4 characters, rounded up; for example 5 bytes give (5+2)/3 =
        // 2 groups and 8 characters.
        char[] charArray = new char[((data.length + 2) / 3) * 4];
        int i = 0;
        int out = 0;
        while (i < data.length) {
            // hasThird starts true but is cleared when either the second or the third byte is
            // missing, so a 1-byte tail pads two positions and a 2-byte tail pads one.
            boolean hasThird = true;
            boolean hasSecond = false;
            int bits = (data[i] & 255) << 8;
            if (i + 1 < data.length) {
                bits |= data[i + 1] & 255;
                hasSecond = true;
            } else {
                hasThird = false;
            }
            int group = bits << 8;
            if (i + 2 < data.length) {
                group |= data[i + 2] & 255;
            } else {
                hasThird = false;
            }
            // Each 6-bit value v is written as alphabet[63 - v], so 0 maps to index 63 and 63 to
            // index 0.
            charArray[out + 3] = base64Alphabet[hasThird ? 63 - (group & 63) : 64];
            int rest = group >> 6;
            charArray[out + 2] = base64Alphabet[hasSecond ? 63 - (rest & 63) : 64];
            int high = rest >> 6;
            charArray[out + 1] = base64Alphabet[63 - (high & 63)];
            // The 24-bit group is split into four 6-bit parts from the low end; this takes the top
            // 6 bits, which come from the first byte.
            charArray[out + 0] = base64Alphabet[63 - ((high >> 6) & 63)];
            i += 3;
            out += 4;
        }
        return new String(charArray);
    }
    /**
     * Returns null below API 17. For a CellInfo type it does not recognise, it returns a record
     * with all fields at their defaults, which fails isValid, so callers must check validity as
     * well as null.
     */
    private CellRecord cellInfoToRecord(CellInfo cellInfo) {
        int sdkInt = Integer.valueOf(Build.VERSION.SDK_INT);
        // CellInfo and its GSM, CDMA and LTE subtypes need API 17; the WCDMA subtype needs API 18,
        // which is why it is handled separately below.
        if (sdkInt < 17) {
            return null;
        }
        boolean matched = true;
        CellRecord cellRecord = new CellRecord();
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm gsmIdentity = ((CellInfoGsm) cellInfo).getCellIdentity();
            cellRecord.mMcc = toValidValue(gsmIdentity.getMcc());
            cellRecord.mMnc = toValidValue(gsmIdentity.getMnc());
            cellRecord.mLac = toValidValue(gsmIdentity.getLac());
            int cid = gsmIdentity.getCid();
            cellRecord.mCid = toValidValue(cid);
            // The type letter is 'g' for GSM, LTE and WCDMA and 'w' for CDMA.
            cellRecord.mNetworkType = 'g';
        } else if (cellInfo instanceof CellInfoCdma) {
            CellIdentityCdma cdmaIdentity = ((CellInfoCdma) cellInfo).getCellIdentity();
            // CDMA has no MCC: the system ID is stored as mMnc, the network ID as mLac and the
            // base station ID as mCid, while mMcc stays -1.
            cellRecord.mMnc = toValidValue(cdmaIdentity.getSystemId());
            cellRecord.mLac = toValidValue(cdmaIdentity.getNetworkId());
            int basestationId = cdmaIdentity.getBasestationId();
            cellRecord.mCid = toValidValue(basestationId);
            cellRecord.mNetworkType = 'w';
        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte lteIdentity = ((CellInfoLte) cellInfo).getCellIdentity();
            cellRecord.mMcc = toValidValue(lteIdentity.getMcc());
            cellRecord.mMnc = toValidValue(lteIdentity.getMnc());
            cellRecord.mLac = toValidValue(lteIdentity.getTac());
            int ci = lteIdentity.getCi();
            cellRecord.mCid = toValidValue(ci);
            cellRecord.mNetworkType = 'g';
        } else {
            matched = false;
        }
        try {
            // The matched flag keeps a record already filled above from being overwritten. A
            // failure here is caught, and the record is returned with whatever fields it already
            // holds.
            if (sdkInt >= 18 && !matched && cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma wcdmaIdentity = ((CellInfoWcdma) cellInfo).getCellIdentity();
                cellRecord.mMcc = toValidValue(wcdmaIdentity.getMcc());
                cellRecord.mMnc = toValidValue(wcdmaIdentity.getMnc());
                cellRecord.mLac = toValidValue(wcdmaIdentity.getLac());
                int wcdmaCid = wcdmaIdentity.getCid();
                cellRecord.mCid = toValidValue(wcdmaCid);
                cellRecord.mNetworkType = 'g';
            }
        } catch (Exception e) {
        }
        return cellRecord;
    }
    private int toValidValue(int value) {
        // Integer.MAX_VALUE is the platform's "unavailable" value for these identity getters;
        // mapping it to -1 lets isValid reject such cells.
        if (value == Integer.MAX_VALUE) {
            return -1;
        }
        return value;
    }
    class CellRecord {
        public int mCid = -1;
        public int mLac = -1;
        public char mNetworkType = 0;
        public int mMcc = -1;
        public int mMnc = -1;
        private CellRecord() {
        }
        private boolean isValid() {
            // For example LAC 0 with CID 1 is valid, while CID 0 or any LAC of -1 is not.
            return this.mLac > -1 && this.mCid > 0;
        }
        public String toCellString() {
            if (!isValid()) {
                return null;
            }
            StringBuffer stringBuffer = new StringBuffer(128);
            stringBuffer.append(this.mNetworkType);
            stringBuffer.append("");
            int mcc = this.mMcc;
            // MCC 460 is left out of the string; any other MCC, including -1, is appended after
            // the type letter.
            if (mcc != 460) {
                stringBuffer.append(mcc);
            }
            return stringBuffer.append(String.format(Locale.CHINA, "", Integer.valueOf(this.mMnc), Integer.valueOf(this.mLac), Integer.valueOf(this.mCid))).toString();
        }
    }
    /**
     * Reflection handles are cached statically, looked up once on the first CDMA location and
     * shared by every instance.
     */
    private static Class<?> cdmaLocationClass = null;
    private static Method baseStationIdMethod = null;
    private static Method networkIdMethod = null;
    private static Method systemIdMethod = null;
    /**
     * Parses MCC and MNC from the operator string and the rest from the legacy location. lastCell
     * is replaced only when the new record is valid, so an invalid or failed read keeps the
     * previous cell.
     */
    private void updateLastCell(CellLocation cellLocation) {
        if (cellLocation == null || this.telephonyManager == null) {
            return;
        }
        CellRecord cellRecord = new CellRecord();
        String networkOperator = this.telephonyManager.getNetworkOperator();
        CellRecord validRecord = null;
        if (networkOperator != null && networkOperator.length() > 0) {
            try {
                if (networkOperator.length() >= 3) {
                    // The first three characters are the MCC, and a negative value falls back to
                    // the last cell's MCC. A non-numeric prefix throws, the catch skips the MNC,
                    // and both codes stay -1.
                    cellRecord.mMcc = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
                    if (cellRecord.mMcc < 0) {
                        cellRecord.mMcc = this.lastCell.mMcc;
                    }
                }
                String mncPart = networkOperator.substring(3);
                int i = 0;
                if (mncPart != null) {
                    char[] charArray = mncPart.toCharArray();
                    // The MNC is the run of digits after the MCC; for example "12345" gives MCC
                    // 123 and MNC 45. With no digits, parsing the empty substring throws and the
                    // MNC stays -1.
                    while (i < charArray.length && Character.isDigit(charArray[i])) {
                        i++;
                    }
                }
                cellRecord.mMnc = Integer.valueOf(mncPart.substring(0, i)).intValue();
                if (cellRecord.mMnc < 0) {
                    cellRecord.mMnc = this.lastCell.mMnc;
                }
            } catch (Exception e) {
            }
        }
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            cellRecord.mLac = gsmCellLocation.getLac();
            cellRecord.mCid = gsmCellLocation.getCid();
            cellRecord.mNetworkType = 'g';
        } else if (cellLocation instanceof CdmaCellLocation) {
            cellRecord.mNetworkType = 'w';
            // If the reflection lookup fails, the whole update is abandoned and lastCell is left
            // unchanged.
            if (cdmaLocationClass == null) {
                try {
                    cdmaLocationClass = Class.forName("android.telephony.cdma.CdmaCellLocation");
                    baseStationIdMethod = cdmaLocationClass.getMethod("getBaseStationId", new Class[0]);
                    networkIdMethod = cdmaLocationClass.getMethod("getNetworkId", new Class[0]);
                    systemIdMethod = cdmaLocationClass.getMethod("getSystemId", new Class[0]);
                } catch (Exception e) {
                    cdmaLocationClass = null;
                    return;
                }
            }
            if (cdmaLocationClass != null && cdmaLocationClass.isInstance(cellLocation)) {
                try {
                    cellRecord.mMnc = ((Integer) systemIdMethod.invoke(cellLocation, new Object[0])).intValue();
                    if (cellRecord.mMnc < 0) {
                        cellRecord.mMnc = this.lastCell.mMnc;
                    }
                    cellRecord.mCid = ((Integer) baseStationIdMethod.invoke(cellLocation, new Object[0])).intValue();
                    cellRecord.mLac = ((Integer) networkIdMethod.invoke(cellLocation, new Object[0])).intValue();
                } catch (Exception e) {
                    // An invocation failure likewise returns without touching lastCell.
                    return;
                }
            }
        }
        if (cellRecord.isValid()) {
            validRecord = cellRecord;
        }
        if (validRecord != null) {
            this.lastCell = validRecord;
        }
    }
    /**
     * Takes the first registered cell that converts to a non-null record and stops there. If that
     * record is invalid it returns null, so buildLocString falls back to the legacy location.
     */
    private CellRecord getCellFromAllInfo() {
        if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() < 17) {
            return null;
        }
        try {
            try {
                List<CellInfo> allCellInfo = this.telephonyManager.getAllCellInfo();
                CellRecord cellRecord = null;
                if (allCellInfo != null && allCellInfo.size() > 0) {
                    Iterator<CellInfo> it = allCellInfo.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        CellInfo next = it.next();
                        if (next.isRegistered()) {
                            cellRecord = cellInfoToRecord(next);
                            if (cellRecord != null) {
                                break;
                            }
                        }
                    }
                    if (cellRecord != null && !cellRecord.isValid()) {
                        cellRecord = null;
                    }
                }
                return cellRecord;
            } catch (NoSuchMethodError e) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Stores the connected BSSID with colons removed and returns whether one was stored.
     * connectedSignal is reset here and filled later by WifiScanList.toString when the connected
     * access point appears in the scan list.
     */
    private boolean loadConnectedBssid() {
        this.connectedBssid = null;
        this.connectedSignal = 0;
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return false;
        }
        try {
            String bssid = connectionInfo.getBSSID();
            if (bssid != null) {
                bssid = bssid.replace(":", "");
            }
            // A MAC address without colons is exactly 12 characters; any other length is rejected.
            if (bssid.length() != 12) {
                return false;
            }
            this.connectedBssid = new String(bssid);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * A snapshot of scan results together with the time it was taken. The constructor sorts the
     * given list in place, so the caller's list is reordered.
     */
    public class WifiScanList {
        public List<ScanResult> wifiList = null;
        private long scanTime = 0;
        public WifiScanList(List<ScanResult> list) {
            this.wifiList = list;
            this.scanTime = System.currentTimeMillis();
            sort();
        }
        private boolean isStale() {
            long elapsed = System.currentTimeMillis() - this.scanTime;
            // A negative elapsed time, for example after the clock is set back, also counts as
            // stale and forces a rescan.
            return elapsed < 0 || elapsed > 500;
        }
        // Bubble sort by signal level, strongest first.
        private void sort() {
            if (size() < 1) {
                return;
            }
            // Levels are in dBm, so a less negative value is stronger; for example -40 sorts
            // before -70. Each pass shrinks the range by one, and the loop stops early after a
            // pass with no swap.
            int size = this.wifiList.size() - 1;
            boolean swapped = true;
            while (size >= 1 && swapped) {
                swapped = false;
                for (int i = 0; i < size; i++) {
                    if (this.wifiList.get(i).level < this.wifiList.get(i + 1).level) {
                        ScanResult scanResult = this.wifiList.get(i + 1);
                        this.wifiList.set(i + 1, this.wifiList.get(i));
                        this.wifiList.set(i, scanResult);
                        swapped = true;
                    }
                }
                size--;
            }
        }
        public int size() {
            if (this.wifiList == null) {
                return 0;
            }
            return this.wifiList.size();
        }
        /**
         * Lists up to maxCount access points, each as a BSSID and an absolute level. Entries with
         * level 0 are skipped. When the device is connected, one slot is reserved and the
         * connected access point is emitted separately at the front.
         */
        public String toString(int maxCount) {
            if (size() < 1) {
                return null;
            }
            boolean connected = loadConnectedBssid();
            boolean connectedSeen = true;
            if (connected) {
                // For example maxCount 10 with a connection allows 9 other access points plus the
                // connected one.
                maxCount--;
                connectedSeen = false;
            }
            StringBuffer stringBuffer = new StringBuffer(512);
            int size = this.wifiList.size();
            int count = 0;
            boolean empty = true;
            for (int index = 0; index < size; index++) {
                if (this.wifiList.get(index).level != 0) {
                    String bssid = this.wifiList.get(index).BSSID.replace(":", "");
                    int level = this.wifiList.get(index).level;
                    if (WifiCellLocator.this.connectedBssid == null || !bssid.equals(WifiCellLocator.this.connectedBssid)) {
                        if (count < maxCount) {
                            stringBuffer.append("");
                            stringBuffer.append(bssid);
                            stringBuffer.append("");
                            stringBuffer.append(StrictMath.abs(level));
                            count++;
                            empty = false;
                        }
                        if (count > maxCount && connectedSeen) {
                            break;
                        }
                    } else {
                        // The connected access point is not appended in the loop; only its
                        // absolute level is recorded for the prefix.
                        WifiCellLocator.this.connectedSignal = StrictMath.abs(level);
                        connectedSeen = true;
                    }
                }
            }
            String result = connected ? WifiCellLocator.this.connectedBssid + "" + WifiCellLocator.this.connectedSignal : null;
            // If no other access point was written, the result is just the connected prefix, or
            // null when not connected.
            return !empty ? (result != null ? result : "") + stringBuffer.toString() : result;
        }
    }
    /**
     * Keeps the application context so the locator does not hold a shorter-lived context. If the
     * device ID read throws, deviceId stays null and the key contains the text "null".
     */
    public WifiCellLocator(Context context) {
        this.mContext = null;
        this.telephonyManager = null;
        this.lastCell = new CellRecord();
        this.wifiManager = null;
        this.wifiScans = null;
        this.lastScanTime = 0L;
        this.connectedBssid = null;
        this.connectedSignal = 0;
        this.deviceKey = null;
        this.mContext = context.getApplicationContext();
        String packageName = this.mContext.getPackageName();
        String deviceId = null;
        try {
            this.telephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
            deviceId = this.telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        this.deviceKey = "" + packageName + "&" + deviceId;
        this.wifiManager = (WifiManager) this.mContext.getSystemService("wifi");
    }
    // XORs the bytes with a random key, appends the key and one more random byte, then encodes.
    private static String encode(String text) {
        if (text == null) {
            return null;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes = text.getBytes();
        // Each value comes from nextInt(255), so it lies in 0–254. The key byte is stored after
        // the masked bytes so the XOR can be reversed. The output is two bytes longer than the
        // input; for example 10 text bytes become 12 bytes and 16 characters.
        byte key = (byte) new Random().nextInt(255);
        byte extra = (byte) new Random().nextInt(255);
        byte[] masked = new byte[bytes.length + 2];
        int i = 0;
        int out = 0;
        while (i < bytes.length) {
            masked[out] = (byte) (bytes[i] ^ key);
            i++;
            out++;
        }
        masked[out] = key;
        int last = out + 1;
        masked[last] = extra;
        return base64Encode(masked);
    }
    /**
     * Any request below 3 is raised to 3 access points.
     */
    private String buildLocString(int maxWifiCount) {
        if (maxWifiCount < 3) {
            maxWifiCount = 3;
        }
        String cellString = null;
        try {
            CellRecord cellFromAllInfo = getCellFromAllInfo();
            // A missing or invalid record from the full cell list falls back to the legacy
            // location, which may keep the previous lastCell.
            if (cellFromAllInfo == null || !cellFromAllInfo.isValid()) {
                updateLastCell(this.telephonyManager.getCellLocation());
            } else {
                this.lastCell = cellFromAllInfo;
            }
            cellString = this.lastCell.toCellString();
        } catch (Exception e) {
        }
        // If the cell step throws, the string starts empty and Wi-Fi data alone can still produce
        // a result.
        String locString = cellString != null ? cellString : "";
        String wifiString = null;
        try {
            // getScanResults returns the system's latest scan and does not start a new one, so
            // within 500 ms the cached, already sorted list is reused.
            if (this.wifiScans == null || this.wifiScans.isStale()) {
                this.wifiScans = new WifiScanList(this.wifiManager.getScanResults());
            }
            wifiString = this.wifiScans.toString(maxWifiCount);
        } catch (Exception e) {
        }
        if (wifiString != null) {
            locString = locString + wifiString;
        }
        // With no cell and no Wi-Fi data it returns null, and the timestamp and device key are not
        // encoded.
        if (locString.equals("")) {
            return null;
        }
        // The current time and device key are appended only when there is location data; the
        // random mask makes each output differ even for identical input.
        return encode(locString + "" + System.currentTimeMillis() + this.deviceKey);
    }
    public String getLocString() {
        try {
            // Uses a fixed limit of 10 access points. The outer catch turns any remaining
            // exception into null.
            return buildLocString(10);
        } catch (Exception e) {
            return null;
        }
    }
}
