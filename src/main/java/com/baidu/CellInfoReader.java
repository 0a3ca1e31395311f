/*
 * Reads the identity of the current serving cell from the telephony service. The mobile country
 * and network codes are parsed from the operator string. The area and cell identifiers come from
 * the cell location, for both GSM and CDMA. Each getter returns 0 when no telephony service was
 * obtained, when the data is missing or of another cell type, or when parsing fails.
 */
package com.baidu;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public class CellInfoReader {
    public volatile static String cachedCellInfoA = null;
    public volatile static String cachedCellInfoB = null;
    private TelephonyManager telephonyManager;

    /**
     * A null context leaves telephonyManager null, which makes every getter return 0.
     */
    public CellInfoReader(Context ctx) {
        if (ctx != null) {
            telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public int getMcc() {
        int mcc = 0;
        if (telephonyManager != null) {
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() >= 3) {
                try {
                    // The first three characters are the country code, so an operator string of
                    // "31026" gives 310.
                    mcc = Integer.valueOf(operator.substring(0, 3));
                } catch (Exception e) {
                }
            }
        }
        return mcc;
    }

    public int getMnc() {
        int mnc = 0;
        if (telephonyManager != null) {
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() >= 5) {
                try {
                    // Everything after the third character is the network code, so "31026" gives
                    // 26 and "46000" gives 0; leading zeros are lost in the int.
                    mnc = Integer.valueOf(operator.substring(3));
                } catch (Exception e) {

                }
            }

        }
        return mnc;
    }

    public int getLac() {
        int lac = 0;
        if (telephonyManager != null) {
            CellLocation cl = telephonyManager.getCellLocation();
            if (cl != null) {
                if (cl instanceof GsmCellLocation) {
                    lac = ((GsmCellLocation) cl).getLac();
                } else if (cl instanceof CdmaCellLocation) {
                    // For CDMA the network id fills the slot a GSM area code would use.
                    lac = ((CdmaCellLocation) cl).getNetworkId();

                }

            }
        }
        return lac;
    }

    public int getCid() {
        int cid = 0;
        if (telephonyManager != null) {
            CellLocation cl = telephonyManager.getCellLocation();
            if (cl != null) {
                if (cl instanceof GsmCellLocation) {
                    cid = ((GsmCellLocation) cl).getCid();
                } else if (cl instanceof CdmaCellLocation) {
                    // For CDMA the base station id fills the cell-id slot.
                    cid = ((CdmaCellLocation) cl).getBaseStationId();

                }
            }
        }
        return cid;
    }

}
