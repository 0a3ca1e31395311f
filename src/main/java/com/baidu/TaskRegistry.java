/*
 * Keeps a process-wide registry of DownloadItem objects by int id. At most ten are active at once,
 * and the rest wait in first-in order until a slot frees. Two more maps hold items set aside with
 * a level, keyed by the item's own key. resumeDeferred removes deferred items as it re-registers
 * them, but resumeQueued leaves queued items in their map. Each collection has its own lock and is
 * created on first use. resumeDeferred and resumeQueued call registerTask while holding
 * deferredLock or queuedLock, so tasksLock is taken inside those locks.
 */
package com.baidu;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;

public class TaskRegistry {
    /**
     * Equals 0x04000002, that is 67108866.
     */
    public static final int defaultKey = makeId((byte) 4, 2);
    private static SparseArray<Pair<DownloadItem, Integer>> deferredTasks;
    private static final Object deferredLock = new Object();
    /**
     * Holds active and waiting items alike, so its size counts both; it is null rather than empty
     * when nothing is registered.
     */
    private static SparseArray<DownloadItem> tasksById;
    private static final Object tasksLock = new Object();
    private static SparseArray<Pair<DownloadItem, Integer>> queuedTasks;
    private static final Object queuedLock = new Object();
    /**
     * Ids of registered items not yet activated, oldest first. It is null rather than empty when
     * nothing waits, so whenever it is not null it has at least one element.
     */
    private static ArrayList<Integer> pendingIds;

    // At most 10 registered tasks are active; the ids of the others wait in pendingIds.
    static void registerTask(int id, DownloadItem downloadItem) {
        DownloadItem previous = null;
        synchronized (tasksLock) {
            if (downloadItem == null) {
                return;
            }
            if (tasksById == null) {
                tasksById = new SparseArray();
            }
            previous = tasksById.get(id);
            if (previous != null) {
                // Registering under an id that is already in use releases the old item, unless it
                // is the same item again (e.g. executed anew after a cancel). Either way the id
                // keeps its place: a replaced item that was still waiting leaves its place in
                // pendingIds to the new one, and a replaced active item hands over its slot, so
                // the item is started unless the id is still waiting.
                if (previous != downloadItem) {
                    previous.release();
                    tasksById.put(id, downloadItem);
                }
                if (pendingIds == null || !pendingIds.contains(Integer.valueOf(id))) {
                    downloadItem.activate();
                }
                return;
            }
            tasksById.put(id, downloadItem);
            // The size includes the new item, so the 11th distinct id registered while ten are
            // present is the first to wait.
            if (tasksById.size() <= 10) {
                downloadItem.activate();
            } else {
                if (pendingIds == null) {
                    pendingIds = new ArrayList();
                }
                pendingIds.add(Integer.valueOf(id));
            }
        }
    }

    /**
     * Removes the entry only when downloadItem is the object currently registered, so a replaced
     * item cannot remove its successor. Removing a waiting id just drops it from the wait list.
     * Removing any other id activates the oldest waiting item and drops that id from the list.
     */
    public static void unregisterTask(int id, DownloadItem downloadItem) {
        synchronized (tasksLock) {
            if (tasksById != null) {
                if (tasksById.get(id) == downloadItem) {
                    tasksById.remove(id);
                    if (pendingIds != null) {
                        if (pendingIds.contains(Integer.valueOf(id))) {
                            pendingIds.remove(Integer.valueOf(id));
                        } else {
                            tasksById.get(pendingIds.get(0).intValue()).activate();
                            pendingIds.remove(0);
                        }
                        if (pendingIds.size() == 0) {
                            pendingIds = null;
                        }
                    }
                    if (tasksById.size() == 0) {
                        tasksById = null;
                    }
                }
            }
        }
    }

    /**
     * Registered items are cancelled, while deferred and queued items are dropped without a
     * cancel. The keys are copied first, so the loop walks a fixed list even if a cancel changes
     * tasksById.
     */
    public static void clearAll() {
        synchronized (deferredLock) {
            deferredTasks = null;
        }
        synchronized (tasksLock) {
            pendingIds = null;
            if (tasksById != null) {
                int[] keys = new int[tasksById.size()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = tasksById.keyAt(i);
                }
                for (int key : keys) {
                    tasksById.get(key).cancel();
                }
                tasksById = null;
            }
        }
        synchronized (queuedLock) {
            queuedTasks = null;
        }
    }

    public static DownloadItem getTask(int id) {
        DownloadItem downloadItem = null;
        synchronized (tasksLock) {
            if (tasksById != null) {
                downloadItem = tasksById.get(id);
            }
        }
        return downloadItem;
    }

