package com.baidu;

public class DialogBuilder {
}
