package com.baidu;

public class AccountManager2 {
}
