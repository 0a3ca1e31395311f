/*
 * Drives cloud lookups for the input method. startRequest builds a fresh CloudInfo and
 * CloudSetting from a BaseCloudTask and asks CloudDataManager whether the server is needed. It
 * then calls connect at once, or after the task's delay through a main-looper Handler. connect
 * hands the request to the ConversionEngine, which answers through toUI; toUI compares sequence
 * numbers, moves the shared AppContext.cloudState and lets the task show its result. setFinished
 * cancels queued connects and clears the busy mark of the CloudExecutor, which holds posted work
 * while a request is in flight.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.pub.CoreString;

public class CloudController implements UiCallback {

    public static boolean enabled = true;

    public static boolean searchEnabled = true;

    /**
     * Narrows the shared AppContext.cloudState to a byte; this file writes -1 (error), 0, 1
     * (waiting) and 2 (shown).
     */
    public static byte getState() {
        return (byte) AppContext.cloudState;
    }

    /**
     * The stored state follows nextState only while the current cloudSetting has cloud mode 1;
     * with no setting yet, or another mode, it is stored as 0. The switch still acts on nextState,
     * so in mode 2 a call with 1 stores 0 yet sets the holder index to -17.
     */
    public void setState(byte nextState) {
        if (cloudSetting != null && cloudSetting.getCloudMode() == 1) {
            AppContext.cloudState = nextState;
        } else {
            AppContext.cloudState = 0;
        }
        switch (nextState) {
            case -1:
            case 0:
                if (AppContext.coreStringHolder != null) {
                    AppContext.coreStringHolder.value = null;
                }
                break;
            case 1:
                if (AppContext.coreStringHolder != null) {
                    AppContext.coreStringHolder.index = -17;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A network type of 0 blocks everything. Mode 3 then allows only network type 3, and mode 1
     * rejects type 2 or a low-speed link; any other mode passes. For example, mode 1 on network
     * type 3 with lowSpeedNetwork false returns true.
     */
    public static boolean isSearchAllowed() {
        if (AppContext.networkType == 0) {
            return false;
        }
        if (ImeSettings.cloudInputMode == 3) {
            if (AppContext.networkType != 3) {
                return false;
            }
        } else if (ImeSettings.cloudInputMode == 1) {
            if (AppContext.networkType == 2 || AppContext.lowSpeedNetwork) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false only when the title is non-null and begins with the one character compared
     * below; a null title gives true.
     */
    public static boolean isChineseInput(CandidateProvider provider) {
        String title = provider.getTitle();
        if (title != null && title.charAt(0) == '\u82f1') {
            return false;
        }
        return true;
    }

    /**
     * Task of the latest startRequest that got past the option check; connect, toUI and the
     * delayed show runnable all act on whatever this field holds when they run.
     */
    protected BaseCloudTask task;
    /**
     * Built once with this controller as its callback, so every reply it gets arrives in toUI.
     */
    protected ConversionEngine udpRequest;
    /**
     * Created lazily on the main looper for delayed connects; startRequest and setFinished(true)
     * clear its queue, so only the newest delayed connect can fire.
     */
    private Handler handler;

    protected CloudInfo cloudInfo;
    protected CloudSetting cloudSetting;
    /**
     * Set when a request starts; toUI measures the 350 ms minimum display time from it.
     */
    private long startTime;

    public CloudController() {
        udpRequest = new ConversionEngine(this);
    }

    /**
     * Builds a separate setting the same way startRequest does, but uses the caller's checkId
     * instead of the current sequence. Unicode is set only for non-empty text, not merely
     * non-null. Passes the text to request.onSelect and asks CloudDataManager whether the request
     * data satisfies the setting; no controller field changes.
     */
    public static boolean checkSatisfy(InputTaskThread.InputRequest request, BaseCloudTask task_,
                                int checkId, ComposingBuffer buf) {
        CloudInfo info = new CloudInfo();
        CloudSetting setting = new CloudSetting();
        setting.setCloudMode(task_.getRequestType());
        setting.setTriggerLevel(task_.getCount());
        setting.requsetType = task_.getPriority();
        String word = task_.toText(buf);
        if (!TextUtils.isEmpty(word)) {
            setting.setUnicode(word);
        }
        setting.setCheckId(checkId);
        request.onSelect(word);
        return CloudDataManager.getInstance().isCoreInterfaceSatisfy(request.getCloudRequestData(),
                setting, info);
    }

    /**
     * Without an InputRequest the text comes from task.toText on the live composing buffer, and
     * the needConnectServer shortcut applies.
     */
    public final void request(BaseCloudTask task_) {
        startRequest(task_, null, AppContext.imeService.imeController
                .getComposingBuffer());
    }

    /**
     * With an InputRequest the text is the request's editor text, and the needConnectServer
     * shortcut is skipped.
     */
    public final void request(BaseCloudTask task_, InputTaskThread.InputRequest request) {
        startRequest(task_, request, AppContext.imeService.imeController
                .getComposingBuffer());
    }

    private final void startRequest(BaseCloudTask task_, InputTaskThread.InputRequest request, ComposingBuffer buf) {
        // Returns before touching any field while option 2439 of coreSettings is off.
        if (!AppContext.coreSettings.getFlag(2439)) {
            return;
        }

        // The holder must exist before setState or a task's showResult writes into it.
        if (AppContext.coreStringHolder == null) {
            AppContext.coreStringHolder = new CoreString();
        }
        task = task_;
        cloudInfo = new CloudInfo();
        // setState reads this setting's cloud mode, so every state written from here on depends on
        // this request's task type.
        cloudSetting = new CloudSetting();
        cloudSetting.setCloudMode(task.getRequestType());
        cloudSetting.setTriggerLevel(task.getCount());
        cloudSetting.requsetType = task.getPriority();
        String word;

        if (request != null) {
            word = request.getEditorText();
            task.onSelect(word);
        } else {
            word = task.toText(buf);
        }

        if (word != null) {
            cloudSetting.setUnicode(word);
        }
        // The setting carries the shared sequence as read now; toUI later compares the engine's
        // sequences against the same counter.
        cloudSetting.setCheckId(ConversionEngine.getSeq());
        // Only requests without an InputRequest can end here. If no server round trip is needed,
        // setFinished(true) sets state 0 and the task's skip check never runs.
        if (request == null && !CloudDataManager.getInstance()
                .needConnectServer(cloudSetting, cloudInfo)) {
            setFinished(true);
            return;
        }

        // Checked before onHide runs below, so it sees only flags that earlier calls on this task
        // set; the manager's mode and data stay untouched for skipped tasks.
        if (task.shouldSkip()) {
            return;
        }

        CloudDataManager.getInstance().setCloudMode(cloudSetting.getCloudMode());

        if (request != null && request.getCloudRequestData() != null) {
            CloudDataManager.getInstance().setReqData(request.getCloudRequestData());
        }

        task.onHide();

        // State 1 and task event 1 mark the request as waiting. startTime is recorded after them
        // for toUI's minimum wait.
        setState((byte) 1);
        task.onEvent((byte) 1);
        startTime = System.currentTimeMillis();

        // Drops a delayed connect of an earlier request so it cannot fire with this request's task
        // and setting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A zero delay connects on the calling thread; otherwise connect runs on the main looper
        // after getDelay milliseconds.
        if (task.getDelay() == 0) {
            connect();
        } else {
            setState((byte) 1);
            Message msg = Message.obtain();
            if (handler == null) {
                // The message content is ignored: any message triggers connect with whatever task
                // and setting are current when it runs.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        connect();
                    }
                };
            }
            handler.sendMessageDelayed(msg, task.getDelay());
        }
    }

    private void connect() {
        // Sends only when the manager holds request bytes, and marks the executor busy so posted
        // work waits for the reply. With no bytes, it shows the task's result at once and returns
        // to state 0.
        if (CloudDataManager.getInstance().getCloudRequsetData() != null) {
            executor.setBusy(true);
            udpRequest.sendRequest(task.getRequestType(), cloudSetting.requsetType);
        } else {
            task.showResult();
            setState((byte) 0);
        }
    }

    /**
     * A null data array counts as a failed reply and is recorded only when a network exists.
     * notifyUI sends an empty array, which counts as a reply. Pending and busy are cleared first,
     * which also releases work held by the executor.
     */
    @Override
    public void toUI(int status, String[] data) {
        if (data == null && AppContext.networkType != 0) {
            StatisticsManager.getInstance().record(222);
        }
        // An error state from an earlier reply is lifted back to 1 before this reply is judged.
        if (getState() == -1) {
            setState((byte) 1);
        }
        udpRequest.setPending(false);
        executor.setBusy(false);

        // A current reply with data and task items shows them. A current reply lacking either, or
        // a reply for an older sequence, sets event and state -1 but still calls showResult. With
        // no task, only the state changes.
        if (task != null) {
            if (udpRequest.isCurrentSeq()) {
                if (data == null || task.getItems() == null) {
                    task.onEvent((byte) -1);
                    setState((byte) -1);
                    task.showResult();
                } else {
                    if (cloudSetting.getCloudMode() == 1) {
                        // A mode 1 reply arriving after a cancel (state 0) is dropped without
                        // updating suggestions. Otherwise the show waits until 350 ms have passed
                        // since startRequest: a reply at 120 ms shows 230 ms later, one at 500 ms
                        // at once.
                        if (getState() == 0) {
                            return;
                        }
                        // keep the progress visible for at least 350 ms
                        long timerToMinWaitTime = 350 - (System.currentTimeMillis() - startTime);
                        long showDelay = timerToMinWaitTime < 0 ? 0 : timerToMinWaitTime;
                        // The sequence is captured now. If it has advanced before the delay ends,
                        // the result is dropped.
                        final int seq = this.udpRequest.getCurrentSeq();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A cancel during the wait also drops the result.
                                if (ConversionEngine.getSeq() != seq || getState() == 0) {
                                    return;
                                }
                                task.onEvent((byte) 2);
                                // Acknowledging this sequence makes the engine's isStale true for
                                // it.
                                udpRequest.saveAckSeq();
                                setState((byte) 2);
                                task.showResult();
                            }
                        }, showDelay);
                    } else {
                        // Other cloud modes show the result at once, with no minimum wait.
                        udpRequest.saveAckSeq();
                        setState((byte) 2);
                        task.showResult();
                    }
                }
            } else {
                task.onEvent((byte) -1);
                setState((byte) -1);
                task.showResult();
            }
        } else {
            setState((byte) -1);
        }
        // Runs on every path except the cancelled mode 1 return; on the delayed path it runs
        // before the result appears.
        AppContext.imeService.imeController.updateSuggestions();
    }

    /**
     * With cancel true, it drops delayed connects, sends task event 0 and sets state 0. In both
     * cases it clears the engine's pending mark and the executor's busy mark, which posts any held
     * work.
     */
    public final void setFinished(boolean cancel) {
        if (cancel) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (task != null) {
                task.onEvent((byte) 0);
            }
            setState((byte) 0);
        }
        if (udpRequest != null) {
            udpRequest.setPending(false);
        }
        executor.setBusy(false);
    }

    private CloudWhitelistUpdater cardState;

    /**
     * Created on first use and then reused; init calls this so the instance exists early.
     */
    public CloudWhitelistUpdater getCardState() {
        if (cardState == null) {
            cardState = new CloudWhitelistUpdater();
        }
        return cardState;
    }

    /**
     * Needs searchEnabled and a sug state already made by getSugController. This method never creates
     * one.
     */
    public boolean isCardReady() {
        if (!searchEnabled) {
            return false;
        }
        if (sugState == null) {
            return false;
        }
        return sugState.isActive();
    }

    private SugWhitelistManager sugState;

    /** The sug whitelist and sug icon list of the server config (their versions, the icon urls). */
    public SugWhitelistManager getSugController() {
        if (sugState == null) {
            sugState = new SugWhitelistManager();
        }
        return sugState;
    }

    public static boolean isValidType(int type) {
        // Accepts 2 through 40 only; canShowCloud rejects only 0 and values above 40, so 1 and
        // negatives pass there.
        return type > 1 && type <= 40;
    }

    public static boolean isEnabled() {
        // Needs both the static switch and a cloud input mode above 0.
        return enabled && ImeSettings.cloudInputMode > 0;
    }

    /**
     * Host type 1 refreshes the network type and APN from the context first. The same network
     * rules as isSearchAllowed then apply; other types use whatever networkType last held.
     */
    public static boolean canShowCloud(Context context, int hostType) {
        if (hostType == 0 || hostType > 40) {
            return false;
        }
        if (hostType == 1) {
            NetworkHelper.refreshNetworkType(context);
            NetworkHelper.refreshApn(context);
        }
        if (AppContext.networkType == 0) {
            return false;
        }

        if (ImeSettings.cloudInputMode == 3) {
            if (AppContext.networkType != 3) {
                return false;
            }
        } else if (ImeSettings.cloudInputMode == 1) {
            if (AppContext.networkType == 2 || AppContext.lowSpeedNetwork) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared by connect, toUI and setFinished, which toggle its busy mark around each request.
     */
    private final CloudExecutor executor = new CloudExecutor();
    private boolean active;

    /** The cloud input mode of the settings (0 off). */
    public static int getCloudMode() {
        return ImeSettings.cloudInputMode;
    }

    /** Makes the suggestion and card states ready for the first request. */
    public void init() {
        getSugController();
        getCardState();
        CloudDataManager.getInstance();
    }

    /** Turns cloud input on or off for the current input; off ends a pending request. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            setFinished(true);
        }
    }

    public boolean isActive() {
        return active;
    }

    public CloudExecutor getExecutor() {
        return executor;
    }

    /**
     * Runs work after the cloud request under way, if any: posted runnables run on the main thread
     * once no request is pending.
     */
    public static class CloudExecutor {
        /**
         * Both queued and direct work go through this main-looper handler, so every runnable runs
         * on the main thread, whoever calls post.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Touched only inside synchronized methods, so its reads and writes are guarded by the
         * executor's monitor.
         */
        private final java.util.List<Runnable> waiting = new java.util.ArrayList<>();
        private boolean busy;

        public synchronized boolean isBusy() {
            return busy;
        }

        /**
         * Clearing busy posts the queued runnables in the order they arrived, then empties the
         * list; setting busy true only changes the flag.
         */
        synchronized void setBusy(boolean busy) {
            this.busy = busy;
            if (!busy) {
                for (Runnable r : waiting) {
                    mainHandler.post(r);
                }
                waiting.clear();
            }
        }

        /**
         * While busy, the runnable waits in the list; otherwise it is posted at once. It never
         * runs directly on the calling thread.
         */
        public synchronized void post(Runnable r) {
            if (busy) {
                waiting.add(r);
            } else {
                mainHandler.post(r);
            }
        }
    }
}
