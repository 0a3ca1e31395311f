/*
 * Shared constants: a folder under external storage and the default file name from
 * PreferenceDefaults.
 */
package com.baidu;

import android.os.Environment;

public interface StoragePaths {
	
	String externalBaiduDir = Environment.getExternalStorageDirectory() + "/baidu/";
    String defaultStorageDir = PreferenceDefaults.getDefaultFileName();
    
    
}
