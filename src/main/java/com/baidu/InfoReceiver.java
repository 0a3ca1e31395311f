/*
 * Callback for receiving a MsgInfo or any other BaseInfo item.
 */
package com.baidu;

public interface InfoReceiver {
	void receiveMsgInfo(MsgInfo info);

	void receiveGlobalInfo(BaseInfo info);
}
