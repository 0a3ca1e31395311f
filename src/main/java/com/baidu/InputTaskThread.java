/*
 * Runs input processing on a background worker thread and hands each result to the UI thread.
 * Other code queues PendingRequest items on the controller and calls requestRun; run wakes, and
 * processPending drains those items and the pending ImeState into stagedSnapshot, applies the
 * candidates and rebuilds the candidate list there. When a candidate was applied, scheduleCommit
 * copies stagedSnapshot into workingSnapshot and posts a Runnable that copies that state into the
 * live CandidateManager, CandidateProvider and ComposingBuffer, then sends any cloud request.
 * workingSnapshot is the only state both threads touch, and its own monitor guards it.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.manage.CloudRequestData;
import com.baidu.input_heisha.ImeService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 调度数据
 */
public class InputTaskThread extends Thread {
	/**
	 * Candidates drained from the controller for the current pass; processPending clears the list
	 * at the end of every pass.
	 */
	private ArrayList<CandidateInfo> pendingItems = new ArrayList<CandidateInfo>();
	private ImeService imeService;
	/**
	 * The live objects in inputHandler, displayState and uiState change here only inside the
	 * commit Runnable, which is posted to the main looper or the view's queue.
	 */
	private CandidateManager inputHandler;
	private ComposingBuffer uiState;
	private CandidateProvider displayState;
	/**
	 * Handoff copy between threads: the worker writes it in scheduleCommit and the commit Runnable
	 * reads it, both while holding its monitor.
	 */
	private Snapshot workingSnapshot;
	/**
	 * Holds the state that collectPending and processPending build before it is published.
	 */
	private Snapshot stagedSnapshot;
	/**
	 * 是否有待处理的任务
	 */
	private boolean runPending = true;
	/**
	 * 界面刷新的任务，放入view的任务列表
	 */
	private List<Runnable> tasks = new ArrayList<Runnable>();

	/**
	 * Set by cancel and cleared each time the loop goes idle.
	 */
	private volatile boolean cancelled = false;
	private ImeState imeState;
	private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

	public InputTaskThread(ImeService imeService, CandidateManager candidateManager, CandidateProvider candidateProvider, ComposingBuffer composingBuffer) {
		workingSnapshot = new Snapshot(imeService);
		stagedSnapshot = new Snapshot(imeService);
		imeState = new ImeState();
		this.imeService = imeService;
		this.inputHandler = candidateManager;
		this.uiState = composingBuffer;
		this.displayState = candidateProvider;
	}

