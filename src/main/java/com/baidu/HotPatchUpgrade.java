/*
 * Tinker's stock upgrade patch under this package's name, passed to install.
 */
package com.baidu;

import com.tencent.tinker.lib.patch.UpgradePatch;

public class HotPatchUpgrade extends UpgradePatch {
}
