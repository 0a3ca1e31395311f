package com.baidu.input.pub;

/**
 * Information about one installed keyword cell, as the engine reports it.
 */
public class KeywordInfo {
    public int client_guid;
    public int server_guid;
}
