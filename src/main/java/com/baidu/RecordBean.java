package com.baidu;

/**
 * A meeting-note request body; CloudApi serialises it to JSON with Gson and sends it Base64-encoded.
 */
public class RecordBean {
}
