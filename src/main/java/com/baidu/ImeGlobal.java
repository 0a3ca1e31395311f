package com.baidu;

public class ImeGlobal {
}
