package com.baidu;

public class StubConstants {
	/**
	 * Always false.
	 */
	public static final boolean isDisabled() {
		return false;
	}
	
	/**
	 * Always -1, whatever argument is passed.
	 */
	public static final int getUnsetValue(int defaultId){
		return -1;
	}
	
	/**
	 * All placeholders are null, so callers must handle null.
	 */
	public static final String PLACEHOLDER_1 = null;
	public static final String PLACEHOLDER_2 = null;
	public static final String PLACEHOLDER_3 = null;
	public static final String PLACEHOLDER_4 = null;
	public static final String PLACEHOLDER_5 = null;
	public static final String PLACEHOLDER_6 = null;
	public static final String PLACEHOLDER_7 = null;
}
