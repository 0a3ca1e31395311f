/*
 * Reports which requested permissions were granted and which were denied, each with its request
 * code.
 */
package com.baidu;

import java.util.List;

public interface PermissionResultListener {
  void onPermissionsGranted(int requestCode, List<String> perms);

  void onPermissionsDenied(int requestCode, List<String> perms);
}
