package com.baidu.input.common.whitelist.rule;

import com.baidu.BaseRule;
import com.baidu.RuleMatcher;

import java.util.Map;

/**
 * One whitelist rule: its matcher decides, and a match yields a RuleResult marked MATCHED.
 */
public class WLRule extends BaseRule {
    /** What a rule result carries. */
    public enum Optional {
        MATCHED, RESULT
    }

    /** A rule entry of a whitelist (one item of its data). */
    public static class Entry {
        public String name;
        public Map<String, ?> data;
    }

    /** A rule's answer: its kind and the values it yields. */
    public static class RuleResult {
        private final Optional optional;
        private final Map<String, ?> resultMap;

        public RuleResult(Optional optional, Map<String, ?> resultMap) {
            this.optional = optional;
            this.resultMap = resultMap;
        }

        public Optional getOptional() {
            return optional;
        }

        public Map<String, ?> getResultMap() {
            return resultMap;
        }
    }

    private final RuleMatcher matcher;

    public WLRule(RuleMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean match(Map<String, ?> args) {
        return matcher != null && matcher.match(args);
    }

    @Override
    public Object matchResult(Object input) {
        return matches(input) ? new RuleResult(Optional.MATCHED, (Map<String, ?>) input) : null;
    }
}
