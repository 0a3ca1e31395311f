/*
 * Starts an app action from a cloud-input suggestion. tryLaunchIntent walks the suggestion's
 * candidate packages and passes the first one that is installed at an accepted version to
 * launchIntent. launchIntent builds an intent from a JSON command and fills $name$ placeholders in
 * its extras and data URI from the JSON data string or the typed word. It then confines the intent
 * to that package and starts it from the input method service.
 */
package com.baidu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.SugAction;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIntentLauncher implements IntentLauncher {
	private SugAction suggestAction;

	private String word;

	private String data;

	private String command;

	public AppIntentLauncher(String word, String data, SugAction suggestAction,
			String command){
		this.word = word;
		this.data = data;
		this.suggestAction = suggestAction;
		this.command = command;

	}
	
	@Override
	public boolean tryLaunchIntent() {
		if (suggestAction.packageInfos != null){
			SugAction.PackageInfo2[] pis = suggestAction.packageInfos;
			
			// Packages are tried in array order. A null entry, an empty name, an unsupported
			// version or any exception while launching moves on to the next package, so true only
			// means launchIntent returned normally.
			for (int i = 0; i < pis.length; i ++){
				SugAction.PackageInfo2 pi = pis[i];
				if (pi != null){
					String pn = pi.packageName;
					if (pn != null && pn.length() > 0){
						int[] versions = pi.versions;
						if (isVersionSupported(pn, versions)){
							try {
								launchIntent(suggestAction.command, pn, versions);
								return true;
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	private final void launchIntent(String command, String pn, int[] versions)
			throws JSONException {
		// Data is parsed before the command check, so malformed data throws and skips this package
		// even when command is empty.
		JSONObject json = new JSONObject(data);

		// An empty command, or an intent URI that fails to parse, ends the method without starting
		// anything, and the caller still returns true.
		if (TextUtils.isEmpty(command)) {
			return;
		}		
		JSONObject config = new JSONObject(command);
		String intentUri = config.optString("intent");
		String predicate = null;
		Intent intent = null;
		try {
			intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException uriSyntaxException) {
			;
		}
		if (intent != null) {
			String paramValue = null;
			JSONObject wildChar = config.optJSONObject("wildchar");
			
			JSONObject predicates;
			predicates = wildChar != null ? wildChar.optJSONObject("p") : null;
			// "p" maps extra names to arrays of placeholder names. Each extra that is present and
			// non-empty gets every listed placeholder substituted in order and is then stored
			// back.
			if (predicates != null) {
				Iterator<String> iterator = predicates.keys();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String key = iterator.next();
						JSONArray nameArray = predicates.optJSONArray(key);
						if (nameArray != null) {
							predicate = intent.getStringExtra(key);
							if (predicate != null && predicate.length() > 0) {
								for (int i = 0; i < nameArray.length(); i++) {
									paramValue = nameArray.getString(i);
									predicate = replacePlaceholder(predicate,
											paramValue, json);
								}
								intent.putExtra(key, predicate);
							}
						}
					}
				}
			}
			
			JSONArray digits = null;
			digits = wildChar != null ? wildChar.optJSONArray("d") : null;
			if (digits != null){
				String dataString = intent.getDataString();
				if (dataString != null && dataString.length() > 0){
					for (int i = 0; i < digits.length(); i ++){
						paramValue = digits.getString(i);
						dataString = replacePlaceholder(dataString, paramValue, json);
						// setDataAndType keeps the intent's MIME type, which setData alone would
						// clear.
						intent.setDataAndType(Uri.parse(dataString), intent.getType());
					} 					
				}
			}
			
			// Setting pn, clearing the selector and dropping a component from another package keep
			// resolution inside the package whose version was checked.
			intent.setPackage(pn);
			intent.setSelector(null);
			ComponentName component = intent.getComponent();
			if (component != null && !pn.equals(component.getPackageName())) {
				intent.setComponent(null);
			}
			// Removing the grant flags gives the started app no URI access through this intent;
			// NEW_TASK and MULTIPLE_TASK open it in its own task.
			intent.setFlags(intent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			intent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent
					.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			AppContext.imeService.startActivity(intent);
		}
	}
	
	/**
	 * Example: paramValue "q", data {"q":"abc"} and text "s=$q$" give "s=abc". A missing key
	 * yields an empty string, so the name "word" falls back to the word field and any other name
	 * leaves text unchanged.
	 */
	private String replacePlaceholder(String text, String paramValue, JSONObject param){
		String placeholderName = "$" + paramValue + "$";
		String value = param.optString(paramValue);
		if (value != null && value.length() > 0) {
			text = text.replace(placeholderName, value);
		} else if (paramValue.equals("word")){
			text = text.replace(placeholderName, word);
		}
		return text;
	}
	
	
	private final boolean isVersionSupported(String pn, int[] versions) {
		PackageManager pm = AppContext.imeService.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pn, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				int versionCode = packageInfo.versionCode;
				
				//、对于versions = null（空常量）的情况会跳过下面，默认返回false
				if (versions != null) {
					// versions holds inclusive [min, max] pairs. With {100, 200, 300, 400},
					// versionCode 350 matches the second pair, and an unpaired last element is
					// ignored.
					for (int i = 0; i < versions.length; i += 2) {
						if (i + 1 < versions.length
								&& versionCode >= versions[i]
								&& versionCode <= versions[i + 1]) {
							return true;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
		}
		return false;
	}
	
}
