package com.baidu;

public class CellPosition {
}
