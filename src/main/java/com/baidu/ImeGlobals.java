package com.baidu;

public class ImeGlobals {
}