	/**
	 * 只有有任务就一直执行processPending，没有任务就执行wait
	 */
	@Override
	public void run() {
		// processPending runs outside the monitor, so requestRun can set runPending during a pass;
		// the next loop picks that up, and several calls made before then merge into a single
		// pass.
		boolean flag = true;
		while (true) {
			try {
				synchronized (this) {
					while (true) {
						if (this.runPending) {
							flag = this.runPending;
							this.runPending = false;
						}
						if (flag) {
							break;
						}
						// Before waiting, clears the cancel mark and wakes any thread waiting on
						// this object, since no run is pending.
						this.cancelled = false;
						notifyAll();
						wait();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt does not end the thread: flag is still false, so the loop goes back
				// and checks runPending again.
				e.printStackTrace();
			}
			if (flag) {
				processPending();
				flag = false;
			}
		}
	}

	public void requestRun() {
		synchronized (this) {
			this.runPending = true;
			notifyAll();
		}
	}

	/**
	 * 处理缓存的消息
	 */
	public void collectPending() {
		// Locks the controller's composing buffer, so the queue, the pending state and the buffer
		// are read together.
		synchronized (imeService.imeController.composingBuffer) {
			List<PendingRequest> requests = imeService.imeController.pendingRequests;
			boolean flagged = false;
			if (requests != null) {
				Iterator<PendingRequest> iterator = requests.iterator();
				while (iterator.hasNext()) {
					PendingRequest request = iterator.next();
					if (request != null) {
						// Only a null wrapper is skipped; a wrapper holding a null candidate still
						// adds a null entry, which applyItem later ignores.
						this.pendingItems.add(request.getRequest());
						if (request.isFlagged()) {
							flagged = true;
						}
					}
				}
			}
			imeService.imeController.pendingRequests.clear();
			this.imeState.copy(imeService.imeController.pendingState);
			this.stagedSnapshot.inputRequest.trigger.copy(this.imeState.stateData.trigger);
			// StateData.copy does not carry requestId, so it is read straight from the
			// controller's pending state.
			this.stagedSnapshot.inputRequest.requestId = imeService.imeController.pendingState.getStateData().requestId;
			if (flagged) {
				// Without a flagged request, the staged buffer keeps its text from the previous
				// pass.
				this.stagedSnapshot.composingBuffer.copy(imeService.imeController.composingBuffer);
			}
		}
	}

	public boolean applyItem(byte mode, ComposingBuffer composingBuffer, CandidateProvider candidateProvider, CandidateInfo item) {
		boolean applied = false;
		if (item != null) {
			// Each applied candidate resets the selection to the first entry and reapplies the
			// mode limits before it is added.
			candidateProvider.setSelectedIndex(0);
			composingBuffer.setMode(mode);
			composingBuffer.configureLimits(mode);
			applied = composingBuffer.addCandidate(item);
		}
		return applied;
	}

	/**
	 * Returns the result of the last item only, and true for a null or empty list; for example,
	 * results false then true give true, and true then false give false.
	 */
	public boolean applyItems(byte mode, ComposingBuffer composingBuffer, CandidateProvider candidateProvider, List<CandidateInfo> items) {
		boolean applied = true;
		int i = 0;
		if (items != null) {
			if (items.size() != 0) {
				i = 0;
				while (i < items.size()) {
					applied = applyItem(mode, composingBuffer, candidateProvider, items.get(i));
					i++;
				}
			}
		}
		return applied;
	}

	public void processPending() {
		collectPending();
		boolean loggingEnabled = stagedSnapshot.composingBuffer.isLoggingEnabled();
		boolean applied = false;
		// The normal path adds every item and then builds once. When logging is enabled or the
		// input is special, the candidate list is rebuilt after each successful item instead. In
		// the normal path an empty queue still counts as applied and leads to a commit, while in
		// the other path it leads only to a redraw.
		if (!loggingEnabled && !stagedSnapshot.composingBuffer.isSpecialInput()) {
			applied = applyItems(stagedSnapshot.composingBuffer.getMode(), stagedSnapshot.composingBuffer, stagedSnapshot.candidateProvider, pendingItems);
			if (applied) {
				stagedSnapshot.composingBuffer.buildInputText(imeState.mode);
				imeService.imeController.getCandidateBuilder().build(stagedSnapshot.composingBuffer, stagedSnapshot.candidateManager, stagedSnapshot.candidateProvider);
			}
		} else if (pendingItems != null && pendingItems.size() > 0) {
			for (CandidateInfo item : pendingItems) {
				if (item != null) {
					applied = applyItem(stagedSnapshot.composingBuffer.getMode(), stagedSnapshot.composingBuffer, stagedSnapshot.candidateProvider, item);
					if (applied) {
						stagedSnapshot.composingBuffer.buildInputText(imeState.mode);
						imeService.imeController.getCandidateBuilder().build(stagedSnapshot.composingBuffer, stagedSnapshot.candidateManager, stagedSnapshot.candidateProvider);
					}
				}
			}
		}
		if (applied) {
			stagedSnapshot.candidateManager.updateCandidates(0, imeState.mode);
			if (imeState.hotLetterFlag) {
				AppContext.inputCore.PlGetHotLetter(stagedSnapshot.letterHints);
			}
			// The request id advances through ConversionEngine.incSeq once for each pending item.
			for (int i = 0; i < this.pendingItems.size(); i++) {
				stagedSnapshot.inputRequest.requestId = ConversionEngine.incSeq(stagedSnapshot.inputRequest.requestId);
			}
			stagedSnapshot.inputRequest.getCloudRequestData().reset();
			//云输入
			if ((imeState.stateData.dirty) && ((imeState.stateData.trigger.level != 1) || ((isSimpleList(pendingItems)) && (CloudController.isChineseInput(this.stagedSnapshot.candidateProvider)) && (CloudController.isValidType(this.stagedSnapshot.composingBuffer.getTextLength()))))) {
				imeService.imeController.requestCloudInput(stagedSnapshot.inputRequest, stagedSnapshot.candidateManager, stagedSnapshot.composingBuffer);
			}
			if (imeState.redrawFlag) {
				stagedSnapshot.candidateManager.loadKeyword();
			}
			scheduleCommit();
		} else {
			refreshView();
		}
		this.pendingItems.clear();
	}

	/**
	 * Returns false for a null or empty list, for any null item, or for any item with bit value 2
	 * set in flags; for example, flags 3 gives 3 & 2 = 2, so the result is false, while flags 1
	 * passes.
	 */
	private boolean isSimpleList(List<CandidateInfo> infoList) {
		if ((infoList != null) && (infoList.size() != 0)) {
			for (int i = 0; i < infoList.size(); i++) {
				CandidateInfo info = infoList.get(i);
				if (info != null) {
					if ((info.flags & 2) != 0) {
						return false;
					}
				} else return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only trigger levels 1 and 2 start a cloud task; other levels send nothing. The level is read
	 * from request, which was copied from workingSnapshot.
	 */
	private void sendCloudRequest(InputRequest request) {
		// The candidate strings come from the live CandidateManager, which the commit Runnable has
		// already updated from workingSnapshot.
		String[] candidateStrings = this.inputHandler.getw();
		BaseCloudTask cloudTask = null;
		if (request.trigger.level == 1) {
			cloudTask = new CloudResultTask(0, AppContext.imeService.imeController, candidateStrings, null, request.trigger.count);
		} else {
			if (request.trigger.level == 2) {
				cloudTask = new SugCloudTask(0, AppContext.imeService.imeController, candidateStrings, null);
			}
		}
		if (cloudTask != null) {
			this.imeService.imeController.cloudController.request(cloudTask, request);
		}
	}

	private void scheduleCommit() {
		// Publishing under the monitor keeps the UI Runnable from reading a half-copied snapshot.
		synchronized (this.workingSnapshot) {
			this.workingSnapshot.copy(this.stagedSnapshot);
		}
		Runnable commitTask = new Runnable() {
			@Override
			public void run() {
				InputRequest request = null;
				byte[] letterHints = null;
				boolean needCloud = false;
				synchronized (workingSnapshot) {
					inputHandler.copyStateFrom(workingSnapshot.candidateManager);
					InputTaskThread.this.displayState.copy(workingSnapshot.candidateProvider);
					InputTaskThread.this.uiState.copy(workingSnapshot.composingBuffer);
					if (workingSnapshot.letterHints != null) {
						// The hints are cloned inside the lock, so a later publish cannot change
						// what is handed to KeyboardPanel.
						letterHints = (byte[]) workingSnapshot.letterHints.clone();
					}
					ConversionEngine.setSeq(InputTaskThread.this.workingSnapshot.inputRequest.requestId);
					if ((workingSnapshot.inputRequest.cloudRequest != null) && (workingSnapshot.inputRequest.cloudRequest.isRequestCloudInput())) {
						// The request is copied into a fresh object, so the cloud call after the
						// lock does not read workingSnapshot while the worker may overwrite it.
						request = new InputRequest();
						request.copy(workingSnapshot.inputRequest);
						needCloud = true;
					}
				}
				InputTaskThread.this.imeService.imeController.setBusy(false);
				if ((needCloud) && (request != null)) {
					sendCloudRequest(request);
				} else {
					// With no cloud request pending, the cloud controller is marked finished right
					// away.
					InputTaskThread.this.imeService.imeController.cloudController.setFinished(true);
				}
				finishInput();
				EmojiCandidateBuilder.sendDelayed(2);
				if (imeState.hotLetterFlag) {
					if (InputTaskThread.this.uiState.getText() != null) {
						KeyboardPanel.setLetterHints(letterHints);
					} else {
						KeyboardPanel.resetLetterHints();
					}
				}
				InputTaskThread.this.refreshView();
				// The task takes itself off the tasks list once it has run, so runAndClearTasks no
				// longer sees it.
				InputTaskThread.this.removeTask(this);
			}
		};
		// Registered before posting, so runAndClearTasks can find the task even before the queue
		// runs it.
		addTask(commitTask);
		// A hidden soft keyboard (hardware-key mode) has no window, so its queue would hold the task.
		if (AppContext.imeService.softKeyboardView.getHostView().isAttachedToWindow()) {
			AppContext.imeService.softKeyboardView.postRunnable(commitTask);
		} else {
			mainHandler.post(commitTask);
		}
	}

	private void refreshView() {
		if (AppContext.imeService.softKeyboardView != null) {
			// postInvalidate may be called from the worker thread as well as the UI thread.
			AppContext.imeService.softKeyboardView.postInvalidate();
		}
	}

	private void finishInput() {
		this.imeService.imeController.onInputFinished();
	}

	/**
	 * 标记需要被取消
	 */
	public void cancel() {
		this.cancelled = true;
	}

	public void addTask(Runnable runnable) {
		synchronized (this.tasks) {
			this.tasks.add(runnable);
			return;
		}
	}

	public void removeTask(Runnable runnable) {
		synchronized (this.tasks) {
			this.tasks.remove(runnable);
			return;
		}
	}

	/**
	 * Runs only the newest queued commit, at once on the calling thread. Its run calls removeTask,
	 * which works because Java monitors are reentrant. Older commits are taken off both queues and
	 * dropped without running.
	 */
	public void runAndClearTasks() {
		synchronized (this.tasks) {
			if (this.tasks.size() > 0) {
				Runnable lastTask = this.tasks.get(this.tasks.size() - 1);
				if (lastTask != null) {
					lastTask.run();
					AppContext.imeService.softKeyboardView.removeCallbacks(lastTask);
					mainHandler.removeCallbacks(lastTask);
				}
				for (int i = this.tasks.size() - 1; i >= 0; i--) {
					Runnable task = this.tasks.get(i);
					if ((task != null) && (AppContext.imeService != null)) {
						mainHandler.removeCallbacks(task);
						if (AppContext.imeService.softKeyboardView != null) {
							AppContext.imeService.softKeyboardView.removeCallbacks(task);
						}
					}
				}
				this.tasks.clear();
			}
			return;
		}
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Copy of the controller's pending state for one pass: the input mode, dirty and trigger data,
	 * and the hot-letter and redraw switches.
	 */
	public class ImeState implements MarkerInterface {
		private byte mode;
		private StateData stateData = new StateData();
		private boolean hotLetterFlag;
		private boolean redrawFlag = false;

		public StateData getStateData() {
			return this.stateData;
		}

		public void setRedrawFlag(boolean redrawFlag) {
			this.redrawFlag = redrawFlag;
		}

		public void setMode(byte mode) {
			this.mode = mode;
		}

		public void setHotLetterFlag(boolean hotLetterFlag) {
			this.hotLetterFlag = hotLetterFlag;
		}

		/** Sets the state up again: its data is worked out anew and it is drawn again. */
		public void init() {
			this.stateData.setDirty(true);
			this.redrawFlag = true;
		}

		/**
		 * Copies every field except StateData.requestId, which StateData.copy leaves alone.
		 */
		public void copy(MarkerInterface other) {
			if ((other != null) &&
					(other instanceof ImeState)) {
				ImeState imeState = (ImeState) other;
				this.stateData.copy(imeState.stateData);
				this.redrawFlag = imeState.redrawFlag;
				this.mode = imeState.mode;
				this.hotLetterFlag = imeState.hotLetterFlag;
			}
		}

		public class StateData implements MarkerInterface {
			int requestId;
			boolean dirty = false;
			TriggerState trigger = new TriggerState();

			StateData() {
			}

			public void setDirty(boolean dirty) {
				this.dirty = dirty;
			}

			public void setRequestId(int requestId) {
				this.requestId = requestId;
			}

			public TriggerState getTrigger() {
				return this.trigger;
			}

			public void copy(MarkerInterface other) {
				if ((other != null) &&
						((other instanceof StateData))) {
					StateData stateData = (StateData) other;
					this.dirty = stateData.dirty;
					this.trigger.copy(stateData.trigger);
				}
			}
		}
	}

	public class TriggerState implements MarkerInterface {
		private int count;
		//触发级别
		private byte level;

		public byte getLevel() {
			return level;
		}

		public int getCount() {
			return this.count;
		}

		public void setLevel(byte level) {
			this.level = level;
		}

		/**
		 * Despite its name, this stores count; the level is stored by setLevel.
		 */
		public void setTriggerLevel(int count) {
			this.count = count;
		}

		public void copy(MarkerInterface other) {
			if ((other != null) && (other instanceof TriggerState)) {
				TriggerState triggerState = (TriggerState) other;
				this.level = triggerState.level;
				this.count = triggerState.count;
			}
		}
	}

	public class InputRequest implements MarkerInterface {
		private String editorText;
		private TriggerState trigger = new TriggerState();
		private CloudRequestData cloudRequest = new CloudRequestData();
		private int requestId = 0;

		InputRequest() {
		}

		public int getRequestId() {
			return this.requestId;
		}

		public String getEditorText() {
			return this.editorText;
		}

		public void onSelect(String editorText) {
			this.editorText = editorText;
		}

		public CloudRequestData getCloudRequestData() {
			return this.cloudRequest;
		}

		public TriggerState getTrigger() {
			return this.trigger;
		}

		/**
		 * Copies the trigger, the cloud data, the id and the editor text, so the copy can be sent
		 * without the source.
		 */
		public void copy(MarkerInterface other) {
			if ((other != null) &&
					((other instanceof InputRequest))) {
				InputRequest inputRequest = (InputRequest) other;
				this.trigger.copy(inputRequest.trigger);
				this.cloudRequest.copy(inputRequest.cloudRequest);
				this.requestId = inputRequest.requestId;
				this.editorText = inputRequest.editorText;
			}
		}
	}
	/**
	 * 候补区基础信息的内部类
	 */
	public class Snapshot implements MarkerInterface {
		/**
		 * Each snapshot owns its own components, built in the constructor, and copy fills them in
		 * place, so references to them stay valid.
		 */
		private CandidateManager candidateManager;
		private ComposingBuffer composingBuffer;
		private CandidateProvider candidateProvider;
		private InputRequest inputRequest;
		private byte[] letterHints;

		public Snapshot(ImeService imeService) {
			this.candidateManager = new CandidateManager(imeService);
			this.composingBuffer = new ComposingBuffer(imeService);
			this.candidateProvider = new CandidateProvider(imeService);
			this.inputRequest = new InputRequest();
			this.letterHints = new byte[27];
		}

		public void copy(MarkerInterface other) {
			if ((other instanceof Snapshot)) {
				Snapshot snapshot = (Snapshot) other;
				this.candidateManager.copyStateFrom(snapshot.candidateManager);
				this.composingBuffer.copy(snapshot.composingBuffer);
				this.candidateProvider.copy(snapshot.candidateProvider);
				this.inputRequest.copy(snapshot.inputRequest);
				// The array is cloned so two snapshots never share hints; if the source has none,
				// the existing array stays.
				if (snapshot.letterHints != null)
					this.letterHints = (byte[]) snapshot.letterHints.clone();
			}
		}
	}

}
