package com.baidu;

/** A block of a key map (a key, the panel) that a patch can add or replace. */
public interface BlockElement {
}
