/*
 * Receives per-permission grant results as a boolean array along with the request code.
 */
package com.baidu;

public interface PermissionCheckListener {
  void onPermissonChecked(boolean[] allGranted, int requestCode);
}
