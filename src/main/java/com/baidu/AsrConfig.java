/*
 * Static checks that decide whether online voice input or offline recognition can be used,
 * combining network type, dictionary readiness, a stored preference and the voice-entry scene
 * state. isOfflineRecognitionUsed builds on isAsrEnabled, the cached CPU feature scan and the
 * offline plugin's install state. The class also has a helper that passes text through the input
 * core, a one-time copy of a licence asset into private storage, and a builder that turns a
 * VoiceStatEvent into a JSON log record.
 */
package com.baidu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrConfig {

	/**
	 * When true, isAsrAvailable reports voice as available even if the stored preference is off,
	 * but only in the scene isSpecialMode detects.
	 */
	public static boolean forceAsr = false;
	
	public static boolean isAsrEnabled() {
		// All four conditions must hold: a network type other than 0, a ready dictionary, voice
		// available and no blocking scene.
		return InputCoreManager.networkType != 0 && DictCleaner.getInstance().isDictReady() && isAsrAvailable() && !isAsrBlocked();
	}
	
	public static boolean isAsrAvailable() {
		boolean voiceEnabled = PrefsHolder.asrPrefs.getBoolean(280, false);
		// forceAsr can override a disabled preference only while isSpecialMode is true.
		if (isSpecialMode()) {
			return forceAsr || voiceEnabled;
		}
		return voiceEnabled;
	}
	
	public static boolean isAsrBlocked() {
		boolean isBar = VoiceEntryManager.getInstance().isBarSceneShown() && VoiceEntryManager.getInstance().getFirstEntryId() == 2;
		boolean isSmallMode = VoiceEntryManager.getInstance().isTinyVoiceEnabled();
		// A true result from isWhitelisted blocks voice input here. The bar scene with first entry
		// id 2 and tiny-voice mode also block it.
		boolean inBlockList = VoiceAddressWhitelistManager.getInstance().isWhitelisted();
		return inBlockList || isBar || isSmallMode;
	}

	public static boolean isSpecialMode() {
		// Uses the same bar-scene check as isAsrBlocked but with first entry id 3, so this scene
		// enables forceAsr rather than blocking voice.
		return VoiceEntryManager.getInstance().isBarSceneShown() && VoiceEntryManager.getInstance().getFirstEntryId() == 3;
	}

	public static boolean isOfflineRecognitionUsed() {
		NetworkHelper.initNetwork(InputCoreManager.getApplication());
		DictCleaner dCleaner = DictCleaner.getInstance();
		// 1: offline recognition usable, 0 and 2: not usable
		int result = 2;
		// Offline recognition is considered only when online voice is not enabled, and network
		// type 4 leaves the result at 2. Types 1 to 3 also need feature 2481 on. Type 0 needs only
		// the plugin, the neon bit and a ready dictionary. Any other type, such as a negative one,
		// yields 1 with no further checks.
		if(!AsrConfig.isAsrEnabled()){
			int cpuflag = AsrConfig.getCpuFeatures();
			if(InputCoreManager.networkType !=4) {
				if (InputCoreManager.networkType > 0 && InputCoreManager.networkType < 4) {
					if (InputCoreManager.coreSettings.isFeatureEnabled(2481)
							&& OfflineVoiceManager.getInstance().isInstalled()
							&& (cpuflag & 2) != 0
							&& dCleaner.isDictReady()) {
						result = 1;
					}
				} else if (InputCoreManager.networkType == 0) {
					if (OfflineVoiceManager.getInstance().isInstalled() && (cpuflag & 2) != 0) {
						if (dCleaner.isDictReady()) {
							result = 1;
						}
					} else {
						// With the plugin or the neon bit missing, this only moves the result from
						// 2 to 0, and both of those values return false below.
						if (dCleaner.isDictBroken() || dCleaner.isDictReady()) {
							result = 0;
						}
					}
				} else {
					result = 1;
				}
			}
		}
		switch (result){
			case 1:
				return true;
			case 2:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Cached CPU feature bits. -1 means /proc/cpuinfo has not been scanned yet.
	 */
	private static int cpuFlags = -1;

	public static int getCpuFeatures() {
		if (cpuFlags >= 0) {
			return cpuFlags;
		}
		// The cache is set to 0 before reading, so a missing or unreadable /proc/cpuinfo leaves 0
		// cached and the file is not read again.
		cpuFlags = 0;
		File cpuinfo = new File("/proc/cpuinfo");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(cpuinfo));
			String line;
			while ((line = br.readLine()) != null) {
				// Each flag is ORed in independently, so an ARM processor with neon yields 1 | 2 =
				// 3.
				if (line.contains("Processor")) {
					if (line.contains("ARM")) {
						cpuFlags |= 1; //arm
					}
				} else if (line.contains("Features")) {
					if (line.contains("neon")) {
						cpuFlags |= 2; //neon
					}
				}
			}
			br.close();
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return cpuFlags;
	}

	public static String toSimplifiedChinese(String input) {
		String strTmp = "";
		char[] inputChar = input.toCharArray();
		int inputLen = inputChar.length;
		// An empty input skips the loop and returns the empty string.
		if (inputLen > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < inputLen; i++) {
				// Characters that are zero or 128 and above are passed one at a time to the input
				// core's PlFindFT. This is done under the inputCore lock, which checkFileMd5 also
				// takes. ASCII characters are copied unchanged.
				if (inputChar[i] == 0 || inputChar[i] >= 128) {
					synchronized (InputCoreManager.inputCore) {
						sb.append(InputCoreManager.inputCore.PlFindFT(String.valueOf(inputChar[i])));
					}
				} else {
					sb.append(inputChar[i]);
				}
			}
			strTmp = sb.toString();
		}
		return strTmp;
	}
	
	public static void copyLicenseFile() {
		File file = new File(PathManager.getInstance().getPrivateFilesPath("license-android-easr-ime.dat"));
		// The asset is copied only when nothing exists at the target path, so an existing file is
		// never overwritten.
		if (!file.exists()) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				inputStream = BaseFileUtils.openAsset(InputCoreManager.getApplication(), "license-android-easr-ime.dat");
				if (inputStream == null) {
					// openAsset reports a missing asset as null: no licence to copy.
					throw new java.io.FileNotFoundException("license-android-easr-ime.dat");
				}
				// The copy length comes from available() on the asset stream and is passed to
				// StreamUtils.copy with offset 0. Any IOException, including the missing-asset
				// case, ends the copy without a report.
				int length = inputStream.available();
				outputStream = BaseFileUtils.openOutput(PathManager.getInstance().getPrivateFilesPath("license-android-easr-ime.dat"), false);
				StreamUtils.copy(inputStream, outputStream, 0, length, 50);
			} catch (IOException ifile) {
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Every record carries id and the current time in ms, and the extra fields depend on the event
	 * id. A JSONException is printed, and the fields added before it are still recorded.
	 */
	public static void reportStatistics(VoiceStatEvent voiceStatEvent) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", voiceStatEvent.id);
			jsonObject.put("ms", System.currentTimeMillis());
			if (voiceStatEvent.id == 0) {
				jsonObject.put("net_type", InputCoreManager.networkType);
				jsonObject.put("app", InputCoreManager.getEditorPackage());
				// Only the low 8 bits of editorOptions are reported, and is_tiny is true when the
				// IME state type is 22.
				jsonObject.put("ime_option", InputCoreManager.imeService.editorOptions & 0xff);
				jsonObject.put("is_tiny", InputCoreManager.imeService.imeState.type == 22);
				jsonObject.put("is_long", voiceStatEvent.isLong);
				jsonObject.put("is_meeting", voiceStatEvent.isMeeting);
				jsonObject.put("version_name", InputCoreManager.versionName);
				jsonObject.put("platcode", InputCoreManager.platCode);
				jsonObject.put("channel", InputCoreManager.channel);
			}

			if (voiceStatEvent.id == 7) {
				jsonObject.put("mode", voiceStatEvent.mode);
				jsonObject.put("error", voiceStatEvent.error.getErrorCode());
				jsonObject.put("sub_error", voiceStatEvent.error.getSubErrorCode());
				// Ids 7 and 2 both read the DNS details from the asr-dns-ip and asr-dns-cost
				// system properties.
				jsonObject.put("dns-ip", System.getProperty("asr-dns-ip"));
				jsonObject.put("dns-cost", System.getProperty("asr-dns-cost"));
				jsonObject.put("with_recognization", voiceStatEvent.withRecognization);
				jsonObject.put("whisper", voiceStatEvent.whisper);
				jsonObject.put("speech_id", RecognitionState.getLastCorpusNo());
			}
			if (voiceStatEvent.id == 2) {
				jsonObject.put("mode", voiceStatEvent.mode);
				jsonObject.put("dns-ip", System.getProperty("asr-dns-ip"));
				jsonObject.put("dns-cost", System.getProperty("asr-dns-cost"));
			}
			// Ids 0 to 7 inclusive also carry sn, so ids 0, 2 and 7 get it on top of their own
			// fields.
			if (voiceStatEvent.id >= 0 && voiceStatEvent.id <= 7) {
				jsonObject.put("sn", voiceStatEvent.sn);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The record goes to LogCollector with type 1 even when building the JSON stopped partway.
		LogCollector.getInstance().record(1, jsonObject.toString());
	}
}
