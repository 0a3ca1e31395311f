// Stand-in for the Tinker hot-patch framework (not served by any registry): the patch step handed to install.
package com.tencent.tinker.lib.patch;

public class UpgradePatch {
}
