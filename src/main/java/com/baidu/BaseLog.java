/*
 * Common machinery for in-memory statistics logs that are periodically snapshotted and appended to
 * a private file. Each subclass supplies its data store, the object returned by getLock and used
 * for every synchronized section, and the serialization of a snapshot. The constructor runs init
 * and then adds the log to a static registry used by flushAll and uploadAll. flush and sendAsync
 * take a snapshot and clear the live data under the data lock, then append it to the file either
 * on the calling thread or on a new WriteTask thread. A separate read/write lock keeps file reads
 * and deletes from overlapping a write, and mTime holds the start of the hour the current data
 * belongs to.
 */
package com.baidu;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BaseLog {
	/**
	 * Filled by every constructor; flushAll and uploadAll iterate over it.
	 */
	protected static ArrayList<BaseLog> instances = new ArrayList();
	protected static long startTime = 0L;
	protected static long lastRequestTime = 0L;
	protected String filePath;
	protected long mTime;
	protected ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();

	protected BaseLog() {
		// init must run first because it creates the store that getLock returns and sets filePath;
		// subclass field initializers have not run yet at this point, so init cannot rely on them.
		this.init();
		this.registerInstance();
	}

	private void registerInstance() {
		// Only the first log created sets startTime; updateLastTime can move it later.
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		}

		instances.add(this);
	}

	protected abstract void init();

	protected abstract void clearData();

	protected abstract LogRecord takeSnapshot();

	protected abstract boolean isEmpty();

	protected abstract Object getLock();

	protected abstract boolean isUploadable();

	protected abstract void writeEmptyHeader(BufferedOutputStream stream) throws Exception;

	protected abstract boolean isRealtime();

	protected abstract void writeRecords(BufferedOutputStream stream, LogRecord record) throws Exception;

	protected byte[] readFileBytes() {
		return BaseManager.loadFile(this.filePath, false);
	}

	protected final void updateTime(boolean keepTime) {
		synchronized(this.getLock()) {
			// Passing false resets mTime to 0, so the next isExpired call stamps it with the
			// current hour.
			this.mTime = keepTime ? hourFloor(System.currentTimeMillis()) : 0L;
		}
	}

	protected final void flushAndUpdate(boolean keepTime) {
		synchronized(this.getLock()) {
			// Clearing and re-stamping happen under one lock, so other synchronized writers see
			// the empty store and the new time together.
			this.clearData();
			this.updateTime(keepTime);
		}
	}

	protected final LogRecord takeIfReady(boolean keepTime) {
		synchronized(this.getLock()) {
			LogRecord snapshot = null;
			// Returns null when nothing was recorded, which sendAsync treats as nothing to write;
			// the snapshot is taken before the store is cleared, under the same lock, so no update
			// falls between the two steps.
			if (!this.isEmpty()) {
				snapshot = this.takeSnapshot();
				this.flushAndUpdate(keepTime);
			}

			return snapshot;
		}
	}

	protected void writeFile(LogRecord record, BaseLog.WriteListener listener) {
		this.fileLock.writeLock().lock();
		BufferedOutputStream buffer = null;

		try {
			File file = new File(this.filePath);
			boolean oversized = false;
			// Once the file reaches 262144 bytes (256 KiB), further snapshots are dropped instead
			// of appended.
			if (file.exists() && file.length() >= 262144L) {
				oversized = true;
			}

			if (!oversized) {
				buffer = new BufferedOutputStream(new FileOutputStream(this.filePath, true));
				// Each append is a header (the subclass marker plus the hour stamp) followed by
				// the serialized records.
				this.writeHeader(buffer, record);
				this.writeRecords(buffer, record);
				buffer.flush();
			}

			// The listener fires whenever the file exists, even if this write was skipped because
			// of size; exceptions are swallowed, and the write lock is always released in finally.
			if (file.exists() && listener != null) {
				listener.onWritten();
			}
		} catch (Exception e) {
			;
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				;
			}

			this.fileLock.writeLock().unlock();
		}

	}

	protected void updateLastTime() {
		// Moves startTime to the last time a non-empty snapshot was dispatched; nothing changes
		// before the first sendAsync.
		if (lastRequestTime > 0L) {
			startTime = lastRequestTime;
		}

	}

	protected final boolean isExpired() {
		synchronized(this.getLock()) {
			if (this.mTime == 0L) {
				this.mTime = hourFloor(System.currentTimeMillis());
				return false;
			} else {
				// A zero mTime is stamped with the current hour and counts as not expired;
				// otherwise the log is expired once more than 3,600,000 ms have passed since the
				// stored hour start.
				return System.currentTimeMillis() - this.mTime > 3600000L;
			}
		}
	}

	protected static final long hourFloor(long timestamp) {
		// Rounds down to a whole hour, e.g. 7,250,000 minus 7,250,000 % 3,600,000 (50,000) gives
		// 7,200,000.
		return timestamp - timestamp % 3600000L;
	}

	protected void writeHeader(BufferedOutputStream stream, LogRecord record) throws Exception {
		this.writeEmptyHeader(stream);
		Locale locale = Locale.CHINA;
		// The record's hour is formatted as yyyyMMddHH digits with Locale.CHINA in the default
		// time zone, parsed to an int and encoded by ShortCodec.intToBytes.
		stream.write(ShortCodec.intToBytes(Integer.parseInt(new SimpleDateFormat("yyyyMMddHH", locale).format(new Date(record.getTime())))));
	}

	public static final void flushAll(boolean sync) {
		if (instances != null) {
			ListIterator listiterator = instances.listIterator();

			try {
				while(listiterator.hasNext()) {
					BaseLog cur = (BaseLog)listiterator.next();
					// Realtime logs are skipped, and each other log is flushed with trackTime
					// false, so its mTime resets to 0; the first exception stops the loop for the
					// remaining logs.
					if (!cur.isRealtime()) {
						cur.flush(sync, false);
					}
				}
			} catch (Exception e) {
				;
			}
		}

	}

	public static final void uploadAll() {
		if (instances != null) {
			for (BaseLog cur : instances) {
				// Nothing is uploaded here: uploadable logs keep their files and the others have
				// them deleted.
				if (!cur.isUploadable()) {
					cur.deleteFile();
				}
			}
		}

	}

	public final boolean fileExists() {
		this.fileLock.readLock().lock();

		boolean exists;
		try {
			// A log without a path reports no file.
			if (this.filePath == null) {
				return false;
			}

			exists = new File(this.filePath).exists();
		} catch (Throwable e) {
			return false;
		} finally {
			this.fileLock.readLock().unlock();
		}

		return exists;
	}

	public final byte[] readBytes() {
		this.fileLock.readLock().lock();

		byte[] data;
		try {
			data = this.readFileBytes();
		} catch (Throwable e) {
			return null;
		} finally {
			this.fileLock.readLock().unlock();
		}

		return data;
	}

	public final boolean deleteFile() {
		// Runs before the lock is taken, so startTime moves even when the delete fails.
		this.updateLastTime();
		this.fileLock.writeLock().lock();

		boolean deleted;
		try {
			deleted = new File(this.filePath).delete();
		} catch (Throwable e) {
			return false;
		} finally {
			this.fileLock.writeLock().unlock();
		}

		return deleted;
	}

	public final boolean sendAsync(boolean syncMode, boolean trackTime, BaseLog.WriteListener listener) {
		// Snapshot and clear always happen on the caller's thread; only the file write can be
		// moved to a new thread.
		LogRecord record = this.takeIfReady(trackTime);
		if (record != null) {
			if (!syncMode) {
				(new Thread(new WriteTask(this, record, listener))).start();
			} else {
				this.writeFile(record, listener);
			}

			// Records when the snapshot was dispatched, not when the write finished.
			lastRequestTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	public final boolean flush(boolean syncMode, boolean trackTime) {
		// flush is sendAsync without a listener.
		return this.sendAsync(syncMode, trackTime, (BaseLog.WriteListener)null);
	}

	/**
	 * Callback run by writeFile after an append attempt, when the log file exists.
	 */
	public interface WriteListener {
		void onWritten();
	}
}
