package com.baidu;

public class InputController {
}
