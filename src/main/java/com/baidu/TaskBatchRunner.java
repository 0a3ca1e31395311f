/*
 * Runs batches of tasks on a shared pool executor and calls the listener when the last task of a
 * batch finishes, whether that task returned or threw. Each batch keeps a TaskCounter stored under
 * its id.
 */
package com.baidu;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class TaskBatchRunner {

	private BatchListener listener;
	private ExecutorService executor = ThreadPools.getPoolExecutor();

	private ArrayMap<Long, TaskCounter> batches = new ArrayMap<>();
	private long lastBatchId;

	public void setListener(BatchListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the batch id
	 */
	public long submitBatch(List<? extends Callable<?>> tasks) {
		TaskCounter count = new TaskCounter(tasks.size());
		final long batchId;
		synchronized (batches) {
			// Ids stay unique and rising within this runner. For example, two batches in
			// millisecond 1000 get ids 1000 and 1001.
			batchId = Math.max(System.currentTimeMillis(), lastBatchId + 1);
			lastBatchId = batchId;
			batches.put(batchId, count);
		}
		for (final Callable<?> task : tasks) {
			count.addFuture(executor.submit(() -> runTask(task, count, batchId)));
		}
		return batchId;
	}

	private void runTask(Callable<?> task, TaskCounter count, long batchId) {
		try {
			task.call();
		} catch (Exception e) {
		} finally {
			// Counting down in finally means a task that throws still counts. Only the one call
			// that reaches zero fires the listener, and the batch entry is removed only in that
			// branch.
			boolean last = count.countDown();
			if (last && listener != null) {
				listener.onAllTaskFinished(batchId);
				synchronized (batches) {
					batches.remove(batchId);
				}
			}
		}
	}

	private boolean isBatchDone(long batchId) {
		TaskCounter tcr = this.batches.get(batchId);
		// An id that is no longer stored counts as done. An empty batch starts at a count of 0, so
		// it is done at once.
		if (tcr == null) return true;
		return tcr.isFinished();
	}

	public boolean allBatchesDone() {
		synchronized (batches){
			if(batches.size() == 0) return true;
			for(Long batch : batches.keySet()) {
				if(!isBatchDone(batch)) return false;
			}
			return true;
		}
	}


	public interface BatchListener {
		void onAllTaskFinished(long batchId);
	}
}
