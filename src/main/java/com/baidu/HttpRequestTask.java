/*
 * Runs one background network request on its own thread and reports the outcome to a UiCallback as
 * a request code plus a string array. By default run performs an HTTP GET or POST through
 * executeRequest. When checkVpn is set, it instead scans network interfaces and exchanges one UDP
 * datagram. Subclasses shape the request through overridable hooks for body, headers, device-info
 * suffix and datagram handling, and receive the body in handleResponse. Internal helpers return
 * true for failure and false for success or an already-reported outcome. A shared application
 * context must be set through setContext before requests can run. Each HTTP attempt logs a JSON
 * record of timing, status and URL to LogCollector.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.ImeApplicationLike;
import com.baidu.util.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask implements Runnable {
    /**
     * Shared by every task and set only once. While it is null, executeRequest fails immediately.
     */
    private static Context sContext;
    /**
     * When true, a buffered body that looks like an HTML page is treated as a failed request.
     */
    private boolean checkHtmlResponse;
    protected boolean checkVpn;
    protected UiCallback callback;
    public byte requestCode;
    /**
     * Volatile because setCancelled may run on another thread. It is checked after the request
     * returns, after each read and during the HTML scan.
     */
    private volatile boolean cancelled;
    /**
     * When true, run sleeps 511 ms first and executeRequest raises connectTimeout to 10000 ms.
     */
    protected boolean delayBeforeRequest;
    private boolean reportProgress;
    private boolean fileOnly;
    protected int connectTimeout;
    protected String contentType;
    /**
     * Holds -1 until a successful response sets it from the entity. It also stays -1 when the
     * server sends no length.
     */
    private int contentLength;
    /**
     * Download target. When null, the body is buffered in memory and passed to handleResponse.
     */
    protected String filePath;
    protected boolean isJsonResponse;
    protected boolean multipart;
    protected String url;
    private long lastModified;
    private long cachedTime;
    /**
     * Holds -1 until a response arrives. Code 10 reports it in the failure callback.
     */
    private int statusCode;
    private String etag;
    private HttpSession httpSession;
    private Throwable lastError;
    
    /**
     * Sets the defaults, then tries to build the user-agent parameters if any of them is missing.
     * It uses the shared context, which may still be null here, and it ignores any failure.
     */
    public HttpRequestTask(final UiCallback callback) {
        this.delayBeforeRequest = true;
        this.lastModified = 0L;
        this.cachedTime = 0L;
        this.connectTimeout = 5000;
        this.contentType = "application/x-www-form-urlencoded";
        this.contentLength = -1;
        this.checkHtmlResponse = true;
        this.fileOnly = false;
        this.callback = callback;
        this.multipart = false;
        this.checkVpn = false;
        this.cachedTime = 0L;
        if (InputCoreManager.uaString == null || EmojiInitializer.uaParts == null || InputCoreManager.deviceInfo == null || InputCoreManager.deviceInfoExtra == null) {
            try {
                EmojiInitializer.buildUaParams(HttpRequestTask.sContext);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Each call starts a new thread on this same instance, and run resets the error, status and
     * cancel flag at its start.
     */
    public final void connect() {
        new Thread(this).start();
    }
    
    @Override
    public final void run() {
        this.lastError = null;
        this.statusCode = -1;
        this.cancelled = false;
        boolean failed;
        // In HTTP mode, an InterruptedException from the sleep or a JSONException from the request
        // lands in the generic Exception branch.
        if (!this.checkVpn) {
            try {
                if (this.delayBeforeRequest) {
                    Thread.sleep(511L);
                }
                failed = this.executeRequest(this.url);
            }
            catch (IOException e) {
                this.lastError = e;
                this.closeConnection();
                // The error codes go only into the log record. The callback never sees them.
                int errno;
                if (e instanceof SocketTimeoutException) {
                    errno = 1002;
                    // a timed out request is tried once more
                    try {
                        failed = this.executeRequest(this.url);
                    }
                    catch (Exception retryError) {
                        this.lastError = retryError;
                        this.closeConnection();
                        failed = true;
                    }
                }
                else {
                    // ConnectException is a SocketException, so it must be tested before the
                    // SocketException branch to get 1001 instead of 1006.
                    if (e instanceof ConnectException) {
                        errno = 1001;
                    }
                    else if (e instanceof UnknownHostException) {
                        errno = 1003;
                    }
                    else if (e instanceof SSLException) {
                        errno = 1004;
                    }
                    else if (e.getCause() != null && e.getCause().toString().contains("ENOSPC")) {
                        errno = 1005;
                    }
                    else if (e instanceof SocketException) {
                        errno = 1006;
                    }
                    else {
                        errno = 1999;
                    }
                    failed = true;
                }
                // Logs the error with zero duration and status. For a timeout the record is
                // written after the retry has already run.
                try {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("dms", 0);
                    jsonObject.put("status", 0);
                    jsonObject.put("errno", errno);
                    jsonObject.put("url", this.url);
                    jsonObject.put("msg", e.getMessage());
                    LogCollector.getInstance().record(0, jsonObject.toString());
                }
                catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                }
                // For this code an I/O error that the retry did not recover sends {"false"} and
                // returns early, so the generic failure callback below is never sent.
                if (this.requestCode == 68 && failed) {
                    if (this.callback != null) {
                        this.callback.toUI(this.requestCode, new String[] { "false" });
                    }
                    return;
                }
            }
            catch (Exception e) {
                this.lastError = e;
                this.closeConnection();
                failed = true;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                this.lastError = outOfMemoryError;
                this.closeConnection();
                failed = true;
            }
        }
        else {
            // an active tun/ppp interface marks a VPN and ends the task
            try {
                // When a VPN interface is found, the task returns here with no callback and no
                // datagram sent.
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface.isUp() && !TextUtils.isEmpty(networkInterface.getName())
                            && (networkInterface.getName().contains("tun0") || networkInterface.getName().contains("ppp0"))) {
                        InputCoreManager.vpnActive = true;
                        return;
                    }
                }
                InputCoreManager.vpnActive = false;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Also reached when the interface scan throws, in which case vpnActive keeps its
            // previous value.
            failed = this.sendDatagram();
        }
        // Only failures are reported here, because successes are delivered by handleResponse or by
        // the codes sent inside executeRequest. Code 10 gets {"false", status}, e.g. {"false",
        // "404"}, or "-1" when no response arrived. Every other code gets null.
        if (failed) {
            if (this.requestCode != 10) {
                if (this.callback != null) {
                    this.callback.toUI(this.requestCode, null);
                }
            }
            else {
                if (this.callback != null) {
                    this.callback.toUI(this.requestCode, new String[] { "false", "" + this.statusCode });
                }
            }
        }
    }
    
    /**
     * Expects a JSON object. A missing or non-numeric "status" counts as -1, so
     * {"status":"0","msg":"ok"} yields {"T","ok"} and {} yields {"F"}. A body that is not JSON
     * throws, which run treats as a failure.
     */
    protected void handleResponse(final byte[] data) throws Exception {
        String[] result;
        if (data != null) {
            final JSONObject jsonObject = new JSONObject(new String(data));
            final String statusText = jsonObject.optString("status");
            int status = -1;
            if (!TextUtils.isEmpty(statusText)) {
                try {
                    status = Integer.parseInt(statusText);
                }
                catch (Exception ex) {}
            }
            String[] parsed;
            if (status >= 0) {
                parsed = new String[] { "T", jsonObject.optString("msg") };
            }
            else {
                parsed = new String[] { "F" };
            }
            result = parsed;
        }
        else {
            result = null;
        }
        if (this.callback != null) {
            this.callback.toUI(this.requestCode, result);
        }
    }
    
    /**
     * Each row is {name, value}. A row named exactly "RANGE" makes a 206 response acceptable and
     * opens the target file for appending.
     */
    protected String[][] getHeaders() {
        return null;
    }
    
    /**
     * Returns true when the request failed, and false when the result was delivered or the task
     * was cancelled.
     */
    private final boolean executeRequest(final String requestUrl) throws Exception {
        if (HttpRequestTask.sContext == null) {
            return true;
        }
        if (requestUrl.startsWith("https")) {
            this.httpSession = HttpSession.create(HttpRequestTask.sContext, null, true);
        }
        else {
            this.httpSession = HttpSession.create(HttpRequestTask.sContext, null, false);
        }
        if (this.httpSession == null) {
            return true;
        }
        final StringBuilder sb = new StringBuilder(requestUrl);
        if (InputCoreManager.deviceInfo != null && this.shouldAppendDeviceInfo()) {
            if (requestUrl.indexOf(63) <= 0) {
                sb.append('?');
            }
            else {
                sb.append('&');
            }
            sb.append(ImeApplicationLike.getDeviceInfo());
        }
        if (this.delayBeforeRequest) {
            this.connectTimeout = 10000;
        }
        final byte[] postBody = this.getPostBody();
        HttpUriRequest request;
        boolean isRangeRequest;
        // A null post body means a GET, which is the only kind that carries the getHeaders rows.
        if (postBody == null) {
            final HttpGet get = new HttpGet(sb.toString());
            request = get;
            final String[][] headers = this.getHeaders();
            if (headers != null) {
                isRangeRequest = false;
                for (int i = 0; i < headers.length; ++i) {
                    final String headerName = headers[i][0];
                    ((HttpRequestBase)get).addHeader(headerName, headers[i][1]);
                    if ("RANGE".equals(headerName)) {
                        isRangeRequest = true;
                    }
                }
            }
            else {
                isRangeRequest = false;
            }
        }
        else {
            final HttpPost httpPost = new HttpPost(sb.toString());
            final ByteArrayEntity entity = new ByteArrayEntity(postBody);
            if (this.multipart) {
                // Multipart bodies always use this fixed boundary, so subclasses building them
                // must use the same one.
                entity.setContentType("multipart/form-data; boundary=6261696475696D65");
            }
            else {
                entity.setContentType(this.contentType);
            }
            httpPost.setEntity(entity);
            request = httpPost;
            isRangeRequest = false;
        }
        // Request codes 36 and 109 are sent without the account cookie.
        if (this.requestCode != 36 && this.requestCode != 109) {
            this.addAuthCookie((HttpRequestBase)request);
        }
        HttpConnectionParams.setConnectionTimeout(this.httpSession.getParams(), this.connectTimeout);
        final long currentTimeMillis = System.currentTimeMillis();
        final HttpResponse response = this.httpSession.execute(request);
        // A cancelled task returns success without any callback.
        if (this.cancelled) {
            this.httpSession.close();
            return false;
        }
        final int statusCode = response.getStatusLine().getStatusCode();
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("dms", System.currentTimeMillis() - currentTimeMillis);
        jsonObject.put("status", statusCode);
        jsonObject.put("url", requestUrl);
        jsonObject.put("errno", 0);
        LogCollector.getInstance().record(0, jsonObject.toString());
        final Header firstHeader = response.getFirstHeader("ETag");
        if (firstHeader != null) {
            this.etag = firstHeader.getValue();
        }
        this.statusCode = statusCode;
        // Only 200 is accepted, or 206 for a range request. Any other status is a failure, except
        // 304, which sends code 38 and counts as handled.
        if (statusCode != 200 && (!isRangeRequest || statusCode != 206)) {
            // 304: content not modified
            if (statusCode == 304 && this.callback != null) {
                this.callback.toUI(38, null);
                return false;
            }
            return true;
        }
        final HttpEntity responseEntity = response.getEntity();
        final InputStream content = responseEntity.getContent();
        this.contentLength = (int)responseEntity.getContentLength();
        this.isJsonResponse = responseEntity.getContentType() != null && "application/json".equals(responseEntity.getContentType().getValue());
        // In file-only mode the body is never read. Code 39 reports the length and path instead,
        // and this dereferences callback without a null check.
        if (this.fileOnly) {
            this.callback.toUI(39, new String[] { Integer.toString(this.contentLength), this.filePath });
            this.httpSession.close();
            return false;
        }
        // For codes 68 and 6 resuming a download, a cached copy older than the server's
        // Last-Modified sends code 40 with "-1" and abandons the append.
        if (isRangeRequest && (this.requestCode == 68 || this.requestCode == 6)) {
            this.parseLastModified(response);
            if (this.cachedTime > 0L && this.cachedTime < this.lastModified) {
                this.callback.toUI(40, new String[] { "-1" });
                this.cachedTime = 0L;
                this.httpSession.close();
                return false;
            }
        }
        OutputStream out;
        // Writing starts at the beginning unless this is a range request, in which case the body
        // is appended. A private-files path is opened by its bare file name through the context,
        // as is a name with no separator.
        if (this.filePath != null) {
            if (PathManager.getInstance().isExternalPath(this.filePath) || PathManager.getInstance().isPrivateCachePath(this.filePath)) {
                out = new FileOutputStream(this.filePath, isRangeRequest);
            }
            else if (PathManager.getInstance().isPrivateFilesPath(this.filePath)) {
                out = HttpRequestTask.sContext.openFileOutput(this.filePath.substring(1 + this.filePath.lastIndexOf(File.separatorChar)), isRangeRequest ? Context.MODE_APPEND : Context.MODE_PRIVATE);
            }
            else if (!this.filePath.contains(File.separator)) {
                out = HttpRequestTask.sContext.openFileOutput(this.filePath, isRangeRequest ? Context.MODE_APPEND : Context.MODE_PRIVATE);
            }
            else {
                out = new FileOutputStream(this.filePath, isRangeRequest);
            }
        }
        else {
            out = new ByteArrayOutputStream();
        }
        byte[] buffer = new byte[1024];
        final int length = buffer.length;
        // Progress is reported under code 40. With a 50000-byte body the step is 500. After 1024
        // bytes, 1024 > 500 reports "2" and the next step is 3. After 2048 bytes, 2048 > 1500
        // reports "4". The length guard keeps step at 10 or more.
        final int step = this.contentLength / 100;
        int received = 0;
        int nextStep = 1;
        int read;
        try {
            while ((read = content.read(buffer)) != -1) {
                if (this.cancelled) {
                    out.close();
                    content.close();
                    this.httpSession.close();
                    return false;
                }
                out.write(buffer, 0, read);
                if (this.reportProgress) {
                    received += read;
                    // progress is reported in percent of the content length
                    if (received > step * nextStep && this.contentLength >= length) {
                        final int percent = received / step;
                        this.callback.toUI(40, new String[] { Integer.toString(percent) });
                        nextStep = percent + 1;
                    }
                }
            }
        }
        finally {
            out.close();
            content.close();
        }
        // Only an in-memory download replaces buffer with the whole body.
        if (this.filePath == null) {
            buffer = ((ByteArrayOutputStream)out).toByteArray();
        }
        this.httpSession.close();
        // an HTML tag in the first half of the body marks an error page
        boolean isHtml = false;
        if (this.checkHtmlResponse) {
            final int dataLength = buffer != null ? buffer.length : 0;
            if (dataLength > 150) {
                // The body is longer than 150 bytes, so reading k+3 with k below half stays inside
                // the array. The test looks for '<' followed by htm or HTM.
                final int half = dataLength >> 1;
                for (int k = 0; k < half; ++k) {
                    if (this.cancelled) {
                        this.httpSession.close();
                        return false;
                    }
                    if (buffer[k] == 60 && ((buffer[k + 1] == 104 && buffer[k + 2] == 116 && buffer[k + 3] == 109) || (buffer[k + 1] == 72 && buffer[k + 2] == 84 && buffer[k + 3] == 77))) {
                        isHtml = true;
                        break;
                    }
                }
            }
        }
        if (isHtml) {
            this.httpSession.close();
            return true;
        }
        this.handleResponse(buffer);
        return false;
    }
    
    /**
     * The expected format is like "Tue, 15 Nov 1994 08:12:31 GMT", parsed in Locale.US. A missing
     * header or a parse failure leaves lastModified unchanged.
     */
    private void parseLastModified(final HttpResponse httpResponse) {
        try {
            final Header firstHeader = httpResponse.getFirstHeader("Last-Modified");
            if (firstHeader == null) {
                return;
            }
            final String value = firstHeader.getValue();
            if (value == null) {
                return;
            }
            this.lastModified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value).getTime();
        }
        catch (ParseException ex) {}
    }
    
    /**
     * Returns false both when there is no data to send and after one reply is received. A null
     * packet, a timeout after 5000 ms, any exception and running out of memory all return true.
     */
    private final boolean sendDatagram() {
        final byte[] datagramData = this.getDatagramData();
        if (datagramData != null) {
            try {
                final DatagramPacket datagramPacket = this.buildDatagramPacket(datagramData);
                if (datagramPacket != null) {
                    final DatagramSocket datagramSocket = new DatagramSocket();
                    try {
                        datagramSocket.setSoTimeout(5000);
                        datagramSocket.send(datagramPacket);
                        // A reply longer than 4196 bytes is truncated by the socket.
                        // onDatagramReceived gets the whole array, with zero bytes after a shorter
                        // reply.
                        final byte[] received = new byte[4196];
                        datagramSocket.receive(new DatagramPacket(received, received.length));
                        this.onDatagramReceived(received);
                        return false;
                    }
                    finally {
                        datagramSocket.close();
                    }
                }
                return true;
            }
            catch (Exception ex) {
                return true;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return true;
            }
        }
        return false;
    }
    
    public final void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }
    
    /**
     * Releases the current session if one was created. executeRequest and the error paths of run
     * call it.
     */
    public void closeConnection() {
        if (this.httpSession != null) {
            this.httpSession.close();
        }
    }
    
    /**
     * The first non-null context wins, stored as its application context, and later calls are
     * ignored.
     */
    public static final void setContext(final Context context) {
        if (context != null && HttpRequestTask.sContext == null) {
            HttpRequestTask.sContext = context.getApplicationContext();
        }
    }
    
    public static final boolean isContextMissing() {
        return HttpRequestTask.sContext == null;
    }
    
    /**
     * The account value is sent Base64-encoded as a bduss cookie, and nothing is added when no
     * account value exists.
     */
    private void addAuthCookie(final HttpRequestBase httpRequestBase) {
        if (AccountLocator.getInstance().getBduss() != null) {
            httpRequestBase.addHeader("Cookie", "bduss=" + Base64Encoder.B64Encode(AccountLocator.getInstance().getBduss(), "UTF-8"));
        }
    }
    
    /**
     * A non-null result switches the request to POST with this body.
     */
    protected byte[] getPostBody() {
        return null;
    }
    
    /**
     * Returning false keeps the device-info suffix off the URL.
     */
    protected boolean shouldAppendDeviceInfo() {
        return true;
    }
    
    /**
     * A null result makes sendDatagram report success without sending anything.
     */
    protected byte[] getDatagramData() {
        return null;
    }
    
    /**
     * A null packet makes sendDatagram report failure.
     */
    protected DatagramPacket buildDatagramPacket(final byte[] data) {
        return null;
    }
    
    protected void onDatagramReceived(final byte[] data) {
    }
}
