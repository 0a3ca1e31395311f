package com.baidu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rules tried in order: the list matches when one rule does, and yields that rule's result. */
public class RuleList extends BaseRule {
    private final List<BaseRule> rules;

    public RuleList(List<? extends BaseRule> rules) {
        this.rules = new ArrayList<BaseRule>(rules);
    }

    @Override
    public boolean match(Map<String, ?> args) {
        for (BaseRule rule : rules) {
            if (rule.match(args)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object matchResult(Object input) {
        for (BaseRule rule : rules) {
            if (rule.matches(input)) {
                return rule.matchResult(input);
            }
        }
        return null;
    }
}
