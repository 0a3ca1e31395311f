/*
 * Keeps per-domain message bookkeeping in memory: the highest version seen, how many messages
 * arrived at that version, and the latest start time in seconds, plus a separate name-to-time map.
 * Each map is persisted as "key,value" lines in its own text file. getInstance loads all four
 * files once, under double-checked locking. release writes them back and drops the instance.
 * setVersion and setSoftTime save at once; recordMessage and mergeNsTimes change only memory until
 * the next save. The first three files are moved from an older base directory to the private
 * config path while loading.
 */
package com.baidu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final public class MessageRecordStore {
	/**
	 * Highest message version per domain; 0 when absent.
	 */
	private Map<String, Integer> versions;
	/**
	 * Count of messages seen at the current highest version per domain.
	 */
	private Map<String, Integer> records;
	/**
	 * Latest start time per domain in seconds; the key "soft" is set by setSoftTime.
	 */
	private Map<String, Long> times;
	/**
	 * Name-to-time values merged from callers and stored in their own file, with no unit
	 * conversion.
	 */
	private Map<String, Long> nsTimes;

	private volatile static MessageRecordStore instance = null;

	/**
	 * The store is fully loaded before it is published to the volatile field, so other threads
	 * never see a half-filled instance; a load error propagates and leaves instance null.
	 */
	final public static MessageRecordStore getInstance() throws IOException {
		if (instance == null) {
			synchronized (MessageRecordStore.class) {
				if (instance == null) {
					MessageRecordStore store = new MessageRecordStore();
					store.loadAll();
					instance = store;
				}
			}
		}

		return instance;
	}

	/**
	 * Writes all four files, then clears the instance so the next getInstance reloads from disk.
	 */
	final static void release() throws IOException {
		if (instance != null) {
			synchronized (MessageRecordStore.class) {
				if (instance != null) {
					instance.save();
					instance = null;
				}
			}
		}
	}

	private MessageRecordStore() {
		versions = new HashMap<String, Integer>();
		records = new HashMap<String, Integer>();
		times = new HashMap<String, Long>();
		nsTimes = new HashMap<String, Long>();
	}

	final public int getVersion(String domain) {
		return versions.containsKey(domain) ? versions.get(domain).intValue() : 0;
	}

	final public int getRecordCount(String key) {
		return records.containsKey(key) ? records.get(key).intValue() : 0;
	}

	final public long getTime(String domain) {
		return times.containsKey(domain) ? times.get(domain).longValue() : 0l;
	}

	final public void recordMessage(NotiItem noti) {
		long lastDomainTime = 0;
		if (times.containsKey(noti.name)) {
			// The stored seconds are scaled to milliseconds for comparison with startTime.
			lastDomainTime = times.get(noti.name).longValue() * 1000;
		}
		if (noti.startTime > lastDomainTime) {
			// Example: a stored 1700 becomes 1,700,000; a startTime of 1,700,500 is later, so 1700
			// is stored again after the integer division.
			times.put(noti.name, noti.startTime / 1000);
		}
		int version = 0;
		if (versions.containsKey(noti.name)) {
			version = versions.get(noti.name).intValue();
		}
		if (noti.version > version) {
			versions.put(noti.name, noti.version);
		}
		int count = 0;
		if (records.containsKey(noti.name)) {
			count = records.get(noti.name).intValue();
		}
		// Compared against the version read before the update: with stored version 3 and count 2,
		// a version 3 message gives 3, a version 4 message gives 1, and a version 2 message leaves
		// 2.
		if (noti.version == version) {
			++count;
		} else if (noti.version > version) {
			count = 1;
		}
		// Put even when neither branch applies, so an older message for a domain with no count
		// stores 0.
		records.put(noti.name, count);
	}

	final public Map<String, Long> getNsTimes() {
		// Returns a copy; changes to it don't reach the store.
		return new HashMap<String, Long>(nsTimes);
	}

	final public void mergeNsTimes(Map<String, Long> values) {
		if (values != null) {
			// Incoming entries overwrite existing names; nothing is written until a save.
			nsTimes.putAll(values);
		}
	}

	final public void setVersion(String domain, Integer version) throws IOException {
		versions.put(domain, version);
		// Saves all four files, not only versions, so pending recordMessage changes persist too.
		save();
	}

	final public void setSoftTime(long softTime) throws IOException {
		// Milliseconds to seconds, e.g. 1,234,567 becomes 1234.
		times.put("soft", softTime / 1000);
		save();
	}

	/**
	 * Each loader adds into the maps without clearing them first.
	 */
	private void loadAll() throws IOException {
		loadVersions();
		loadRecords();
		loadTimes();
		loadNsTimes();
	}
	
	private void save() throws IOException {
		saveVersions();
		saveRecords();
		saveTimes();
		saveNsTimes();
	}

	private void loadVersions() throws IOException {
		String oldFile = NotificationStore.getInstance().baseDir + "msgVer.txt";
		String file = PathManager.getInstance().getPrivateConfigPath("msgVer.txt");
		// Reads from the new config path if the file was migrated or is already there, and
		// otherwise from the old base-dir path.
		if (migrateFile(oldFile, file))
			oldFile = file;
		File verFile = new File(oldFile);
		if (!verFile.exists() || !verFile.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(verFile));
		String line;
		while ((line = reader.readLine()) != null) {
			// 44 is the comma that the save methods write; lines without one are skipped.
			if (line.indexOf(44) < 0) {
				continue;
			}
			int iColon = line.indexOf(44);
			String domain = line.substring(0, iColon);
			int version = 0;
			// The key is the text before the first comma; an unparsable value becomes 0 instead of
			// failing the load.
			try {
				version = Integer.parseInt(line.substring(line.indexOf(44) + 1));
			} catch (NumberFormatException e) {
			}
			versions.put(domain, version);
		}
		reader.close();
	}
	
	private void loadRecords() throws IOException {
		String oldFile = NotificationStore.getInstance().baseDir + "msgRecord.txt";
		String file = PathManager.getInstance().getPrivateConfigPath("msgRecord.txt");
		if (migrateFile(oldFile, file))
			oldFile = file;
		File recordFile = new File(oldFile);
		if (!recordFile.exists() || !recordFile.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(recordFile));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(44) < 0) {
				continue;
			}
			int iColon = line.indexOf(44);
			String domain = line.substring(0, iColon);
			int count = 0;
			try {
				count = Integer.parseInt(line.substring(line.indexOf(44) + 1));
			} catch (NumberFormatException e) {
			}
			records.put(domain, count);
		}
		reader.close();
	}

	private void loadTimes() throws IOException {
		String oldFile = NotificationStore.getInstance().baseDir + "msgTime.txt";
		String file = PathManager.getInstance().getPrivateConfigPath("msgTime.txt");
		if (migrateFile(oldFile, file))
			oldFile = file;
		File timeFile = new File(oldFile);
		if (!timeFile.exists() || !timeFile.canRead()) {
			return;
		}

		BufferedReader reader = new BufferedReader(new FileReader(timeFile));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(44) < 0) {
				continue;
			}
			int iColon = line.indexOf(44);
			String domain = line.substring(0, iColon);
			long time = 0;
			try {
				time = Long.parseLong(line.substring(line.indexOf(44) + 1));
			} catch (NumberFormatException e) {
			}
			times.put(domain, time);
		}
		reader.close();
	}
	
	private void loadNsTimes() throws IOException {
		// No migration here: this file lives only under the private files path.
		String file = PathManager.getInstance().getPrivateFilesPath("ns");
		File nsFile = new File(file);
		
		if (!nsFile.exists() || !nsFile.canRead()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(nsFile));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.indexOf(44) < 0) continue;
			int iColon = line.indexOf(44);
			String name = line.substring(0, iColon);
			long time = 0;
			try {
				time = Long.parseLong(line.substring(line.indexOf(44) + 1));
			} catch (NumberFormatException e) {}
			nsTimes.put(name, time);
		}
		reader.close();
	}

	private void saveVersions() throws IOException {
		if (versions == null) {
			return;
		}
		char sep = ',';
		String filePath = PathManager.getInstance().getPrivateConfigPath("msgVer.txt");
		File verFile = new File(filePath);
		if (!verFile.exists()) {
			verFile.createNewFile();
		}
		// FileWriter truncates, so the file is rewritten with exactly the current map, in HashMap
		// iteration order.
		BufferedWriter writer = new BufferedWriter(new FileWriter(verFile));
		Set<Entry<String, Integer>> entrys = versions.entrySet();
		for (Map.Entry<String, Integer> entry : entrys) {
			writer.write(entry.getKey() + String.valueOf(sep) + entry.getValue());
			writer.newLine();
		}
		writer.close();
	}
	
	private void saveRecords() throws IOException {
		if (records == null) {
			return;
		}
		char sep = ',';
		String filePath = PathManager.getInstance().getPrivateConfigPath("msgRecord.txt");
		File recordFile = new File(filePath);
		if (!recordFile.exists()) {
			recordFile.createNewFile();
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(recordFile));
		Set<Entry<String, Integer>> entrys = records.entrySet();
		for (Entry<String, Integer> entry : entrys) {
			writer.write(entry.getKey() + String.valueOf(sep) + entry.getValue());
			writer.newLine();
		}
		writer.close();
	}

	private void saveTimes() throws IOException {
		if (times == null) {
			return;
		}
		char sep = ',';
		String filePath = PathManager.getInstance().getPrivateConfigPath("msgTime.txt");
		File timeFile = new File(filePath);
		if (!timeFile.exists()) {
			timeFile.createNewFile();
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(timeFile));
		Set<Entry<String, Long>> entrys = times.entrySet();
		for (Entry<String, Long> entry : entrys) {
			writer.write(entry.getKey() + String.valueOf(sep) + entry.getValue());
			writer.newLine();
		}
		writer.close();
	}
	
	private void saveNsTimes() throws IOException {
		if (nsTimes == null) {
			return;
		}
		char sep = ',';
		String filePath = PathManager.getInstance().getPrivateFilesPath("ns");
		File nsFile = new File(filePath);
		if (!nsFile.exists()) {
			nsFile.createNewFile();
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(nsFile));
		Set<Entry<String, Long>> entrys = nsTimes.entrySet();
		for (Entry<String, Long> entry : entrys) {
			writer.write(entry.getKey() + String.valueOf(sep) + entry.getValue());
			writer.newLine();
		}
		writer.close();
	}
	
	/**
	 * Returns true when the target path should be read: the source is absent, the target already
	 * exists (the source is then deleted unread), or the rename succeeded; returns false on null
	 * paths or a failed rename, which leaves the old file in use.
	 */
	private final boolean migrateFile(String source, String target) {
		if (source == null || target == null) {
			return false;
		}
		File sourceFile = new File(source);
		if (!sourceFile.exists()) {
			return true;
		}
		
		File targetFile = new File(target);

		if (targetFile.exists() || sourceFile.renameTo(targetFile)) {
			sourceFile.delete();
			return true;
		}
		return false;
	}
}
