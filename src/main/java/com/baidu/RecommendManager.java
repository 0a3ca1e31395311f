/*
 * Keeps the recommended emoji (type 2) and symbol (type 1) packages shown to the user in memory
 * and in per-package folders on external storage. downloadRecommend parses a recommendation file,
 * saves a record per package with saveItem and downloads its images, waiting on a latch. refresh
 * starts those downloads on their own threads and calls loadAsync when the folders on disk no
 * longer match the in-memory lists. loadAsync builds pendingItems from the folders through
 * parseItem, and a later flushPending moves them into items. loadState and the pendingItems lock
 * order that handoff.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.EmojiPkgFactory.EmojiPkg;
import com.baidu.EmojiPkgFactory.VersionedEmojiPkg;
import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecommendManager {
	
	/**
	 * One recommended package: its parsed package data, its folder (path), the decoded images and
	 * the fields that saveItem writes and parseItem reads back.
	 */
	public static class RecommendItem {
		public EmojiPkg emoji;
		public String path;
		public long sortKey;
		public long expireTime = System.currentTimeMillis() + 604800000L; /** 7天 */
		public int priority = 3;
		public String extra;
		public Bitmap thumbnail;
		public BitmapDrawable image;
		/**
		 * 1 means usable; markExpired sets 0, after which isValid rejects the item and may delete
		 * its folder.
		 */
		public long status = 1;
		
		public EmojiRecommendView.DownloadListener listener;
		public int state = 0;
		public int progress;
		/** 1,2,0 */
		public int type;
		
		
		/**
		 * Every filter pass in this class drops an item whose folder has vanished, so this check
		 * comes before any use of the folder's files.
		 */
		public boolean folderExists() {
			return new File(path).exists();
		}
		
		/**
		 * A status of 0 always yields false; the folder is deleted only when DownloadTaskRegistry
		 * has no task under the key built from emoji.url and emoji.path, so a running download
		 * keeps its files.
		 */
		public boolean isValid() {
			if (status == 0) {
				// 查询下载管理器中的记录
				DownloadTaskRegistry manager = DownloadTaskRegistry.getInstance();
				if (manager.findTask(manager.buildKey(emoji.url, emoji.path)) != null) return false;
				// 无记录则删除目录
				deleteFiles();
				return false;
			}
			
			
			return true;
		}
		public void deleteFiles() {
			FileUtils.deleteDirectory(path);
		}
	}
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile RecommendManager instance;
	/**
	 * Filled by the loadAsync thread while it holds the lock on this map, then drained into items
	 * by flushPending under the same lock.
	 */
	HashMap<Integer, ArrayList<RecommendItem>> pendingItems = new HashMap<Integer, ArrayList<RecommendItem>>();
	// 0:DEFAULT EMOJI, 1:SYMBOL, 2:EMOJI,
	HashMap<Integer, ArrayList<RecommendItem>> items; 
	private volatile byte loadState = 0; // 0: idle 1:starting 2:loading 3:loaded, waiting to merge
	
	/**
	 * Both maps get lists for keys 0 to 3, so early calls to items.get(type) for those keys never
	 * return null.
	 */
	private RecommendManager() {
		pendingItems.put(0, new ArrayList<RecommendItem>());
		pendingItems.put(1, new ArrayList<RecommendItem>());
		pendingItems.put(2, new ArrayList<RecommendItem>());
		pendingItems.put(3, new ArrayList<RecommendItem>());
		items = new HashMap<Integer, ArrayList<RecommendItem>>();
		items.put(0, new ArrayList<RecommendItem>());
		items.put(1, new ArrayList<RecommendItem>());
		items.put(2, new ArrayList<RecommendItem>());
		items.put(3, new ArrayList<RecommendItem>());
	}
	
	public static RecommendManager getInstance() {
		if (instance == null) {
			synchronized (RecommendManager.class) {
				if (instance == null) {
					instance = new RecommendManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Run with the two download options and the load state: a type whose download is due or
	 * running has its list cleared, because its folders are being rewritten.
	 */
	public void refresh(boolean hasIncrementNow) {
		
		// Options 2609/2610 drive emoji; 2780/2781 do the same for symbols.
		boolean shouldDownloadEmoji = AppContext.coreSettings.getByteOption(2609) == 1;
		boolean isEmojiDownloading = AppContext.coreSettings.getByteOption(2610) == 1;
		if (shouldDownloadEmoji && !isEmojiDownloading) {
			items.get(2).clear();
			Thread downloadRecommendT = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadRecommend(2);
				}
			});
			downloadRecommendT.setName("Emoji_read");
			downloadRecommendT.start();
		}
		// Also clears while a download is already running, so no stale item points at a folder
		// that downloadRecommend deletes.
		if (shouldDownloadEmoji || isEmojiDownloading) {
			items.get(2).clear();
		}
		
		boolean shouldDownloadSym = AppContext.coreSettings.getByteOption(2780) == 1;
		boolean isSymDownloading = AppContext.coreSettings.getByteOption(2781) == 1;
		if (shouldDownloadSym && !isSymDownloading) {
			items.get(1).clear();
			Thread downloadRecommendT = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadRecommend(1);
				}
			});
			downloadRecommendT.setName("Sym_read");
			downloadRecommendT.start();
		}
		if (shouldDownloadSym || isSymDownloading) {
			items.get(1).clear();
		}
		
		// Runs before the reload check so a finished load is merged and loadState is back at 0
		// first.
		flushPending(hasIncrementNow);
		
		boolean shouldLoad = false;
		int[] type = {-1, -1, -1};
		// A reload is only requested when the list size differs from the folder count; for
		// example, 3 items against 5 complete folders gives type {2, -1, -1}, and loadAsync skips
		// the -1 slots.
		if (!isEmojiDownloading && loadState == 0) {
			File[] files = getRecommendFiles(2);
			if (files != null && files.length > 0 && items.get(2).size() != files.length) {
				shouldLoad = true;
				type[0] = 2;
			}
		}
		if (!isSymDownloading && loadState == 0) {
			File[] files = getRecommendFiles(1);
			if (files != null && files.length > 0 && items.get(1).size() != files.length) {
				shouldLoad = true;
				type[1] = 1;	
			}
		}
		if (shouldLoad) {
			loadAsync(type);
		}
	}

	/**
	 * Type 0 items are never expired; others get status 0, and saveItem is called with reBuild
	 * false so the folder and images stay. The next cleanInvalid then removes the item.
	 */
	public void markExpired(int type, int idx) {
		ArrayList<RecommendItem> list = items.get(type);
		if (list != null && list.size() > idx) {
			RecommendItem ri = list.get(idx);
			if (type != 0) {
	            ri.status = 0;
	            saveItem(ri, false);
	        }
		}
	}
	
	/**
	 * Merges a finished background load and optionally prunes invalid items; only acts on
	 * pendingItems when loadState is 3.
	 */
	public void flushPending(boolean hasIncrementNow) {
		
		// Checked again inside the lock so two callers cannot both merge the same pending lists.
		if (loadState == 3) {
			synchronized (pendingItems) {
				if (loadState == 3) {
					// Each pending list is filtered the same way as in cleanInvalid, except that
					// status is not checked here.
					for (Map.Entry<Integer, ArrayList<RecommendItem>> entry: pendingItems.entrySet()) {
						int key = entry.getKey();
						ArrayList<RecommendItem> list = entry.getValue();
						if (list == null || list.size() == 0) {
							continue;
						}
						Iterator<RecommendItem> iter = list.iterator();
						while (iter.hasNext()) {
							RecommendItem ri = iter.next();
							if (!ri.folderExists()) {
								iter.remove();
								continue;
							}
							ri.emoji.refreshState();
							if (key != 0 && ri.emoji.state == 3) {
								FileUtils.deleteDirectory(ri.path);
								iter.remove();
							}
						}
						// Bitmaps of the items being replaced are recycled and listeners dropped
						// before the list is swapped. Items come from loadAsync, which keeps only
						// those with a decoded thumbnail.
						for (RecommendItem ri: items.get(key)) {
							ri.listener = null;
							if (ri.image != null) {
								ri.image.getBitmap().recycle();
								ri.image = null;
							}
							ri.thumbnail.recycle();
							ri.thumbnail = null;
						}
						items.get(key).clear();
						items.get(key).addAll(list);
						pendingItems.get(key).clear();
					}
					// The whole map is emptied, so loadAsync must recreate a list for each type it
					// loads (see its null check).
					pendingItems.clear();
					loadState = 0;
				}
			}
		}
		// Pruning runs even when no merge happened.
		if (hasIncrementNow) {
			cleanInvalid();
		}
	}
	
	/**
	 * Drops, per list, items whose folder is gone, packages in state 3 (their folder is deleted
	 * too, except for key 0), and items that fail isValid.
	 */
	public void cleanInvalid() {
		for (Map.Entry<Integer, ArrayList<RecommendItem>> entry: items.entrySet()) {
			ArrayList<RecommendItem> list = entry.getValue();
			if (list == null || list.size() == 0) {
				continue;
			}
			Iterator<RecommendItem> iter = list.iterator();
			while (iter.hasNext()) {
				RecommendItem ri = iter.next();
				if (!ri.folderExists()) {
					iter.remove();
					continue;
				}
				ri.emoji.refreshState();
				if (entry.getKey() != 0 && ri.emoji.state == 3) {
					FileUtils.deleteDirectory(ri.path);
					iter.remove();
					continue;
				} else {
					if (!ri.isValid()) {
						iter.remove();
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Runs on a worker thread started by refresh and blocks until every download reports back or
	 * ten minutes pass. The download option for the type must be set and its downloading option
	 * clear.
	 */
	public static void downloadRecommend(int type) {

		if (type == 2) {
			boolean isEmojiDownloading = AppContext.coreSettings.getByteOption(2610) == 1;
			boolean shouldDownloadEmoji = AppContext.coreSettings.getByteOption(2609) == 1;
			
			if (shouldDownloadEmoji && !isEmojiDownloading) {
				EmojiInitializer.initStorageDirs(Global.getContext());
				// Returns without touching the options, so the pending request stays set and a
				// later refresh retries.
				if (!Global.storageReady || !PermissionUtil.hasStoragePermission()) {
					return;
				}
				NetworkHelper.refreshNetworkState(Global.getContext());
				if (Global.networkType <= 0) {
					return;
				}

				String recommendFolderPath = getRecommendDir(type);
				if (recommendFolderPath == null) {
					return;
				}
				String recommendFilePath = recommendFolderPath + "emoji_recommend";
				File recommendFile = new File(recommendFilePath);
				// With no recommendation file nothing can be downloaded, so both options are reset
				// to stop further attempts.
				if (!recommendFile.exists()) {
					AppContext.coreSettings.setByteOption(2609, 0);
					AppContext.coreSettings.setByteOption(2610, 0);
					return;
				}

				byte[] bytes = FileUtils.readBytes(recommendFilePath, false);
				RecommendParser parser = new RecommendParser();
				String recommendDir;
                try {
                    recommendDir = PathManager.getInstance().getGlobalExternalPath("/.emoji/") + ".emoji_recommend/";
                } catch (StoragePermissionException e) {
                    return;
                }
			
				parser.parseEmoji(Global.getContext(), new String(bytes), 50, 0);
				final EmojiPkg[] emojiPkgs = parser.packages;
				if (emojiPkgs == null || emojiPkgs.length == 0) {
					AppContext.coreSettings.setByteOption(2609, 0);
					AppContext.coreSettings.setByteOption(2609, 0);
				} else {
					final DownloadTaskRegistry manager = DownloadTaskRegistry.getInstance();
					// Marks the download as running; refresh and the next call here see it and do
					// not start a second run.
					AppContext.coreSettings.setByteOption(2610, 1);

					// Only numeric folders are removed, so the recommendation file and other
					// entries in the directory survive.
					File[] list = new File(recommendDir).listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isDirectory() && pathname.getName().matches("[0-9]*");
						}
					});
					for (File file : list) {
						FileUtils.deleteDirectory(file.getAbsolutePath());
					}
					
					int count = 0;
					// Two countdowns per package, one for the full image and one for the
					// thumbnail; with 3 packages the latch starts at 6.
					final CountDownLatch latch = new CountDownLatch(emojiPkgs.length * 2);
					for (EmojiPkg emojiPkg : emojiPkgs) {
						count ++;
						final RecommendItem item = new RecommendItem();
						item.emoji = emojiPkg;
						item.path = recommendDir + item.emoji.uid + File.separator;

						// Packages whose content is already present, or whose state is 3, are not
						// downloaded, so both of their countdowns happen at once.
						if (item.emoji.getContent() != null) {
							latch.countDown();
							latch.countDown();
						} else {
							item.emoji.refreshState();
							if (item.emoji.state == 3) {
								latch.countDown();
								latch.countDown();
								continue;
							}
							// The current time plus the loop position, so a later package in the
							// same run always sorts after an earlier one even within one
							// millisecond.
							item.sortKey = System.currentTimeMillis() + count;
							// reBuild true wipes any old folder before the record file is written,
							// and this must come before the downloads that write into the same
							// folder.
							saveItem(item, true);
							String savePath = item.path + item.emoji.uid + ".png";
							File tempFile = new File(savePath);
							if (tempFile.exists()) tempFile.delete();
							// A task already registered under the same key is not started twice.
							// Its countdown then arrives only if some other listener is counted,
							// otherwise the await times out.
							if (manager.findTask(manager.buildKey(item.emoji.displayName, savePath)) == null) {
								BatchDownloadRequest.DownloadItem req = new BatchDownloadRequest.DownloadItem(item.emoji.displayName, savePath);

								// Only a state code of 3 counts down; any other code leaves the
								// latch waiting.
								DownloadItem.StateListener stateListener = new DownloadItem.StateListener() {
									@Override
									public void onStateChange(DownloadItem requestItem, int stateCode) {
										if (stateCode == 3) {
											latch.countDown();
										}
									}
								};

								DownloadTask task = new DownloadTask(Global.getContext(), req, (byte) 2, stateListener);
								task.setNotify(false);
								task.start();
							}

							savePath = item.path + item.emoji.uid + "thumb.png";
							tempFile = new File(savePath);
							if (tempFile.exists()) tempFile.delete();
							if (manager.findTask(manager.buildKey(item.emoji.thumbUrl, savePath)) == null) {
								BatchDownloadRequest.DownloadItem req = new BatchDownloadRequest.DownloadItem(item.emoji.thumbUrl, savePath);

								DownloadItem.StateListener stateListener = new DownloadItem.StateListener() {
									@Override
									public void onStateChange(DownloadItem requestItem, int stateCode) {
										if (stateCode == 3) {
											latch.countDown();
										}
									}
								};
								DownloadTask task = new DownloadTask(Global.getContext(), req, (byte) 2, stateListener);
								task.setNotify(false);
								task.start();
							}
						}
					}
					try {
						// Waits at most 600000 ms, which is ten minutes. Only when every countdown
						// arrives is the request cleared and the recommendation file deleted, so a
						// timeout leaves it for a retry.
						boolean success = latch.await(600000, TimeUnit.MILLISECONDS);
						if (success) {
							AppContext.coreSettings.setByteOption(2609, 0);
							AppContext.coreSettings.setFlag(2663, false);
							FileUtils.delete(recommendFilePath);
						}
						
					} catch (InterruptedException e) {
					}
				}
				// Always reached once the download was attempted, so a timeout or an interrupt
				// never leaves the downloading option stuck at 1.
				AppContext.coreSettings.setByteOption(2610, 0);
			}
		}

		// Same flow as the emoji branch, but each symbol package fetches only a thumbnail, so
		// there is one countdown per package.
		if (type == 1) {
			boolean isEmojiDownloading = AppContext.coreSettings.getByteOption(2781) == 1;
			boolean shouldDownloadEmoji = AppContext.coreSettings.getByteOption(2780) == 1;
			if (shouldDownloadEmoji && !isEmojiDownloading) {
				EmojiInitializer.initStorageDirs(Global.getContext());
				if (!Global.storageReady || !PermissionUtil.hasStoragePermission()) {
					return;
				}
				NetworkHelper.refreshNetworkState(Global.getContext());
				if (Global.networkType <= 0) {
					return;
				}

				String recommendFolderPath = getRecommendDir(type);
				if (recommendFolderPath == null) {
					return;
				}
				String recommendFilePath = recommendFolderPath + "sym_recommend";
				File recommendFile = new File(recommendFilePath);
				if (!recommendFile.exists()) {
					AppContext.coreSettings.setByteOption(2780, 0);
					AppContext.coreSettings.setByteOption(2781, 0);
					return;
				}

				byte[] bytes = FileUtils.readBytes(recommendFilePath, false);
				RecommendParser parser = new RecommendParser();
				String recommendDir;
                try {
                    recommendDir = PathManager.getInstance().getGlobalExternalPath("/.emoji/") + ".sym_recommend/";
                } catch (StoragePermissionException e) {
                    return;
                }
			
				parser.parseSymbol(Global.getContext(), new String(bytes), 50, 0);
				final EmojiPkg[] emojiPkgs = parser.packages;
				if (emojiPkgs == null || emojiPkgs.length == 0) {
					AppContext.coreSettings.setByteOption(2780, 0);
					AppContext.coreSettings.setByteOption(2780, 0);
				} else {
					final DownloadTaskRegistry manager = DownloadTaskRegistry.getInstance();
					AppContext.coreSettings.setByteOption(2781, 1);

					File[] list = new File(recommendDir).listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							return pathname.isDirectory() && pathname.getName().matches("[0-9]*");
						}
					});
					for (File file : list) {
						FileUtils.deleteDirectory(file.getAbsolutePath());
					}
					
					int count = 0;
					final CountDownLatch latch = new CountDownLatch(emojiPkgs.length);
					for (EmojiPkg emojiPkg : emojiPkgs) {
						count ++;
						final RecommendItem item = new RecommendItem();
						item.emoji = emojiPkg;
						item.path = recommendDir + item.emoji.uid + File.separator;
						// sourceKey is kept in extra, so saveItem writes it to the record and
						// parseItem restores it.
						item.extra = ((VersionedEmojiPkg)emojiPkg).sourceKey;

						if (item.emoji.getContent() != null) {
							latch.countDown();
						} else {
							item.emoji.refreshState();
							if (item.emoji.state == 3) {
								latch.countDown();
								continue;
							}
							item.sortKey = System.currentTimeMillis() + count;
							saveItem(item, true);
							// Symbol folders end up with the record file and this thumbnail only,
							// with no full image.
							String savePath = item.path + item.emoji.uid + "thumb.png";
							File tempFile = new File(savePath);
							if (tempFile.exists()) tempFile.delete();
							if (manager.findTask(manager.buildKey(item.emoji.thumbUrl, savePath)) == null) {
								BatchDownloadRequest.DownloadItem req = new BatchDownloadRequest.DownloadItem(item.emoji.thumbUrl, savePath);

								DownloadItem.StateListener stateListener = new DownloadItem.StateListener() {
									@Override
									public void onStateChange(DownloadItem requestItem, int stateCode) {
										if (stateCode == 3) {
											latch.countDown();
										}
									}
								};
								DownloadTask task = new DownloadTask(Global.getContext(), req, (byte) 2, stateListener);
								task.setNotify(false);
								task.start();
							}
						}
					}
					try {
						boolean success = latch.await(600000, TimeUnit.MILLISECONDS);
						if (success) {
							AppContext.coreSettings.setByteOption(2780, 0);
							AppContext.coreSettings.setFlag(2663, false);
							FileUtils.delete(recommendFilePath);
						}
						
					} catch (InterruptedException e) {
					}
				}
				AppContext.coreSettings.setByteOption(2781, 0);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy; flushPending and cleanInvalid change it in place.
	 */
	public ArrayList<RecommendItem> getItems(int type) {
		return items.get(type);
	}
	
	public boolean hasAny() {
		return items.get(2).size() > 0 || items.get(1).size() > 0 || items.get(0).size() > 0;
	}
	
	/**
	 * Only types 0 to 2 are answered; type 3 has a list but always reports false.
	 */
	public boolean hasItemsOfType(int type) {
		
		if (type != 1 && type != 2 && type != 0) {
			return false;
		}
		
		return items.get(type).size() > 0;
	}
	
	/**
	 * Loads folders into pendingItems on a new thread. The state goes 0 to 1 here, 2 inside the
	 * lock and 3 when done, and flushPending later sets it back to 0.
	 */
	public void loadAsync(final int[] types) {
		
		// Any load that is running or not yet merged blocks a new one, so pendingItems is never
		// rebuilt before flushPending consumes it.
		if (loadState > 0) {
			return;
		}
		loadState = 1;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the lock for the whole load makes flushPending, which takes the same
				// lock, wait until the lists are complete.
				synchronized (pendingItems) {
					loadState = 2;
					for (int type: types) {
						if (type < 0) continue;
						
						// 0:default emoji, 1:sym 2:emoji
						if (type == 0) continue;
						
						File[] list = getRecommendFiles(type);
						if (list == null || list.length == 0) {
							continue;
						}
						
						// Needed because flushPending clears the map after each merge.
						if (pendingItems.get(type) == null) {
							pendingItems.put(type, new ArrayList<RecommendItem>());
						}
						
						ArrayList<RecommendItem> dest = pendingItems.get(type);
						dest.clear();
						String recommendDir = getRecommendDir(type);
						if (recommendDir == null) {
							return;
						}
		
						// Saturation 0 makes the full emoji image draw in grayscale.
						ColorMatrix cm = new ColorMatrix();
						cm.setSaturation(0.0f);
						ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
						
						for (File folder: list) {
							String recommendId = folder.getName();
							RecommendItem ri = parseItem(recommendId, type);
							if (ri == null) {
								FileUtils.deleteDirectory(folder.getPath());
								continue;
							}
							ri.path = recommendDir + ri.emoji.uid + File.separator;
							ri.type = type;
							// Folders that fail any check below are deleted from disk, not just
							// skipped, so the next folder count in refresh matches the list.
							if (ri.emoji.getContent() != null) {
								FileUtils.deleteDirectory(folder.getPath());
								continue;
							}
							
							ri.emoji.refreshState();
							if (ri.emoji.state == 3) {
								FileUtils.deleteDirectory(folder.getPath());
								continue;
							}
							// Only emoji items carry a full image; symbol items rely on the
							// thumbnail alone.
							if (type == 2) {
								ri.image = new BitmapDrawable(ri.path + ri.emoji.uid + ".png");
								ri.image.setColorFilter(colorFilter);
								if (ri.image == null) {
									FileUtils.deleteDirectory(folder.getPath());
									continue;
								}
							}

							ri.thumbnail = BitmapFactory.decodeFile(ri.path + ri.emoji.uid + "thumb.png");
							if (ri.thumbnail == null) {
								FileUtils.deleteDirectory(folder.getPath());
								continue;
							}

							ri.state = (ri.emoji.state == 3) ? 3 : 0;
							dest.add(ri);
						}
		
						// Ascending sortKey, so packages appear in the order downloadRecommend
						// saved them.
						Collections.sort(dest, new Comparator<RecommendItem>() {
							public int compareBySortKey(RecommendItem ri1, RecommendItem ri2) {
								return ri1.sortKey > ri2.sortKey ? 1 : -1;
							}

							@Override
							public int compare(RecommendItem lhs, RecommendItem rhs) {
								return compareBySortKey(lhs, rhs);
							}
						});
					}
					loadState = 3;
				}
			}
		}).start();
	}

	/**
	 * Returns the folder for types 0 to 2, ending in a separator, or null for any other type or
	 * when storage permission is refused.
	 */
	public static String getRecommendDir(int type) {
		try {
			if (type == 0) {
				return PathManager.getInstance().getGlobalExternalPath("/.emoji/") + ".def_emoji_recommend/";
			} else if (type == 1) {
				return PathManager.getInstance().getGlobalExternalPath("/.emoji/") + ".sym_recommend/";
			} else if (type == 2) {
				return PathManager.getInstance().getGlobalExternalPath("/.emoji/") + ".emoji_recommend/";
			} else {
				return null;
			}
		} catch (StoragePermissionException e) {
			return null;
		}
	}
	
	/**
	 * Lists what refresh counts against the in-memory lists: for type 0 a single marker file, for
	 * types 1 and 2 numeric package folders. It returns null when the directory is missing or
	 * unavailable.
	 */
	public File[] getRecommendFiles(int type) {
		
		if (type == 0) {
			String recommendDir = getRecommendDir(type);
			if (recommendDir == null) {
				return null;
			}
			String absPath = recommendDir + "def_emoji_recommend";
			File file = new File(absPath);
			if (file.exists()) {
				return new File[] {file};
			} else {
				return null;
			}
			
			
		} else if (type == 1) {
			String recommendDir = getRecommendDir(type);
			if (recommendDir == null) {
				return null;
			}
			File dir = new File(recommendDir);
			if (dir.exists()) {
				File[] list = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// A symbol folder counts once it can be listed, whatever its contents.
						return pathname.isDirectory() && pathname.getName().matches("[0-9]*") && pathname.listFiles() != null;
					}
				});
				return list;
			} else {
				return null;
			}
		} else if (type == 2) {
			String recommendDir = getRecommendDir(type);
			if (recommendDir == null) {
				return null;
			}
			File dir = new File(recommendDir);
			if (dir.exists()) {
				File[] list = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname.isDirectory() && pathname.getName().matches("[0-9]*")) {
							File[] files = pathname.listFiles();
							// An emoji folder counts only with exactly three entries, such as the
							// record from saveItem plus the image and the thumbnail, so
							// half-finished downloads are not loaded.
							if (files != null && files.length == 3) {
								return true;
							}
						}
						return false;
					}
				});
				return list;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the item's record to path + uid inside its folder. The first eleven fields are joined
	 * by "##`##" and the last four by "##_##", so parseItem's first split gives 12 parts and the
	 * 12th splits into four. For example, flags 1, level 2, viewType 0 and sortOrder 5 become
	 * "1##_##2##_##0##_##5".
	 */
	public static void saveItem(RecommendItem ri, boolean reBuild) {
		StringBuffer sb = new StringBuffer(ri.emoji.uid)
							.append("##`##").append(ri.emoji.name)
							.append("##`##").append(ri.emoji.url)
							.append("##`##").append(ri.emoji.path)
							.append("##`##").append(ri.emoji.installDir)
							.append("##`##").append(ri.expireTime)
							.append("##`##").append(ri.status)
							.append("##`##").append(ri.emoji.thumbUrl)
							.append("##`##").append(ri.emoji.displayName)
							.append("##`##").append(ri.extra)
							.append("##`##").append(ri.sortKey)
							.append("##`##").append(ri.emoji.flags)
							.append("##_##").append(ri.emoji.level)
							.append("##_##").append(ri.emoji.viewType)
							.append("##_##").append(ri.emoji.sortOrder);

		// reBuild true deletes an existing folder first; false keeps the images and only rewrites
		// the record.
		File folder = new File(ri.path);
		if (folder.exists() && reBuild) {
			FileUtils.deleteDirectory(ri.path);
		}
		folder.mkdir();

		FileUtils.writeBytes(ri.path + ri.emoji.uid, sb.toString().getBytes());
	}
	
	/**
	 * Rebuilds an item from the record file named after the folder. It returns null on a missing
	 * or short record, a first field of 0 or any parse error, and loadAsync then deletes the
	 * folder.
	 */
	public RecommendItem parseItem(String recommendId, int type) {
		
		String recommendDir = getRecommendDir(type);
		if (recommendDir == null) {
			return null;
		}
		byte[] buf = FileUtils.readBytes(recommendDir + recommendId + File.separator + recommendId, false);
		if (buf == null || buf.length == 0) {
			return null;
		}
		// At least 12 parts are needed; a record with more still parses and the extra parts are
		// ignored.
		String[] split = new String(buf).split("##`##");
		if (split == null || split.length < 12) {
			return null;
		}
		EmojiPkg emoji;
		try {
			// The first field, written as emoji.uid, is read as the code passed to the package
			// factory; a non-numeric value throws and ends in null.
			int typeCode = Integer.valueOf(split[0]);
			if (typeCode == 0) {
				//忽略type=0
				return null;
			}
			RecommendItem item = new RecommendItem();
			if (type == 2) {
				emoji = EmojiPkgFactory.newEmojiPkg(typeCode);
			} else {
				emoji = EmojiPkgFactory.newVersionedPkg(typeCode);
			}
			// uid is taken from the new package's id, not from the first field.
			emoji.uid = emoji.id + "";
			emoji.name = split[1];
			emoji.url = split[2];
			emoji.path = split[3];
			emoji.installDir = split[4];
			item.expireTime = Long.valueOf(split[5]);
			item.status = Long.valueOf(split[6]);
			emoji.thumbUrl = split[7];
			emoji.displayName = split[8];
			item.extra = split[9];
			item.sortKey = Long.valueOf(split[10]);
			// The four trailing values are applied only when exactly four are present; otherwise
			// the package keeps the factory's values for them.
			String[] otherInfo = split[11].split("##_##");
			if (otherInfo != null && otherInfo.length == 4) {
				emoji.flags = Integer.valueOf(otherInfo[0]);
				emoji.level = Integer.valueOf(otherInfo[1]);
				emoji.viewType = Integer.valueOf(otherInfo[2]);
				emoji.sortOrder = Integer.valueOf(otherInfo[3]);
			}
			item.emoji = emoji;
			
			return item;
		} catch (Exception e) {
			return null;
		}
	}
}
