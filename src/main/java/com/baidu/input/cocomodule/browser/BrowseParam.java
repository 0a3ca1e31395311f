package com.baidu.input.cocomodule.browser;

public class BrowseParam {
}
