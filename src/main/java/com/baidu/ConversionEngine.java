/*
 * Carries a cloud request to the server, building both a UDP datagram and an HTTP post body from
 * CloudDataManager's request bytes. It also tracks the sequence numbers that decide whether a
 * reply is current: requestSeq is static and shared, while currentSeq, ackSeq and lastSeq belong
 * to each engine. sendRequest picks the URL and starts the connection. The datagram gets a 12-byte
 * header, and buildDatagramPacket picks the host by request type. Replies on either path go
 * through CloudDataManager.processInput and, when it reports new candidates, on to the callback's
 * toUI.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.manage.CloudDataManager;

import java.net.DatagramPacket;
import java.net.InetAddress;

public final class ConversionEngine extends HttpRequestTask {
    private boolean flag;

    private int lastSeq;
    private static int requestSeq;
    private int currentSeq;
    private int ackSeq;
    private int type;
    private static int sessionId;

    /**
     * Starts not pending, with a 2000 connect timeout; requestCode 0x24 is the status that
     * notifyUI later passes to toUI.
     */
    public ConversionEngine(UiCallback cb) {
        super(cb);
        requestCode = 0x24;
        delayBeforeRequest = false;
        setPending(false);
        connectTimeout = 2000;
    }

    public void sendRequest(final int type, final int sugType) {
        this.type = type;
        // Types 1 and 2 with sugType 0 send at most once per requestSeq value. With requestSeq 7,
        // the first call records lastSeq 7 and sends; a second call before the sequence advances
        // returns without sending.
        if (lastSeq == requestSeq && sugType == 0 && (type == 2 || type == 1)) {
            return;
        }
        lastSeq = requestSeq;

        setPending(true);
        // forceUrl is checked last so it overrides both network rules; when checkVpn ends up false the
        // url below is always set.
        if (AppContext.networkType == 3) {
            checkVpn = true;
        } else {
            checkVpn = AppContext.proxyHost == null;
        }

        if (AppContext.forceUrl) {
            checkVpn = false;
        }
        // pick the server url by request type
        if (!checkVpn) {
            StringBuilder sb = new StringBuilder();
            // Types 2, 3 and 4 use uris entry 19, all others entry 1; when checkVpn stays true,
            // url keeps its earlier value.
            if (2 == type || 3 == type || 4 == type) {
                sb.append(CloudStrings.uris[19]);
            } else {
                sb.append(CloudStrings.uris[1]);
            }
            url = sb.toString();
        }
        StatisticsManager.getInstance().record(220);
        connect();
    }

    public final void setPending(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected void handleResponse(byte[] data) throws Exception {
        // The HTTP body goes to processInput whole, unlike the datagram path, which first strips
        // the 12-byte header.
        if (data == null) {
            return;
        }
        boolean newCandidates = CloudDataManager.getInstance().processInput(
                data, this);
        if (newCandidates) {
            notifyUI();
        }
    }

    public void notifyUI() {
        // An empty, non-null array makes toUI treat this as a reply rather than a failure.
        callback.toUI(requestCode, new String[0]);
    }

    /**
     * XORs the bytes into four lanes by position modulo 4 and packs lane 0 as the top byte. Bytes
     * 1,2,3,4,5 give lanes 1^5=4, 2, 3, 4, so the result is 0x04020304. The breaks only stop at
     * the array end, and an empty array gives 0.
     */
    private int computeChecksum(byte[] bytes) {
        int ret = 0;
        byte a0 = 0;
        byte a1 = 0;
        byte a2 = 0;
        byte a3 = 0;
        int len = bytes.length;
        if (len > 0) {
            for (int i = 0; i < len; i += 4) {
                a0 = (byte) (a0 & 0xFF ^ bytes[i]);
                if (i + 1 == len) {
                    break;
                }
                a1 = (byte) (a1 & 0xFF ^ bytes[i + 1]);
                if (i + 2 == len) {
                    break;
                }
                a2 = (byte) (a2 & 0xFF ^ bytes[i + 2]);
                if (i + 3 == len) {
                    break;
                }
                a3 = (byte) (a3 & 0xFF ^ bytes[i + 3]);
            }
            ret += (a0 & 0xFF) << 24;
            ret += (a1 & 0xFF) << 16;
            ret += (a2 & 0xFF) << 8;
            ret += (a3 & 0xFF);
        }
        return ret;
    }

    @Override // udp work
    protected void onDatagramReceived(byte[] data) {
        // Needs at least the 12-byte header; trailing bytes beyond the declared length are
        // ignored.
        if (callback == null || data == null || data.length < 12) {
            return;
        }
        // bytes 10-11 hold the payload length, the payload starts at byte 12
        // Unsigned big-endian 16-bit value, 0 to 65535.
        int dataLen = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        // A declared length larger than the bytes after the header drops the datagram; a 20-byte
        // datagram allows at most 8.
        if (dataLen > data.length - 12) {
            return;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 12, realData, 0, dataLen);

        boolean newCandidates = CloudDataManager.getInstance().processInput(
                realData, this);

        if (newCandidates) {
            notifyUI();
        }
    }

    // UDP work
    @Override
    protected byte[] getDatagramData() {
        // Returns null when the manager has no request bytes; the header layout matches what
        // onDatagramReceived reads.
        byte[] coreData = CloudDataManager.getInstance().getCloudRequsetData();
        if (coreData != null) {
            int checkData = computeChecksum(coreData);
            int dataLength = coreData.length;
            // length = headLength + checkData + bodyLength
            int length = 1 + 1 + 4 + 4 + 2 + dataLength;
            // A 100-byte body makes a 112-byte packet; bodies of 4184 bytes or more return null.
            if (length < 4196) {
                byte[] data = new byte[length];
                // protocol version
                data[0] = 3;
                // flag
                data[1] = 0x01;
                // session Id
                int sessionData = sessionId;
                data[2] = (byte) ((sessionData >> 24) & 0xff);
                data[3] = (byte) ((sessionData >> 16) & 0xff);
                data[4] = (byte) ((sessionData >> 8) & 0xff);
                data[5] = (byte) (sessionData & 0xff);
                // checksum data, assign it to data
                data[6] = (byte) ((checkData >> 24) & 0xff);
                data[7] = (byte) ((checkData >> 16) & 0xff);
                data[8] = (byte) ((checkData >> 8) & 0xff);
                data[9] = (byte) (checkData & 0xff);
                // body length
                data[10] = (byte) ((dataLength >> 8) & 0xff);
                data[11] = (byte) (dataLength & 0xff);

                // copy body data
                System.arraycopy(coreData, 0, data, 12, dataLength);
                return data;
            }
        }
        return null;
    }

    // UDP work
    @Override
    protected DatagramPacket buildDatagramPacket(byte[] datagramData) {
        DatagramPacket datagramPacket = null;
        if (datagramData != null) {
            InetAddress rIp = null;
            try {
                if (2 == type || 3 == type || 4 == type) {
                    rIp = InetAddress.getByName(CloudStrings.uris[20]);
                } else if (5 == type) {
                    rIp = InetAddress.getByName(CloudStrings.uris[24]);
                } else {
                    rIp = InetAddress.getByName(CloudStrings.uris[2]);
                }
                datagramPacket = new DatagramPacket(datagramData,
                        datagramData.length, rIp, 4040);
            } catch (Exception e) {
                datagramPacket = null;
            }
        }
        return datagramPacket;
    }

    //for http
    @Override
    protected byte[] getPostBody() {
        // The HTTP path posts the raw manager bytes, without the datagram header.
        contentType = "application/octet-stream";
        return CloudDataManager.getInstance().getCloudRequsetData();
    }

    @Override
    protected boolean shouldAppendDeviceInfo() {
        return false;
    }

    public int getRequestType() {
        return type;
    }

    public void setCurrentSeq(int seq) {
        currentSeq = seq;
    }

    public int getCurrentSeq() {
        return currentSeq;
    }

    /**
     * Moves the shared counter forward through incSeq's wraparound.
     */
    public static void advanceSeq() {
        requestSeq = ConversionEngine.incSeq(requestSeq);
    }

    public static void setSeq(int seq) {
        requestSeq = seq;
    }

    public static int getSeq() {
        return requestSeq;
    }

    /**
     * True while no newer sequence has been issued since setCurrentSeq recorded this one.
     */
    protected boolean isCurrentSeq() {
        return requestSeq == currentSeq;
    }

    public void saveAckSeq() {
        ackSeq = currentSeq;
    }

    /**
     * True when the request is no longer the current one or its response was already handled.
     */
    public boolean isStale() {
        return !isCurrentSeq() || requestSeq == ackSeq;
    }

    /**
     * Wraps Integer.MAX_VALUE to 1, so the result is never 0 or negative: MAX_VALUE gives 1 and 5
     * gives 6.
     */
    public static int incSeq(int seq) {
        int s = seq;
        if (s == Integer.MAX_VALUE) {
            s = 0;
        }
        s++;
        return s;
    }
}