    /**
     * Looks up the item registered under id and returns the level it was deferred or queued with,
     * checking the deferred map first. Returns -1 when the item is in neither map. That includes
     * an unregistered id, since every stored pair holds a non-null item.
     */
    public static int getTaskPriority(int id) {
        DownloadItem task = getTask(id);
        synchronized (deferredLock) {
            if (deferredTasks != null) {
                for (int size = deferredTasks.size() - 1; size >= 0; size--) {
                    Pair pair = (Pair) deferredTasks.valueAt(size);
                    if (pair.first == task) {
                        return ((Integer) pair.second).intValue();
                    }
                }
            }
        }
        synchronized (queuedLock) {
            if (queuedTasks != null) {
                for (int size = queuedTasks.size() - 1; size >= 0; size--) {
                    Pair pair = (Pair) queuedTasks.valueAt(size);
                    if (pair.first == task) {
                        return ((Integer) pair.second).intValue();
                    }
                }
            }
            return -1;
        }
    }

    public static boolean hasTask(int id) {
        boolean found = false;
        synchronized (tasksLock) {
            if (!(tasksById == null || tasksById.get(id) == null)) {
                found = true;
            }
        }
        return found;
    }

    public static void cancelTask(int id) {
        DownloadItem task = getTask(id);
        if (task != null) {
            task.cancel();
        }
    }

    public static void deferTask(Context context, DownloadItem downloadItem) {
        // Level 4 is resumed only by resumeDeferred with maxLevel 4 or more.
        deferTaskAt(context, downloadItem, 4);
    }

    /**
     * A later call for the same key replaces the earlier pair.
     */
    public static void deferTaskAt(Context context, DownloadItem downloadItem, int level) {
        synchronized (deferredLock) {
            if (deferredTasks == null) {
                deferredTasks = new SparseArray();
            }
            deferredTasks.put(downloadItem.getKey(), new Pair(downloadItem, Integer.valueOf(level)));
        }
    }

    public static void removeDeferred(int key) {
        synchronized (deferredLock) {
            if (deferredTasks == null) {
                return;
            }
            deferredTasks.remove(key);
        }
    }

    /**
     * Works like deferTaskAt, but entries here stay after resumeQueued registers them.
     */
    public static void queueTask(DownloadItem downloadItem, int level) {
        synchronized (queuedLock) {
            if (queuedTasks == null) {
                queuedTasks = new SparseArray();
            }
            queuedTasks.put(downloadItem.getKey(), new Pair(downloadItem, Integer.valueOf(level)));
        }
    }

    public static void removeQueued(int key) {
        synchronized (queuedLock) {
            if (queuedTasks == null) {
                return;
            }
            queuedTasks.remove(key);
        }
    }

    /**
     * Every deferred task whose level is at most maxLevel is registered and removed. The rest stay
     * deferred. Queued tasks are then handled the same way.
     */
    public static void resumeDeferred(int maxLevel) {
        synchronized (deferredLock) {
            if (deferredTasks != null) {
                // Walking from the last index down lets the current entry be removed without
                // shifting the entries not yet visited. Example: with maxLevel 3, an entry at
                // level 4 stays and one at level 2 is registered.
                for (int size = deferredTasks.size() - 1; size >= 0; size--) {
                    int keyAt = deferredTasks.keyAt(size);
                    Pair pair = (Pair) deferredTasks.valueAt(size);
                    if (maxLevel >= ((Integer) pair.second).intValue()) {
                        registerTask(keyAt, (DownloadItem) pair.first);
                        deferredTasks.remove(keyAt);
                    }
                }
            }
        }
        resumeQueued(maxLevel);
    }

    private static void resumeQueued(int maxLevel) {
        synchronized (queuedLock) {
            if (queuedTasks != null) {
                // Tasks at or below maxLevel are registered and the others are cancelled. In both
                // cases the entries stay in queuedTasks.
                for (int size = queuedTasks.size() - 1; size >= 0; size--) {
                    int keyAt = queuedTasks.keyAt(size);
                    Pair pair = (Pair) queuedTasks.valueAt(size);
                    if (maxLevel >= ((Integer) pair.second).intValue()) {
                        registerTask(keyAt, (DownloadItem) pair.first);
                    } else if (pair.first != null) {
                        ((DownloadItem) pair.first).cancel();
                    }
                }
            }
        }
    }

    // Top byte holds the type, the low 24 bits the sequence number.
    public static int makeId(byte type, int sequence) {
        // Example: type 4 and sequence 2 give 0x04000002, and a sequence of 0x1000001 keeps only
        // 0x000001. A negative type byte sign-extends, so the id comes out negative.
        return (type << 24) | (sequence & 16777215);
    }
}
