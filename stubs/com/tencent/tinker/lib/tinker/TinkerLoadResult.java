// Stand-in for the Tinker hot-patch framework (not served by any registry): what was loaded from a patch.
package com.tencent.tinker.lib.tinker;

import java.util.HashMap;

public class TinkerLoadResult {
    public String currentVersion;
    public final HashMap<String, String> packageConfig = new HashMap<>();

    public String getPackageConfigByName(String name) {
        return packageConfig.get(name);
    }
}
