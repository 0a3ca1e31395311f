/*
 * Non-sticky bus event carrying one int value, set at construction and read through getValue.
 */
package com.baidu;

/**
 * 表示传出的是一个整数类型的实例
 * 
 */
public class ValueEvent implements BusEvent {

    private int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

}
