package com.baidu;

public class AppContextProvider {
}
