package com.baidu;

public class CellStyle {
}
