package com.baidu;

/**
 * A whitelist rule registered under a name (DataRegistryFacade.invokeCheck / invoke): whether some
 * input matches it, and what it yields for that input.
 */
public interface RegistryRule {
    boolean matches(Object input);

    Object matchResult(Object input);
}
