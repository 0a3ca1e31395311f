/*
 * Holds the request content, delay and arrow flag that the input core fills in through the
 * setters; reset clears only the content.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.MarkerInterface;

public class CloudRequestData implements MarkerInterface {
	byte[] reqContent;
	int delayTime = 250;
	boolean needArrow = false;
	public void setReqContent(byte[] content) {
		this.reqContent = content;
	}
	public void setDelayTime(int time) {
		this.delayTime = time;
	}
	public void setNeedArrow(int arrow) {
		this.needArrow = arrow > 0;
	}
	public void reset() {
		reqContent = null;
	}
	@Override
	public void copy(MarkerInterface other) {
		if (other instanceof CloudRequestData) {
			byte[] dest = ((CloudRequestData) other).reqContent;
			if (dest != null) {
				this.reqContent = dest.clone();
			} else {
				this.reqContent = dest;
			}
		}
	}
	public boolean isRequestCloudInput() {
		return reqContent != null;
	}
	
}
