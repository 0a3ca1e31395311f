package com.baidu.input.cocomodule.panel;

public interface IPanel {
}
