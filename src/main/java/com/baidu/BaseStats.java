package com.baidu;

/** Base of the statistics holders (StatsManager); it keeps no state of its own. */
public abstract class BaseStats {
}
