package com.baidu;

import java.util.Map;

/** The test of one whitelist rule on the query arguments. */
public interface RuleMatcher {
    boolean match(Map<String, ?> args);
}
