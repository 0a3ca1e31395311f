package com.baidu;

/**
 * Web addresses the search cards link to. They sit under the base address of the system property
 * "ime.server.url", by default a server on this machine.
 */
public final class UrlConfig {

    private static final String BASE = System.getProperty("ime.server.url", "http://localhost:8080/");

    /** Translation page; takes the source language, the target language and the encoded text. */
    public static String translateUrl = BASE + "translate?from=%s&to=%s&query=%s";

    /** Static map picture; the caller appends its own query parameters. */
    public static String staticMapUrl = BASE + "staticimage?";

    private UrlConfig() {
    }
}
