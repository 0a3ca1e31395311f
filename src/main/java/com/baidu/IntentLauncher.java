/*
 * Single-method contract for objects that try to start an intent and report whether they did.
 */
package com.baidu;

public interface IntentLauncher {
	/**
	 * @return true：已经启动Intent
	 */
	public boolean tryLaunchIntent();
}
