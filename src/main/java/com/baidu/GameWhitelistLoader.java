/*
 * Prepares files under the game folder of the private external files path. It copies whitelist
 * assets there, parses their JSON into GameCorpusBean lists, merges them, and hands the result to
 * GameCorpusManager. It also writes a Base64-encoded copy of the harmony asset. Both the loading
 * and the harmony write are queued on the executor from getSingleExecutorD.
 */
package com.baidu;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.util.Base64Encoder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class GameWhitelistLoader {
	private final String keyboardWhitelistPath;
	private final String harmonyCorpusPath;
	private final String pipWhitelistPath;
	private List<GameCorpusBean> whitelistBeans;

	public GameWhitelistLoader() {
		String basePath = PathManager.getInstance().getPrivateExternalFilesPath("game/");
		StringBuilder sb = new StringBuilder();
		sb.append(basePath);
		sb.append("game_keyboard_whitelist");
		this.keyboardWhitelistPath = sb.toString();
		StringBuilder sb2 = new StringBuilder();
		sb2.append(basePath);
		sb2.append("harmony_corpus");
		this.harmonyCorpusPath = sb2.toString();
		StringBuilder sb3 = new StringBuilder();
		sb3.append(basePath);
		sb3.append("pip_whitelist");
		this.pipWhitelistPath = sb3.toString();
	}

	/**
	 * The whitelist load is queued first. The harmony folder check runs on the calling thread
	 * before its write is queued.
	 */
	public void start() {
		loadWhitelistsAsync();
		ensureHarmonyCorpus();
	}

	private void ensureHarmonyCorpus() {
		File target = new File(harmonyCorpusPath);
		if (!target.getParentFile().exists()) {
			BaseFileUtils.mkdirs(target.getParentFile());
		}
		// The harmony file is written only when missing, so an existing copy is never replaced.
		if (!target.exists()) {
			ThreadPools.getSingleExecutorD().execute(() -> {
				writeHarmonyCorpus();
			});
		}
	}

	// the harmony corpus is stored Base64-encoded
	private void writeHarmonyCorpus() {
		byte[] content = AssetReader.readAsset(
				InputCoreManager.getApplication(),
				"game_harmony_whitelist");
		if (content != null) {
			byte[] encoded = Base64Encoder.B64Encode(content);
			FileHelper.writeFile(harmonyCorpusPath, encoded);
		}
	}

	private void loadWhitelistsAsync() {
		ThreadPools.getSingleExecutorD().execute(() -> {
			loadWhitelists();
		});
	}

	private void loadWhitelists() {
		File keyboardFile = new File(keyboardWhitelistPath);
		File pipFile = new File(pipWhitelistPath);
		if (!keyboardFile.getParentFile().exists()) {
			BaseFileUtils.mkdirs(keyboardFile.getParentFile());
		}
		// All work is skipped when both whitelist files exist and the manager reports corpus
		// files.
		if (keyboardFile.exists() && pipFile.exists()
				&& GameCorpusManager.getInstance().hasCorpusFiles()) {
			return;
		}
		byte[] baseContent = AssetReader.readAsset(
				InputCoreManager.getApplication(),
				"game_keyboard_whitelist");
		if (baseContent != null) {
			// The keyboard whitelist file is rewritten from the asset on every load that gets this
			// far. The pip file is written only when missing.
			FileHelper.writeFile(keyboardWhitelistPath, baseContent);
			whitelistBeans = parseWhitelist(baseContent);
		}
		boolean appended = true;
		byte[] pipContent = AssetReader.readAsset(
				InputCoreManager.getApplication(), "pip_whitelist");
		if (pipContent != null) {
			if (!pipFile.exists()) {
				FileHelper.writeFile(pipWhitelistPath, pipContent);
			}
			List<GameCorpusBean> pipBeans = parseWhitelist(pipContent);
			// Any exception in this block is swallowed, including a null pipBeans from a failed
			// parse. In that case whitelistBeans holds only the keyboard entries.
			try {
				// drop entries whose corpus file is already present
				for (int i = 0; i < pipBeans.size(); i++) {
					GameCorpusBean bean = pipBeans.get(i);
					StringBuilder path = new StringBuilder();
					path.append(CorpusStorage.getCorpusDir());
					path.append(bean.getFileName());
					if (new File(path.toString()).exists()) {
						// Stepping i back keeps the index on the element that shifted down.
						// Removing index 1 of [a,b,c] moves c to index 1, which the next pass then
						// checks.
						pipBeans.remove(i);
						i--;
					}
				}
				if (whitelistBeans != null && pipBeans != null) {
					whitelistBeans.addAll(pipBeans);
				} else if (pipBeans != null) {
					whitelistBeans = pipBeans;
					// appended is false only when the pip list alone becomes the whitelist, and it
					// is passed on to saveCorpusListAsync.
					appended = false;
				}
			} catch (Exception ignored) {
			}
		}
		if (whitelistBeans != null) {
			GameCorpusManager.getInstance().setCorpusList(whitelistBeans);
			GameCorpusManager.getInstance().saveCorpusListAsync(whitelistBeans,
					appended);
		}
	}

	/**
	 * Bytes are decoded with the platform default charset. Any parse failure returns null instead
	 * of throwing.
	 */
	private List<GameCorpusBean> parseWhitelist(byte[] data) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<GameCorpusBean>>() {
			}.getType();
			return gson.fromJson(new String(data), type);
		} catch (Exception ignored) {
			return null;
		}
	}
}
