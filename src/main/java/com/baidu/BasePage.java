package com.baidu;

public abstract class BasePage {
}
