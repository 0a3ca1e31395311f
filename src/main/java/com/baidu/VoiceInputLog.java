package com.baidu;

/**
 * Usage record of the voice input of the current session.
 */
public class VoiceInputLog {
}
