package com.baidu.input.cocomodule.core;

public interface IInputCore {
}
