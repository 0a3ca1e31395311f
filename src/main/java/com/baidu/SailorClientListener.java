package com.baidu;

/** Marks a client of the browser that the sailor platform calls back (web view client, settings listener). */
public interface SailorClientListener {
}
