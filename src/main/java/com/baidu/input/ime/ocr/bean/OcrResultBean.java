package com.baidu.input.ime.ocr.bean;

/** Server answer of the text recognition (OCR) request. */
public class OcrResultBean {
}
