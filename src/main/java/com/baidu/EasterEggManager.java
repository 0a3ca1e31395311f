/*
 * Loads easter-egg scenes by id on one background thread and hands the result back to the main
 * looper through CallbackDispatcher, which calls the manager's own listener. On success the
 * listener stores the new scene list and calls tryPlayScenes, which plays every scene and records
 * a stat per scene. On failure it releases whatever scenes were built. The pendingPlay and
 * released flags, shared by all these paths, decide whether a later tryPlayScenes or releaseIf
 * plays or releases.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasterEggManager {
    /**
     * Each scene keeps its config and play-time files in a subfolder of this path named by its
     * numeric id.
     */
    public static final String PANEL_PATH = PathManager.getInstance().getPrivateExternalFilesPath("/panel_easteregg/");

    final private String sceneConfigKey;

/**
 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
 */
private static volatile EasterEggManager instance;
private List<EasterEggScene> scenes;
private ExecutorService executor;
private LoadCallback listener;
/**
 * True once scenes have played, or after a load request with no ids; while true, tryPlayScenes and
 * releaseIf release instead of playing.
 */
private boolean pendingPlay;
/**
 * Makes releaseScenes act once per batch; a newly delivered batch resets it to false.
 */
private boolean released;

private EasterEggManager() {
this.sceneConfigKey = PathManager.getInstance().getPrivateFilesPath("easter_egg_scene");
scenes = new ArrayList<EasterEggScene>();
executor = Executors.newSingleThreadExecutor();

// Runs on the main thread, because SceneLoader wraps it in a CallbackDispatcher bound to the main
// looper.
listener = new LoadCallback() {
@Override
public void onScenesLoaded(List<EasterEggScene> scenes) {
EasterEggManager.this.scenes = scenes;
released = false;
pendingPlay = false;
tryPlayScenes();
}

@Override
public void onScenesFailed(List<EasterEggScene> scenes) {
// The partial list is kept so releaseScenes can release every scene built before and including the
// one that failed.
EasterEggManager.this.scenes = scenes;
released = false;
releaseScenes();
}
};
}

public static EasterEggManager getInstance() {
    if (instance == null) {
        synchronized(EasterEggManager.class) {
          if (instance == null) {
          instance = new EasterEggManager();
          }
        }
    }

return instance;
}

public void loadScenes(char[] sceneIds) {
if (sceneIds == null || sceneIds.length == 0) {
       // With nothing to load, the next tryPlayScenes releases the current scenes rather than
       // playing them.
       pendingPlay = true;
       return;
    }
    
// Old scenes are released right away on the caller's thread; the new load runs later on the
// executor.
if (scenes.size() != 0) {
       releaseScenes();
    }
    
// The single-thread executor runs loads one at a time, in request order.
executor.execute(new SceneLoader(sceneIds, listener));
}

public void tryPlayScenes() {
if (scenes == null || scenes.size() == 0 || pendingPlay) {
releaseScenes();
return;
}

boolean playNow = true;
for (EasterEggScene scene : scenes) {
// Scenes play at once only if every scene asks for it. Otherwise they play when nothing is being
// composed.
playNow &= scene.isPlayImmediately();
}

// An "isComposing" result of true defers playback unless every scene asked to play immediately.
if (playNow || !InputCoreManager.imeService.imeController.isComposing()) {
for (EasterEggScene scene : scenes) {
scene.play();
StatManager.getInstance().record(50078, scene.getToken());
}

// Marks this batch as played so the next tryPlayScenes or releaseIf call releases it.
pendingPlay = true;
}
}

public void releaseIf(boolean releaseNow) {
if (releaseNow || pendingPlay) {
releaseScenes();
}
}

/**
 * Clears the very list the loader delivered, after releasing each scene's elements.
 */
private void releaseScenes() {
if (!released) {
for (EasterEggScene scene : scenes) {
scene.release();
}
scenes.clear();
released = true;
pendingPlay = false;
}
}

static class SceneLoader implements Runnable {
        private char[] sceneIds;
        private LoadCallback callback;

        public SceneLoader(char[] scenes, LoadCallback cb) {
            sceneIds = scenes;
            // The wrapper posts results to the main looper instead of calling back on the executor
            // thread.
            callback = CallbackDispatcher.wrap(cb, Looper.getMainLooper());
        }

        @Override
        public void run() {
            List<EasterEggScene> scenes = new ArrayList<EasterEggScene>();
            for (char id : sceneIds) {
                EasterEggScene scene = new EasterEggScene(id);
                scenes.add(scene);
                // Loading stops at the first failure; with three ids where the second fails,
                // onScenesFailed receives a list of two scenes.
                if (!scene.load()) {
                    callback.onScenesFailed(scenes);
                    return;
                }
            }

            callback.onScenesLoaded(scenes);
        }
    }

    static final class CallbackDispatcher implements LoadCallback {
        public static CallbackDispatcher wrap(LoadCallback callback, Looper looper) {
            return new CallbackDispatcher(callback, looper);
        }

        private CallbackHandler handler;
        private LoadCallback callback;

        public CallbackDispatcher(LoadCallback callback, Looper looper) {
            this.callback = callback;
            handler = new CallbackHandler(this, looper);
        }

        // Failures thrown by the wrapped callback are ignored.
        private void dispatch(int what, List<EasterEggScene> scenes) {
            // Message code 0 means loaded and 1 means failed; any other code is dropped.
            switch (what) {
                case 0: {
                    try {
                        callback.onScenesLoaded(scenes);
                    } catch (Throwable ignore) {
                    }
                    break;
                }
                case 1: {
                    try {
                        callback.onScenesFailed(scenes);
                    } catch (Throwable ignore) {
                    }
                    break;
                }
            }
        }

        private void post(int what, List<EasterEggScene> scenes) {
            // With a null callback nothing is posted.
            if (callback != null) {
                handler.obtainMessage(what, scenes).sendToTarget();
            }
        }

        @Override
        public void onScenesLoaded(List<EasterEggScene> scenes) {
            post(0, scenes);
        }

        @Override
        public void onScenesFailed(List<EasterEggScene> scenes) {
            post(1, scenes);
        }

        static class CallbackHandler extends Handler {
            private CallbackDispatcher owner;

            CallbackHandler(CallbackDispatcher dispatcher, Looper looper) {
                super(looper);
                owner = dispatcher;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // The list travels as the message object; a null object reaches the callback as
                // null.
                owner.dispatch(msg.what, msg.obj == null ? null : (List<EasterEggScene>) msg.obj);
            }
        }
    }

    interface LoadCallback {
        void onScenesLoaded(List<EasterEggScene> scenes);
    
        void onScenesFailed(List<EasterEggScene> scenes);
    }
}
