/*
 * Pairs a CandidateInfo with a flag; a flagged request makes collectPending copy the live
 * composing buffer.
 */
package com.baidu;

//对一个候选词进行封装，并附带一个标记
public class PendingRequest {
	protected CandidateInfo request;
	protected boolean flagged;

	public PendingRequest(CandidateInfo request, boolean flagged) {
		this.request = request;
		this.flagged = flagged;
	}

	public CandidateInfo getRequest() {
		return this.request;
	}

	public boolean isFlagged() {
		return this.flagged;
	}
}
