/*
 * Acts as a prompt policy that is never enabled now, has priority 0 and never blocks.
 * shouldShowPrompt returns true only on an unrestricted ROM with prompts not disabled and the
 * whitelist check passing. It also needs a stored count below 3 and a stored time more than one
 * day old.
 */
package com.baidu;

import com.baidu.input.common.utils.RomUtil;

import java.util.concurrent.TimeUnit;

public class PromptCondition implements PromptPolicy {

  @Override
  public boolean isEnabledNow() {
    return false;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public boolean shouldShowPrompt() {
    if (RomUtil.isRestrictedRom()) {
      return false;
    }
    if (DeviceFlags.promptDisabled) return false;
    if (VoiceAddressWhitelistManager.getInstance().isWhitelisted()) {
      PreferenceStore store = PrefsHolder.preferences;
      int count = store.getInt(3, 0);
      if (count < 3) {
        // When nothing is stored, lastPromptTime is 0, so any current time passes the one-day
        // check.
        long lastPromptTime = store.getLong(4, 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastPromptTime > TimeUnit.DAYS.toMillis(1)) {
          // Returning true also sets PermissionPolicyFactory.pendingFlag, so this check changes
          // shared state.
          PermissionPolicyFactory.pendingFlag = true;
          return true;
        }
      }
    }
    return false;
  }
}
