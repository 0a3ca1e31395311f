/*
 * Routes messages that page JavaScript sends through console output and prompt dialogs to native
 * handlers, and forwards the other page callbacks (progress, title, file choosers, geolocation,
 * storage quota) to the sailor platform and its event center. A text prefix on each message
 * selects the path. "FLYFLOW-JSI:" messages are split into an event or method name and an optional
 * argument, then passed to the web view's WebJsClient, the feature handlers or a reflective call.
 * "BdboxApp:" prompts carry JSON naming a registered JS interface, a method and its arguments,
 * which are invoked by reflection only when the method carries @JavascriptInterface. Most handlers
 * depend on the BdWebView given to the constructor, which the no-argument constructor leaves null.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdProgressChangedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdReceivedTitleEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdTextSearchEventArgs;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebStorage;
import com.baidu.webkit.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeChromeClient extends WebChromeClient {
    private static final String TAG = "aau";
    /**
     * Web view this client serves, or null when built through the protected no-argument
     * constructor; in that case handlers that need it either skip their work or fall back to the
     * superclass.
     */
    private BdWebView webView;
    /**
     * Lower-cased form of the "BdboxApp:" prefix. A prompt that starts with this form gets raw
     * results and cancelled errors instead of the JSON reply built by buildResultJson.
     */
    protected static final String BDBOX_PREFIX = "BdboxApp:".toLowerCase();

    protected BridgeChromeClient() {
    }

    public BridgeChromeClient(BdWebView bdWebView) {
        this.webView = bdWebView;
    }

    /**
     * Maps a JSI event name to the matching WebJsClient callback, always passing this client's own
     * web view rather than a caller's. Pipe-separated arguments are split and must have an exact
     * field count, and a mismatch drops the event silently. Any exception is logged and swallowed,
     * so a malformed message from the page never propagates: a NumberFormatException from a bad
     * integer, or a NullPointerException when args is null for an event that splits it.
     */
    private void dispatchJsEvent(String event, String args, WebJsClient webJsClient) {
        if (webJsClient != null) {
            try {
                int parseInt;
                if (event.equals("onGoBack")) {
                    webJsClient.onGoBack(this.webView);
                } else if (event.equals("onGoForward")) {
                    webJsClient.onGoForward(this.webView);
                } else if (event.equals("onGo")) {
                    if (args != null) {
                        // For example "-2" becomes onGo(view, -2); a non-numeric step throws
                        // NumberFormatException, which the catch below logs.
                        parseInt = Integer.parseInt(args);
                        webJsClient.onGo(this.webView, parseInt);
                    }
                } else if (event.equals("onClick")) {
                    webJsClient.onClick(this.webView, args);
                } else if (event.equals("onReload")) {
                    webJsClient.onReload(this.webView);
                } else if (event.equals("onWebJsClientFinished")) {
                    webJsClient.onWebJsClientFinished(this.webView);
                } else if (event.equals("LOGE")) {
                    BdLog.e("jsConsole:" + args);
                } else if (event.equals("onPreloadParserFinished")) {
                    webJsClient.onPreloadParserFinished(this.webView, args);
                } else if (event.equals("onReadModeDetected")) {
                    webJsClient.onReadModeDetected(this.webView, args);
                } else if (event.equals("onReadModeExit")) {
                    // Expects "title|url". The pipe is escaped because split takes a regular
                    // expression.
                    String[] split = args.split("\\|");
                    if (split != null && split.length == 2) {
                        webJsClient.onReadModeExit(this.webView, split[0], split[1]);
                    }
                } else if (event.equals("onReadModeTagException")) {
                    webJsClient.onReadModeTagException(this.webView, args);
                } else if (event.equals("onReadModeSingleViewDetected")) {
                    String[] split = args.split("\\|");
                    // Needs exactly six fields: a string, three integers and two booleans. For
                    // example "u|320|480|640|true|false" gives 320, 480, 640, true and false.
                    // Boolean.parseBoolean returns false for any text other than "true" in any
                    // letter case, so only the integer fields can throw.
                    if (split != null && split.length == 6) {
                        parseInt = Integer.parseInt(split[1]);
                        webJsClient.onReadModeSingleViewDetected(
                                this.webView,
                                split[0],
                                parseInt,
                                Integer.parseInt(split[2]),
                                Integer.parseInt(split[3]),
                                Boolean.parseBoolean(split[4]),
                                Boolean.parseBoolean(split[5]));
                    }
                } else if (event.equals("onReadModeFinished")) {
                    String[] split = args.split("\\|");
                    if (split != null && split.length == 6) {
                        parseInt = Integer.parseInt(split[1]);
                        webJsClient.onReadModeFinished(
                                this.webView,
                                split[0],
                                parseInt,
                                Integer.parseInt(split[2]),
                                Integer.parseInt(split[3]),
                                Boolean.parseBoolean(split[4]),
                                Boolean.parseBoolean(split[5]));
                    }
                } else if (event.equals("onReaderDetected")) {
                    webJsClient.onReaderDetected(this.webView, args);
                } else if (event.equals("onReaderImgChecked")) {
                    webJsClient.onReaderImgChecked(this.webView, args);
                } else if (event.equals("onReaderNextPageLoaded")) {
                    String[] split = args.split("\\|");
                    if (split != null && split.length == 2) {
                        webJsClient.onReaderNextPageLoaded(this.webView, split[0], split[1]);
                    }
                } else if (event.equals("onReaderNextPageLoadError")) {
                    webJsClient.onReaderNextPageLoadError(this.webView, args);
                } else if (event.equals("onGetHotWordCoordinate")) {
                    String[] split = args.split("\\|");
                    // Needs exactly five fields, passed through as strings without parsing.
                    if (split != null && split.length == 5) {
                        webJsClient.onGetHotWordCoordinate(
                                split[0],
                                split[1],
                                split[2],
                                split[3],
                                split[4]);
                    }
                } else if (event.equals("onErrorPageReload")) {
                    webJsClient.onErrorPageReload(this.webView);
                } else if (event.endsWith("onCloseRecommSearch")) {
                    BdSailorPlatform.getStatic().record("010802", this.webView.getUrl());
                }
            } catch (Exception e) {
                BdLog.a(e);
            }
        }
    }

    /**
     * Looks up a registered JS interface by name and calls one of its methods by reflection; every
     * path answers the prompt and returns true. With wrapResult each outcome is confirmed as JSON
     * with error code 0 (success, or the interface exists), 100 (method not annotated, or the call
     * failed), 101 (no such interface) or 102 (method not found). Without wrapResult every failure
     * cancels the prompt and a success confirms the raw string. A null method name together with
     * null args only probes whether the interface exists.
     */
    @SuppressLint("NewApi")
    private boolean invokeJsInterface(
            BdWebView bdWebView, JsPromptResult jsPromptResult, boolean wrapResult, String objName, String methodName, Object[] args) {
        Object jsInterface = bdWebView.getSecureProcessor().getJsInterfaces().get(objName);
        int argCount;
        if (jsInterface == null) {
            if (wrapResult) {
                jsPromptResult.confirm(buildResultJson(101, "interface:" + objName + " not found!", null));
            } else {
                jsPromptResult.cancel();
            }
            return true;
        } else if (args == null && methodName == null) {
            if (wrapResult) {
                jsPromptResult.confirm(buildResultJson(0, "interface:" + objName + " found!", Boolean.TRUE.toString()));
            } else {
                jsPromptResult.cancel();
            }
            return true;
        } else {
            // Parameter types come from the runtime class of each JSON value. For example, args
            // [3, true, "x"] look up method(int, boolean, String), and any other value type, such
            // as a Long or a nested JSON object, is looked up as a String parameter.
            if (args != null) {
                argCount = args.length;
            } else {
                argCount = 0;
            }
            Class[] paramTypes;
            if (argCount > 0) {
                paramTypes = new Class[argCount];
                for (int index = 0; index < argCount; index++) {
                    paramTypes[index] = toParamType(args[index]);
                }
            } else {
                // A null type array makes getMethod look up a no-argument method.
                paramTypes = null;
            }
            try {
                String result;
                // getMethod only finds public methods, inherited ones included. A null methodName
                // with non-null args throws NullPointerException, which is reported below as
                // method not found.
                Method method = jsInterface.getClass().getMethod(methodName, paramTypes);
                if (method.getAnnotation(JavascriptInterface.class) == null) {
                    if (wrapResult) {
                        jsPromptResult.confirm(buildResultJson(100, methodName + " is protected from JS calling!", null));
                    } else {
                        jsPromptResult.cancel();
                    }
                    return true;
                }
                Object returnValue = method.invoke(jsInterface, args);
                // A null return, which every void method gives, becomes the empty string.
                if (returnValue == null || returnValue.getClass() == Void.TYPE) {
                    result = "";
                } else {
                    result = returnValue.toString();
                }
                if (wrapResult) {
                    result = buildResultJson(0, null, result);
                }
                jsPromptResult.confirm(result);
                return true;
            } catch (NoSuchMethodException | NullPointerException e) {
                if (wrapResult) {
                    jsPromptResult.confirm(buildResultJson(102, methodName + " not found, check the method name or arguments.", null));
                } else {
                    jsPromptResult.cancel();
                }
                return true;
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                if (wrapResult) {
                    jsPromptResult.confirm(buildResultJson(100, methodName + " call failed!", null));
                } else {
                    jsPromptResult.cancel();
                }
                return true;
            }
        }
    }

    /**
     * Reflectively calls onGetHotWordCoordinate on the JS interface registered under
     * interfaceName, passing the web view and the string argument; any other method name returns
     * false. Returns true when the call succeeds or the method is absent (which is logged).
     * Returns false when the inputs are missing, the interface is not registered, the annotation
     * is missing or the call throws.
     */
    @SuppressLint("NewApi")
    private boolean handleConsoleCall(
            BdWebView bdWebView, String interfaceName, String methodName, String args) {
        Class[] paramTypes = null;
        if (args == null && methodName == null) {
            BdLog.d(TAG, "console message methodName and args is null");
            return false;
        } else if (methodName.equals("onGetHotWordCoordinate")) {
            if (TextUtils.isEmpty(interfaceName)) {
                BdLog.d(TAG, "console message interfaceName is null");
                return false;
            }
            Object jsInterface = bdWebView.getSecureProcessor().getJsInterfaces().get(interfaceName);
            if (jsInterface == null) {
                BdLog.d(TAG, "console message not exist obj bind js interface:" + interfaceName);
                return false;
            }
            if (args != null) {
                // The lookup signature is (runtime class of the web view, String), because
                // toParamType maps a String to String. The target method must therefore declare
                // that exact view class. With null args, paramTypes stays null.
                paramTypes = new Class[]{bdWebView.getClass(), toParamType(args)};
            }
            try {
                Method method = jsInterface.getClass().getMethod(methodName, paramTypes);
                if (method.getAnnotation(JavascriptInterface.class) == null) {
                    BdLog.d(TAG, "function has no @JavascriptInterface");
                    return false;
                }
                method.invoke(jsInterface, bdWebView, args);
                return true;
            } catch (NoSuchMethodException e) {
                BdLog.e(TAG,
                        "obj has no function:" + new StringBuilder(methodName).append("(").append(args != null ? args : "")
                                .append(")").toString());
                return true;
            } catch (IllegalArgumentException e) {
                BdLog.e(TAG, e);
                return false;
            } catch (IllegalAccessException e) {
                BdLog.e(TAG, e);
                return false;
            } catch (InvocationTargetException e) {
                BdLog.e(TAG, e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Handles JSI prompt commands that depend on a feature or a setting. The WEBAPP commands act
     * only when the feature exists and is detected for this view. onPageNight confirms "night" or
     * "day" from the sailor settings. onWebpageEvent passes "id|data" to the web view client's
     * onPageVideoEvent and confirms its answer, using this client's own web view rather than the
     * bdWebView argument. Any exception is logged and yields false.
     */
    private boolean handleFeatureCall(
            String command, String args, JsPromptResult jsPromptResult, BdWebView bdWebView, WebJsClient webJsClient) {
        boolean handled = false;
        try {
            com.baidu.browser.sailor.platform.featurecenter.BaseFeature feature;
            WebAppFeature webAppFeature;
            if (command.equals("clickAddWebApp")) {
                if (args != null) {
                    String[] split = args.split("\\|");
                    // Needs exactly four pipe-separated fields, passed to addWebApp in order.
                    if (split != null && split.length == 4) {
                        feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("WEBAPP");
                        if (!(feature == null || !feature.isFeatureDetected(bdWebView))) {
                            webAppFeature = (WebAppFeature) feature;
                            if (webAppFeature != null) {
                                webAppFeature.addWebApp(split[0], split[1], split[2], split[3]);
                            }
                        }
                    }
                }
            } else if (command.equals("notifyPageFinishedFromServer")) {
                feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("WEBAPP");
                if (feature != null && feature.isFeatureDetected(bdWebView)) {
                    webAppFeature = (WebAppFeature) feature;
                    if (webAppFeature != null) {
                        webAppFeature.onPageFinishedFromServer();
                    }
                }
            }
            // A separate if chain: the WEBAPP commands above never match these names, so they
            // reach the end with handled still false and the caller cancels their prompt.
            if (command.equals("onPageNight")) {
                if (BdSailor.getInstance().getSailorSettings().isNightTheme()) {
                    command = "night";
                } else {
                    command = "day";
                }
                jsPromptResult.confirm(command);
                handled = true;
            } else if (command.equals("onWebpageEvent")) {
                // Only a pipe after the first character counts. For example "7|payload" gives
                // event 7 and data "payload", while "|x" or text with no pipe leaves handled
                // false. A non-numeric id or null args throws and is logged by the catch below.
                int indexOf = args.indexOf("|");
                if (indexOf > 0) {
                    String eventId = args.substring(0, indexOf);
                    String eventData = args.substring(indexOf + 1);
                    int parseInt = Integer.parseInt(eventId);
                    if (webView.getWebViewClient() == null) {
                        return false;
                    }
                    jsPromptResult.confirm(webView.getWebViewClient().onPageVideoEvent(parseInt, eventData));
                    return true;
                }
            }
        } catch (Exception e) {
            BdLog.a(e);
        }
        return handled;
    }

    /**
     * Maps an argument parsed from JSON to the parameter type used for the reflective lookup:
     * Integer to int, Boolean to boolean, and everything else to String. A null argument throws
     * NullPointerException.
     */
    private Class toParamType(Object arg) {
        Class cls = arg.getClass();
        if (cls == Integer.class) {
            return Integer.TYPE;
        }
        if (cls == Boolean.class) {
            return Boolean.TYPE;
        }
        return String.class;
    }

    /**
     * Builds the reply JSON. "error" is always present, "msg" only when non-empty, and "result"
     * only when errorCode is 0 and result is non-null. For example (0, null, "ok") gives
     * {"error":0,"result":"ok"}, and (101, "interface:x not found!", null) gives
     * {"error":101,"msg":"interface:x not found!"}. On a JSONException, whatever was put so far is
     * returned.
     */
    private String buildResultJson(int errorCode, String msg, String result) {
        String resultString;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", errorCode);
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", msg);
            }
            if (!(errorCode != 0 || result == null)) {
                jsonObject.put("result", result);
            }
            resultString = jsonObject.toString();
        } catch (JSONException e) {
            resultString = jsonObject.toString();
        }
        return resultString;
    }

    /**
     * Answers a console message such as BdboxApp:{"func":"getVersion","callback":"cb"} by running
     * cb(version) in the page, with the version taken from VersionUtil. Returns true only in that
     * case, so any other func, a missing callback, bad JSON or a null web view lets the caller
     * fall back to default handling. The prefix check is case-sensitive.
     */
    private boolean handleBdboxCommand(String console) {
        if (!TextUtils.isEmpty(console) && console.startsWith("BdboxApp:")) {
            String jsonStr = console.substring("BdboxApp:".length());
            try {
                JSONObject jo = new JSONObject(jsonStr);
                String func = jo.optString("func");
                String callback = jo.optString("callback");

                if ("getVersion".equals(func) && !TextUtils.isEmpty(callback)) {
                    if (webView != null) {
                        String version = VersionUtil.getVersion(webView.getContext());
                        webView.execJavaScript(callback + "(" + version + ")", new String[0]);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Hook that subclasses can override to show their own prompt; the default ignores the view and
     * defers to the superclass.
     */
    protected void showGeolocationPrompt(
            BdWebView view, String origin, GeolocationPermissions.Callback geolocationPermissionsCallback) {
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
    }

    /**
     * Parses "FLYFLOW-JSI:method:arg" into a method name and an argument, treating an empty
     * argument or the text "null" as absent, then passes them to handleConsoleCall with no
     * interface name. Without a colon, both the method name and the argument stay null. A message
     * without the prefix returns false, and a null message throws NullPointerException.
     */
    public boolean handleFlyflowJsi(BdWebView bdWebView, String message) {
        if (!message.startsWith("FLYFLOW-JSI:")) {
            return false;
        }
        String body = message.substring("FLYFLOW-JSI:".length());
        int indexOf = body.indexOf(':');
        String args = null;
        String methodName;
        if (indexOf != -1) {
            methodName = body.substring(0, indexOf);
            body = body.substring(indexOf + 1);
            if (isValidJsValue(body)) {
                args = body;
            }
        } else {
            methodName = null;
        }
        return handleConsoleCall(bdWebView, null, methodName, args);
    }

    /**
     * Extension point for subclasses to act on a parsed JSI console event. The default handles
     * nothing, and onConsoleMessage ignores the returned value.
     */
    public boolean handleRawPrompt(BdWebView bdWebView, String method, String args) {
        return false;
    }

    /**
     * Handles prompts whose message is "BdboxApp:" or its lower-case form followed by JSON such as
     * {"obj":"name","func":"method","args":[1,"a"]}. The mixed-case prefix wraps replies in JSON,
     * while the lower-case one confirms raw results. "obj" is required: a missing obj or malformed
     * JSON cancels the prompt but still returns true. Any other message returns false so
     * onJsPrompt can fall back to the superclass.
     */
    public boolean handleBdboxPrompt(
            BdWebView bdWebView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        int i = 0;
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String json = message;
        boolean wrapResult = true;
        if (message.startsWith("BdboxApp:")) {
            json = message.substring("BdboxApp:".length());
        } else if (message.startsWith(BDBOX_PREFIX)) {
            json = message.substring(BDBOX_PREFIX.length());
            wrapResult = false;
        } else {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String objName = jsonObject.getString("obj");
            // The null fallback leaves methodName null when "func" is absent; if "args" is also
            // absent, the call becomes an existence probe for the interface.
            String methodName = jsonObject.optString("func", null);
            JSONArray argArray = jsonObject.optJSONArray("args");
            Object[] args = null;
            if (argArray != null) {
                int length = argArray.length();
                Object[] values = new Object[length];
                while (i < length) {
                    values[i] = argArray.get(i);
                    i++;
                }
                args = values;
            }
            return invokeJsInterface(bdWebView, jsPromptResult, wrapResult, objName, methodName, args);
        } catch (JSONException e) {
            jsPromptResult.cancel();
            return true;
        }
    }

    /**
     * Answers the onErrorPngShow JSI call with the asset path of the error page image. Any other
     * method returns false, which gives the feature handlers their turn.
     */
    public boolean handleErrorPagePrompt(
            WebView webView, String url, String method, String args, JsPromptResult jsPromptResult) {
        if (!method.equals("onErrorPngShow")) {
            return false;
        }
        jsPromptResult.confirm("file:///android_asset/webkit/errorpage/images/error_page.png");
        return true;
    }

    /**
     * Rejects null, empty text and the literal "null" in any letter case, so a JavaScript null
     * converted to text counts as absent.
     */
    protected boolean isValidJsValue(String str) {
        return (TextUtils.isEmpty(str) || str.equalsIgnoreCase("null")) ? false : true;
    }

    /**
     * Only BdWebView instances are forwarded to the event center as event 300; other views are
     * ignored.
     */
    @Override
    public void doTextSearch(WebView webView, String text) {
        if (webView instanceof BdWebView) {
            BdSailorPlatform.getEventCenter().sendEvent(300, new BdTextSearchEventArgs((BdWebView) webView, null, text));
        }
    }

    /**
     * Gives the getVersion command the first claim on messages from this three-argument console
     * callback; everything else goes to the superclass.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        if (!handleBdboxCommand(message)) {
            super.onConsoleMessage(message, lineNumber, sourceId);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        BdLog.d(message);
        if (TextUtils.isEmpty(message)) {
            return super.onConsoleMessage(consoleMessage);
        }
        if (handleBdboxCommand(message)) {
            return true;
        }
        if (message.startsWith("FLYFLOW-JSI:")) {
            String substring = message.substring("FLYFLOW-JSI:".length());
            int indexOf = substring.indexOf(':');
            if (indexOf != -1) {
                // message is reused for the event name. For example "FLYFLOW-JSI:onGo:-1" yields
                // event "onGo" with argument "-1", while "FLYFLOW-JSI:onReload:null" yields a null
                // argument.
                message = substring.substring(0, indexOf);
                substring = substring.substring(indexOf + 1);
                if (!isValidJsValue(substring)) {
                    substring = null;
                }
                BdLog.d("jsi-console", message);
                if (this.webView != null) {
                    dispatchJsEvent(message, substring, this.webView.getWebJsClient());
                    handleRawPrompt(this.webView, message, substring);
                } else {
                    BdLog.w("webview is null.");
                }
                // Receives the untouched console text because message now holds only the event
                // name; handleFlyflowJsi parses it again.
                handleFlyflowJsi(this.webView, consoleMessage.message());
            }
            return true;
        } else if (message.startsWith("flyflow://")) {
            // Taken when there is no web view or no URL, or when the current URL contains the
            // fixed host text. Otherwise false lets the message fall to the platform's default
            // handling.
            if (this.webView == null || this.webView.getUrl() == null || this.webView.getUrl().contains("baidu.com")) {
                try {
                    String query = Uri.parse(message).getQuery();
                    if (query == null) {
                        return false;
                    }
                    // Reads the value of the second query parameter; for example "?a=1&url=x"
                    // gives "x". Because the split is on "=", a value that itself contains "="
                    // keeps only its first part.
                    String[] split = query.split("&");
                    if (split.length >= 2) {
                        String[] keyValue = split[1].split("=");
                        if (keyValue.length >= 2) {
                            String url = keyValue[1];
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putBoolean("isBgOpenForTrainTicket", true);
                        }
                    }
                } catch (Exception e) {
                    BdLog.a(e);
                }
                return true;
            }
            return false;
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onExceededDatabaseQuota(
            String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Quota decisions for databases are delegated to the shared WebStorageSizeManager, which
        // receives the updater it must answer.
        WebStorageSizeManager.getInstance().updateDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    /**
     * Uses the overridable showGeolocationPrompt when a web view is bound, and the superclass
     * default otherwise.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.webView != null) {
            showGeolocationPrompt(this.webView, origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    /**
     * Checks prompt messages in order: "FLYFLOW-JSI:" calls, then BdboxApp JSON calls, then the
     * superclass. A JSI prompt is always consumed and takes its argument from defaultValue. The
     * error-page handler is tried before the feature handlers, and if neither one answers, the
     * prompt is cancelled so it is always completed.
     */
    @Override
    public boolean onJsPrompt(
            WebView view,
            String historyUrl,
            String message,
            String defaultValue,
            JsPromptResult jsPromptResult) {
        BdLog.d(TAG, "onJsPrompt url = " + historyUrl + ", " + message + ", " + defaultValue);
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        if (!TextUtils.isEmpty(message) && message.startsWith("FLYFLOW-JSI:")) {
            BdWebView bdWebView = (BdWebView) view;
            if (bdWebView != null) {
                String method = message.substring("FLYFLOW-JSI:".length());
                if (!TextUtils.isEmpty(method)) {
                    String args = null;
                    if (isValidJsValue(defaultValue)) {
                        args = defaultValue;
                    }
                    BdLog.d("jsi-prompt", method);
                    WebJsClient webJsClient = bdWebView.getWebJsClient();
                    boolean handleErrorPagePrompt = handleErrorPagePrompt(view, historyUrl, method, args, jsPromptResult);
                    if (!(handleErrorPagePrompt ? handleErrorPagePrompt : handleFeatureCall(method, args, jsPromptResult, bdWebView, webJsClient))) {
                        jsPromptResult.cancel();
                    }
                    return true;
                }
            }
            // Reached for a null view or an empty method name after the prefix; the prompt is
            // still cancelled and consumed.
            jsPromptResult.cancel();
            return true;
        }
        if (!handleBdboxPrompt((BdWebView) view, historyUrl, message, defaultValue, jsPromptResult)) {
            return super.onJsPrompt(view, historyUrl, message, defaultValue, jsPromptResult);
        }
        return true;
    }

    /**
     * Publishes every progress change of a BdWebView to the event center as event 9. At progress
     * 100, the base-script injection and the loaded-page notice, which is given only when the
     * view's error code is 0, both run before that event is sent.
     */
    @Override
    public void onProgressChanged(WebView aView, int aNewProgress) {
        BdLog.d("helloworld", "onProgressChanged, aNewProgress = " + aNewProgress);
        if (aView != null) {

            // webkit内核未加载时的容错逻辑
            if (aNewProgress == 100 && !BdZeusUtil.isWebkitLoaded()) {
                // 主动注入基础js
                if (aView.equals(webView) && webView.getWebJsEngine() != null) {
                    webView.getWebJsEngine().runBaseJavaScript();
                }

                if (aView instanceof BdWebView) {
                    BdWebView bdWebView = (BdWebView) aView;
                    if (bdWebView.getErrorCode() == 0) {
                        bdWebView.onPageLoadedOk();
                    }
                }
            }

            if (aView instanceof BdWebView) {
                BdWebView bdWebView = (BdWebView) aView;
                BdProgressChangedEventArgs args = new BdProgressChangedEventArgs(bdWebView, null, aNewProgress);
                BdSailorPlatform.getEventCenter().sendEvent(9, args);
            }
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The updater is first given 0, and WebStorageSizeManager then receives the same updater
        // for the app cache decision.
        quotaUpdater.updateQuota(0L);
        WebStorageSizeManager.getInstance().updateAppCacheQuota(spaceNeeded, totalUsedQuota, quotaUpdater);
    }

    /**
     * Sends the title as event 18 after the same base-script step used in onProgressChanged. Here
     * the view is cast to BdWebView unconditionally.
     */
    @Override
    public void onReceivedTitle(WebView aView, String aTitle) {
        BdLog.d("[onReceivedTitle] view: " + aView + ", Title:" + aTitle);

        // webkit内核未加载时的容错逻辑
        if (!BdZeusUtil.isWebkitLoaded()) {
            // 主动注入基础js
            if (webView == aView && webView.getWebJsEngine() != null) {
                webView.getWebJsEngine().runBaseJavaScript();
            }
        }

        BdReceivedTitleEventArgs eventArgs = new BdReceivedTitleEventArgs((BdWebView) aView, null, aTitle);
        BdSailorPlatform.getEventCenter().sendEvent(18, eventArgs);
    }


    /**
     * Keeps the click data of this client's own view in step with the URL it is about to load;
     * other views are ignored.
     */
    @Override
    public void onSetLoadURL(WebView aWebView, String url) {
        if (aWebView != null) {
            if (aWebView == webView && webView.getClickData() != null) {
                webView.getClickData().setUrl(url);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, requestedOrientation, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
    }

    /**
     * Hands the request to the platform chooser, using the bound web view's context as the
     * Activity. Without a bound web view, the callback is completed with null right away and false
     * is returned.
     */
    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                return BdSailorPlatform.onShowFileChooser(activity, filePathCallback, fileChooserParams);
            }
        }
        filePathCallback.onReceiveValue(null);
        return false;
    }

    /**
     * The older chooser overloads follow the same pattern: the platform chooser when a context is
     * available, otherwise an immediate null result.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg, acceptType);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (this.webView != null) {
            Activity activity = (Activity) this.webView.getContext();
            if (activity != null) {
                BdSailorPlatform.openFileChooser(activity, uploadMsg, acceptType, capture);
                return;
            }
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void performLongClick(
            WebView webView, int inputType, String url, String title, int listenerKey, int eventKey) {
        // The view is marked as long-pressed before the default long-click handling runs.
        if (webView instanceof BdWebView) {
            ((BdWebView) webView).setLongPressed(true);
        }
        super.performLongClick(webView, inputType, url, title, listenerKey, eventKey);
    }
}
