package com.baidu;

/** Extra data a store package row may carry; the panel reads none of it yet. */
public class PkgExtraInfo {
}
