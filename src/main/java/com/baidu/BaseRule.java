package com.baidu;

import java.util.Map;

/**
 * A whitelist rule built from loaded data: matches(input) asks whether the (Map) input passes,
 * matchResult(input) gives what the rule yields for it.
 */
public abstract class BaseRule implements RegistryRule {
    public abstract boolean match(Map<String, ?> args);

    @Override
    public boolean matches(Object input) {
        return input instanceof Map && match((Map<String, ?>) input);
    }

    @Override
    public Object matchResult(Object input) {
        return matches(input) ? this : null;
    }
}
