package com.baidu;

public class ImeController {
}
