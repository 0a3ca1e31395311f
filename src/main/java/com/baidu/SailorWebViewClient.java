/*
 * Connects the webview engine's callbacks to the browser platform's event center and feature
 * center, and decides which navigations leave the webview for other apps. onPageStarted records
 * the main page URL. shouldInterceptRequest then uses it to tell sub-resource requests apart,
 * checks them against an ad-block feature and serves an empty div for blocked ones.
 * shouldOverrideUrlLoading first asks a preload feature, then walks the UrlHandler chain in
 * registration order and stops at the first handler that claims the URL. Page start, finish,
 * error, history and paint callbacks forward event arguments to the event center under numeric
 * event ids.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdPageFinishedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdPageStartedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdReceivedErrorEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdUpdateVisitedHistoryEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.webkit.BdDefaultErrorPage;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.ClientCertRequest;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.baidu.webkit.sdk.WebView;
import com.baidu.webkit.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 最基础的webview client，提供基础的跳转支持
 */
public class SailorWebViewClient extends WebViewClient implements
		ExtendedWebClient, SecondaryWebClient, ExtraSettingsListener {
	static final private String TAG = "aba";

	/**
	 * Reset to false at the start of every HTTP auth request and set to true only when that
	 * request was cancelled because its host did not match the current page.
	 */
	protected boolean authCancelled = false;
	/**
	 * Set in onPageStarted from whether the anti-hijack store already holds the page URL; while
	 * true, shouldInterceptRequest adds every sub-request whose ad-block result is not NOT_BLOCK
	 * to that store.
	 */
	private boolean antiHijackActive = false;
	/**
	 * Ordered list: shouldOverrideUrlLoading stops at the first handler whose handleUrl returns
	 * true, so registration order decides which handler wins a URL.
	 */
	private List<UrlHandler> handlers = new ArrayList<UrlHandler>();

	/**
	 * 记录onPageStarted时的url
	 */
	private String currentUrl;

	/**
	 * Registers the built-in handlers in chain order; handlers passed to addHandler later run
	 * after all of these.
	 */
	public SailorWebViewClient() {
		addHandler(new TelSmsUrlHandler());
		addHandler(new MarketUrlHandler());
		addHandler(new BdsSchemeHandler());
		addHandler(new MailRtspHandler());
		addHandler(new AboutUrlHandler());
		addHandler(new IntentSchemeHandler());
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// The secure processor's response is computed first but returned only if ad blocking does
		// not replace it.
		BdWebView webView = (BdWebView) view;
		WebResourceResponse result = webView.getSecureProcessor()
				.interceptRequest(webView, url);

		boolean useBlockAd = BdSailor.getInstance().getSailorSettings()
				.isAdBlockEnable();

		// 只处理页面主url以外的请求
		if (currentUrl != null && !TextUtils.equals(currentUrl, url)) {
			// Before the first onPageStarted currentUrl is null, so nothing is checked and every
			// request passes through.
			com.baidu.browser.sailor.platform.featurecenter.BaseFeature f = BdSailorPlatform
					.getFeatureCenter().getFeatureByName("ADBLOCK2");

			if (f instanceof com.baidu.browser.sailor.feature.adblock.AdBlockFeature) {
				com.baidu.browser.sailor.feature.adblock.AdBlockFeature adBlock = (com.baidu.browser.sailor.feature.adblock.AdBlockFeature) f;

				if (adBlock != null) {
					com.baidu.browser.sailor.feature.adblock.AdBlockFeature.CheckResult checkResult = adBlock.check(url,
							currentUrl);

					// Records URLs the ad-block check flagged, but only while the current page was
					// already in the anti-hijack store.
					PackageRecordStore feature = (PackageRecordStore) BdSailorPlatform
							.getFeatureCenter().getFeatureByName(
									"ANTIHIJACK");
					if (feature != null && antiHijackActive
							&& checkResult != com.baidu.browser.sailor.feature.adblock.AdBlockFeature.CheckResult.NOT_BLOCK) {
						feature.addPackage(url);
					}

					// FORCE_BLOCK ignores the user setting, while BLOCK applies only when ad
					// blocking is enabled; for example, BLOCK with the setting off lets the
					// request through.
					boolean force = checkResult == com.baidu.browser.sailor.feature.adblock.AdBlockFeature.CheckResult.FORCE_BLOCK;
					boolean block = useBlockAd
							&& checkResult == com.baidu.browser.sailor.feature.adblock.AdBlockFeature.CheckResult.BLOCK;
					if (force || block) {
						// A blocked resource is answered with a tiny HTML stub instead of a
						// network load.
						return new WebResourceResponse("text/html", null,
								new ByteArrayInputStream("<div/>".getBytes()));
					}
				}
			}

		}

		// The base class is consulted only when the secure processor produced no response.
		if (result == null) {
			result = super.shouldInterceptRequest(view, url);
		}
		return result;
	}

	/**
	 * 收到数据证书请求时，默认取消
	 */
	@Override
	public void onReceivedClientCertRequest(WebView view,
			ClientCertRequest request, String hostnameAndPort) {
		request.cancel();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		BdLog.d("helloworld", "onReceivedError");
		Log.d(TAG, "ErrorCode:" + errorCode + " Des:" + description + " Url = "
				+ failingUrl);
		// The stored code is read in onPageFinished, where any nonzero value skips onPageLoadedOk.
		if (view instanceof BdWebView) {
			((BdWebView) view).setErrorCode(errorCode);
		}

		BdWebView webView = (BdWebView) view;
		webView.onLoadError(failingUrl);
		BdSailorPlatform.getEventCenter().sendEvent(6,
				new BdReceivedErrorEventArgs(webView, null, null, errorCode,
						description, failingUrl));
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			final HttpAuthHandler handler, String host, String realm) {
		authCancelled = false;
		// Lets the request stand, neither proceeding nor cancelling, only when the challenge comes
		// from the host of the page being shown; challenges from any other host are cancelled.
		if (view != null && UrlUtils.matchesHost(view.getUrl(), host)) {
			return;
		}
		handler.cancel();
		this.authCancelled = true;

	}

	@Override
	public void onPageStarted(WebView view, String aurl, Bitmap favicon) {
		Log.d("helloworld", "onPageStarted, aurl = " + aurl);
		// Must be set before any sub-resource is intercepted, because shouldInterceptRequest
		// compares every request against it.
		currentUrl = aurl;

		PackageRecordStore feature = (PackageRecordStore) BdSailorPlatform
				.getFeatureCenter().getFeatureByName("ANTIHIJACK");
		if (feature != null) {
			// When the anti-hijack feature is absent the flag keeps its previous value.
			antiHijackActive = feature.hasPackage(currentUrl);
		}

		super.onPageStarted(view, aurl, favicon);

		// The secure processor is reset here and in onPageFinished only when the host app's
		// package name contains the given substring.
		if (view.getContext().getPackageName().contains("com.baidu.searchbox")) {
			if (view instanceof BdWebView) {
				((BdWebView) view).getSecureProcessor().reset();
			}
		}

		if (view instanceof BdWebView) {
			BdWebView webView = (BdWebView) view;
			BdPageStartedEventArgs args = new BdPageStartedEventArgs(webView,
					aurl, favicon);
			// Publishes the page-start event before the webview records the URL as visited.
			BdSailorPlatform.getEventCenter().sendEvent(5, args);
			webView.onUrlVisited(aurl);
		}
	}

	@Override
	public void onPageFinished(WebView view, String aurl) {
		Log.d("helloworld", "onPageFinished");
		super.onPageFinished(view, aurl);
		if (view instanceof BdWebView) {
			final BdWebView webView = (BdWebView) view;

			if (view.getContext().getPackageName().contains("com.baidu.searchbox")) {
				webView.getSecureProcessor().reset();
			}

			if (webView != null) {
				// Posts a message to the webview's own handler before the load-end and load-ok
				// notifications run.
				webView.getHandler().sendMessage(
						webView.getHandler().obtainMessage(1048832));
				webView.onPageLoadEnded();
			}

			// Zero means onReceivedError recorded no error for this webview.
			if (0 == webView.getErrorCode()) {
				webView.onPageLoadedOk();
			}

			HistoryList list = webView.getHistoryList();
			// A history item flagged with this user-data key triggers a second message on the
			// webview's handler after 2000 ms.
			if (list != null && list.getCurrentItem() != null) {
				Boolean isSkipHistory = (Boolean) list.getCurrentItem().getUserData(
						9441296);
				if (isSkipHistory != null && isSkipHistory) {
					webView.getHandler().sendMessageDelayed(
							webView.getHandler().obtainMessage(1048833),
							2000);
				}
			}

			BdPageFinishedEventArgs args = new BdPageFinishedEventArgs(webView,
					aurl);
			// The same arguments are delivered both immediately through sendEvent and again
			// through postEvent.
			BdSailorPlatform.getEventCenter().sendEvent(10, args);
			BdSailorPlatform.getEventCenter().postEvent(10, args);
		}
	}

	@Override
	public void onPreloadUrlFound(WebView view, String url) {
		// Found preload URLs are handed to the PRELOADNEXT feature's onPageFinished, but only when
		// that feature exists and is enabled.
		com.baidu.browser.sailor.platform.featurecenter.BaseFeature adBlock = BdSailorPlatform
				.getFeatureCenter().getFeatureByName(
						"PRELOADNEXT");
		if (adBlock != null && adBlock.isEnable()) {
			JsCallback js = (JsCallback) adBlock;
			if (js != null) {
				js.onPageFinished((BdWebView) view, url);
			}
		}
	}

	public Class<? extends View> getNativeViewClass(BdWebView webview,
			BdSailorWebViewClientExt.ENativeViewType type) {
		// Only the error-page view type gets a native view class; every other type returns null.
		if (type == BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW) {
			return BdDefaultErrorPage.class;
		}
		return null;
	}

	/**
	 * Returns an empty string for every error code.
	 */
	public String getFallbackString(int errorCode, String description) {
		return "";
	}

	/**
	 * Null handlers are ignored; others are appended, so they run after the built-in chain.
	 */
	public void addHandler(UrlHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The PRELOADNEXT feature's answer decides the result without an enabled check.
		// ERRORPAGESEARCH is consulted only when enabled, and its answer is discarded.
		BdWebView bdWebView = (BdWebView) view;
		boolean result = false;
		if (bdWebView != null) {
			com.baidu.browser.sailor.platform.featurecenter.BaseFeature b = BdSailorPlatform
					.getInstance()
					.findSailorFeature("PRELOADNEXT");
			if (b != null) {
				result = b.shouldOverrideUrlLoading(bdWebView.getSailorWebView(),
						bdWebView, url);
			}
			b = BdSailorPlatform.getInstance().findSailorFeature(
					"ERRORPAGESEARCH");
			if (b != null && b.isEnable()) {
				b.shouldOverrideUrlLoading(bdWebView.getSailorWebView(),
						bdWebView, url);
			}
		}

		// The handler chain runs only when the preload feature did not already take the URL.
		if (!result) {
			for (UrlHandler handler : handlers) {
				if (handler.handleUrl(view.getContext(), url)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean shouldShowSubject(WebView view, String monkData,
			String monkSubject, String monkType) {
		// Always false for every input.
		return false;
	}

	/**
	 * 有些URL会跳转的特殊处理handler
	 *
	 */
	abstract class UrlHandler {
		/**
		 * Returns true when the URL has been consumed, which keeps the webview from loading it.
		 */
		abstract boolean handleUrl(Context context, String url);

		/**
		 * Adds NEW_TASK and starts the intent only from an Activity context. It returns true only
		 * when startActivity returns normally; a non-Activity context or any exception yields
		 * false. The two launch failures show a toast whose string is looked up by resource name
		 * at run time.
		 */
		protected boolean openIntent(Context paramContext, Intent paramIntent) {
			paramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (paramContext instanceof Activity) { // Make sure it's run in
														// activity context
					((Activity) paramContext).startActivity(paramIntent);
					return true;
				}
			} catch (ActivityNotFoundException localActivityNotFoundException) {
				Toast.makeText(
						paramContext,
						paramContext
								.getResources()
								.getIdentifier("sailor_msg_activity_not_found",
										"string", paramContext.getPackageName()),
						Toast.LENGTH_SHORT).show();
			} catch (SecurityException localSecurityException) {
				Toast.makeText(
						paramContext,
						paramContext
								.getResources()
								.getIdentifier("sailor_msg_activity_not_found",
										"string", paramContext.getPackageName()),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	@SuppressLint("NewApi")
	class IntentSchemeHandler extends UrlHandler {

		@Override
		public boolean handleUrl(Context context, String url) {
			// Only URLs outside http, https and file are considered; those three return false so
			// the webview loads them itself.
			if (!url.startsWith("http://") && !url.startsWith("https://")
					&& !url.startsWith("file://")) {
				com.baidu.browser.sailor.platform.featurecenter.BaseFeature b = BdSailorPlatform
						.getInstance().findSailorFeature(
								"SCHEMAINTERCEPT");
				boolean result = false;
				// The SCHEMAINTERCEPT feature may take the URL first; it is called without any
				// views.
				if (b != null && b.isEnable()) {
					result = b.shouldOverrideUrlLoading(null, null, url);
				}
				if (result) {
					// Intercepted and passed-through schemes are recorded under different
					// statistic codes.
					BdSailorPlatform.getStatic().record(
							"010803", url);
					PageViewTracker.getInstance().recordSchemaInvoke(url,
							false, false);
					return true;
				}
				BdSailorPlatform.getStatic().record(
						"010804", url);

				Intent intent = null;
				try {
					// A URL that cannot be parsed as an intent URI returns false, leaving the
					// webview to load it.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					BdLog.d(BdSailor.LOG_TAG,
							"Bad URI " + url + ": " + e.getMessage());
					PageViewTracker.getInstance().recordSchemaInvoke(url, true,
							false);
					return false;
				}
				ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
				if (info == null) {
					// Has no app can handle this intent
					PageViewTracker.getInstance().recordSchemaInvoke(url, true,
							false);
					String packageName = intent.getPackage();
					if (packageName != null) {
						// Open market launcher
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pname:"
										+ packageName));
						marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						return openIntent(context, marketIntent);
					} else {
						// Has no package
						return true;
					}
				}

				PageViewTracker.getInstance().recordSchemaInvoke(url, true,
						true);
				// Clearing the component and selector makes the intent resolve through intent
				// filters only, not through a target spelled out in the URL; setSelector exists
				// only from API 15.
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= 15) {
					intent.setSelector(null);
				}

				// Once the intent resolved, every outcome returns true, including non-Activity
				// contexts and launch exceptions, so the webview never loads the URL.
				try {
					if (context instanceof Activity){// Make sure it's run in activity context
						if(((Activity)context).startActivityIfNeeded(intent, -1)){
							return true;
						}else{
							return true;
						}
					} else {
						return true;
					}
				} catch (ActivityNotFoundException ex) {
					BdLog.a(ex);
					return true;
				} catch (Exception e) {
					BdLog.a(e);
					return true;
				}
			} else {
				return false;
			}
		}
	}

	class AboutUrlHandler extends UrlHandler {
		@Override
		boolean handleUrl(Context context, String url) {
			// about: URLs are consumed, so the webview never navigates to them.
			if (url.startsWith("about:")) {
				return true;
			} else {
				return false;
			}
		}
	}

	class BdsSchemeHandler extends UrlHandler {

		@SuppressLint("NewApi")
		private String resolveTargetUrl(Context context, String url) {
			// Both query parameters are URL-decoded before use; a missing parameter stays empty or
			// null.
			String weburl = UrlUtils.getQueryParam(url, "weburl");
			if (!TextUtils.isEmpty(weburl)) {
				weburl = URLDecoder.decode(weburl);
			}
			String nativeurl = UrlUtils.getQueryParam(url, "nativeurl");
			if (!TextUtils.isEmpty(nativeurl)) {
				nativeurl = URLDecoder.decode(nativeurl);
			}

			Intent intent = null;
			boolean isNative = false;

			// nativeurl is parsed and stripped like IntentSchemeHandler's intents; a parse failure
			// leaves intent null, which forces the web fallback.
			if (!TextUtils.isEmpty(nativeurl)) {
				try {
					intent = Intent.parseUri(nativeurl, Intent.URI_INTENT_SCHEME);
					intent.addCategory("android.intent.category.BROWSABLE");
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= 15) {
						intent.setSelector(null);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			if (intent != null) {
				String pkg = intent.getPackage();
				ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
				if (info != null) {
					// A positive minversion extra together with a named package requires the
					// installed versionCode to be at least that value: minversion 200 with version
					// 150 falls back to the web URL. A package that cannot be found still counts
					// as native.
					int minVersion = intent.getIntExtra("minversion", -1);
					if (pkg != null && minVersion > 0) {
						PackageInfo packageInfo = null;
						try {
							packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (packageInfo == null || packageInfo.versionCode >= minVersion) {
							isNative = true;
						} else {
							isNative = false;
						}
					} else {
						isNative = true;
					}
				} else {
					isNative = false;
				}
			}

			// 能打开本地应用时返回空串，否则返回weburl（为空时返回原url）
			if (isNative) {
				// The launch happens here, which is why the caller receives an empty string rather
				// than an intent.
				context.startActivity(intent);
				url = "";
			} else if (weburl != null && weburl.length() != 0) {
				url = weburl;
			}
			return url;
		}

		@Override
		public boolean handleUrl(Context context, String url) {
			if(!TextUtils.isEmpty(url) && url.startsWith("bds://")){
				Uri uri = Uri.parse(url);
	            if ("openurl".equals(uri.getHost())) {
					String targetUrl = resolveTargetUrl(context, url);
					// An empty target means the native app was already launched, so the URL is
					// consumed.
					if(TextUtils.isEmpty(targetUrl)){
						return true;
					} else {
						IntentSchemeHandler intentSchemeHandler = new IntentSchemeHandler();
						// A fresh IntentSchemeHandler gets the target; for an http, https or file
						// target it returns false, so this handler does not claim the URL.
						return intentSchemeHandler.handleUrl(context, targetUrl);

					}
	            }
			}

			return false;
		}
	}

	class MarketUrlHandler extends UrlHandler {
		// market链接
		private final String[] marketPrefixes = { "market://",
				"http://market.android.com/search?q=",
				"https://market.android.com/search?q=",
				"http://market.android.com/details?id=",
				"https://market.android.com/details?id=",
				"http://play.google.com/store/search?q=",
				"https://play.google.com/store/search?q=",
				"http://play.google.com/store/apps/details?id=",
				"https://play.google.com/store/apps/details?id=" };

		@SuppressLint("NewApi")
		private boolean handleMarketLink(Context context, String url) {
			boolean result = false;
			Intent localIntent = null;

			// Only URLs that start with one of marketPrefixes are tried; others return false.
			if (!TextUtils.isEmpty(url) && isMarketUrl(url)) {
				try {
					localIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					BdLog.d(BdSailor.LOG_TAG,
							"Bad URI " + url + ": " + e.getMessage());
					return false;
				}
				ResolveInfo info = context.getPackageManager().resolveActivity(localIntent, 0);
				if (info == null) {
					// Has no app can handle this intent
					String packageName = localIntent.getPackage();
					if (packageName != null) {
						// Open market launcher
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pname:"
										+ packageName));
						marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						openIntent(context, marketIntent);
						return true;
					} else {
						showNoAppDialog(context,
								url.substring(0, url.indexOf(":")));
						return true;
					}
				}

				localIntent.addCategory("android.intent.category.BROWSABLE");
				localIntent.setComponent(null);
				if (Build.VERSION.SDK_INT >= 15) {
					localIntent.setSelector(null);
				}

				// Pins the intent to the first installed package, in list order, that is either
				// the given store package or the host app itself.
				for (PackageInfo pkgInfo : context.getPackageManager()
						.getInstalledPackages(0)) {
					if (pkgInfo.packageName.equals("com.baidu.appsearch")
							|| pkgInfo.packageName
									.equals(context.getPackageName())) {
						localIntent.setPackage(pkgInfo.packageName);
						break;
					}
				}
				localIntent.setComponent(null);
				try {
					// Returns true only when an Activity context actually started the intent;
					// otherwise handleUrl falls back to a plain VIEW intent through openIntent.
					if (context instanceof Activity
							&& ((Activity) context)
									.startActivityIfNeeded(localIntent, -1)) {
						result = true;
					} else {
						result = false;
					}
				} catch (Exception ex) {
					BdLog.e(BdSailor.LOG_TAG, ex);
					result = false;
				}
			}
			return result;
		}

		/**
		 * Plain prefix match against marketPrefixes; empty or null URLs are never market URLs.
		 */
		private boolean isMarketUrl(String url) {
			boolean result = false;
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			for (int i = 0; i < marketPrefixes.length; i++) {
				if (url.startsWith(marketPrefixes[i])) {
					result = true;
					break;
				}
			}
			return result;
		}

		@Override
		public boolean handleUrl(Context context, String url) {
			if (handleMarketLink(context, url)) {
				return true;
			} else if (isMarketUrl(url)) {
				Intent localIntent = null;
				localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				return openIntent(context, localIntent);
			} else {
				return false;
			}
		}

		/**
		 * Layout, view ids and strings are all looked up by resource name, so they must exist in
		 * the host app's package.
		 */
		public void showNoAppDialog(Context context, String url) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			View layout = layoutInflater
					.inflate(
							context.getResources()
									.getIdentifier("sailor_noapp_support_warnings",
											"layout", context.getPackageName()),
							null);
			TextView titleTextView = (TextView) layout
					.findViewById(context
							.getResources()
							.getIdentifier("sailor_noapp_support_warnings_header",
									"id", context.getPackageName()));
			titleTextView.setText(context.getResources().getIdentifier(
					"sailor_noapp_support_warning", "string",
					context.getPackageName()));
			TextView warningsTextView = (TextView) layout
					.findViewById(context
							.getResources()
							.getIdentifier("sailor_noapp_support_warnings_text",
									"id", context.getPackageName()));
			warningsTextView
					.setText("浏览器不支持该协议，请安装应用程序:" + url + "后再试。");

			DialogInterface.OnClickListener positiveListener = new NoAppOkListener(this);

			AlertDialog dialog = new AlertDialog.Builder(context)
					.setView(layout)
					.setPositiveButton(
							context.getResources().getIdentifier("sailor_common_ok",
									"string", context.getPackageName()),
							positiveListener)
					.setOnCancelListener(new NoAppCancelListener(this)).show();
			dialog.setCanceledOnTouchOutside(true);

			// The dialog is handed to NoAppDialogTask on the main looper 4000 ms after it is
			// shown.
			new Handler(Looper.getMainLooper()).postDelayed(new NoAppDialogTask(this, dialog), 4000);
		}
	}

	class MailRtspHandler extends UrlHandler {
		@Override
		public boolean handleUrl(Context context, String url) {
			// mailto: becomes an ACTION_SEND text/plain intent filled from the parsed To, Subject,
			// Cc and Body. Like rtsp:, it returns true even when the launch fails.
			if (url.startsWith("mailto:")) {
				MailTo mailTo = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
				i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
				i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
				i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
				try {
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("rtsp:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("ftp://")) {
				// ftp: goes through openIntent, so the URL is claimed only if an Activity context
				// started it.
				Intent localIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				return openIntent(context, localIntent);
			} else {
				return false;
			}
		}
	}

	class TelSmsUrlHandler extends UrlHandler {
		/**
		 * A null context does nothing; otherwise the number is appended to tel: for a DIAL intent.
		 */
		private void dialNumber(Context context, String number) {
			if (context == null) {
				return;
			}
			String str = "tel:" + number;
			openIntent(context, new Intent("android.intent.action.DIAL", Uri
					.parse(str)));
		}

		/**
		 * The message body travels in the sms_body extra of a VIEW intent.
		 */
		private void sendSms(Context context, String smsNumber, String msg) {
			if (context == null) {
				return;
			}
			Uri smsUri = Uri.parse("sms:" + smsNumber);
			Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
			intent.putExtra("sms_body", msg);
			openIntent(context, intent);
		}

		@Override
		public boolean handleUrl(Context context, String url) {
			if (url.startsWith("wtai://")) {
				if (url.length() > 13) {
					dialNumber(context, url.substring(13));
					return true;
				} else {
					return false;
				}
			} else if (url.startsWith("tel:")) {
				// tel: is started directly on the context, and the URL is claimed even if the
				// launch fails.
				try {
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("sms:")) {
				String smsNumber = null;
				String body = null;
				try {
					// The number is the text between sms: and the first question mark, and a body
					// is taken only from a query that starts with body=; for example,
					// sms:123?body=hi gives number 123 and body hi.
					int indexOfQuestionMark = url.indexOf("?");
					if (indexOfQuestionMark == -1) {
						smsNumber = url.substring(4);
					} else {
						smsNumber = url.substring(4, indexOfQuestionMark);
						Uri uri = Uri.parse(url);
						String query = uri.getQuery();
						if (query != null && query.startsWith("body=")) {
							body = query.substring(5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse exception, in which case null values are passed.
				sendSms(context, smsNumber, body);
				return true;
			}
			return false;
		}

	}

	@Override
	public void onKeywordExtension(WebView view, String keyword, String url) {
	}

	@Override
	public void onZeusVideoInfo(WebView view, String what, String url,
			Object extra) {
		super.onZeusVideoInfo(view, what, url, extra);

	}

	@Override
	public boolean shouldKeywordExtension(WebView view, String url) {
		// True only when the BAIKE feature exists and detects itself on this webview.
		boolean result = false;
		com.baidu.browser.sailor.platform.featurecenter.BaseFeature b = BdSailorPlatform
				.getInstance().findSailorFeature("BAIKE");
		if (null != b) {
			result = b.isFeatureDetected((BdWebView) view);
		}
		return result;
	}

	@Override
	public String onGetErrorContent(WebView view, int errorCode,
			String description, String failingUrl) {
		BdLog.d("debuguser", Thread.currentThread().toString());
		BdLog.d("debuguser", "onGetErrorContent");
		// 发送错误码并返回错误页
		String html;
		BdSailorClient sailorClient = BdSailor.getInstance()
				.getSailorClient();
		// A non-null page from the ERRORPAGESEARCH feature's resolver wins. Otherwise the error
		// details are recorded and the platform's default error HTML is returned.
		com.baidu.browser.sailor.platform.featurecenter.BaseFeature f = BdSailorPlatform
				.getFeatureCenter().getFeatureByName("ERRORPAGESEARCH");
		if (f != null) {
			StringResolver resolver =(StringResolver) f;
			if (resolver != null) {
				html = resolver.transform(failingUrl, errorCode, description);
				if(html != null) {
					return html;
				}
			}
		}
		// 用户没有替换，sailor发送默认
		BdSailorPlatform.getStatic().record(
				"010506",
				sailorClient.getErrorPageInfo(view.getContext(),
						errorCode, description, failingUrl, null));
		html = BdSailorPlatform.getDefaultErrorPageHtml(view
				.getContext());
		return html;
	}

	@Override
	public void onSecurityCheckResult(WebView view,String url,
			WebViewClient.SecurityInfo securityInfo) {
	}

	@Override
	public void onFirstLayoutDid(WebView view, String url) {
		// Each paint milestone is published with its own event id before the base class runs.
		if (view instanceof BdWebView) {
			BdWebView webView = (BdWebView) view;
			BdWebPageEventArgs args = new BdWebPageEventArgs(webView,
					url);
			BdSailorPlatform.getEventCenter().sendEvent(19, args);
		}
		super.onFirstLayoutDid(view, url);
	};

	@Override
	public void onFirstPaintDid(WebView view, String url) {
		if (view instanceof BdWebView) {
			BdWebView webView = (BdWebView) view;
			BdWebPageEventArgs args = new BdWebPageEventArgs(webView,
					url);
			BdSailorPlatform.getEventCenter().sendEvent(20, args);
		}
		super.onFirstPaintDid(view, url);
	};

	@Override
	public void onFirstScreenPaintFinished(WebView view,
			String url) {
		if (view instanceof BdWebView) {
			BdWebView webView = (BdWebView) view;
			BdWebPageEventArgs args = new BdWebPageEventArgs(webView,
					url);
			BdSailorPlatform.getEventCenter().sendEvent(21, args);
		}
		super.onFirstScreenPaintFinished(view, url);
	};

	@Override
	public void doUpdateVisitedHistory(WebView webView, String url,
			boolean isReload) {
		// Publishes the history update, marks the URL visited and signals load end, so
		// onPageLoadEnded can run here as well as in onPageFinished for one navigation.
		if (webView instanceof BdWebView) {
			BdWebView sailorWebView = (BdWebView) webView;
			BdUpdateVisitedHistoryEventArgs args = new BdUpdateVisitedHistoryEventArgs(
					sailorWebView, url, isReload);
			BdSailorPlatform.getEventCenter().sendEvent(8, args);
			sailorWebView.onUrlVisited(url);

			sailorWebView.onPageLoadEnded();
		}

	}

}
