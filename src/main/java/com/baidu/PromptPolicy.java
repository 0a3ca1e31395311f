/*
 * Describes a prompt: whether it is enabled now, its priority, whether it should show, and whether
 * it blocks.
 */
package com.baidu;

public interface PromptPolicy {
  boolean isEnabledNow();

  int getPriority();

  boolean shouldShowPrompt();

    boolean isBlocking();
}
