package com.baidu;

/**
 * Declares nothing of its own; subclasses get everything from dlb.
 */
public abstract class AbstractAppEntity extends dlb {

}
